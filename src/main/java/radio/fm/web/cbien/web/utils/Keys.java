/*
 * Holds every on-screen text as a mutable static String, with French defaults written inline.
 * changeLanguageProperties picks one of four Properties sets from AppSpecificData.LANGUAGE and
 * overwrites each text whose key that set holds, using the field's own name as the key. Screens
 * read these fields when they build their views or messages, so a language change only reaches
 * texts read after it.
 */
package radio.fm.web.cbien.web.utils;

import java.util.Properties;

import radio.fm.web.model.AppSpecificData;

/**
 * Texts shown by the screens, in French by default. changeLanguageProperties replaces each text
 * that the language set of AppSpecificData.LANGUAGE holds.
 */
public class Keys {

    /**
     * Each field's name is also its key in the language Properties, for example PAS_CONNEXION.
     */
    public static String PAS_CONNEXION = "Pas de connexion";
    public static String VERIFIER_CONNEXION = "Vérifiez votre connexion internet";
    public static String REESSAYER = "Réessayer";
    public static String QUITER = "Quitter";
    public static String CONNEXION_ETABLIE = "Connexion établie";
    public static String PARTAGER_VIA = "Partager via";
    public static String LOGIN_OU_PASSE_INCORRECT = "Login ou mot de passe incorrect";
    /**
     * Set as the toolbar title of the recordings screen once a drag of its list begins, as the
     * recordings test checks.
     */
    public static String LIST_ENREGISTREMENT = "Liste des enregistrements";
    public static String ANNULER = "Annuler";
    public static String TAB_RECORD = "Enregistrements";
    public static String SUPRRESSION = "Suppression";
    public static String SUPPRIMER = "Supprimer";
    public static String START = "Démarrer";
    public static String RENOMER_ENREGISTREMENT = "Renommer l'enregistrement";
    public static String PASSWORD_OBLIGATOIR = "Le mot de passe est obligatoire";
    /**
     * Used as the label of the age dialog's confirm button.
     */
    public static String OK = "OK";
    public static String MOT_DE_PASSE_CARACTERE = "Le mot de passe doit contenir au moins 6 caractères";
    public static String MOT_DE_PASSE = "Mot de passe";
    public static String MINUTEUR_ARRET = "Minuteur d'arrêt";
    public static String LOGIN_OBLIGATOIR = "Le login est obligatoire";
    public static String LOGIN = "Login";
    public static String DEFINIR_PERIODE = "Veuillez définir une période";
    public static String CONFIRMER_SUPPRESSION = "Voulez-vous supprimer cet enregistrement ?";
    public static String CONDITION_REFUSER = "Refuser";
    public static String CONDITION_ACCEPTER = "Accepter";
    public static String CHAT_RADIO_CONDITION = "Conditions du chat";
    public static String CHAT_RADIO_AUTHENTIFICATION = "Authentification";
    public static String CHAT_MESSAGE = "Connectez-vous pour discuter avec les auditeurs de votre radio";
    public static String CHAT_CONDITION = "Restez courtois : les messages injurieux sont signalés et supprimés.";
    public static String CHARGEMENT = "Chargement";
    public static String ARRET_AUTOMATIQUE_PROGRAME = "Arrêt automatique programmé";
    /**
     * Content text of the notification posted when the sleep timer stops playback.
     */
    public static String ARRET_AUTOMATIQUE = "Arrêt automatique";
    /**
     * Contains one %s placeholder for the stop time.
     */
    public static String APPLICATION_SERA_ARRETER = "La radio sera arrêtée à %s";
    /**
     * The French default means letters and digits only.
     */
    public static String ALPHA_NUMERIC = "Lettres et chiffres uniquement";

