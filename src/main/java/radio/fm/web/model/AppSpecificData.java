/*
 * Holds one application's settings as public mutable static fields whose initializers are the
 * defaults, and lets a Properties object overwrite them at runtime. changeSpecifiqueProperties
 * first hands the same properties to the AppBaseData version of the method, then refreshes each
 * field here, trimming most values. Settings are shared process-wide, so code reading a field sees
 * the defaults until that method has run. The method also chooses APP_NAME from LANGUAGE.
 */
package radio.fm.web.model;

import android.graphics.Color;

import java.util.Properties;

import radio.fm.web.cbien.web.model.AppBaseData;

public class AppSpecificData extends AppBaseData {

    public static String DESCRIPTION_APPLICATION = "Application pour ecouter , enregistrer et partager vos radios préférées cliquer sur le lien suivant pour télécharger l'application : https://goo.gl/YEZd5Z";
    public static String RADIO_PREFS = "RadioPrefs";
    public static String LIEN_APPLICATION = "https://play.google.com/store/apps/details?id=radio.france.fm.web";
    public static String EMPLACEMENT_ENREGISTREMENT = "/radio_maroc_record/";
    public static String INTER1 = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String BANNER1 = "YOUR_BANNER_AD_UNIT_ID";
    public static String SPLASHID = "YOUR_SPLASH_AD_UNIT_ID";
    public static String DEFAULT_POST = "-KQY_WaN-jVtBqnllQ2C";
    /**
     * Selects which localized name becomes APP_NAME: 1, 2, 3 and 4 map to the Arabic, French,
     * English and Spanish names.
     */
    public static Integer LANGUAGE = 2;
    public static String APP_NAME_FR = "Radios Maroc en direct";
    public static String APP_NAME_AR = "راديو المغرب مباشر";
    public static String APP_NAME_ES = "Radios Marruecos En Vivo";
    public static String APP_NAME_EN = "Radios Morocco Live";
    public static String APP_NAME = "Radios Maroc En Direct";
    public static String THEME1_BACKGROUND_COLOR = "#212121";
    public static String THEME1_FORGROUND_COLOR = "#be252c";
    public static String THEME2_BACKGROUND_COLOR = "#313131";
    public static String THEME2_FORGROUND_COLOR = "#3fb54e";
    /**
     * Unlike the string theme colors, these two are packed color ints, which Color.parseColor
     * computes when the class initializes.
     */
    public static int THEME1_GDPR_COLOR_BACKGROUND = Color.parseColor("#313131");
    public static int THEME1_GDPR_COLOR_FORGROUND = Color.parseColor("#be252c");
    public static String THEME1_JOKER_COLOR = "#d1d1d1";
    public static String THEME2_JOKER_COLOR = "#b9b9b9";
    public static String THEME3_JOKER_COLOR = "#F6E8B1";
    public static String MAIL_DE_CONTACT = "contact@mail.example";
    public static String THEME3_BACKGROUND_COLOR = "#313131";
    public static String THEME3_FORGROUND_COLOR = "#D9D9D9";
    public static int SNACK_BAR_RADIO_INDISPONIBLE_DURATION = 4000;

