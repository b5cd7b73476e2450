package evralio.vsl.backend.tools;

import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import java.sql.SQLException;

/**
 * Checks a new password (a PIN) against the server's rules before it is sent.
 */
public class PasswordValidater {

	public static final int VALID = 1;
	public static final int WRONG_LENGTH = 2;
	public static final int NOT_DIGITS = 3;
	/** One digit repeated, or a run up or down such as 123456. */
	public static final int TOO_SIMPLE = 4;
	public static final int IS_EXTENSION = 5;

	private static int length = 6;

	/** Reads the rules: the length from the configuration parameter pwd_len. */
	public static void init(DBConnection db) throws SQLException {
		String value = db.getConfigurationParameter("pwd_len");
		length = value == null ? 6 : Integer.parseInt(value);
	}

	public static int validatePassword(DBConnection db, String password, String username) throws SQLException {
		if (password.length() != length)
			return WRONG_LENGTH;
		if (!password.matches("[0-9]+"))
			return NOT_DIGITS;
		int up = 0, down = 0, same = 0;
		for (int i = 1; i < password.length(); i++) {
			int step = password.charAt(i) - password.charAt(i - 1);
			up += step == 1 ? 1 : 0;
			down += step == -1 ? 1 : 0;
			same += step == 0 ? 1 : 0;
		}
		int steps = password.length() - 1;
		if (up == steps || down == steps || same == steps)
			return TOO_SIMPLE;
		IResultSet rs = db.getRS("SELECT user_extension FROM tblusers WHERE user_login=?", username);
		if (rs.next() && password.equals(rs.getString("user_extension")))
			return IS_EXTENSION;
		return VALID;
	}
}
