// Backend stand-in (stands in for the app's PHP backend): its database, H2 in memory in MySQL mode,
// filled at start from stubs/server/data/*.sql (in name order). Rows come back as maps keyed by
// lower-case column labels; SQL NULL stays null, timestamps/dates become strings.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.*;
import java.util.stream.Stream;

public final class Db {
	private static Connection c;

	static synchronized void open(Path dataDir) throws Exception {
		c = new org.h2.Driver().connect("jdbc:h2:mem:backend;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", new Properties());
		List<Path> scripts;
		try (Stream<Path> s = Files.list(dataDir)) {
			scripts = s.filter(p -> p.toString().endsWith(".sql")).sorted().toList();
		}
		for (Path f : scripts)
			for (String sql : Files.readString(f, StandardCharsets.UTF_8).split(";\\s*(\\r?\\n|$)"))
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank())
					try (Statement st = c.createStatement()) {
						st.execute(sql);
					} catch (SQLException e) {
						throw new SQLException(f.getFileName() + ": " + e.getMessage(), e);
					}
	}

	public static synchronized List<Map<String, Object>> query(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, false, args); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i).toLowerCase(), value(rs.getObject(i)));
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first row, or null. */
	public static Map<String, Object> one(String sql, Object... args) {
		List<Map<String, Object>> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static synchronized int update(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, false, args)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs an INSERT and returns the generated key. */
	public static synchronized long insert(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, true, args)) {
			ps.executeUpdate();
			try (ResultSet k = ps.getGeneratedKeys()) {
				return k.next() ? k.getLong(1) : 0;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private static PreparedStatement prepare(String sql, boolean keys, Object... args) throws SQLException {
		PreparedStatement ps = keys ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	private static Object value(Object o) throws SQLException {
		if (o instanceof Timestamp t)
			return t.toString().substring(0, 19);
		if (o instanceof Clob clob)
			return clob.getSubString(1, (int) clob.length());
		if (o instanceof java.util.Date || o instanceof java.time.temporal.Temporal)
			return o.toString();
		return o;
	}
}
