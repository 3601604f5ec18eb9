/*
 * Robolectric tests of the sleep-timer screen. A time chosen on the dial, or on number pickers on
 * small screens, is scheduled through TimerManager, shown in notification 2 and saved as the next
 * default. When it fires, playback stops and notification 3 reports the automatic stop. The
 * start() helper holds the checks shared by every successful start, and setUp clears any earlier
 * schedule and MainActivity's static player.
 */
package radio.fm.web.cbien.web.sleeptimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gao.jiefly.nubiatimer.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.utils.Keys;
import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class SetTimerActivityTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Cancelling first means getScheduledTime and notification 2 start empty in each test.
        TimerManager.get(app).cancelTimer();
        ReflectionHelpers.setStaticField(MainActivity.class, "mediaPlayer", null);
    }

    @Test
    public void dialTimeStopsPlaybackAtScheduledTime() {
        // A 5-second timer is set first; starting from the screen must replace it, which the
        // player still being present at 89:59 confirms.
        TimerManager.get(app).setTimer(0, 0, 5); // replaced by the screen's
        SetTimerActivity activity = open();
        // On a normal screen the picker layout is hidden and the dial is used.
        assertEquals(View.GONE, activity.findViewById(R.id.small_screen_view).getVisibility());
        ((Timer) activity.findViewById(R.id.id_timer)).setTime(1, 30, 0);
        start(activity, 1, 30, 0);
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setStaticField(MainActivity.class, "mediaPlayer", player);
        // MainActivity is built so the stop can be seen on its play button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One second before the 90 minutes nothing has stopped yet: the notification is still up
        // and the player is untouched.
        looper.idleFor(Duration.ofMinutes(90).minusSeconds(1));
        assertNotNull(notifications.getNotification(2));
        assertSame(player, ReflectionHelpers.getStaticField(MainActivity.class, "mediaPlayer"));
        // The last second fires the stop: notification 2 is removed, the static player is cleared,
        // notification 3 reads ARRET_AUTOMATIQUE, and the play button reads START.
        looper.idleFor(Duration.ofSeconds(1));
        assertNull(notifications.getNotification(2));
        assertNull(ReflectionHelpers.getStaticField(MainActivity.class, "mediaPlayer"));
        assertEquals(Keys.ARRET_AUTOMATIQUE, shadowOf(notifications.getNotification(3)).getContentText());
        assertEquals("main screen shows it stopped", Keys.START, ((TextView) main.findViewById(R.id.player_play)).getText().toString());
    }

    @Test
    @Config(qualifiers = "small")
    public void smallScreenPickersStartTimerAndBecomeDefault() {
        SetTimerActivity activity = open();
        // Small screens hide the dial and use three pickers, with the hours picker starting at 1.
        assertEquals(View.GONE, activity.findViewById(R.id.id_timer).getVisibility());
        assertEquals(1, picker(activity, R.id.hours_picker).getValue());
        picker(activity, R.id.hours_picker).setValue(2);
        picker(activity, R.id.minutes_picker).setValue(15);
        // typed, not scrolled: committed when the picker loses focus
        EditText secondes = (EditText) picker(activity, R.id.seconde_picker).getChildAt(0);
        secondes.requestFocus();
        secondes.setText("30");
        start(activity, 2, 15, 30);

        // A new screen starts from the saved hours and minutes, 2 and 15.
        SetTimerActivity again = open();
        assertEquals(2, picker(again, R.id.hours_picker).getValue());
        assertEquals(15, picker(again, R.id.minutes_picker).getValue());
    }

    @Test
    public void zeroIsRefused() {
        SetTimerActivity activity = open();
        // With nothing chosen the total is zero: a DEFINIR_PERIODE toast is shown, and the screen
        // neither schedules nor closes.
        activity.findViewById(R.id.start_timer_button).performClick();
        assertEquals(Keys.DEFINIR_PERIODE, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(TimerManager.get(app).getScheduledTime());
        assertNull(notifications.getNotification(2));
    }

    private SetTimerActivity open() {
        return Robolectric.buildActivity(SetTimerActivity.class).setup().get();
    }

    private static NumberPicker picker(Activity activity, int id) {
        return (NumberPicker) activity.findViewById(id);
    }

    /** Taps start; checks the stop time, the saved default, the notification and the close. */
    private void start(SetTimerActivity activity, int h, int m, int s) {
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.start_timer_button).performClick();
        Date stop = TimerManager.get(app).getScheduledTime();
        // Scheduled time minus click time minus the chosen duration; for 1:30:00 that duration is
        // 5,400,000 ms, and the stop must fall within one second after it.
        long late = stop.getTime() - before - ((h * 60L + m) * 60 + s) * 1000;
        assertTrue(late >= 0 && late < 1000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only hours and minutes are saved as the default, under keys prefixed with MainActivity's
        // class name.
        assertEquals(h, prefs.getInt(MainActivity.class.getName() + ".hours", -1));
        assertEquals(m, prefs.getInt(MainActivity.class.getName() + ".minutes", -1));
        // The notification's RemoteViews are applied to a real view to read its text, which must
        // show the stop time as HH:mm:ss in place of %s.
        View shown = notifications.getNotification(2).contentView.apply(app, null);
        String desc = ((TextView) shown.findViewById(R.id.radios_sleep_timer_desc)).getText().toString();
        assertEquals(Keys.APPLICATION_SERA_ARRETER.replace("%s", new SimpleDateFormat("HH:mm:ss").format(stop)), desc);
        // After a start the screen closes with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
