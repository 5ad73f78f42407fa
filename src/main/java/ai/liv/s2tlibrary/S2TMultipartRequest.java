package ai.liv.s2tlibrary;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs one recorded chunk as multipart/form-data: one text part per entry of params and the
 * audio file as the part "file". The request carries "Authorization: Token <token>" and hands
 * the response body to the listener as a String.
 */
public class S2TMultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Response.Listener<String> mListener;
    private final File mFile;
    private final Map<String, String> mParams;
    private final String mToken;
    private final String boundary = "S2TBoundary" + UUID.randomUUID().toString().replace("-", "");

    public S2TMultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                               File file, Map<String, String> params, String token) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFile = file;
        mParams = params;
        mToken = token;
        // Every upload must reach the server; a cached answer would belong to an earlier chunk.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + mToken);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    /**
     * Built on every call, since Volley asks again for each retry.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    writeString(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeString(bos, LINE_END);
                    writeString(bos, value + LINE_END);
                }
            }

            if (mFile != null) {
                byte[] fileData = readFile(mFile);
                writeString(bos, TWO_HYPHENS + boundary + LINE_END);
                writeString(bos, "Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"" + LINE_END);
                writeString(bos, "Content-Type: " + contentTypeOf(mFile) + LINE_END);
                writeString(bos, LINE_END);
                bos.write(fileData);
                writeString(bos, LINE_END);
            }

            writeString(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // An unreadable file leaves the part out; the server then answers with an error.
            Log.e("S2TLOG", "Unable to build the upload body: " + e);
        }
        return bos.toByteArray();
    }

    /**
     * The body is decoded byte for byte as ISO-8859-1 whatever the headers say: S2TAudioRecorder
     * turns each "utf_text" back into those bytes and reads them as UTF-8.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private static String contentTypeOf(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".opus")) {
            return "audio/ogg";
        } else if (name.endsWith(".m4a")) {
            return "audio/mp4";
        }
        return "application/octet-stream";
    }

    private static void writeString(ByteArrayOutputStream bos, String s) throws IOException {
        bos.write(s.getBytes("UTF-8"));
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
