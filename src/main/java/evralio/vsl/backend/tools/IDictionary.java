package evralio.vsl.backend.tools;

import java.util.Date;

/**
 * The phrases of the loaded language. A phrase's %1 to %7 are replaced by the parameters.
 */
public interface IDictionary {

	public void load(Language lan);

	public Language getLanguageByShortName(String shortName);

	public Language getCurrentLanguage();

	public String getPhrase(String key);

	public String getPhrase(String key, String param);

	public String getPhrase(String key, String param1, String param2);

	public String getPhrase(String key, String param1, String param2, String param3);

	public String getPhrase(String key, String param1, String param2, String param3, String param4);

	public String getPhrase(String key, String param1, String param2, String param3, String param4, String param5);

	public String getPhrase(String key, String param1, String param2, String param3, String param4, String param5, String param6);

	public String getPhrase(String key, String param1, String param2, String param3, String param4, String param5, String param6, String param7);

	public String getPhraseOffset(String key, int offset);

	public String getPhraseOffset(String key, int offset, String param1, String param2);

	public String getDateTimeString(Date dt);

	public String getDateString(Date dt);

	public String getTimeString(Date dt);

	public String getPhoneIndexName(int idx, boolean isInternal);
}
