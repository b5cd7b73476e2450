package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.tools.TypeCasting;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * The HM550 Server Info Item class holds the information about a HM550 server.
 */
public class HM550ServerInfoItem {

	private InetAddress mv_ServerAddress;
	private String mv_ServerVersion;
	private String mv_DatabasePort = "5432";
	private String mv_DatabaseName = "";
	private String mv_DatabaseUserName = "";
	private String databaseUserPassword = "";
	private String mv_ServerData = "";
	private boolean mv_ServerEncryption = false;

	/**
	 * @return the loginUser
	 */
	public String getLoginUser() {
		return loginUser;
	}

	/**
	 * @param loginUser
	 *            the loginUser to set
	 */
	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}

	/**
	 * @return the loginPassword
	 */
	public String LoginPassword() {
		return loginPassword;
	}

	/**
	 * @param loginPassword
	 *            the loginPassword to set
	 */
	public void LoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	/**
	 * @return the loginType
	 */
	public int getLoginType() {
		return loginType;
	}

	/**
	 * @param loginType
	 *            the loginType to set
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	private String loginUser = "";
	private String loginPassword = "";
	private int loginType = 0;

	/**
	 * Used until a CONFIG record sets pwd_len.
	 */
	private int passwordLen = 6;

	public HM550ServerInfoItem(InetAddress address)
	{
		mv_ServerAddress = address;

	}

	/**
	 * Chunks are joined in arrival order, and translateData reads the whole result.
	 */
	public void appendData(String data) {
		mv_ServerData += data;
	}

	/**
	 * mv_ServerData is first passed through TypeCasting.aj39dfddvk9s. If the result starts with
	 * "CONFIG;", only passwordLen is set from a pwd_len=N segment and the method returns. A
	 * non-numeric N throws NumberFormatException.
	 */
	public void translateData(ILoggingSystem logger, boolean encrypted) {
		if (mv_ServerData != null) {
			mv_ServerData = TypeCasting.aj39dfddvk9s(mv_ServerData);
			if (mv_ServerData.startsWith("CONFIG;")) {
				StringTokenizer token = new StringTokenizer(mv_ServerData, ";");
				while (token.hasMoreTokens()) {
					String strSegment = token.nextToken();
					if (strSegment.startsWith("pwd_len")) {
						strSegment = strSegment.replace("pwd_len=", "");
						strSegment = strSegment.replace(";", "");
						passwordLen = Integer.parseInt(strSegment);
					}
				}
				return;
			}
			// Fields are separated by ';': part 1 is the version, 2 the database name, 3 the user
			// name, 4 up to length-3 the password, and length-2 the encryption flag. At least
			// seven parts are needed.
			String[] parts = mv_ServerData.split(";");
			final int length = parts.length;
			if (length >= 7) {
				mv_ServerVersion = parts[1];
				mv_DatabaseName = parts[2];
				mv_DatabaseUserName = parts[3];
				// Any value other than "true", ignoring case, means no encryption.
				mv_ServerEncryption = parts[length - 2].equalsIgnoreCase("true");

				// The password parts are rejoined with ';', so a password containing ';' survives.
				// For "a;v;db;u;p;q;true;z" the password is "p;q" and the flag is "true".
				StringBuffer tmp = new StringBuffer(parts[4]);
				for (int i = 5; i < length - 2; i++) {
					tmp.append(";" + parts[i]);

				}
				this.databaseUserPassword = tmp.toString();

				// Only the version is logged, never the names or the password.
				logger.LogStandard(getClass(), "translate data", "ServerVersion: " + mv_ServerVersion);

			} else
				// The raw server data may carry credentials, so only its part count is logged.
				logger.LogStandard(getClass(), "translateData",
						"Invalid served data(" + length + ")");
		}
	}

	/**
	 * The IP address of the HM550 server.
	 * 
	 * @return Returns an InetAddress object.
	 */
	public InetAddress ServerAddress() {
		return mv_ServerAddress;
	}

	public void ServerAddress(InetAddress address) {
		mv_ServerAddress = address;
	}

	/**
	 * The version of the HM550 server.
	 * 
	 * @return Returns the version number as string.
	 */
	public String ServerVersion() {
		return mv_ServerVersion;
	}

	public void ServerVersion(String version) {
		mv_ServerVersion = version;
	}

	/**
	 * Returns the database name for the HM550 server.
	 */
	public String DatabaseName() {
		return mv_DatabaseName;
	}

	public void DatabaseName(String databaseName) {
		mv_DatabaseName = databaseName;
	}

	/**
	 * Returns the database user name for the HM550 server.
	 */
	public String DatabaseUserName() {
		return mv_DatabaseUserName;
	}

	public void DatabaseUserName(String databaseUserName) {
		mv_DatabaseUserName = databaseUserName;
	}

	/**
	 * Returns the database user password for the HM550 server.
	 */
	public String DatabaseUserPassword() {
		return databaseUserPassword;
	}

	public void DatabaseUserPassword(String databaseUserPassword) {
		this.databaseUserPassword = databaseUserPassword;
	}

	/**
	 * @return the mv_ServerEncryption
	 */
	public boolean isServerEncryption() {
		return mv_ServerEncryption;
	}

	/**
	 * @param mv_ServerEncryption
	 *            the mv_ServerEncryption to set
	 */
	public void setServerEncryption(boolean mv_ServerEncryption) {
		this.mv_ServerEncryption = mv_ServerEncryption;
	}

	/**
	 * @return the mv_DatabasePort
	 */
	public String getMv_DatabasePort() {
		return mv_DatabasePort;
	}

	/**
	 * @param mv_DatabasePort
	 *            the mv_DatabasePort to set
	 */
	public void setMv_DatabasePort(String mv_DatabasePort) {
		this.mv_DatabasePort = mv_DatabasePort;
	}

	/**
	 * @return the passwordLen
	 */
	public int getPasswordLen() {
		return passwordLen;
	}

}
