package com.evralio.application;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.IClientSettings;
import evralio.vsl.backend.tools.Language;
import evralio.vsl.backend.tools.Tools;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

/**
 * Class handles the setting for the application.<br>
 * It implements the {@linkplain evralio.vsl.backend.IClientSettings} interface.<br>
 * The settings can be accessed using the methods:<br>
 * {@linkplain #isdebugMode()}<br>
 * {@linkplain #getClientSkin()}<br>
 * {@linkplain #getClientLanguage()}<br>
 * {@linkplain #isOutlookAccessable()}<br>
 * {@linkplain #getPreferedServer()}<br>
 * {@linkplain #isImportOutlookContacts()}<br>
 */
public class ClientSettings implements IClientSettings
{
	/**
	 * Check flag if outlook installed
	 */
	protected boolean outlookAccessable;

	/**
	 * Check flag if outlook contacts has to be imported
	 */
	protected boolean importOutlookContects;

	/**
	 * Return The {@linkplain Language} class for the selected language.
	 */
	protected Language language;

	/**
	 * Return the selected server for the application.
	 */
	protected String preferedServer = "";

	/**
	 * Hashtable contains the key/value pair for the settings.
	 */
	protected Hashtable<String, String> htbProperties = new Hashtable<String, String>();

	/**
	 * Return true if outlook is available.
	 * 
	 */
	public boolean isOutlookAccessable()
	{
		return outlookAccessable;
	}

	/**
	 * Return flag for import outlook contacts.
	 * 
	 */
	public boolean isImportOutlookContacts()
	{
		return importOutlookContects;
	}

	/**
	 * Set true to import outlook contacts
	 * 
	 * @param val
	 *            True if outlook contacts has to be imported otherwise false.
	 */
	public void setImportOutlookContacts(boolean val)
	{
		importOutlookContects = val;
	}

	/**
	 * Set true to check that outlook is available.
	 * 
	 * @param accessable
	 *            true if Outlook is available, otherwise false.
	 */
	public void setOutlookAccessable(boolean accessable)
	{
		this.outlookAccessable = accessable;
	}

	/**
	 * Set the skin color for the application.
	 * 
	 * @param skinOption
	 *            Skin color for the application.
	 * 
	 *            sets one of the following:<br>
	 *            0 - "Blue"<br>
	 *            1 - "Orange"<br>
	 *            2 - "Gray"<br>
	 *            3 - "Evralio"<br>
	 *            4 - "MiniWhite" <br>
	 *            5 - "MiniBlack" <br>
	 *            6 - "MiniCustomWhite"<br>
	 *            7 - "MiniCustomBlack"<br>
	 */
	public void setClientSkin(String skinOption)
	{
		// Only "0" to "7" are mapped; any other string leaves the skin unchanged, and null throws.
		if (skinOption.equals("0"))
		{
			this.setString("skin", "Blue");
		}
		else if (skinOption.equals("1"))
		{
			this.setString("skin", "Orange");
		}
		else if (skinOption.equals("2"))
		{
			this.setString("skin", "Gray");
		}
		else if (skinOption.equals("3"))
		{
			this.setString("skin", "Evralio");
		}
		else if (skinOption.equals("4"))
		{
			this.setString("skin", "MiniWhite");
		}
		else if (skinOption.equals("5"))
		{
			this.setString("skin", "MiniBlack");
		}
		else if (skinOption.equals("6"))
		{
			this.setString("skin", "MiniCustomWhite");
		}
		else if (skinOption.equals("7"))
		{
			this.setString("skin", "MiniCustomBlack");
		}
	}

	/**
	 * Set end user application required language.
	 * 
	 * @param language
	 *            User required {@linkplain Language}.
	 */
	public void setClientLanguage(Language language)
	{
		this.language = language;
	}

	/**
	 * Set required IP of the server.
	 * 
	 * @param server
	 *            {@linkplain String} representation of server IP
	 *            Address.
	 */
	public void setPreferedServer(String server)
	{
		this.preferedServer = server;
	}

	/**
	 * 
	 * Get the value for the key <strong>"skin"</strong> ,the skin color of the
	 * application.
	 * 
	 * @return {@linkplain String} , skin color of the application.
	 */
	public String getClientSkin()
	{
		return getString("skin");
	}

