package radio.fm.web.cbien.web.model;

/**
 * One application property (key, value) as the data server sends it and the local base keeps it.
 */
public class Application {

    private String key;
    private String value;

    public Application() {
    }

    public Application(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
