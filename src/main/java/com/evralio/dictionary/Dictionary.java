/*
 * Builds a fixed, sorted list of supported languages and a map from short names to flag image
 * keys, then serves translated phrases for the language most recently passed to load. load fetches
 * that language's phrase map from the theme configuration by LCID, falls back to LCID 1033 and
 * then to an empty map, copies the map's keys into a list used by the offset lookups, and writes
 * yes/no/cancel texts into Swing's UIManager. A phrase lookup returns the key itself when there is
 * no translation, and the parameter variants fill %1 to %7 placeholders. Date and time formatting
 * also takes its patterns from the phrase map. Until load runs, phrases resolve to their keys and
 * getCurrentLanguage reports the UK language.
 */
package com.evralio.dictionary;

import com.evralio.theme.ThemeController;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.tools.IDictionary;
import evralio.vsl.backend.tools.Language;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.UIManager;

public class Dictionary implements IDictionary {

    /**
     * Sorted once at the end of the constructor. It can hold entries with the same short name:
     * zh-cn with LCID 2052 is added twice with different boolean arguments, and name lookups
     * return whichever comes first after sorting.
     */
    protected Vector<Language> languages = new Vector<Language>();
    /**
     * Assigned only by load, or by getCurrentLanguage when it is still null.
     */
    protected Language lan;
    protected Language languageDefaultUK;
    /**
     * Starts as an empty map so getPhrase works before load, returning each key unchanged.
     */
    protected HashMap<String, String> phraseMap = new HashMap<String, String>();
    /**
     * Holds the phrase keys in HashMap iteration order, rebuilt on every load, so getPhraseOffset
     * offsets follow that order rather than any alphabetical one.
     */
    protected Vector<String> keys = new Vector<String>();