	/**
	 * 
	 * Get the {@linkplain Language}, the end user selected for the application
	 * 
	 * @return language {@linkplain Language}.
	 */
	public Language getClientLanguage()
	{
		return this.language;
	}

	/**
	 * Returns the selected mediation server from the Application.
	 * 
	 * @return {@linkplain String} representation of server IP
	 *         Address.
	 */
	public String getPreferedServer()
	{
		// A blank or whitespace-only preferred server falls back to the stored "server" entry. The
		// field must not be null, since trim() would throw.
		if (preferedServer.trim().length() == 0)
		{
			return getString("server");
		}
		else
		{
			return preferedServer;
		}
	}

	/**
	 * Property file where the setting details are stored from previous session.
	 */
	protected File iniFile;

	private static final Path NEW_INI = Paths.get(System.getProperty("user.home"), ".myPortal", "myPortal.ini");
	private static final Path OLD_INI = Paths.get(Tools.getHomeDirectory(), "myPortal.ini");

	/**
	 * Resolving the path can create directories and move the file, so construction has file-system
	 * side effects. The settings stay empty until load() is called.
	 */
	public ClientSettings()
	{
		this.iniFile = resolveIniFile().toFile();
	}

	/**
	 * Prefers the new location. An existing old file is moved there once, so later runs find it at
	 * the first check. Any IOException is logged and the old location is used instead, so that
	 * path needs a Controller with a logger.
	 */
	private Path resolveIniFile()
	{
		try
		{
			if (Files.exists(NEW_INI))
			{
				return NEW_INI;
			}
			if (Files.exists(OLD_INI))
			{
				// Migrate old location to new location
				Files.createDirectories(NEW_INI.getParent());
				Files.move(OLD_INI, NEW_INI, StandardCopyOption.REPLACE_EXISTING);
				return NEW_INI;
			}
			// Neither exists, create new location
			Files.createDirectories(NEW_INI.getParent());
			return NEW_INI;
		}
		catch (IOException ex)
		{
			Controller.getInstance().getLogger().LogException(ex);
			return OLD_INI;
		}
	}

