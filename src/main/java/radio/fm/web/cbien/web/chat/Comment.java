package radio.fm.web.cbien.web.chat;

import java.util.Date;
import java.util.Map;

/**
 * One comment of a post, kept under post-comments/&lt;postkey&gt;/&lt;key&gt;. countSignaler holds the
 * uids of the users who reported it (uid -> true).
 */
public class Comment {

    public String uid;
    public String author;
    public String text;
    public Date date;
    public Map<String, Boolean> countSignaler;
    public Boolean isDeleted;

    public Comment() {
    }

    public Comment(String uid, String author, String text, Date date) {
        this.uid = uid;
        this.author = author;
        this.text = text;
        this.date = date;
    }
}