    public Dictionary() {
        // Kept in a field because it is the fallback for both name lookups and for
        // getCurrentLanguage.
        this.languageDefaultUK = new Language(2057, "en-gb", "English (United Kingdom)", Locale.UK, true, true);
        languages.add(new Language(1033, "en-us", "English (United States)", Locale.US, true, true));
        languages.add(languageDefaultUK);
        // New Zealand English is offered only when the JVM's user.country is NZ or AU.
        if (nzSupported()) {
            languages.add(new Language(3081, "en-nz", "English (New Zealand)", new Locale("en", "NZ"), true, true));
        }
        languages.add(new Language(2052, "zh-cn", "Chinese (Simplified, PRC)", Locale.CHINA, true, false));
        languages.add(new Language(1050, "hr-hr", "Croatian (Croatia)", Locale.US, true, true));
        languages.add(new Language(1029, "cz-cz", "Czech (Czech Republic)", Locale.US, true, true));
        languages.add(new Language(1030, "da-dk", "Danish (Denmark)", new Locale("da", "DK"), true, true));
        languages.add(new Language(1043, "nl-nl", "Dutch (Netherlands)", new Locale("nl", "NL"), true, true));
        languages.add(new Language(1035, "fi-fi", "Finnish (Finland)", new Locale("fi", "FI"), true, true));
        languages.add(new Language(1036, "fr-fr", "French (France)", Locale.FRENCH, true, true));
        languages.add(new Language(1031, "de-de", "German (Germany)", Locale.GERMANY, true, true));
        languages.add(new Language(1038, "hu-hu", "Hungarian (Hungary)", Locale.US, true, true));
        languages.add(new Language(1040, "it-it", "Italian (Italy)", Locale.ITALIAN, true, true));
        languages.add(new Language(1044, "no-no", "Norwegian, Bokm\u00e5l (Norway)", new Locale("no", "NO"), true, true));
        languages.add(new Language(1045, "pl-pl", "Polish (Poland)", Locale.US, true, true));
        languages.add(new Language(2070, "pt-pt", "Portuguese (Portugal)", new Locale("pt", "PT"), true, true));
        languages.add(new Language(1049, "ru-ru", "Russian (Russia)", new Locale("ru", "RU"), true, true));
        languages.add(new Language(1060, "sl-si", "Slovenian (Slovenia)", Locale.US, true, true));
        languages.add(new Language(3082, "es-es", "Spanish (Spain)", new Locale("es", "ES"), true, true));
        languages.add(new Language(1053, "sv-se", "Swedish (Sweden)", new Locale("sv", "SE"), true, true));
        languages.add(new Language(1055, "tr-tr", "Turkish (Turkey)", new Locale("tr", "TR"), true, true));

        // This block differs from the one above in passing false as the fifth constructor
        // argument.
        languages.add(new Language(2052, "zh-cn", "Chinese (China)", Locale.CHINA, false, true));
        languages.add(new Language(1028, "zh-tw", "Chinese (Taiwan)", Locale.TAIWAN, false, true));
        languages.add(new Language(3076, "zh-hk", "Chinese (HongKong)", Locale.CHINA, false, true));
        languages.add(new Language(2067, "be-nl", "Dutch (Belgium)", new Locale("nl", "BE"), false, true));
        languages.add(new Language(1032, "el-el", "Greek (Greece)", Locale.US, false, true));
        languages.add(new Language(1046, "pt-br", "Portuguese (Brazil)", Locale.US, false, true));

        // Runs after every add so getLanguages returns an ordered vector. It relies on Language's
        // natural ordering.
        Collections.sort(languages);

        // zh-tw, zh-hk and be-nl have no entry here, so getLanguageFlag returns null for them.
        languageFlags = new HashMap<String, String>();

        languageFlags.put("en-us", "FLAG_USA");
        languageFlags.put("en-gb", "FLAG_UK");
        languageFlags.put("en-nz", "FLAG_NewZealand");
        languageFlags.put("de-de", "FLAG_Germany");
        languageFlags.put("es-es", "FLAG_Spain");
        languageFlags.put("it-it", "FLAG_Italy");
        languageFlags.put("fr-fr", "FLAG_France");
        languageFlags.put("pt-pt", "FLAG_Portugal");
        languageFlags.put("nl-nl", "FLAG_Netherlands");
        languageFlags.put("da-dk", "FLAG_Denmark");
        languageFlags.put("sv-se", "FLAG_Sweden");
        languageFlags.put("no-no", "FLAG_Norway");
        languageFlags.put("fi-fi", "FLAG_Finland");
        languageFlags.put("pl-pl", "FLAG_Poland");
        languageFlags.put("ru-ru", "FLAG_Russia");
        languageFlags.put("cz-cz", "FLAG_CzechRepublic");
        languageFlags.put("el-el", "FLAG_Greece");
        languageFlags.put("pt-br", "FLAG_Brazil");
        languageFlags.put("hr-hr", "FLAG_Croatia");
        languageFlags.put("hu-hu", "FLAG_Hungary");
        languageFlags.put("sl-si", "FLAG_Slovenia");
        languageFlags.put("tr-tr", "FLAG_Turkey");
        languageFlags.put("zh-cn", "FLAG_China");
    }

    /**
     * A missing user.country property yields false. The comparison ignores case.
     */
    private boolean nzSupported() {
        final String country = System.getProperty("user.country");
        if (country != null && (country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("AU"))) {
            return true;
        }
        return false;
    }

    /**
     * Sucht eine Language anhand seines Namen
     *
     * @param language Name der Language z.B.: "English (United States)"
     */
    public Language getLanguageByDisplayName(String language) {
        for (Language lan : languages) {
            // Both sides are lower-cased, so the match ignores case. A null argument throws
            // NullPointerException.
            if (lan.getDisplayname().toLowerCase().equals(language.toLowerCase())) {
                return lan;
            }
        }
        // A miss returns the UK language rather than null, so callers cannot tell an unknown name
        // from a real UK match.
        return languageDefaultUK;
    }

    /**
     * Liefert alle unterstützten Languagen als Vector
     */
    public Vector<Language> getLanguages() {
        return languages;
    }

