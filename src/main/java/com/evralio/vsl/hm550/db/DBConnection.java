package com.evralio.vsl.hm550.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * JDBC connection to the PostgreSQL database of an HM550 server.
 */
public class DBConnection implements IDBConnection {

	private final Connection conn;

	/**
	 * Connects at once; the name, user and password come from HM550ServerInfoItem.
	 */
	public DBConnection(String host, String port, String database, String user, String password) throws SQLException {
		conn = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + database, user, password);
	}

	public void close() throws SQLException {
		conn.close();
	}

	/**
	 * Escapes text for an E'...' literal: backslash and quote get a backslash.
	 */
	public static String escapeString(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

	// Callers never close results, so the statement is left to the garbage collector.
	public IResultSet getRS(String sql) throws SQLException {
		return new Result(conn.createStatement().executeQuery(sql));
	}

	/** A query whose values are bound to its ? parameters. */
	public IResultSet getRS(String sql, Object... params) throws SQLException {
		return new Result(prepare(sql, params).executeQuery());
	}

	/** An update whose values are bound to its ? parameters; returns the count of rows changed. */
	public int execute(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	public void execute(String sql) throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	public long getNextSequenceValue(String sequence) throws SQLException {
		return Long.parseLong(value("SELECT nextval(?::regclass)", sequence));
	}

	public String getUserConfig(int userId, int key) throws SQLException {
		return value("SELECT uc_value FROM tbluserconfig WHERE uc_user_id=? AND uc_entry_type=?", userId, key);
	}

	public Vector<String> getUserConfigVector(int userId, int key, String separator) throws SQLException {
		Vector<String> vct = new Vector<String>();
		String value = getUserConfig(userId, key);
		if (value != null)
			for (String s : value.split(Pattern.quote(separator)))
				if (s.length() > 0)
					vct.add(s);
		return vct;
	}

	public void setUserConfig(int userId, int key, String value) throws SQLException {
		execute("INSERT INTO tbluserconfig (uc_user_id, uc_entry_type, uc_value) VALUES (?,?,?) "
				+ "ON CONFLICT (uc_user_id, uc_entry_type) DO UPDATE SET uc_value=EXCLUDED.uc_value", userId, key, value);
	}

	public void setUserConfig(int userId, int key, Vector<String> values) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (String s : values)
			sb.append(s).append(">>>>");
		setUserConfig(userId, key, sb.toString());
	}

	public String getConfigurationParameter(String name) throws SQLException {
		return value("SELECT config_value FROM tblconfiguration WHERE config_name=?", name);
	}

	// The first column of the first row as text, or null when there is no row.
	private String value(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static class Result implements IResultSet {
		private final ResultSet rs;

		Result(ResultSet rs) {
			this.rs = rs;
		}

		public boolean next() throws SQLException {
			return rs.next();
		}

		public String getString(String column) throws SQLException {
			return rs.getString(column);
		}

		public Integer getInt(String column) throws SQLException {
			String s = rs.getString(column);
			return s == null ? null : Integer.valueOf(s);
		}

		public long getLong(String column) throws SQLException {
			return rs.getLong(column);
		}
	}
}
