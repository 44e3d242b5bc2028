// Stand-in for the app's real backend, which can't be had: the backend stub computes its replies
// from its own seeded H2 store. This file reads a request's parameters.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request: the query string, then the form body (application/x-www-form-urlencoded,
 * UTF-8), read leniently: empty pairs and a trailing '&' are skipped, a bad escape is kept as sent.
 * A body value wins over a query value of the same name; of repeated names, the last wins.
 */
public final class Params {

    /** Thrown by {@link #require}; the server answers {"error":true,"message":"Missing parameter: <name>"}. */
    public static final class Missing extends RuntimeException {
        Missing(String name) {
            super("Missing parameter: " + name);
        }
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    Params(String rawQuery, String body) {
        add(rawQuery);
        add(body);
    }

    /** The value, or null when the parameter was not sent. */
    public String get(String name) {
        return values.get(name);
    }

    /** The value; throws {@link Missing} when the parameter was not sent. */
    public String require(String name) {
        String value = values.get(name);
        if (value == null) {
            throw new Missing(name);
        }
        return value;
    }

    private void add(String encoded) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) {
                values.put(name, value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
