package radio.fm.web.cbien.web.model;

/**
 * One text key in the four languages of AppSpecificData.LANGUAGE: value1 Arabic, value2 French,
 * value3 English, value4 Spanish.
 */
public class Language {

    private String key;
    private String value1;
    private String value2;
    private String value3;
    private String value4;

    public Language() {
    }

    public Language(String key, String value1, String value2, String value3, String value4) {
        this.key = key;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    public String getKey() {
        return key;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public String getValue4() {
        return value4;
    }
}