	/**
	 * loads the setting from properties file, which is stored during previous
	 * application session.
	 */
	public void load()
	{
		try
		{
			if (!this.iniFile.exists())
			{
				this.iniFile.createNewFile();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(iniFile), "UTF-8"));
			String strLine = "";
			// The first line is the section header
			strLine = br.readLine();
			while (strLine != null)
			{
				// The header read before the loop is discarded. Each pass reads the next line
				// here, and the loop ends once this read returns null. An empty file skips the
				// loop entirely.
				if ((strLine = br.readLine()) != null)
				{
					int index = strLine.indexOf('=');
					if (index > -1)
					{
						String key = strLine.substring(0, index);
						// Splits at the first '=', so a value may itself contain '='. A line
						// ending in '=' yields an empty value, lines without '=' are ignored, and
						// a repeated key keeps its last value.
						String value = (index == strLine.length() - 1) ? "" : strLine.substring(index + 1);
						key = key.trim();
						value = value.trim();
						// This only ever sets the flag; a stored value other than "1" never clears
						// a flag that is already true.
						if (key.equals("importoutlook") && value.equals("1"))
						{
							importOutlookContects = true;
						}
						htbProperties.put(key, value);
					}
				}
			}
			br.close();
			// Defaults are applied after reading, and putDefaultEntry saves, so every load
			// rewrites the file in sorted key order.
			putDefaultEntry();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Populates default settings to the hashtable.
	 */
	private void putDefaultEntry()
	{
		String logPath = Tools.getHomeDirectory();
		// Unlike the other defaults, an empty comp_visibility is also replaced; the other keys
		// keep an empty stored value as it is.
		if (htbProperties.get("comp_visibility") == null || htbProperties.get("comp_visibility").length() == 0)
		{
			htbProperties.put("comp_visibility", "15");
		}

		if (htbProperties.get("logpath") == null)
		{
			htbProperties.put("logpath", logPath);
		}

		if (htbProperties.get("language") == null)
		{
			htbProperties.put("language", "English (United Kingdom)");
		}

		if (htbProperties.get("savepassword") == null)
		{
			htbProperties.put("savepassword", "false");
		}

		if (htbProperties.get("fav_list_width") == null)
		{
			htbProperties.put("fav_list_width", "230");
		}

		if (htbProperties.get("desktop_dial_enabled") == null)
		{
			htbProperties.put("desktop_dial_enabled", "1");
		}

		if (htbProperties.get("desktop_dial_mouse") == null)
		{
			htbProperties.put("desktop_dial_mouse", "2");
		}

		if (htbProperties.get("desktop_dial_key") == null)
		{
			htbProperties.put("desktop_dial_key", "2");
		}
		if (htbProperties.get("WIDTHTBLInternal") == null)
		{
			// Column lists use the ">>>>" separator read by getVector, e.g. "64>>>>78>>>>" reads
			// back as ["64","78"].
			htbProperties.put("WIDTHTBLInternal",
			        "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>74>>>>69>>>>100>>>>82>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("WIDTHTBLExternal") == null)
		{
			htbProperties.put("WIDTHTBLExternal", "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("WIDTHTBLPersonal") == null)
		{
			htbProperties.put("WIDTHTBLPersonal",
			        "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>68>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("WIDTHTBLSearch") == null)
		{
			htbProperties.put("WIDTHTBLSearch",
			        "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>74>>>>69>>>>100>>>>82>>>>68>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("blf_scale_factor") == null)
		{
			htbProperties.put("blf_scale_factor", "1");
		}
		if (htbProperties.get("search_mode") == null)
		{
			htbProperties.put("search_mode", "0");
		}

		if (htbProperties.get("search_options") == null)
		{
			htbProperties.put("search_options", "0");
		}

		if (htbProperties.get("searchOptions") == null)
		{
			htbProperties.put("searchOptions", "62");
		}

		if (htbProperties.get("searchInternalOptions") == null)
		{
			htbProperties.put("searchInternalOptions", "2");
		}

		if (htbProperties.get("show_user_pictures_blf") == null)
		{
			htbProperties.put("show_user_pictures_blf", "1");
		}
		// Writes the defaults straight back so they are present in the file from now on.
		save();
	}

	/**
	 * Save the setting to the property file, which is used within the
	 * application later.
	 */
	public void save()
	{
		try
		{
			// "logfolder" is dropped on every save, so it never reaches the file.
			htbProperties.remove("logfolder");
			// Requires a "savepassword" entry. If it is missing the lookup returns null, the
			// exception is caught and printed, and the file is not written. Only the exact strings
			// "true" or "1" keep the stored password; any other value blanks it before writing.
			if (!(htbProperties.get("savepassword").equals("true") || htbProperties.get("savepassword").equals("1")))
			{
				htbProperties.put("password", "");
			}
			PrintWriter pr = new PrintWriter(new FileWriter(iniFile));
			pr.println(new String("[myPortal]".getBytes("UTF-8")));
			Vector<String> keys = new Vector<String>();
			for (String key : htbProperties.keySet())
			{
				keys.add(key);
			}
			// Sorting keeps the file order stable between saves. Entries are written as "key =
			// value", which load trims back to the bare key and value.
			Collections.sort(keys);
			for (String key : keys)
			{
				String value = htbProperties.get(key);
				key = key.trim();
				// A logpath ending in "\/" loses the trailing slash, e.g. "C:\logs\/" is written
				// as "C:\logs\".
				if (key.equals("logpath") && value.endsWith("\\/"))
				{
					value = value.substring(0, value.length() - 1);
				}
				pr.println(new String(key.getBytes("UTF-8")) + " = " + new String(value.getBytes("UTF-8")));
				pr.flush();
			}
			pr.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true if the, key has value, else false if no key has a value
	 * associated with.
	 */
	public boolean hasKey(String key)
	{
		// An entry with an empty value counts as absent.
		String value = htbProperties.get(key);
		if (value != null && value.length() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the value associated with the submitted key.
	 * 
	 * @param key
	 *            The key of the value we search.
	 */
	public int getInt(String key)
	{
		String value = htbProperties.get(key);
		int result = 0;
		try
		{
			// A missing key gives 0; a non-numeric value is printed and also gives 0.
			if (value == null)
			{
				return 0;
			}
			result = Integer.parseInt(value);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns boolean value associated with submitted key, else false if no
	 * value is stored.
	 * 
	 * @param key
	 *            The key of boolean value we search.
	 */
	public boolean getBoolean(String key)
	{
		String value = htbProperties.get(key);
		// Accepts "true" in any case or "1", while save() checks savepassword case-sensitively.
		if (value != null && (value.equalsIgnoreCase("true") || value.equals("1")))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the value associated with submitted key, else an empty string if
	 * no value is stored.
	 * 
	 * @param key
	 *            The key of the value we search.
	 */
	public String getString(String key)
	{
		if (htbProperties.get(key) != null)
		{
			return htbProperties.get(key);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns the rectangle of the values associated with submitted key, else
	 * null if no valid rectangle is stored.
	 * 
	 * @param key
	 *            The key of the rectangle.
	 */
	public Rectangle getRect(String key)
	{

		String value = htbProperties.get(key);
		String[] data = null;
		try
		{
			data = value.split(",");
		}
		catch (Exception ex)
		{
			return null;
		}

		// Expects exactly "x,y,width,height", e.g. "10,20,300,400". A missing key fails at split
		// and returns null, as does a wrong part count or a non-integer part.
		if (data.length != 4)
		{
			return null;
		}

		try
		{
			int x = Integer.parseInt(data[0]);
			int y = Integer.parseInt(data[1]);
			int width = Integer.parseInt(data[2]);
			int height = Integer.parseInt(data[3]);
			return new Rectangle(x, y, width, height);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the password associated with submitted key, else null if no
	 * password is stored or it cannot be decrypted.
	 * 
	 * @param key
	 *            The key of the password.
	 */
	public char[] getPassword(String key)
	{
		String value = htbProperties.get(key);
		try
		{
			// A missing or empty entry gives null without decrypting; a decryption failure is
			// logged and also gives null.
			if (value == null || value.isEmpty()) return null;
			PasswordProcessor processor = new PasswordProcessor();
			return processor.decryptToChars(value);
		}
		catch (Exception ex)
		{
			Controller.getInstance().getLogger().LogException(ex);
			return null;
		}
	}

	/**
	 * Enter integer value to hashtable. If key already exists replace the value
	 * 
	 * @param key
	 *            The key of the value.
	 */
	public void setInt(String key, int value)
	{
		try
		{
			htbProperties.put(key, Integer.toString(value));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Enter boolean value to hashtable. If key already exists replace the value
	 * 
	 * @param key
	 *            The key of the value.
	 */
	public void setBoolean(String key, boolean value)
	{
		if (value)
		{
			htbProperties.put(key, "true");
		}
		else
		{
			htbProperties.put(key, "false");
		}
	}

	/**
	 * Enter String value to hashtable. If key already exists replace the value
	 * 
	 * @param key
	 *            The key of the value.
	 */
	public void setString(String key, String value)
	{

		if (value == null)
		{
			value = "";
		}
		htbProperties.put(key, value);
	}

	/**
	 * Enter rectangle value to hashtable. If key already exists replace the
	 * rectangle.
	 * 
	 * @param key
	 *            The key of the rectangle.
	 */
	public void setRect(String key, Rectangle rect)
	{
		// Coordinates are truncated to int to match the format getRect parses.
		String value = (int) rect.getX() + "," + (int) rect.getY() + "," + (int) rect.getWidth() + "," + (int) rect.getHeight();
		htbProperties.put(key, value);
	}

	/**
	 * Enter password value to hashtable. If password already exists replace the
	 * value.
	 * 
	 * @param key
	 *            The key of the password.
	 */
	public void setPassword(String key, char[] pass)
	{
		// The caller's array is always zeroed in the finally block, even if encryption fails. On
		// failure the previously stored value stays.
		try
		{
			PasswordProcessor pp = new PasswordProcessor();
			String blob = pp.encrypt(pass);
			htbProperties.put(key, blob);
		}
		catch (Exception e)
		{
			Controller.getInstance().getLogger().LogException(e);
		}
		finally
		{
			// Wipe plaintext from memory
			Arrays.fill(pass, '\0');
		}
	}

	/**
	 * Get values related to submitted key.
	 * 
	 * @param key
	 *            The key of the values.
	 * @return returns vector containing each element represent one value.
	 *         returns an empty vector if key is not found.
	 */
	public Vector<String> getVector(String key)
	{
		Vector<String> vct = new Vector<String>();
		String value = htbProperties.get(key);
		String[] arr = null;
		try
		{
			arr = value.split(">>>>");
		}
		catch (Exception ex)
		{
			return vct;
		}

		for (int i = 0; i < arr.length; i++)
		{
			// Empty segments are dropped, so the trailing separator written by setVector adds no
			// element. Empty strings do not survive a round trip.
			if (arr[i] != null && arr[i].length() > 0)
			{
				vct.add(arr[i]);
			}
		}
		return vct;
	}

	/**
	 * Set the values related to submitted key.
	 * 
	 * @param key
	 *            The key of the values.
	 * @param value
	 *            the values to save. Each element of vector represents one
	 *            value.
	 */
	public void setVector(String key, Vector<String> value)
	{
		String strVal = "";
		for (String data : value)
		{
			// Each element is followed by the separator, so ["a","b"] becomes "a>>>>b>>>>". An
			// element containing ">>>>" is split into several on reading.
			strVal += data + ">>>>";
		}
		htbProperties.put(key, strVal);
	}

	/**
	 * Print the loaded the settings to the log file.
	 */
	public void printSettings(ILoggingSystem logger)
	{
		logger.LogDebug(getClass(), "printSettings", "##############Loading Settings################");
		for (String key : htbProperties.keySet())
		{
			// Only a key named "password" (in any case) is masked; every other value is logged as
			// stored.
			if (key.toLowerCase().equals("password"))
			{
				logger.LogDebug(getClass(), "printSettings", key + ":=:" + "[hidden]");
			}
			else
			{
				logger.LogDebug(getClass(), "printSettings", key + ":=:" + htbProperties.get(key));
			}
		}
		// Besides logging, this fills missing column-width defaults in memory without saving them.
		if (htbProperties.get("WIDTHTBLInternal") == null)
		{
			htbProperties.put("WIDTHTBLInternal",
			        "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>74>>>>69>>>>100>>>>82>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("WIDTHTBLExternal") == null)
		{
			htbProperties.put("WIDTHTBLExternal", "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("WIDTHTBLPersonal") == null)
		{
			htbProperties.put("WIDTHTBLPersonal",
			        "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>68>>>>68>>>>68>>>>");
		}

		if (htbProperties.get("WIDTHTBLSearch") == null)
		{
			htbProperties.put("WIDTHTBLSearch",
			        "64>>>>78>>>>79>>>>72>>>>81>>>>79>>>>78>>>>68>>>>74>>>>69>>>>100>>>>82>>>>68>>>>68>>>>68>>>>");
		}

		logger.LogDebug(getClass(), "printSettings", "##############Loading Settings################");
	}

	/**
	 * Check the debug mode of the application, set during application
	 * initialisation.
	 */
	public boolean isdebugMode()
	{
		// Reads a static flag, so the value is shared by all instances and is not kept in the
		// settings file.
		return Versions.debug;
	}

	/**
	 * Update the file path of last save file.
	 * 
	 * @param filePath
	 *            Path of last saved file.
	 */
	public void updateSaveFaxFilePath(String filePath)
	{
		String oldSaveFilePath = getString("savefaxfilepath");
		// Saves only when the new path differs from the trimmed stored one, so repeating the same
		// path causes no file write.
		if (oldSaveFilePath == null || !oldSaveFilePath.trim().equals(filePath))
		{
			setString("savefaxfilepath", filePath);
			save();
		}
	}

	/**
	 * Get the file path of last saved file.
	 * 
	 * @return String representation of file path of the file saved.
	 */
	public String getSaveFaxFilePath()
	{
		String savefaxfilepath = getString("savefaxfilepath");
		if (savefaxfilepath != null)
		{
			savefaxfilepath = savefaxfilepath.trim();
			if (savefaxfilepath.length() > 0)
			{
				// A stored path that is blank or no longer exists falls back to the platform's
				// default directory.
				if (new File(savefaxfilepath).exists())
				{
					return savefaxfilepath;
				}
			}
		}
		return FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
	}
}
