/*
 * Sends a blocking form-encoded POST through HttpURLConnection and returns the reply body as UTF-8
 * text. The URL first passes through VolleyRequestHandler.serverUrl, so the itl.server setting
 * redirects these requests just as it does Volley's. formBody turns the parameter map into the
 * body. An I/O error and a non-200 status both yield the empty string, so callers cannot tell them
 * apart.
 */
package utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A blocking form POST for the screens that post from an AsyncTask. */
public class RequestHandler {

    /** Posts the params as a form and returns the reply's text, or "" when the request fails. */
    public String sendPostRequest(String requestUrl, HashMap<String, String> params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(VolleyRequestHandler.serverUrl(requestUrl)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both limits are in milliseconds: 15 s for connecting and 15 s for reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(formBody(params).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Joins URL-encoded pairs with '&' in the map's iteration order; for example, a=1 and b="x y"
     * give a=1&b=x+y.
     */
    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
