package utility;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

/**
 * The app's one Volley queue. When the system property {@code itl.server} is set (for example
 * {@code http://127.0.0.1:8080}), every request goes to that server instead: the scheme, host
 * and port of the code's URL are replaced and its path is kept. Picasso's image loads follow the
 * same setting: the queue's maker also sets Picasso's singleton.
 */
public class VolleyRequestHandler {

    private static VolleyRequestHandler instance;
    private final RequestQueue requestQueue;

    private VolleyRequestHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                new HurlStack(VolleyRequestHandler::serverUrl));
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext())
                    .requestTransformer(request -> request.uri == null ? request
                            : request.buildUpon().setUri(Uri.parse(serverUrl(request.uri.toString()))).build())
                    .build());
        } catch (IllegalStateException e) {
            // A screen loaded an image before the first request: Picasso keeps the instance it made.
        }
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
