/*
 * Lets the user pick a sleep-timer duration and hands it to TimerManager. On small screens the
 * duration comes from three number pickers (hours 0–9, minutes and seconds 0–59); on other screens
 * it comes from the custom Timer view. onCreate wires in the collaborators, restores the last
 * saved duration from shared preferences and applies the theme colors from MainActivity.
 * startTimer reads the chosen duration, rejects zero, saves the hours and minutes, schedules the
 * timer, posts the countdown notification and closes with RESULT_OK. The picker colors are set by
 * reflection on private NumberPicker fields.
 */
package radio.fm.web.cbien.web.sleeptimer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.gao.jiefly.nubiatimer.Timer;

import java.lang.reflect.Field;

import radio.fm.web.ads.AdsSpecificData;
import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import info.hoang8f.widget.FButton;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

public class SetTimerActivity extends BaseActivity {

    private static final String LOG_TAG = SetTimerActivity.class.getName();
    /**
     * Keys are prefixed with MainActivity's class name rather than this class, so the stored
     * values live under that prefix.
     */
    private static final String HOURS_KEY = radio.fm.web.cbien.web.business.web.MainActivity.class.getName() + ".hours";
    private static final String MINUTES_KEY = radio.fm.web.cbien.web.business.web.MainActivity.class.getName() + ".minutes";

    /**
     * Read in onCreate to preset the seconds picker; setDefaultTimerLength writes only the hours
     * and minutes keys.
     */
    private static final String SECONDES_KEY = radio.fm.web.cbien.web.business.web.MainActivity.class.getName() + ".secondes";
    private NumberPicker hoursPicker, minutesPicker, secondesPicker;

