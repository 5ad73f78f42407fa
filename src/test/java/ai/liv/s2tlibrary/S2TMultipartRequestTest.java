/*
 * Checks the multipart body S2TMultipartRequest builds from six form fields and a 1 KB temp file.
 * The test takes the boundary from the content type and splits the body on it. It then checks that
 * each part has a named Content-Disposition header, a blank line, the value and a trailing CRLF.
 * The decoded values must equal the params plus the file bytes under "file", and the body must end
 * with the closing delimiter.
 */
package ai.liv.s2tlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule every upload rests on: the multipart body S2TMultipartRequest sends. */
@RunWith(RobolectricTestRunner.class)
public class S2TMultipartRequestTest {

    private static final Pattern NAME = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]+)\"");

    @Test
    public void theBodyCarriesEveryFieldAndTheFile() throws Exception {
        // Byte values 0 to 255 repeat four times, so the content includes CR, LF and bytes above
        // 127; i = 200 wraps to -56.
        byte[] audio = new byte[1024];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        File file = File.createTempFile("chunk", ".opus");
        Files.write(file.toPath(), audio);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user", "5");
        params.put("recording_index", "3");
        params.put("is_last", "true");
        params.put("language", "HI");
        params.put("intent", "False");
        params.put("start_time", "2024-05-01 10:00:00.000");

        S2TMultipartRequest request = new S2TMultipartRequest("http://127.0.0.1/recordings/",
                response -> { }, error -> { }, file, params, "token");
        String type = request.getBodyContentType();
        // The boundary is everything after "boundary=" to the end of the content type.
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char per byte, so the file part can be compared byte for byte.
        String[] parts = new String(request.getBody(), StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary));

        // Nothing may precede the first boundary, and the last piece is the "--" of the closing
        // delimiter.
        assertEquals("", parts[0]);
        assertEquals("--\r\n", parts[parts.length - 1]);
        Map<String, String> received = new LinkedHashMap<>();
        for (int i = 1; i < parts.length - 1; i++) {
            int end = parts[i].indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(parts[i].substring(0, end));
            assertTrue(parts[i], name.find());
            assertTrue(parts[i], parts[i].endsWith("\r\n"));
            // The value lies between the 4-char blank line and the 2-char CRLF; "…\r\n\r\n5\r\n"
            // gives "5".
            received.put(name.group(1), parts[i].substring(end + 4, parts[i].length() - 2));
        }
        Map<String, String> expected = new LinkedHashMap<>(params);
        expected.put("file", new String(audio, StandardCharsets.ISO_8859_1));
        assertEquals(expected, received);
        // The file must be the final part, named after the temp file.
        assertTrue(parts[parts.length - 2].contains("filename=\"" + file.getName() + "\""));
    }
}
