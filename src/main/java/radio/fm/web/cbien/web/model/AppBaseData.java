/*
 * Static app settings with built-in defaults. changeSpecifiqueProperties overwrites them from a
 * Properties set, and any key missing from the set keeps its current value. Boolean keys become
 * true only for the exact text "true", number keys go through Integer.valueOf, and string keys are
 * copied as they are. Once all fields are set, the same properties are passed on to the ads
 * settings.
 */
package radio.fm.web.cbien.web.model;

import java.util.Properties;

import radio.fm.web.ads.AdsSpecificData;

/**
 * Settings common to the app, the base of AppSpecificData. Code that reads them before
 * changeSpecifiqueProperties runs sees the defaults below.
 */
public class AppBaseData {

    /**
     * These fields are mutable statics read across the app, so whichever call to
     * changeSpecifiqueProperties runs last decides their values.
     */
    public static Boolean IS_CHAT_ENABLED = true;
    public static Boolean IS_FIREBASE_ANALYTICS_ENABLED = true;
    public static int CHAT_MAX_MESSAGE = 50;
    /**
     * Number of reports that hides a comment.
     */
    public static int COUNT_SIGNALER = 3;
    public static int FREQUENCE_TO_SHOW_SPLASH_AD = 3;
    public static int LIMIT_SHOWN_SPLASH_AD = 1;
    public static Boolean SHOW_SPLASH_AD_ONLY_ONES = false;
    public static Boolean IS_NEUTRAL_AGE_SCREEN_VISIBLE = false;
    public static String RADIO_LOCAL = "local";
    public static String RADIO_PARTAGE = "partage";

    /**
     * Overwrites each field from the given properties, then hands the properties and the user on to
     * AdsSpecificData.
     */
    public static void changeSpecifiqueProperties(Properties properties, String user, Boolean isConsentPersonalized) {
        // The check is case-sensitive after trimming. For example, " true " gives true, while
        // "True" or "yes" gives false.
        IS_CHAT_ENABLED = properties.getProperty("IS_CHAT_ENABLED") != null ? "true".equals(properties.getProperty("IS_CHAT_ENABLED").trim()) : IS_CHAT_ENABLED;
        IS_FIREBASE_ANALYTICS_ENABLED = properties.getProperty("IS_FIREBASE_ANALYTICS_ENABLED") != null ? "true".equals(properties.getProperty("IS_FIREBASE_ANALYTICS_ENABLED").trim()) : IS_FIREBASE_ANALYTICS_ENABLED;
        // Integer.valueOf throws NumberFormatException on text such as "50x". The exception leaves
        // this field and every later one in the method, including the ads hand-off, unchanged.
        CHAT_MAX_MESSAGE = properties.getProperty("CHAT_MAX_MESSAGE") != null ? Integer.valueOf(properties.getProperty("CHAT_MAX_MESSAGE").trim()) : CHAT_MAX_MESSAGE;
        COUNT_SIGNALER = properties.getProperty("COUNT_SIGNALER") != null ? Integer.valueOf(properties.getProperty("COUNT_SIGNALER").trim()) : COUNT_SIGNALER;
        FREQUENCE_TO_SHOW_SPLASH_AD = properties.getProperty("FREQUENCE_TO_SHOW_SPLASH_AD") != null ? Integer.valueOf(properties.getProperty("FREQUENCE_TO_SHOW_SPLASH_AD").trim()) : FREQUENCE_TO_SHOW_SPLASH_AD;
        LIMIT_SHOWN_SPLASH_AD = properties.getProperty("LIMIT_SHOWN_SPLASH_AD") != null ? Integer.valueOf(properties.getProperty("LIMIT_SHOWN_SPLASH_AD").trim()) : LIMIT_SHOWN_SPLASH_AD;
        SHOW_SPLASH_AD_ONLY_ONES = properties.getProperty("SHOW_SPLASH_AD_ONLY_ONES") != null ? "true".equals(properties.getProperty("SHOW_SPLASH_AD_ONLY_ONES").trim()) : SHOW_SPLASH_AD_ONLY_ONES;
        IS_NEUTRAL_AGE_SCREEN_VISIBLE = properties.getProperty("IS_NEUTRAL_AGE_SCREEN_VISIBLE") != null ? "true".equals(properties.getProperty("IS_NEUTRAL_AGE_SCREEN_VISIBLE").trim()) : IS_NEUTRAL_AGE_SCREEN_VISIBLE;
        // The trim happens after getNewValue, so a present but empty or blank key becomes "".
        RADIO_LOCAL = getNewValue("RADIO_LOCAL", RADIO_LOCAL, properties).trim();
        RADIO_PARTAGE = getNewValue("RADIO_PARTAGE", RADIO_PARTAGE, properties).trim();

        // Runs only after every field above has been assigned without an exception.
        // isConsentPersonalized is passed in both of the last two parameters.
        AdsSpecificData.changeSpecifiqueProperties(properties, user, isConsentPersonalized, isConsentPersonalized);
    }

    /**
     * The property is read twice, and a missing key returns currentValue as it is, untrimmed.
     */
    public static String getNewValue(String key, String currentValue, Properties properties) {
        // A key that is present but empty still replaces the current value.
        return properties.getProperty(key) != null ? properties.getProperty(key) : currentValue;
    }
}