    Timer timer;
    FButton startTimerButon;
    private SharedPreferences sharedPreferences;
    private TimerManager timerManager;
    private TextView minute;
    private TextView heure, seconde;
    private TextView arretAuto;
    private Toolbar toolbar;
    private LinearLayout admob_layout;
    private CountdownNotifier countdownNotifier;
    private PauseMusicNotifier pauseMusicNotifier;
    private Integer screenSize;
    TableLayout smallScreenView;
    RelativeLayout racine;
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, TimerManager.get(this),
                PreferenceManager.getDefaultSharedPreferences(this),
                CountdownNotifier.get(this), PauseMusicNotifier.get(this));
    }

    /**
     * Takes the collaborators as parameters, so a subclass can supply its own. The pickers are
     * preset from the sharedPreferences parameter before the fields are assigned further down.
     * startTimer relies on all four fields being set here.
     */
    protected void onCreate(Bundle savedInstanceState, TimerManager timerManager, SharedPreferences sharedPreferences,
                            CountdownNotifier countdownNotifier, PauseMusicNotifier pauseMusicNotifier) {
        setContentView(R.layout.activity_set_timer);
        admob_layout = (LinearLayout) findViewById(R.id.admob_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initialisation des sélecteurs
        hoursPicker = (NumberPicker) findViewById(R.id.hours_picker);
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(9);
        // With nothing saved, the pickers show 1 hour, 0 minutes and 0 seconds, so the first
        // launch reads 1:00:00.
        hoursPicker.setValue(sharedPreferences.getInt(HOURS_KEY, 1));

        minutesPicker = (NumberPicker) findViewById(R.id.minutes_picker);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(sharedPreferences.getInt(MINUTES_KEY, 0));

        secondesPicker = (NumberPicker) findViewById(R.id.seconde_picker);
        secondesPicker.setMinValue(0);
        secondesPicker.setMaxValue(59);
        secondesPicker.setValue(sharedPreferences.getInt(SECONDES_KEY, 0));

        minute = (TextView) findViewById(R.id.minute);
        heure = (TextView) findViewById(R.id.heure);
        seconde = (TextView) findViewById(R.id.seconde);
        smallScreenView = (TableLayout) findViewById(R.id.small_screen_view);

        setNumberPickerTextColor(minutesPicker, MainActivity.SELECTED_THEME_BACKGROUND);
        setNumberPickerTextColor(hoursPicker, MainActivity.SELECTED_THEME_BACKGROUND);

        setNumberPickerTextColor(secondesPicker, MainActivity.SELECTED_THEME_BACKGROUND);
        setDividerColor(hoursPicker, MainActivity.SELECTED_THEME_BACKGROUND);
        setDividerColor(minutesPicker, MainActivity.SELECTED_THEME_BACKGROUND);
        setDividerColor(secondesPicker, MainActivity.SELECTED_THEME_BACKGROUND);
        minute.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        heure.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        seconde.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        //initialisation des modificateur de la minuteur
        this.timerManager = timerManager;
        this.sharedPreferences = sharedPreferences;
        this.countdownNotifier = countdownNotifier;
        this.pauseMusicNotifier = pauseMusicNotifier;
        timer = (Timer) findViewById(R.id.id_timer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        arretAuto = (TextView) findViewById(R.id.arretAuto);
        startTimerButon = (FButton) findViewById(R.id.start_timer_button);

        toolbar.setTitle(Keys.MINUTEUR_ARRET);
        toolbar.setTitleTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        toolbar.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
        setSupportActionBar(toolbar);
        arretAuto.setText(Keys.ARRET_AUTOMATIQUE);

        arretAuto.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        startTimerButon.setTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        startTimerButon.setButtonColor(MainActivity.SELECTED_THEME_BACKGROUND);
        startTimerButon.setText(Keys.START);

        // Both branches tint the small round timer drawable with PORTER_FORGROUND; API 21 and
        // above use the getDrawable overload that takes a Theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getResources().getDrawable(R.drawable.cbien_round_small_timer, getApplicationContext().getTheme()).setColorFilter(MainActivity.PORTER_FORGROUND);
        } else {
            getApplicationContext().getResources().getDrawable(R.drawable.cbien_round_small_timer).setColorFilter(MainActivity.PORTER_FORGROUND);
        }
        AdsSpecificData.loadBanner(this, admob_layout, AppSpecificData.BANNER1);
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout, which
        // isScreenSmallSize then compares with SCREENLAYOUT_SIZE_SMALL.
        screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // On small screens the Timer view is hidden and the picker table shown. startTimer picks
        // its input source from this table's visibility.
        if (isScreenSmallSize()) {
            timer.setVisibility(View.GONE);
            smallScreenView.setVisibility(View.VISIBLE);
        }
        // These are static fields, so the theme color is written on the Timer class itself, not
        // just on this activity's view.
        Timer.DEFAULT_PASS_COLOR = MainActivity.SELECTED_THEME_BACKGROUND;
        Timer.DEFAULT_REMAIN_COLOR_1 = MainActivity.SELECTED_THEME_BACKGROUND;


        Timer.DEFAULT_TEXT_COLOR = MainActivity.SELECTED_THEME_BACKGROUND;

        racine = (RelativeLayout) findViewById(R.id.racine);
        // Themes 1 to 3 each get their own background. Any other value leaves the background
        // defined by the layout.
        switch (MainActivity.selectedTheme) {
            case 1:
                racine.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme1_2));
                break;
            case 2:
                racine.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme2_2));
                break;
            case 3:
                racine.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme3_2));
                break;
        }
        // Must run after racine is looked up, because changeOrientation sets the layout direction
        // on it.
        changeOrientation();

    }

    /**
     * Takes the clicked View, as a click handler does; the view is used only for its id in the
     * log.
     */
    public void startTimer(final View view) {
        int delayHours;
        int delayMinutes;
        int delaySecondes;
        Log.d(LOG_TAG, "Sleep timer started by view " + view.getId());
        if (smallScreenView.getVisibility() == View.VISIBLE) {
            // Clearing focus makes a picker commit any value typed into its edit field, so
            // getValue returns what the user entered.
            hoursPicker.clearFocus();
            minutesPicker.clearFocus();
            secondesPicker.clearFocus();
            delayHours = hoursPicker.getValue();
            delayMinutes = minutesPicker.getValue();
            delaySecondes = secondesPicker.getValue();
        } else {
            // timer.startTimer() is called before the hour, minute and second getters are read.
            timer.startTimer();
            delayHours = timer.getHour();
            delayMinutes = timer.getMinute();
            delaySecondes = timer.getSecondes();
        }
        // A zero duration only shows a toast; nothing is scheduled and the activity stays open.
        // For example, 0:00:00 is rejected while 0:00:05 passes.
        if (delayHours == 0 && delayMinutes == 0 && delaySecondes == 0) {
            Toast.makeText(SetTimerActivity.this, Keys.DEFINIR_PERIODE, Toast.LENGTH_SHORT).show();
        } else {
            // Only hours and minutes are remembered, so the next launch presets those two pickers
            // from this run.
            setDefaultTimerLength(delayHours, delayMinutes);
            pauseMusicNotifier.cancelNotification();
            timerManager.setTimer(delayHours, delayMinutes, delaySecondes);
            // setTimer must come first, since the notification shows the scheduled time that
            // TimerManager holds after setTimer.
            countdownNotifier.postNotification(timerManager.getScheduledTime());
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Enregistre la durée par défaut du minuteur (heures et minutes).
     *
     * @param hours
     * @param minutes
     */
    private void setDefaultTimerLength(final int hours, final int minutes) {
        sharedPreferences.edit().putInt(HOURS_KEY, hours).putInt(MINUTES_KEY, minutes).commit();
    }

    /**
     * Sets the text color of the picker through reflection.
     *
     * @param picker
     * @param color
     * @return true if the color was applied
     */
    public static boolean setNumberPickerTextColor(NumberPicker picker, int color) {
        // Walks the picker's children to find its EditText. It recolors both that field and the
        // private mSelectorWheelPaint used to draw the wheel, then returns true at the first
        // success.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // getDeclaredField looks only at the runtime class, so for a NumberPicker
                    // subclass the lookup throws NoSuchFieldException. That exception and the
                    // access errors are swallowed, the loop continues, and the method returns
                    // false.
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    picker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    private void setDividerColor(NumberPicker picker, int color) {

        // Scans the fields declared on NumberPicker itself, whatever the picker's runtime class.
        // The first field named mSelectionDivider is replaced with a solid ColorDrawable of the
        // given color.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the divider field, whether or not the set succeeded; errors are only
                // printed.
                break;
            }
        }

    }


    /**
     * These lifecycle overrides only call super.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns false while screenSize is still null, that is, before onCreate computes it.
     */
    public Boolean isScreenSmallSize() {
        return screenSize != null && screenSize.equals(Configuration.SCREENLAYOUT_SIZE_SMALL);
    }

    public void changeOrientation() {
        // A LANGUAGE value of 1 lays out the root right-to-left; any other value lays it out
        // left-to-right.
        if (AppSpecificData.LANGUAGE.intValue() == 1) {
            // Change ui to Right-To-Left
            ViewCompat.setLayoutDirection(racine, ViewCompat.LAYOUT_DIRECTION_RTL);
        } else {
            // Change ui to Left-To-Right
            ViewCompat.setLayoutDirection(racine, ViewCompat.LAYOUT_DIRECTION_LTR);
        }
    }
}
