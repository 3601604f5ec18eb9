/*
 * Shows and removes an ongoing notification that tells the user when the sleep timer will stop the
 * app. get hands out one notifier per package name from a static concurrent map, and each notifier
 * keeps the application context and the system NotificationManager. postNotification builds the
 * notification through buildNotification and posts it under KillNotificationsService's fixed id,
 * and cancelNotification removes that same id. On newer devices the body is a custom RemoteViews
 * layout showing the formatted stop time.
 */
package radio.fm.web.cbien.web.sleeptimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import radio.fm.web.cbien.web.business.web.KillNotificationsService;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

public class CountdownNotifier {
    private final NotificationManager notificationManager;
    private          final Context     context;

    /**
     * Filled lazily by get; the concurrent map lets several threads ask for a notifier at once.
     */
    private static ConcurrentMap<String, CountdownNotifier> allInstances = new ConcurrentHashMap<>();

    private CountdownNotifier(Context appContext) {
        this(appContext,
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE),
                appContext.getResources(),
                new TimeFormatFactory(appContext)); // currently, this factory is a NOOP instance
    }

    CountdownNotifier(Context appContext,
                      NotificationManager notificationManager,
                      Resources         res,
                      TimeFormatFactory timeFormatFactory){
        // Stores the application context rather than the given one, since the instance is kept in
        // a static map.
        this.context = appContext.getApplicationContext();
        this.notificationManager = notificationManager;
    }

    public static CountdownNotifier get(Context context) {
        Objects.requireNonNull(context, "Argument context cannot be null");

        String pkg = context.getPackageName();
        // putIfAbsent returns the notifier already stored, or null when this new one was stored. A
        // fresh instance is built on every call and dropped if one already exists.
        CountdownNotifier instance = allInstances.putIfAbsent(pkg, new CountdownNotifier(context));

        if (instance != null)
            return instance;

        // Reached only when this call's instance was stored, so the lookup returns it.
        return allInstances.get(pkg);
    }

    public void postNotification(Date date) {
        final Notification notification = buildNotification(context,date).build();
        // Because the id is fixed, posting again replaces the notification already shown rather
        // than adding a second one.
        notificationManager.notify(KillNotificationsService.NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        notificationManager.cancel(KillNotificationsService.NOTIFICATION_ID);
    }

    protected NotificationCompat.Builder buildNotification(Context context, Date date) {
        // Launch application
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The tap opens MainActivity as a launcher entry, with an extra that marks it as coming
        // from the notification.
        intent.putExtra("isNotification", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = AppSpecificData.APP_NAME;
            String description = "";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(AppSpecificData.APP_NAME, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Runs on every build; the channel's id and name are both the app name, and its
            // importance is low.
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, AppSpecificData.APP_NAME);
            builder.setTicker(AppSpecificData.APP_NAME);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
        } else {
            // old android
            builder = new NotificationCompat.Builder(context);
            builder.setTicker(AppSpecificData.APP_NAME);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
        }

        // Logo Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.drawable.white_logo_app);
        else
            builder.setSmallIcon(R.drawable.logo_app);

        //Components
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean on, the body is the custom layout with the title and the stop time.
            final RemoteViews view = getComplexNotificationView(context, date);
            builder.setContent(view);
        } else {
            // Simple Notification
            builder.setContentTitle(AppSpecificData.APP_NAME);
            builder.setContentText(AppSpecificData.APP_NAME);
            // Older devices get plain title and text instead, and this icon replaces the one
            // chosen above.
            builder.setSmallIcon(android.R.drawable.ic_menu_gallery);
        }
        return builder;
    }

    private RemoteViews getComplexNotificationView(Context context, Date date) {
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.activity_custom_notification);
        // Uses the 24-hour clock in the default time zone; a stop time of 23:05:09 becomes
        // "23:05:09", which is put in place of every %s in the description template.
        String formatedDate = new SimpleDateFormat("HH:mm:ss").format(date);
        String title = Keys.ARRET_AUTOMATIQUE_PROGRAME;
        String desc = Keys.APPLICATION_SERA_ARRETER.replace("%s", formatedDate);
        notificationView.setImageViewResource(R.id.imagenotileft, R.drawable.logo_app);
        notificationView.setTextViewText(R.id.radios_sleep_timer_title, title);
        notificationView.setTextViewText(R.id.radios_sleep_timer_desc, desc);
        return notificationView;
    }

    public static class TimeFormatFactory {

        public TimeFormatFactory(Context ctx) {}

    }

}
