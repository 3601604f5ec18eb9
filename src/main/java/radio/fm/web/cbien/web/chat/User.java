package radio.fm.web.cbien.web.chat;

/**
 * A chat user as kept under users/&lt;uid&gt;. The public fields and the empty constructor let the
 * database map it.
 */
public class User {

    public String username;
    public String email;

    public User() {
    }

    public User(String username, String email) {
        this.username = username;
        this.email = email;
    }
}
