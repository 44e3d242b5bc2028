package utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. When the system property {@code itl.server} is set (for example
 * {@code http://127.0.0.1:8080}), every request goes to that server instead: the scheme, host
 * and port of the code's URL are replaced and its path is kept.
 */
public class VolleyRequestHandler {

    private static VolleyRequestHandler instance;
    private final RequestQueue requestQueue;

    private VolleyRequestHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                new HurlStack(VolleyRequestHandler::serverUrl));
    }

    public static synchronized VolleyRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestHandler(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** The URL with its scheme, host and port replaced by the {@code itl.server} setting, if set. */
    public static String serverUrl(String url) {
        String server = System.getProperty("itl.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
