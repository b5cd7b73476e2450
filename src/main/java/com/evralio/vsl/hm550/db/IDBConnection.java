package com.evralio.vsl.hm550.db;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The database of an HM550 server.
 */
public interface IDBConnection {

	public IResultSet getRS(String sql) throws SQLException;

	public IResultSet getRS(String sql, Object... params) throws SQLException;

	public void execute(String sql) throws SQLException;

	public int execute(String sql, Object... params) throws SQLException;

	public long getNextSequenceValue(String sequence) throws SQLException;

	/**
	 * The user's config entry of the given type, or null when there is none.
	 */
	public String getUserConfig(int userId, int key) throws SQLException;

	/**
	 * The entry split at separator, without empty parts. No entry gives an empty vector.
	 */
	public Vector<String> getUserConfigVector(int userId, int key, String separator) throws SQLException;

	public void setUserConfig(int userId, int key, String value) throws SQLException;

	/**
	 * Stores each element followed by ">>>>".
	 */
	public void setUserConfig(int userId, int key, Vector<String> values) throws SQLException;

	/**
	 * The system configuration parameter, or null when it is not set.
	 */
	public String getConfigurationParameter(String name) throws SQLException;
}
