package radio.fm.web.cbien.web.chat;

/**
 * The post of one radio, kept under posts/&lt;postkey&gt;: starCount counts the users connected to
 * its chat, commentCount the comments written on it.
 */
public class Post {

    public int starCount;
    public Long commentCount;

    public Post() {
    }
}
