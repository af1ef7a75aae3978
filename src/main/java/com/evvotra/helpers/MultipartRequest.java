/*
 * Builds a Volley request whose body is a multipart/form-data document put together in memory.
 * getBody writes each text parameter, then each file part, each opened by a boundary line, and
 * ends with the closing boundary. The same boundary string goes into the Content-Type from
 * getBodyContentType, which is how the server splits the parts. The NetworkResponse goes to the
 * listener unparsed, so callers read the status code and bytes themselves.
 */
package com.evvotra.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data upload. The text fields come from getParams and the files from
 * getFileParts, which the callers override; it returns a map from form field name to FilePart,
 * or null for none.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<NetworkResponse> listener;
    /**
     * Made once per request from the clock in milliseconds; the server splits the body wherever
     * this string appears, so it must not occur inside any part's bytes.
     */
    private final String boundary = "multipart-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Default of no files; with null, getBody writes only the text fields and the closing
     * boundary.
     */
    protected Map<String, FilePart> getFileParts() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's base getParams returns null unless overridden, and null skips the whole
            // text section.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    write(body, "--" + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty field, not as the text "null".
                    write(body, (param.getValue() == null ? "" : param.getValue()) + LINE_END);
                }
            }
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, FilePart> file : files.entrySet()) {
                    FilePart part = file.getValue();
                    write(body, "--" + boundary + LINE_END);
                    // The map key names the form field, and the FilePart supplies the file name
                    // the server sees.
                    write(body, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + part.getFileName() + "\"" + LINE_END);
                    write(body, "Content-Type: " + part.getMimeType() + LINE_END + LINE_END);
                    // The raw bytes go out unchanged; the CRLF written after them ends the part
                    // before the next boundary line.
                    body.write(part.getContent());
                    write(body, LINE_END);
                }
            }
            // The closing delimiter is the boundary followed by two dashes; without it the server
            // cannot tell that the last part is complete.
            write(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Headers and text values are all encoded as UTF-8, which matches the charset named in
        // each text part's Content-Type.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Any response that reaches here counts as success, and the cache entry is built from that
        // response's own headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley delivers on the main thread by default, so the listener may touch views directly.
        listener.onResponse(response);
    }

    /**
     * One file of the upload: its file name, bytes and MIME type.
     */
    public static class FilePart {

        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        /**
         * content is kept by reference, so any change to the array after construction shows up in
         * the uploaded body.
         */
        public FilePart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
