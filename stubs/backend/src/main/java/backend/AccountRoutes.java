// Stand-in for the app's real backend, which can't be had: it computes every reply from its own
// seeded H2 store. This file is the account area: app release check and login.
package backend;

import java.util.Map;

/** /release/latest_version.php and /login/try_login.php */
final class AccountRoutes {

    private final Db db;

    AccountRoutes(Db db) {
        this.db = db;
    }

    void addTo(Map<String, BackendServer.Handler> routes) {
        routes.put("/release/latest_version.php", this::latestVersion);
        routes.put("/login/try_login.php", this::tryLogin);
    }

    /** {version} -> {error:false, latest_version}; the latest is the release with the newest date. */
    private Map<String, Object> latestVersion(Params p) throws Exception {
        Object latest = db.scalar("SELECT version FROM app_release ORDER BY released DESC, version DESC LIMIT 1");
        if (latest == null) {
            return BackendServer.error("No release recorded");
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("latest_version", latest);
        return reply;
    }

    /** {username, password, version} -> {error:false, username, fullname, depot_name, division, role}. */
    private Map<String, Object> tryLogin(Params p) throws Exception {
        String username = p.require("username");
        String password = p.require("password");
        Map<String, Object> user = db.one(
                "SELECT u.username, u.password, u.fullname, u.role,"
                        + " COALESCE(d.name, '') AS depot_name, COALESCE(d.division, '') AS division"
                        + " FROM app_user u LEFT JOIN depot d ON d.code = u.depot"
                        + " WHERE u.username = ?",
                username);
        if (user == null || !password.equals(user.get("password"))) {
            return BackendServer.error("Invalid username or password");
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("username", user.get("username"));
        reply.put("fullname", user.get("fullname"));
        reply.put("depot_name", user.get("depot_name"));
        reply.put("division", user.get("division"));
        reply.put("role", user.get("role"));
        return reply;
    }
}
