/*
 * Holder for one chat message: its text, which side wrote it, its status, a time in milliseconds,
 * the author, a key and a Date. All members are plain getters and setters except getFormatedDate,
 * which formats the stored Date.
 */
package radio.fm.web.cbien.web.firebase.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the chat list. separateurVisible is set on the first message of its day, so the row
 * shows the date above it.
 */
public class ChatMessage {

    private String messageText;
    private UserType userType;
    private Status messageStatus;
    /**
     * Kept apart from date: getFormatedDate reads date, not this value, so setting only the time
     * leaves the formatted day unset.
     */
    private long messageTime;
    private String author;
    private String key;
    /**
     * Must be set through setDate before getFormatedDate is called, because formatting a null Date
     * throws.
     */
    private Date date;
    private boolean separateurVisible = false;

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setMessageStatus(Status messageStatus) {
        this.messageStatus = messageStatus;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSeparateurVisible() {
        return separateurVisible;
    }

    public void setSeparateurVisible(boolean separateurVisible) {
        this.separateurVisible = separateurVisible;
    }

    /**
     * The day the message was written, for example "05/03/2020".
     */
    public String getFormatedDate() {
        // A new SimpleDateFormat is built on each call, using the default locale. The pattern
        // always yields two-digit day and month and a four-digit year.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }
}
