package radio.fm.web.cbien.web.alarm;

/**
 * The wake-up alarm is not part of this program: only the flag SplashScreen reads is kept. It
 * stays false, so no alarm ever holds back the splash ad.
 */
public class AlarmAlertBroadcastReciever {
    public static Boolean startAlarm = false;
}
