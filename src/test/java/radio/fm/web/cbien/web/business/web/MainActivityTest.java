/*
 * Robolectric tests that drive MainActivity through the radio grid, the recording button, the
 * entry buttons with their interstitial ads, the floating bubble shown while the app is in the
 * background, the settings screen, and the ad rules. setUp resets the static state that the app
 * keeps between activities, so that each test starts with two radios (locale first, populaire
 * second) and no ad may show yet. start() builds a fresh activity into fields c and a, and the
 * helpers clic, next and idle all act on those fields. Main-looper tasks only run when idle() is
 * called, so most steps end with it.
 */
package radio.fm.web.cbien.web.business.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import radio.fm.web.ads.AdsSpecificData;
import radio.fm.web.ads.SplashBaseActivity;
import radio.fm.web.cbien.web.chat.Post;
import radio.fm.web.cbien.web.firebase.database.SignInActivity;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.sleeptimer.SetTimerActivity;
import radio.fm.web.cbien.web.sleeptimer.TimerManager;
import radio.fm.web.model.AppSpecificData;
import radio.fm.web.stubs.DataServer;
import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    Radio locale, populaire;
    /**
     * Controller and instance of the MainActivity currently under test, replaced by each start()
     * call.
     */
    ActivityController<MainActivity> c;
    MainActivity a;
    /**
     * Local stream server, started only by tests that really play audio; tearDown stops it when it
     * was started.
     */
    DataServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The preference editor must exist before it is cleared, because later steps read and
        // write SplashBaseActivity.pref and edit directly.
        SplashBaseActivity.initSharedPreference();
        SplashBaseActivity.edit.clear().commit();
        locale = radio("locale", "Radio Locale");
        populaire = radio("populaire", "Radio Populaire");
        SplashScreen.listRadio = Arrays.asList(locale, populaire);
        // The started-activity counter in MyApp is private static, so it is zeroed by reflection;
        // otherwise a count left by an earlier test would carry over.
        java.lang.reflect.Field f = MyApp.class.getDeclaredField("countActivityStarted");
        f.setAccessible(true);
        f.setInt(null, 0);
        BaseActivity.killapp = BaseActivity.isForgroundServiceStarted = BaseActivity.isAuthSuccess = false;
        BaseActivity.isBubbleAdded = SplashScreen.isMainActivityOpened = false;
        BaseActivity.bubbleView = null;
        BaseActivity.bubblesManager = null;
        // Choice 1 is the plain icon mode and the background mode without a bubble; tests that
        // need others set them before start().
        MainActivity.selectedBackgroundChoice = MainActivity.selectedIconeChoice = 1;
        // Any player left by an earlier test is stopped, so that mediaPlayer begins empty.
        MainActivity.stopPlayer();
        // A start date of now makes isPubAllowed false, so entry buttons open their screens at
        // once unless a test moves the date back.
        AdsSpecificData.dateDemarrage = new Date();
        AdsSpecificData.mInterstitialAd = null;
        AdsSpecificData.IS_BANNER_ENABLED = AdsSpecificData.IS_INTERTITIAL_ENABLED = true;
        AdsSpecificData.IS_DEBUG = false;
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
        AdsSpecificData.IS_BANNER_ENABLED = true;
        AdsSpecificData.IS_DEBUG = false;
    }

    /**
     * Every radio streams from the same local URL on port 8089, which DataServer serves.
     * Registering MediaInfo(60000, 0) tells ShadowMediaPlayer that this source lasts 60 s and
     * prepares with no delay, so play works without a real decoder.
     */
    Radio radio(String ref, String libelle) {
        Radio r = new Radio();
        r.setReference(ref);
        r.setLibelle(libelle);
        r.setUrl("http://127.0.0.1:8089/stream/radio.mp3");
        r.setForeground("#ffffff");
        r.setBackgroundColor("#000000");
        r.setPostkey("post_" + ref);
        r.setPosRad(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return r;
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the layout and grid exist
     * when this returns.
     */
    void start() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clic(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * next() pops the oldest started intent from the shadow queue, so each call returns a
     * different intent, or null once the queue is empty.
     */
    String ouvert() {
        return next().getComponent().getClassName();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, for the layout
    public void choisirUneRadio_laJoueEnFaitLaRadioParDefaut_etLEnregistreDansLesEnregistrements() throws Exception {
        // The port must match the URL set in radio(), or the recording would get no data.
        server = DataServer.start(8089);
        start();
        // With no choice stored, the default is the first radio of SplashScreen.listRadio.
        assertSame("first radio when none chosen", locale, BaseActivity.defaultRadio);
        GridView grid = a.findViewById(R.id.grid_radio);
        // Position 1 is populaire; the view argument may be null because only the position is
        // used.
        grid.performItemClick(null, 1, 1);
        idle();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertSame(populaire, BaseActivity.defaultRadio);
        assertEquals("Radio Populaire", ((TextView) a.findViewById(R.id.player_name)).getText().toString());
        // NATIVE graphics give real text widths, so a line count of 1 proves that the name fits.
        assertEquals("name on one line", 1, ((TextView) a.findViewById(R.id.player_name)).getLineCount());
        c.pause().stop().destroy();
        // The static is cleared before the restart, so finding populaire again proves that the
        // choice was read from stored preferences.
        BaseActivity.defaultRadio = null;
        start();
        assertSame("default on the next start", populaire, BaseActivity.defaultRadio);

        clic(R.id.player_record);
        // Recordings go to a per-radio folder named by the reference under the app's Music
        // directory.
        File dir = new File(app.getExternalFilesDirs(android.os.Environment.DIRECTORY_MUSIC)[0], "populaire");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is the reference, then 8 digits, an underscore and 6 digits.
        assertTrue(files[0].getName().matches("populaire_\\d{8}_\\d{6}\\.mp3"));
        TextView record = a.findViewById(R.id.player_record);
        // The stub stream is finite, so the button goes back to the Record label when it ends;
        // this polls up to 100 × 50 ms = 5 s for that.
        for (int i = 0; i < 100 && !record.getText().toString().equals(a.getString(R.string.main_enregistrer)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("stream ended: record again", a.getString(R.string.main_enregistrer), record.getText().toString());
        // A full recording has exactly the byte length of the served stub file.
        assertEquals(new File("stubs/data/stream/radio.mp3").length(), files[0].length());

        clic(R.id.open_enregistrement);
        Intent i = next();
        assertEquals("populaire", i.getStringExtra("defaultRadio"));
        EnregistrementActivity e = Robolectric.buildActivity(EnregistrementActivity.class, i).setup().get();
        View row = ((LinearLayout) e.findViewById(R.id.list)).getChildAt(0);
        // Each row of the recordings list stores its radio reference as a tag keyed by the row's
        // own id.
        assertEquals("populaire", row.getTag(row.getId()));
        // One file was recorded above, so populaire's count reads 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.radio_count)).getText().toString());

        // offline: the main screen's no-connection dialog; Quit closes the app
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the active network alone is not noticed; the connectivity broadcast is what
        // makes MainActivity show its dialog.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(a.alertDialog.isShowing());
        a.alertDialog.findViewById(R.id.cancel_button).performClick();
        // Quitting has to close every open activity, including the recordings screen built above,
        // and release the player.
        assertTrue(BaseActivity.killapp && a.isFinishing() && e.isFinishing());
        assertNull(MainActivity.mediaPlayer);
    }

    @Test
    public void chaqueEntreeOuvreSonEcran_directementOuQuandLInterstitielSeFerme() {
        // Banners are enabled in setUp, so an AdView is the banner layout's first child.
        start();
        assertTrue(((LinearLayout) a.findViewById(R.id.admob_layout)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // ids[k] and ecrans[k] pair each entry button with the screen it opens.
        int[] ids = {R.id.open_enregistrement, R.id.open_chat, R.id.open_timer, R.id.open_setting};
        Class<?>[] ecrans = {EnregistrementActivity.class, SignInActivity.class, SetTimerActivity.class, SettingActivity.class};
        for (int k = 0; k < 4; k++) {
            clic(ids[k]);
            Intent i = next();
            assertEquals(ecrans[k].getName(), i.getComponent().getClassName());
            if (k == 0) {
                // the recordings screen loads its own interstitial; back here the entries get theirs again
                Robolectric.buildActivity(EnregistrementActivity.class, i).setup();
                // Pausing and resuming MainActivity makes its entries load their interstitial
                // again.
                c.pause().resume();
            }

            // A start date at the epoch makes isPubAllowed true, so the next click goes through
            // the interstitial.
            AdsSpecificData.dateDemarrage = new Date(0);
            a.findViewById(ids[k]).performClick();
            assertNull("waits for the ad", next());
            // While the ad is pending, clickedItem holds the entry's 1-based index (k + 1) so the
            // screen can be opened after the ad.
            assertEquals(k + 1, a.clickedItem);
            idle();
            assertEquals(ecrans[k].getName(), ouvert());
            // After the deferred open, clickedItem goes back to -1, so a later ad close opens
            // nothing.
            assertEquals(-1, a.clickedItem);
        }
    }

    @Test
    public void arrierePlan_serviceEtBulle_retour_tapeEtCorbeille() throws Exception {
        // Bubble mode (background choice 2) needs overlay permission; without it no bubble window
        // would be added.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.selectedBackgroundChoice = 2;
        start();
        c.pause().stop();
        // Stopping the activity asks for the foreground service; service() runs it and reports
        // whether the foreground flag was set.
        assertTrue(service("radio.action.startforeground"));
        assertTrue(BaseActivity.bubbleView.isAttachedToWindow());

        c.restart().resume();
        // On return the bubble stays attached but invisible, and the service is asked to leave the
        // foreground.
        assertEquals(View.INVISIBLE, BaseActivity.bubbleView.getVisibility());
        assertFalse(service("radio.action.stopforeground"));

        // a tap reopens MainActivity without closing the app
        c.pause().stop();
        service("radio.action.startforeground");
        // A DOWN and UP at the same point with no MOVE counts as a tap.
        touch(MotionEvent.ACTION_DOWN, 70, 30);
        touch(MotionEvent.ACTION_UP, 70, 30);
        assertEquals(MainActivity.class.getName(), ouvert());
        assertFalse(BaseActivity.bubbleView.isAttachedToWindow());
        assertFalse(a.isFinishing());

        // dropped on the trash: timer cancelled, presence count -1, app closed, bubble and trash gone
        c.restart().resume();
        // The overlay count taken while the app is visible is the baseline that must come back
        // once the bubble and trash are removed.
        int overlays = overlays();
        c.pause().stop();
        BaseActivity.isAuthSuccess = true;
        BaseActivity.mDatabase = FirebaseDatabase.getInstance().getReference();
        Post p = new Post();
        p.starCount = 2;
        // The presence count for post_locale starts at 2, so the drop on the trash should leave 1.
        BaseActivity.mDatabase.child("posts").child("post_locale").setValue(p);
        TimerManager.get(app).setTimer(0, 10, 0);
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        // dropped elsewhere it goes to the nearest side
        touch(MotionEvent.ACTION_DOWN, 70, 30);
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        touch(MotionEvent.ACTION_UP, 100, 300);
        // A drop at x = 100 is closer to the left edge, so the bubble snaps to x = 0 and stays
        // attached.
        assertEquals(0, ((WindowManager.LayoutParams) BaseActivity.bubbleView.getLayoutParams()).x);
        assertTrue(BaseActivity.bubbleView.isAttachedToWindow());
        touch(MotionEvent.ACTION_DOWN, 70, 30);
        // The trash target sits at the bottom centre, 1.5 × 70 dp above the bottom edge; with a
        // density of 2 and a height of 1000 px that is y = 1000 − 210 = 790.
        touch(MotionEvent.ACTION_MOVE, m.widthPixels / 2f, m.heightPixels - 1.5f * 70 * m.density);
        touch(MotionEvent.ACTION_UP, m.widthPixels / 2f, m.heightPixels - 1.5f * 70 * m.density);
        idle();
        // Dropping on the trash cancels the sleep timer, so no scheduled time is left.
        assertNull(TimerManager.get(app).getScheduledTime());
        assertTrue(a.isFinishing());
        assertEquals(overlays, overlays());
        // Array holder so the anonymous listener can write the value it reads; -1 stays if no data
        // arrives.
        final int[] count = {-1};
        BaseActivity.mDatabase.child("posts").child("post_locale").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                count[0] = s.getValue(Post.class).starCount;
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        assertEquals(1, count[0]);
    }

    /** runs the service the app asked for; true when it is then in the foreground */
    boolean service(String action) {
        // Takes the next service start that the app requested and checks its action before running
        // it.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(action, i.getAction());
        // Runs create and then onStartCommand with flags 0 and start id 1, as the system would.
        ForegroundService s = Robolectric.buildService(ForegroundService.class, i).create().startCommand(0, 1).get();
        if (action.endsWith("startforeground"))
            assertEquals(app.getString(R.string.main_notification, "Radio Locale"),
                    shadowOf(s).getLastForegroundNotification().extras.getString("android.text"));
        return BaseActivity.isForgroundServiceStarted;
    }

    /**
     * Counts the windows added as application overlays, which are the bubble and trash windows.
     */
    int overlays() {
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) n++;
        return n;
    }

    void touch(int action, float x, float y) {
        // The event time and down time are both 0 and there are no meta flags; idle() then runs
        // anything the touch posted.
        BaseActivity.bubbleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Stores a 4 × 4 PNG in Base64 under the key made of the reference and "_bitmap", and marks
     * locale as having a logo, so the icon mode draws an image.
     */
    void logo() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        SplashBaseActivity.edit.putString("locale_bitmap", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)).commit();
        locale.setLogoVisible(true);
    }

    /**
     * Builds the first grid cell anew from the adapter, so it shows the current icon setting, not
     * a cached view.
     */
    TextView nom() {
        GridView grid = a.findViewById(R.id.grid_radio);
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.radio_text);
    }

    @Test
    public void parametres_themeIconesEtArrierePlan_changentCeQueLesEcransDessinent() {
        logo();
        start();
        // In icon mode 1 with a logo the name is hidden.
        assertEquals(View.GONE, nom().getVisibility());
        clic(R.id.open_setting);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next()).setup().get();
        s.findViewById(R.id.theme3).performClick();
        s.findViewById(R.id.icone_noms).performClick();
        s.findViewById(R.id.background_avec_bulle).performClick();
        // Choosing the bubble background asks the system for the overlay permission screen and
        // stores choice 2.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        assertEquals(2, SplashBaseActivity.pref.getInt("selectedBackgroundChoice", 0));

        int fond = android.graphics.Color.parseColor(AppSpecificData.THEME3_BACKGROUND_COLOR);
        // Theme 3 paints the settings toolbar with its background colour right away.
        assertEquals(fond, ((ColorDrawable) s.findViewById(R.id.toolbar).getBackground()).getColor());
        // back on the main screen, then on the next start (read from the preferences)
        for (int k = 0; k < 2; k++) {
            if (k == 0) {
                c.pause().resume();
            } else {
                // The statics are reset to 1 before the restart, so the values seen next can only
                // come from preferences.
                MainActivity.selectedTheme = MainActivity.selectedIconeChoice = 1;
                start();
            }
            assertEquals(fond, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
            assertEquals(View.VISIBLE, nom().getVisibility());
            assertEquals("Radio Locale", nom().getText().toString());
        }
    }

    @Test
    public void regles_countNewComment_setRadioImage() {
        start();
        MainActivity.textFav1 = new TextView(a);
        MainActivity.textFav1.setText("3");
        MainActivity.textFav5 = new TextView(a);
        MainActivity.textFav5.setText("2");
        // The total is the sum of the numbers shown in textFav1 and textFav5: 3 + 2 = 5.
        assertEquals(Long.valueOf(5), a.countNewComment());
        // The statics are cleared so that later code does not use these detached views.
        MainActivity.textFav1 = MainActivity.textFav5 = null;

        logo();
        ImageView iv = new ImageView(a);
        iv.setBackgroundResource(R.drawable.tumblr_menu_oval);
        TextView tv = new TextView(a);
        BaseActivity.setRadioImage(locale, a, iv, tv);
        assertEquals(View.GONE, tv.getVisibility());
        // With a logo in icon mode 1, the image is drawn as a rounded bitmap and the name is
        // hidden.
        assertTrue(iv.getDrawable() instanceof RoundedBitmapDrawable);

        MainActivity.selectedIconeChoice = 2;
        BaseActivity.setRadioImage(locale, a, iv, tv);
        assertEquals(View.VISIBLE, tv.getVisibility());
        assertEquals("Radio Locale", tv.getText().toString());
        // In mode 2 the name replaces the image, so no drawable is set.
        assertNull(iv.getDrawable());
        populaire.setBackgroundColor("#ff0000");
        BaseActivity.setRadioImage(populaire, a, new ImageView(a), new TextView(a));
        // Giving populaire red on another view leaves iv's oval at locale's black, which shows
        // that the ovals do not share one drawable.
        assertEquals("each oval keeps its colour", android.graphics.Color.BLACK, ((GradientDrawable) iv.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void regles_pubs_isPubAllowed_appareilsDeTest_banniereCoupee() {
        // A missing start date makes isPubAllowed false and restarts the clock at now, so an
        // immediate second call is false too.
        AdsSpecificData.dateDemarrage = null;
        assertFalse(AdsSpecificData.isPubAllowed());
        assertFalse("clock restarted", AdsSpecificData.isPubAllowed());
        // A start more than SHOW_INTERTITIAL_AFTER ago (1 s more here) allows ads.
        AdsSpecificData.dateDemarrage = new Date(System.currentTimeMillis() - AdsSpecificData.SHOW_INTERTITIAL_AFTER - 1000);
        assertTrue(AdsSpecificData.isPubAllowed());

        AdsSpecificData.IS_DEBUG = true;
        AdsSpecificData.addTestDevice();
        // In debug mode the configured DEVICE_ID list becomes the Mobile Ads test devices.
        assertEquals(Arrays.asList(AdsSpecificData.DEVICE_ID), MobileAds.getRequestConfiguration().getTestDeviceIds());

        AdsSpecificData.IS_BANNER_ENABLED = false;
        start();
        LinearLayout l = a.findViewById(R.id.admob_layout);
        assertEquals(0, l.getChildCount());
        AdsSpecificData.loadBanner(a, l, "id");
        // With banners disabled, loadBanner hides the layout and adds no ad view.
        assertEquals(View.GONE, l.getVisibility());
        assertEquals(0, l.getChildCount());
    }
}