    /**
     * Müssen einmal geladen werden...
     *
     * @param lan @see Language
     */
    @Override
    public void load(Language lan) {
        this.lan = lan;
        phraseMap = null;
            // The LCID becomes a string by concatenation, e.g. 2057 becomes "2057".
            phraseMap = ThemeController.getThemeConfiguration().getTranslations().getMyPortalTranslations("" + lan.getLcid());
        if (phraseMap == null) {
                // Falls back to the United States English set, LCID 1033.
                phraseMap = ThemeController.getThemeConfiguration().getTranslations().getMyPortalTranslations("1033");
        }
        if (phraseMap == null) {
            //us ist auch null oder leer...
            phraseMap = new HashMap<String, String>();
        }
        // Rebuilt from the new map so offset lookups follow the newly loaded language's keys.
        keys.clear();
        keys.addAll(phraseMap.keySet());
        // Must come after phraseMap is replaced so the dialog buttons take their text from the new
        // language.
        changeSystemDefault();
    }

    @Override
    public Language getLanguageByShortName(String shortName) {
        for (Language lan : languages) {
            if (lan.getShortname().toLowerCase().equals(shortName.toLowerCase())) {
                return lan;
            }
        }
        return languageDefaultUK;
    }

    @Override
    public String getPhrase(String key) {
        // Uses containsKey rather than a null check, so a key mapped to null returns null rather
        // than the key.
        if (phraseMap.containsKey(key)) {
            return phraseMap.get(key);
        }

        // A missing translation returns the key itself, e.g. getPhrase("generic_yes") yields
        // "generic_yes" before any phrases are loaded.
        return key;
    }

    @Override
    public String getPhrase(String key, String param) {
        // Replaces every literal "%1", e.g. "Hello %1" with "Bob" gives "Hello Bob". A null param
        // throws NullPointerException from String.replace.
        return this.getPhrase(key).replace("%1", param);
    }

    @Override
    public String getPhrase(String key, String param1, String param2) {
        // The replacements run in order on the growing result. If param1 is "%2", the next step
        // also replaces that inserted text with param2.
        return this.getPhrase(key).replace("%1", param1).replace("%2", param2);
    }

    @Override
    public String getPhrase(String key, String param1, String param2, String param3) {
        return this.getPhrase(key).replace("%1", param1).replace("%2", param2).replace("%3", param3);
    }

    @Override
    public String getPhrase(String key, String param1, String param2, String param3, String param4) {
        return this.getPhrase(key).replace("%1", param1).replace("%2", param2).replace("%3", param3).replace("%4", param4);
    }

    @Override
    public String getPhrase(String key, String param1, String param2, String param3, String param4, String param5) {
        return this.getPhrase(key).replace("%1", param1).replace("%2", param2).replace("%3", param3).replace("%4", param4).replace("%5", param5);
    }

    @Override
    public String getPhrase(String key, String param1, String param2, String param3, String param4, String param5, String param6) {
        return this.getPhrase(key).replace("%1", param1).replace("%2", param2).replace("%3", param3).replace("%4", param4).replace("%5", param5).replace("%6", param6);
    }

    @Override
    public String getPhrase(String key, String param1, String param2, String param3, String param4, String param5, String param6, String param7) {
        return this.getPhrase(key).replace("%1", param1).replace("%2", param2).replace("%3", param3).replace("%4", param4).replace("%5", param5).replace("%6", param6).replace("%7", param7);
    }

    @Override
    public Language getCurrentLanguage() {
        // Sets only the field. Phrases are not loaded here, so lookups still use whatever map is
        // present.
        if (lan == null) {
            lan = languageDefaultUK;
        }
        return lan;
    }

    @Override
    public String getPhraseOffset(String key, int offset) {
        // indexOf returns -1 for an absent key, and the range check is then applied to -1 plus the
        // offset.
        int index = keys.indexOf(key);

        // Example: a key at index 4 with offset -2 returns the phrase for keys.get(2). An index
        // outside 0 to size minus 1 returns null.
        if (index + offset >= 0 && index + offset < keys.size()) {
            String realKey = keys.get(index + offset);
            return getPhrase(realKey);
        }
        return null;
    }

    @Override
    public String getPhraseOffset(String key, int offset, String param1, String param2) {
        int index = keys.indexOf(key);

        if (index + offset >= 0 && index + offset < keys.size()) {
            String realKey = keys.get(index + offset);
            // Only the first two placeholders are filled. Any %3 or higher stays in the text.
            return getPhrase(realKey).replace("%1", param1).replace("%2", param2);
        }
        return null;
    }

