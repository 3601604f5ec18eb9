package radio.fm.web.cbien.web.business.web;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import radio.fm.web.cbien.web.bubbles.BubbleLayout;

public class Utils {

    /**
     * The quit path of every dialog: stops playback, the foreground service and the bubble,
     * cancels the notifications and finishes the app's activities. The process is left running.
     */
    public static void closeApp(Context context) {
        // Set first, so that the activities stopping below start neither the service nor the bubble.
        BaseActivity.killapp = true;

        MainActivity.stopPlayer();

        Intent stopIntent = new Intent(context, ForegroundService.class);
        stopIntent.setAction("radio.action.stopforeground");
        context.startService(stopIntent);

        // The field is cleared before the removal: the bubble's remove listener calls closeApp
        // again, and that call then skips this step.
        if (BaseActivity.bubblesManager != null && BaseActivity.bubbleView != null) {
            BubbleLayout bubble = BaseActivity.bubbleView;
            BaseActivity.bubbleView = null;
            BaseActivity.isBubbleAdded = false;
            BaseActivity.bubblesManager.removeBubble(bubble);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        for (Activity activity : new ArrayList<>(MyApp.activities)) {
            activity.finish();
        }
    }
}