    /**
     * Keys are the field names themselves. Any exception partway through leaves the fields set up
     * to that point updated and the rest at their previous values.
     */
    public static void changeSpecifiqueProperties(Properties properties, String application){

        // The base class's settings are refreshed first, with the flag set to true, before any
        // field in this class.
        AppBaseData.changeSpecifiqueProperties(properties, application, true);
        // Each field passes its current value alongside its key, so the value from before the call
        // is what getNewValue receives as the fallback.
        DESCRIPTION_APPLICATION = AppBaseData.getNewValue("DESCRIPTION_APPLICATION", DESCRIPTION_APPLICATION, properties);
        RADIO_PREFS = AppBaseData.getNewValue("RADIO_PREFS", RADIO_PREFS, properties);
        LIEN_APPLICATION = AppBaseData.getNewValue("LIEN_APPLICATION", LIEN_APPLICATION, properties);
        EMPLACEMENT_ENREGISTREMENT = AppBaseData.getNewValue("EMPLACEMENT_ENREGISTREMENT", EMPLACEMENT_ENREGISTREMENT, properties);
        INTER1 = AppBaseData.getNewValue("INTER1", INTER1, properties).trim();
        BANNER1 = AppBaseData.getNewValue("BANNER1", BANNER1, properties).trim();
        SPLASHID = AppBaseData.getNewValue("SPLASHID", SPLASHID, properties).trim();
        DEFAULT_POST = AppBaseData.getNewValue("DEFAULT_POST", DEFAULT_POST, properties);
        // LANGUAGE is read before the names and before APP_NAME is chosen. A value such as "2 " is
        // trimmed and parsed as 2. A non-numeric value throws NumberFormatException.
        LANGUAGE = properties.getProperty("LANGUAGE") != null ? Integer.valueOf(properties.getProperty("LANGUAGE").trim()) : LANGUAGE;
        APP_NAME_FR = AppBaseData.getNewValue("APP_NAME_FR", APP_NAME_FR, properties).trim();
        APP_NAME_AR = AppBaseData.getNewValue("APP_NAME_AR", APP_NAME_AR, properties).trim();
        APP_NAME_ES = AppBaseData.getNewValue("APP_NAME_ES", APP_NAME_ES, properties).trim();
        APP_NAME_EN = AppBaseData.getNewValue("APP_NAME_EN", APP_NAME_EN, properties).trim();
        // Sets the fallback for LANGUAGE values outside 1 to 4. For example, 5 gives the French
        // name here, and the chain below leaves it unchanged.
        APP_NAME = LANGUAGE == 1 ? APP_NAME_AR : APP_NAME_FR;
        THEME1_BACKGROUND_COLOR = AppBaseData.getNewValue("THEME1_BACKGROUND_COLOR", THEME1_BACKGROUND_COLOR, properties).trim();
        THEME1_FORGROUND_COLOR = AppBaseData.getNewValue("THEME1_FORGROUND_COLOR", THEME1_FORGROUND_COLOR, properties).trim();
        THEME2_BACKGROUND_COLOR = AppBaseData.getNewValue("THEME2_BACKGROUND_COLOR", THEME2_BACKGROUND_COLOR, properties).trim();
        THEME2_FORGROUND_COLOR = AppBaseData.getNewValue("THEME2_FORGROUND_COLOR", THEME2_FORGROUND_COLOR, properties).trim();
        // Parsed as a decimal int rather than through Color.parseColor, so a property written as
        // "#313131" would throw NumberFormatException.
        THEME1_GDPR_COLOR_BACKGROUND = properties.getProperty("THEME1_GDPR_COLOR_BACKGROUND") != null ? Integer.valueOf(properties.getProperty("THEME1_GDPR_COLOR_BACKGROUND").trim()) : THEME1_GDPR_COLOR_BACKGROUND;
        THEME1_GDPR_COLOR_FORGROUND = properties.getProperty("THEME1_GDPR_COLOR_FORGROUND") != null ? Integer.valueOf(properties.getProperty("THEME1_GDPR_COLOR_FORGROUND").trim()) : THEME1_GDPR_COLOR_FORGROUND;
        // Read as a plain int. If the key is absent, the current value, 4000 by default, is kept.
        SNACK_BAR_RADIO_INDISPONIBLE_DURATION = properties.getProperty("SNACK_BAR_RADIO_INDISPONIBLE_DURATION") != null ? Integer.valueOf(properties.getProperty("SNACK_BAR_RADIO_INDISPONIBLE_DURATION").trim()) : SNACK_BAR_RADIO_INDISPONIBLE_DURATION;
        THEME1_JOKER_COLOR = AppBaseData.getNewValue("THEME1_JOKER_COLOR", THEME1_JOKER_COLOR, properties).trim();
        THEME2_JOKER_COLOR = AppBaseData.getNewValue("THEME2_JOKER_COLOR", THEME2_JOKER_COLOR, properties).trim();
        THEME3_JOKER_COLOR = AppBaseData.getNewValue("THEME3_JOKER_COLOR", THEME3_JOKER_COLOR, properties).trim();
        MAIL_DE_CONTACT = AppBaseData.getNewValue("MAIL_DE_CONTACT", MAIL_DE_CONTACT, properties).trim();
        THEME3_BACKGROUND_COLOR = AppBaseData.getNewValue("THEME3_BACKGROUND_COLOR", THEME3_BACKGROUND_COLOR, properties).trim();
        THEME3_FORGROUND_COLOR = AppBaseData.getNewValue("THEME3_FORGROUND_COLOR", THEME3_FORGROUND_COLOR, properties).trim();

        // This runs after the four names are refreshed, so APP_NAME takes the loaded name, not the
        // default. The Integer field is unboxed for each comparison.
        if (LANGUAGE == 1) {
            APP_NAME = APP_NAME_AR;
        } else if (LANGUAGE == 2) {
            APP_NAME = APP_NAME_FR;
        } else if (LANGUAGE == 3) {
            APP_NAME = APP_NAME_EN;
        } else if (LANGUAGE == 4) {
            APP_NAME = APP_NAME_ES;
        }
    }
}
