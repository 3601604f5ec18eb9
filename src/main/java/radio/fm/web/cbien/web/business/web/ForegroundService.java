/*
 * Two intent actions drive it. The start action posts the ongoing notification through
 * startForeground and sets BaseActivity.isForgroundServiceStarted. The stop action removes the
 * notification, stops the service and clears that flag. A null intent or any other action changes
 * nothing.
 */
package radio.fm.web.cbien.web.business.web;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

/**
 * Keeps the app in the foreground while it plays in the background, with a notification naming
 * the default radio; a tap on it opens MainActivity.
 */
public class ForegroundService extends Service {
    /**
     * Not 2, the id of the sleep-timer notification.
     */
    private static final int NOTIFICATION_ID = 101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "radio.action.startforeground".equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, buildNotification());
            BaseActivity.isForgroundServiceStarted = true;
        } else if (intent != null && "radio.action.stopforeground".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            BaseActivity.isForgroundServiceStarted = false;
        }
        // Not sticky: once the process is killed, the service is not restarted until another start
        // intent arrives.
        return START_NOT_STICKY;
    }

    private android.app.Notification buildNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it each
        // time the notification is built.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app name, the same id the builder below uses; low importance
            // posts the notification without sound.
            NotificationChannel channel = new NotificationChannel(AppSpecificData.APP_NAME, AppSpecificData.APP_NAME, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Falls back to the app name when there is no default radio.
        String radio = BaseActivity.defaultRadio != null ? BaseActivity.defaultRadio.getLibelle() : AppSpecificData.APP_NAME;
        return new NotificationCompat.Builder(this, AppSpecificData.APP_NAME)
                .setSmallIcon(R.drawable.white_logo_app)
                .setContentTitle(AppSpecificData.APP_NAME)
                .setContentText(getString(R.string.main_notification, radio))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started and stopped through intents.
        return null;
    }
}
