package com.evralio.vsl.hm550.db;

import java.sql.SQLException;

/**
 * A query result read row by row, by column name.
 */
public interface IResultSet {

	public boolean next() throws SQLException;

	public String getString(String column) throws SQLException;

	/**
	 * Reads the column as text and parses it, so a digit stored as text reads as a number. SQL
	 * NULL gives null; text that is not a number throws NumberFormatException.
	 */
	public Integer getInt(String column) throws SQLException;

	public long getLong(String column) throws SQLException;
}
