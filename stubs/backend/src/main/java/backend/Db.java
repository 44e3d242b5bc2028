// Stand-in for the app's real backend, which can't be had: the backend stub computes its replies
// from its own seeded H2 store. This file is the small helper to that store: parameterised SQL
// only (every value goes through PreparedStatement parameters).
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

/** One connection to one H2 database; calls are serialised. Column names come back lower-case. */
public final class Db {

    private final Connection conn;

    Db(String url) throws SQLException {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(url);
        ds.setUser("sa");
        ds.setPassword("");
        conn = ds.getConnection();
    }

    /** Runs an SQL script from the class path (e.g. "schema.sql"). */
    synchronized void runScript(String resource) throws SQLException, IOException {
        InputStream in = Db.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new IOException("Missing class path resource: " + resource);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            RunScript.execute(conn, reader);
        }
    }

    /** All rows, each as column (lower-case) to value, in select order. */
    public synchronized List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    row.put(md.getColumnLabel(c).toLowerCase(Locale.ROOT), rs.getObject(c));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** The first row, or null when there is none. */
    public synchronized Map<String, Object> one(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row, or null when there is no row. */
    public synchronized Object scalar(String sql, Object... params) throws SQLException {
        Map<String, Object> row = one(sql, params);
        return row == null ? null : row.values().iterator().next();
    }

    /** INSERT / UPDATE / DELETE; returns the number of rows changed. */
    public synchronized int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement st = prepare(sql, params)) {
            return st.executeUpdate();
        }
    }

    /** Runs work as one transaction: all its writes are kept, or none when it throws. */
    public synchronized <T> T transaction(Callable<T> work) throws Exception {
        conn.setAutoCommit(false);
        try {
            T result = work.call();
            conn.commit();
            return result;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /** Drops the in-memory database and closes the connection. */
    synchronized void close() throws SQLException {
        try (PreparedStatement st = conn.prepareStatement("SHUTDOWN")) {
            st.execute();
        } finally {
            conn.close();
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            return st;
        } catch (SQLException e) {
            st.close();
            throw e;
        }
    }
}
