/*
 * Schedules a one-shot stop of playback on a main-thread Handler, with one instance per package
 * name. setTimer cancels any pending stop before posting a new one, so at most one stop is pending
 * at a time. When the delay ends, the stop clears the scheduled time, stops the player and
 * replaces the countdown notification with the pause notification.
 */
package radio.fm.web.cbien.web.sleeptimer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import radio.fm.web.cbien.web.business.web.MainActivity;

/**
 * Programme l'arrêt automatique de la radio. Il y a une instance par nom de package.
 */
public class TimerManager {
    private final Context context;
    /**
     * Bound to the main looper, so the stop runnable always runs on the main thread, whichever
     * thread called setTimer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Date scheduledTime;

    private static ConcurrentMap<String, TimerManager> allInstances = new ConcurrentHashMap<>();

    /**
     * The same Runnable object is posted and removed, which is what lets removeCallbacks in
     * cancelTimer find it.
     */
    private final Runnable arretMusique = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so getScheduledTime already returns null while the player is being
            // stopped.
            scheduledTime = null;
            MainActivity.stopPlayer();
            CountdownNotifier.get(context).cancelNotification();
            PauseMusicNotifier.get(context).postNotification();
        }
    };

    private TimerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TimerManager get(Context context) {
        Objects.requireNonNull(context, "Argument context cannot be null");
        String pkg = context.getPackageName();
        TimerManager instance = allInstances.putIfAbsent(pkg, new TimerManager(context));
        if (instance != null)
            return instance;
        return allInstances.get(pkg);
    }

    /**
     * Programme l'arrêt dans la durée donnée, en remplaçant l'arrêt programmé avant.
     */
    public void setTimer(int hours, int minutes, int seconds) {
        // Without this call, a second setTimer would leave the earlier stop pending as well.
        cancelTimer();
        // The long suffixes keep the arithmetic out of int overflow. For example, 1 h 30 min 0 s
        // gives (60 + 30) * 60 + 0 = 5400 s, which is 5,400,000 ms.
        long delay = ((hours * 60L + minutes) * 60L + seconds) * 1000L;
        // A wall-clock time meant for display. The Handler counts the delay in uptime instead, so
        // the two can drift apart if the device sleeps.
        scheduledTime = new Date(System.currentTimeMillis() + delay);
        handler.postDelayed(arretMusique, delay);
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }

    /**
     * Safe to call with nothing scheduled: it then only sets the time to null.
     */
    public void cancelTimer() {
        handler.removeCallbacks(arretMusique);
        scheduledTime = null;
    }
}
