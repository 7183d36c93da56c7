/*
 * Stand-in for the platform's database access: one H2 database reached by JDBC (system property
 * hr.db.url, in memory by default). Its tables are created from the entity metadata on first use.
 */
package kd.bos.db;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

import org.h2.tools.RunScript;

public class DB {

    private static String readyUrl;

    /**
     * algoKey and route are ignored. Every query in this stub goes to the single H2 database named
     * by hr.db.url, whereas the platform picks the database from the DBRoute.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(query(sql, params));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    /** Rows as maps whose column names match without regard to case. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        try (Connection con = connection(); PreparedStatement ps = prepare(con, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int execute(String sql, Object... params) {
        try (Connection con = connection(); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static long nextId() {
        return ((Number) query("select next value for hr_seq").get(0).values().iterator().next()).longValue();
    }

    public static void runScript(Reader script) {
        try (Connection con = connection()) {
            RunScript.execute(con, script);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Unlike the platform, this stub opens a new connection on each call. The first time a URL is
     * seen, it also creates the id sequence and a table for every entity in the metadata cache.
     */
    private static synchronized Connection connection() throws SQLException {
        String url = System.getProperty("hr.db.url", "jdbc:h2:mem:hr;DB_CLOSE_DELAY=-1");
        Connection con = DriverManager.getConnection(url, "sa", "");
        if (!url.equals(readyUrl)) {
            try (Statement st = con.createStatement()) {
                st.execute("create sequence if not exists hr_seq start with 100000");
                for (MainEntityType type : EntityMetadataCache.getAll()) {
                    createTable(st, type, null);
                }
            }
            readyUrl = url;
        }
        return con;
    }

    private static void createTable(Statement st, MainEntityType type, MainEntityType parent) throws SQLException {
        if (type.getTable() == null) {
            return;
        }
        String table = type.getTable();
        st.execute("create table if not exists " + table + " (" + type.getPkColumn() + " "
                + (type.isStringPk() ? "varchar(64)" : "bigint") + " primary key)");
        if (parent != null) {
            addColumn(st, table, type.getParentColumn(), parent.isStringPk() ? "varchar(64)" : "bigint");
        }
        for (MainEntityType.Prop prop : type.getProperties().values()) {
            addColumn(st, table, prop.column, columnType(prop));
        }
        for (MainEntityType entry : type.getEntries().values()) {
            createTable(st, entry, type);
        }
    }

    private static void addColumn(Statement st, String table, String column, String columnType) throws SQLException {
        st.execute("alter table " + table + " add column if not exists " + column + " " + columnType);
    }

    private static String columnType(MainEntityType.Prop prop) {
        switch (prop.type) {
            case "long": return "bigint";
            case "int": return "int";
            case "bool": return "boolean default false";
            case "date": return "timestamp";
            case "text": case "locale": return "varchar";
            default:
                MainEntityType ref = EntityMetadataCache.getDataEntityType(prop.type);
                return ref != null && ref.isStringPk() ? "varchar(64)" : "bigint";
        }
    }
}