    @Override
    public String getDateTimeString(Date dt) {
        // Returned unchanged when building the pattern or formatting throws. The exception is
        // passed to the Controller's logger.
        String result = "bad format";
        try {
            // Joins the date and time patterns from the phrase map with a space. SimpleDateFormat
            // built from a pattern alone uses the JVM default locale, not the Locale of the
            // current Language.
            SimpleDateFormat sdf = new SimpleDateFormat(getPhrase("date_time_format_SDATE") + " " + getPhrase("date_time_format_TIME"));
            result = sdf.format(dt);
        } catch (Exception ex) {
            Controller.getInstance().getLogger().LogException(ex);
        }
        return result;
    }

    @Override
    public String getDateString(Date dt) {
        String result = "bad format";
        try {
            // A fresh formatter is created on every call, so no SimpleDateFormat instance is
            // shared between callers.
            SimpleDateFormat sdf = new SimpleDateFormat(getPhrase("date_time_format_SDATE"));
            result = sdf.format(dt);
        } catch (Exception ex) {
            Controller.getInstance().getLogger().LogException(ex);
        }
        return result;
    }

    @Override
    public String getTimeString(Date dt) {
        String result = "bad format";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getPhrase("date_time_format_TIME"));
            result = sdf.format(dt);
        } catch (Exception ex) {
            Controller.getInstance().getLogger().LogException(ex);
        }
        return result;
    }

    @Override
    public String getPhoneIndexName(int idx, boolean isInternal) {
        String result = "";
        // Only indexes 1 and 2 depend on isInternal, choosing between the external forwarding
        // destination and the business headings.
        switch (idx) {
            case 0:
                result = getPhrase("table_headings_extension");
                break;
            case 1:
                if (isInternal) {
                    result = getPhrase("setup_forwarding_destinationExternal");
                } else {
                   result = getPhrase("table_headings_business1");
                }
                break;
            case 2:
                if (isInternal) {
                    result = getPhrase("setup_forwarding_destinationExternal2");
                } else {
                    result = getPhrase("table_headings_business2");
                }
                break;
            case 3:
                result = getPhrase("table_headings_home1");
                break;
            case 4:
                result = getPhrase("table_headings_home2");
                break;
            case 5:
                result = getPhrase("table_headings_mobile");
                break;
            case 6:
                result = getPhrase("setup_forwarding_destinationAssistant");
                break;
            case 7:
                result = getPhrase("company_phone");
                break;
            case 8:
                result = getPhrase("personal_directory_add_pager");
                break;
            case 9:
                result = getPhrase("personal_directory_add_homefax");
                break;
            case 10:
                result = getPhrase("office_fax");
                break;
            case 11:
                result = getPhrase("xmppid");
                break;
            case 12:
                result = getPhrase("setup_notification_type_email");
                break;
            // Any index outside 0 to 12 gives an empty string.
            default:
                result = "";
                break;
        }
        // Trims the text and removes one trailing colon, so "Mobile: " becomes "Mobile". "Fax::"
        // would become "Fax:".
        result = result.trim();
        if (result.endsWith(":")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Liefert den Key für das Flaggenbild der Sprache.
     *
     * @param shortname
     */
    public String getLanguageFlag(String shortname) {
        // Looks up the exact string, so the match is case-sensitive, unlike
        // getLanguageByShortName. Unknown short names return null.
        return languageFlags.get(shortname);
    }

    /**
     * Declared after its use but assigned in the constructor, so it is set before any method can
     * read it.
     */
    private HashMap<String, String> languageFlags;

    public void changeSystemDefault() {
        // UIManager settings are global, so every JOptionPane created afterwards uses these button
        // texts.
        UIManager.put("OptionPane.yesButtonText", getPhrase("generic_yes"));
        UIManager.put("OptionPane.noButtonText", getPhrase("generic_no"));
        UIManager.put("OptionPane.cancelButtonText", getPhrase("generic_cancel"));
    }
}
