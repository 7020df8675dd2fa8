/* Stand-in for the host platform's SQL access: plain JDBC on an in-memory H2 database; not the host's code. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.dataentity.SqlParameter;

public final class DB {
    private static final String URL = "jdbc:h2:mem:hostdb;DB_CLOSE_DELAY=-1";
    /** Plain schema of the host tables the library reads. */
    private static final String SCHEMA = "CREATE TABLE IF NOT EXISTS T_BOTP_ConvertRule (FId VARCHAR(64) PRIMARY KEY,"
            + " FSourceEntityNumber VARCHAR(100), FTargetEntityNumber VARCHAR(100), FBizAppId VARCHAR(64),"
            + " FModifyDate TIMESTAMP, FModifierId BIGINT, FEnabled CHAR(1), FIsv VARCHAR(100), FVersion BIGINT);"
            + "CREATE TABLE IF NOT EXISTS T_BOTP_ConvertRule_L (FId VARCHAR(64), FLocaleId VARCHAR(20), FName VARCHAR(255),"
            + " PRIMARY KEY (FId, FLocaleId))";
    private static boolean ready;

    private DB() {
    }

    public interface ResultSetHandler<T> {
        T handle(ResultSet rs) throws Exception;
    }

    private static synchronized Connection connect() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!ready) {
            try (Statement st = conn.createStatement()) {
                st.execute(SCHEMA);
            }
            ready = true;
        }
        return conn;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            if (params[i] instanceof SqlParameter) {
                SqlParameter p = (SqlParameter) params[i];
                ps.setObject(i + 1, p.getValue(), p.getDbType());
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    /** Runs the query, binding each parameter (SqlParameter or plain value) in order, and hands the result to the handler. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** For a test or example: runs an insert, update or DDL statement with plain values; returns the update count. */
    public static int execute(String sql, Object... params) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
