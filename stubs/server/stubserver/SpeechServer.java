// Stand-in for the speech-to-text transcription server, which can't be had: it recognises no speech.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain HTTP server on 127.0.0.1 (free port) answering the three calls the s2t library makes:
 * <ul>
 *   <li>POST appusers/ with "Authorization: Token &lt;x&gt;": {"user_id": n}, a new n each time; 401 without it;</li>
 *   <li>POST sessions/ with {"user": id}: {"app_session_id": "&lt;new id&gt;"}; 400 without a user;</li>
 *   <li>POST recordings/ (multipart/form-data, audio in part "file"): one transcription whose ASCII text
 *       is computed from recording_index, the file size and language, e.g. "chunk 2: 6400 bytes of HI audio";
 *       400 if the file is missing or neither Ogg Opus ("OggS" start, "OpusHead" in the first page) nor
 *       ADTS AAC (12-bit sync word, MPEG-4, layer 0).</li>
 * </ul>
 * {@link #failWith(int)} makes every later request answer with that status instead.
 */
public final class SpeechServer {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";,]+)\"?");
    private static final Pattern USER = Pattern.compile("\"user\"\\s*:\\s*\"?(\\d+)");

    private final HttpServer http;
    private final AtomicInteger users = new AtomicInteger();
    private final AtomicInteger sessions = new AtomicInteger();
    private final List<Map<String, String>> recordings = Collections.synchronizedList(new ArrayList<>());
    private volatile int failStatus;

    private SpeechServer(HttpServer http) {
        this.http = http;
        http.createContext("/transcription_api/appusers/", ex -> handle(ex, this::appUsers));
        http.createContext("/transcription_api/sessions/", ex -> handle(ex, this::sessions));
        http.createContext("/transcription_api/recordings/", ex -> handle(ex, this::recordings));
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static SpeechServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SpeechServer server = new SpeechServer(http);
        http.start();
        return server;
    }

    /** The value for the "s2t_pref_base_url" preference, ending in "/transcription_api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/transcription_api/";
    }

    /** Accepted uploads in arrival order: their form fields plus "file_name" and "file_bytes". */
    public List<Map<String, String>> recordings() {
        synchronized (recordings) {
            return List.copyOf(recordings);
        }
    }

    /** Users registered so far. */
    public int users() { return users.get(); }

    /** Sessions opened so far. */
    public int sessions() { return sessions.get(); }

    /** Every later request is answered with this status (0 goes back to normal answers). */
    public void failWith(int status) { failStatus = status; }

    public void stop() { http.stop(0); }

    private interface Handler { Reply answer(HttpExchange ex, byte[] body); }

    private record Reply(int status, String json) {}

    private static Reply error(int status, String detail) {
        return new Reply(status, "{\"detail\": \"" + detail + "\"}");
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply = failStatus != 0 ? error(failStatus, "failing on purpose")
                    : !"POST".equals(ex.getRequestMethod()) ? error(405, "POST only")
                    : handler.answer(ex, body);
            byte[] out = reply.json().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status(), out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Reply appUsers(HttpExchange ex, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.matches("Token \\S+")) {
            return error(401, "Authentication credentials were not provided.");
        }
        return new Reply(200, "{\"user_id\": " + users.incrementAndGet() + "}");
    }

    private Reply sessions(HttpExchange ex, byte[] body) {
        Matcher m = USER.matcher(new String(body, StandardCharsets.UTF_8));
        if (!m.find()) return error(400, "user is required");
        return new Reply(200, "{\"app_session_id\": \"session-" + m.group(1) + "-" + sessions.incrementAndGet() + "\"}");
    }

    private Reply recordings(HttpExchange ex, byte[] body) {
        Matcher m = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) return error(400, "multipart/form-data with a boundary expected");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] audio = parseMultipart(body, m.group(1), fields);
        if (audio == null) return error(400, "no file part");
        if (!isOggOpus(audio) && !isAdts(audio)) return error(400, "file is neither Ogg Opus nor ADTS AAC");
        fields.put("file_bytes", String.valueOf(audio.length));
        recordings.add(Collections.unmodifiableMap(fields));

        String text = "chunk " + ascii(fields.get("recording_index")) + ": " + audio.length
                + " bytes of " + ascii(fields.get("language")).toUpperCase(Locale.ROOT) + " audio";
        String confidence = String.format(Locale.ROOT, "%.3f", audio.length / (audio.length + 1000.0));
        return new Reply(200, "{\"transcriptions\": [{\"utf_text\": \"" + text
                + "\", \"confidence_score\": " + confidence + "}]}");
    }

    /** Keeps the text ASCII (and JSON-safe) so it survives the client's ISO-8859-1/UTF-8 decoding. */
    private static String ascii(String s) {
        String kept = s == null ? "" : s.replaceAll("[^A-Za-z0-9_.-]", "");
        return kept.isEmpty() ? "?" : kept;
    }

    private static boolean isOggOpus(byte[] f) {
        return startsAt(f, 0, "OggS".getBytes(StandardCharsets.US_ASCII))
                && indexOf(Arrays.copyOf(f, Math.min(f.length, 512)), "OpusHead".getBytes(StandardCharsets.US_ASCII), 0) >= 0;
    }

    private static boolean isAdts(byte[] f) {
        return f.length > 7 && (f[0] & 0xFF) == 0xFF && (f[1] & 0xFE) == 0xF0;
    }

    /**
     * Splits a multipart body by its boundary. Text parts go into fields by name; the part named
     * "file" is returned and its filename is put in fields as "file_name". Null if there is no file part.
     */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        // The first delimiter may open the body without a leading CRLF; pretend it has one.
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (startsAt(b, start, "--".getBytes(StandardCharsets.US_ASCII))) break; // closing delimiter
            int lineEnd = indexOf(b, "\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (lineEnd < 0) break; // malformed
            start = lineEnd + 2;
            int next = indexOf(b, delimiter, start);
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break; // malformed
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headersEnd + 4, next);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if ("file".equals(name)) {
                file = content;
                fields.put("file_name", fileName == null ? "" : fileName);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static boolean startsAt(byte[] data, int at, byte[] prefix) {
        if (at < 0 || at + prefix.length > data.length) return false;
        for (int i = 0; i < prefix.length; i++) if (data[at + i] != prefix[i]) return false;
        return true;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        for (int i = Math.max(from, 0); i + needle.length <= data.length; i++) if (startsAt(data, i, needle)) return i;
        return -1;
    }
}
