/*
 * Status of a chat message; SENT is its only value.
 */
package radio.fm.web.cbien.web.firebase.database;

public enum Status {
    SENT
}
