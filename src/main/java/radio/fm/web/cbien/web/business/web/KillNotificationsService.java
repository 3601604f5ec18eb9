package radio.fm.web.cbien.web.business.web;

/**
 * Holds the id of the sleep-timer notification, which CountdownNotifier posts and cancels.
 */
public class KillNotificationsService {
    public static final int NOTIFICATION_ID = 2;
}
