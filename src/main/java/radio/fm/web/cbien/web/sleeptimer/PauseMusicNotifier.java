/*
 * Posts and removes the single notification shown once the sleep timer has stopped playback. get
 * keeps one instance per package name in a concurrent map. On Android O and later,
 * postNotification first creates a channel named after the app, because a notification needs a
 * channel there. Posting and cancelling both use the same fixed id.
 */
package radio.fm.web.cbien.web.sleeptimer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

/**
 * Notification posted when the sleep timer has stopped playback. There is one instance per
 * package name.
 */
public class PauseMusicNotifier {
    /**
     * Posting again with this id replaces the shown notification rather than adding a second one,
     * and cancelNotification removes it by the same id.
     */
    private static final int NOTIFICATION_ID = 3;
    private final NotificationManager notificationManager;
    private final Context context;

    /**
     * Static and shared by every caller, keyed by package name.
     */
    private static ConcurrentMap<String, PauseMusicNotifier> allInstances = new ConcurrentHashMap<>();

    private PauseMusicNotifier(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to the
        // activity or service that first called get.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PauseMusicNotifier get(Context context) {
        Objects.requireNonNull(context, "Argument context cannot be null");
        String pkg = context.getPackageName();
        // A new instance is built on every call, even when one is already stored; putIfAbsent
        // returns the stored one and the new one is dropped.
        PauseMusicNotifier instance = allInstances.putIfAbsent(pkg, new PauseMusicNotifier(context));
        if (instance != null)
            return instance;
        // A null from putIfAbsent means the new instance was stored, so it is read back from the
        // map.
        return allInstances.get(pkg);
    }

    public void postNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and its name are both APP_NAME, with low importance. The channel is
            // created on every post; the platform treats creating an existing channel id as an
            // update.
            NotificationChannel mChannel = new NotificationChannel(AppSpecificData.APP_NAME, AppSpecificData.APP_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, AppSpecificData.APP_NAME);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Chooses the white logo from Lollipop on and the plain logo on older versions.
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.white_logo_app : R.drawable.logo_app);
        builder.setContentTitle(AppSpecificData.APP_NAME);
        // Reads the current value of Keys.ARRET_AUTOMATIQUE at posting time, so the text follows
        // the language loaded before the post.
        builder.setContentText(Keys.ARRET_AUTOMATIQUE);
        builder.setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