    /**
     * Takes the set of AppSpecificData.LANGUAGE (1 Arabic, 2 French, 3 English, 4 Spanish) and
     * overrides each text it holds; other values keep the current texts.
     */
    public static void changeLanguageProperties(Properties languageProp1, Properties languageProp2, Properties languageProp3, Properties languageProp4) {
        // Stays null when LANGUAGE is outside 1 to 4, or when the matching set is null. Either
        // case returns below with every text unchanged.
        Properties p = null;
        // For example, LANGUAGE 3 selects languageProp3, the English set.
        if (AppSpecificData.LANGUAGE == 1) {
            p = languageProp1;
        } else if (AppSpecificData.LANGUAGE == 2) {
            p = languageProp2;
        } else if (AppSpecificData.LANGUAGE == 3) {
            p = languageProp3;
        } else if (AppSpecificData.LANGUAGE == 4) {
            p = languageProp4;
        }
        if (p == null) {
            return;
        }
        // Each missing key falls back to the current value, not to the French default. So if an
        // English load is followed by a Spanish set without PAS_CONNEXION, the English text stays.
        // A key that is present but empty sets the text to "".
        PAS_CONNEXION = p.getProperty("PAS_CONNEXION", PAS_CONNEXION);
        VERIFIER_CONNEXION = p.getProperty("VERIFIER_CONNEXION", VERIFIER_CONNEXION);
        REESSAYER = p.getProperty("REESSAYER", REESSAYER);
        QUITER = p.getProperty("QUITER", QUITER);
        CONNEXION_ETABLIE = p.getProperty("CONNEXION_ETABLIE", CONNEXION_ETABLIE);
        PARTAGER_VIA = p.getProperty("PARTAGER_VIA", PARTAGER_VIA);
        LOGIN_OU_PASSE_INCORRECT = p.getProperty("LOGIN_OU_PASSE_INCORRECT", LOGIN_OU_PASSE_INCORRECT);
        LIST_ENREGISTREMENT = p.getProperty("LIST_ENREGISTREMENT", LIST_ENREGISTREMENT);
        ANNULER = p.getProperty("ANNULER", ANNULER);
        TAB_RECORD = p.getProperty("TAB_RECORD", TAB_RECORD);
        SUPRRESSION = p.getProperty("SUPRRESSION", SUPRRESSION);
        SUPPRIMER = p.getProperty("SUPPRIMER", SUPPRIMER);
        START = p.getProperty("START", START);
        RENOMER_ENREGISTREMENT = p.getProperty("RENOMER_ENREGISTREMENT", RENOMER_ENREGISTREMENT);
        PASSWORD_OBLIGATOIR = p.getProperty("PASSWORD_OBLIGATOIR", PASSWORD_OBLIGATOIR);
        OK = p.getProperty("OK", OK);
        MOT_DE_PASSE_CARACTERE = p.getProperty("MOT_DE_PASSE_CARACTERE", MOT_DE_PASSE_CARACTERE);
        MOT_DE_PASSE = p.getProperty("MOT_DE_PASSE", MOT_DE_PASSE);
        MINUTEUR_ARRET = p.getProperty("MINUTEUR_ARRET", MINUTEUR_ARRET);
        LOGIN_OBLIGATOIR = p.getProperty("LOGIN_OBLIGATOIR", LOGIN_OBLIGATOIR);
        LOGIN = p.getProperty("LOGIN", LOGIN);
        DEFINIR_PERIODE = p.getProperty("DEFINIR_PERIODE", DEFINIR_PERIODE);
        CONFIRMER_SUPPRESSION = p.getProperty("CONFIRMER_SUPPRESSION", CONFIRMER_SUPPRESSION);
        CONDITION_REFUSER = p.getProperty("CONDITION_REFUSER", CONDITION_REFUSER);
        CONDITION_ACCEPTER = p.getProperty("CONDITION_ACCEPTER", CONDITION_ACCEPTER);
        CHAT_RADIO_CONDITION = p.getProperty("CHAT_RADIO_CONDITION", CHAT_RADIO_CONDITION);
        CHAT_RADIO_AUTHENTIFICATION = p.getProperty("CHAT_RADIO_AUTHENTIFICATION", CHAT_RADIO_AUTHENTIFICATION);
        CHAT_MESSAGE = p.getProperty("CHAT_MESSAGE", CHAT_MESSAGE);
        CHAT_CONDITION = p.getProperty("CHAT_CONDITION", CHAT_CONDITION);
        CHARGEMENT = p.getProperty("CHARGEMENT", CHARGEMENT);
        ARRET_AUTOMATIQUE_PROGRAME = p.getProperty("ARRET_AUTOMATIQUE_PROGRAME", ARRET_AUTOMATIQUE_PROGRAME);
        ARRET_AUTOMATIQUE = p.getProperty("ARRET_AUTOMATIQUE", ARRET_AUTOMATIQUE);
        APPLICATION_SERA_ARRETER = p.getProperty("APPLICATION_SERA_ARRETER", APPLICATION_SERA_ARRETER);
        // The last key of the list. A field added to the class must also be added here, or no
        // language set will ever change it.
        ALPHA_NUMERIC = p.getProperty("ALPHA_NUMERIC", ALPHA_NUMERIC);
    }
}
