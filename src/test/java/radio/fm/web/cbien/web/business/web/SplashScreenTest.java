/*
 * Robolectric tests of the splash screen's start-up: downloading the data version, radios,
 * languages and properties from a local DataServer, keeping radios in the local base Rbase, asking
 * for ad consent and, when set up, a birth date, then opening MainActivity. setUp saves every
 * non-final static field of the app classes and tearDown puts them back, because those statics
 * outlive an activity and would otherwise leak between tests. Downloads run off the main thread,
 * so tests wait with await(), which idles the main looper until a condition holds. Most flows end
 * at the consent dialog, and assertMainStarted checks the hand-over to MainActivity.
 */
package radio.fm.web.cbien.web.business.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import radio.fm.web.ads.AdsSpecificData;
import radio.fm.web.ads.SplashBaseActivity;
import radio.fm.web.cbien.web.coppa.dialog.DatePickerDialog;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.fm.web.stubs.DataServer;
import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    // Out of position order, one hidden radio, one logo.
    static final String RADIOS = ("{'cbien_radio_pro':[{'reference':'b','posRad':2,'visible':true,'typeRadio':'populaire','logo':'AAAA'},"
            + "{'reference':'c','posRad':3,'visible':false,'typeRadio':'local'},{'reference':'a','posRad':1,'visible':true,'typeRadio':'partage'},"
            + "{'reference':'d','posRad':0,'visible':true,'typeRadio':'local'}]}").replace('\'', '"');
    DataServer server;
    Application app;
    /**
     * Shadow used to switch the network off and on; online keeps the network info found at setup
     * so that it can be put back.
     */
    ShadowConnectivityManager network;
    NetworkInfo online;
    /**
     * Pairs of a Field and the value it held before the test, filled in setUp and written back in
     * tearDown.
     */
    List<Object[]> saved = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static app state outlives a test: keep it, start each test from the defaults, put it back.
        for (Class<?> c : new Class<?>[]{Keys.class, AppSpecificData.class, AppBaseData.class, AdsSpecificData.class,
                BaseActivity.class, SplashBaseActivity.class, SplashScreen.class, MainActivity.class, MyApp.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    saved.add(new Object[]{f, f.get(null)});
                }
        MyApp.activities = new ArrayList<>();
        SplashScreen.prop = new Properties();
        SplashScreen.languageProp1 = new Properties();
        SplashScreen.languageProp2 = new Properties();
        SplashScreen.languageProp3 = new Properties();
        SplashScreen.languageProp4 = new Properties();
        // These flags are set so each test starts from the same splash path, not from values left
        // in memory by earlier runs.
        SplashScreen.isJump = true;
        SplashScreen.isFromApk = false;
        BaseActivity.killapp = false;
        BaseActivity.isAuthFailed = false;
        AdsSpecificData.IS_USER_AUTHORIZED = false;
        AppBaseData.IS_NEUTRAL_AGE_SCREEN_VISIBLE = false;
        server = DataServer.start(8089);
        // Each test starts with the server's default data and zero hit counts; tests that need
        // other data put it after this.
        server.reset();
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = shadowOf(cm);
        // The active network at this point is the online one that the offline tests restore.
        online = cm.getActiveNetworkInfo();
        SplashBaseActivity.initSharedPreference();
    }

    @After
    public void tearDown() throws Exception {
        // The progress timer is static, so it is cancelled here or it could still fire during the
        // next test.
        if (SplashScreen.progressTimer != null)
            SplashScreen.progressTimer.cancel();
        for (Object[] s : saved)
            ((Field) s[0]).set(null, s[1]);
        server.reset();
    }

    SplashScreen start() throws Exception {
        // The activity is found through the manifest's launcher intent, so the test runs whichever
        // SplashScreen subclass the app really launches; asSubclass throws if that class is not
        // one.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> c = Class.forName(launcher.getComponent().getClassName());
        return (SplashScreen) Robolectric.buildActivity(c.asSubclass(SplashScreen.class), launcher).setup().get();
    }

    /**
     * Idles the main looper at least once, then every 20 ms until the condition holds; the timeout
     * is asserted before each check, so a stuck flow fails after about 15 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(getMainLooper()).idle();
            assertTrue("timeout", System.currentTimeMillis() < end);
            Thread.sleep(20);
        } while (!done.getAsBoolean());
    }

    static AlertDialog awaitConsent() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs pending main-thread work, then pops the next started activity: it must be MainActivity
     * and the splash must be finishing. The intent is returned so a test can build MainActivity
     * from it.
     */
    static Intent assertMainStarted(SplashScreen s) {
        shadowOf(getMainLooper()).idle();
        Intent main = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(s.isFinishing());
        return main;
    }

    static List<String> refs(List<Radio> radios) {
        List<String> l = new ArrayList<>();
        for (Radio r : radios)
            l.add(r.getReference());
        return l;
    }

    @Test
    public void firstStartDownloadsAndKeepsThenSecondStartReadsLocalBase() throws Exception {
        server.put("/radios.json", RADIOS);
        SplashScreen s = start();
        assertEquals("Version 1.0", ((TextView) s.findViewById(R.id.version_text)).getText().toString());
        awaitConsent().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertMainStarted(s);
        // On the first start the radios and languages are each fetched once.
        assertEquals(1, server.hits("/radios.json"));
        assertEquals(1, server.hits("/languages.json"));
        assertEquals("1", SplashBaseActivity.pref.getString("dataBaseVersion", null));
        // The local base holds three of the four served radios.
        assertEquals(3, Rbase.getListRadio().size());
        // The logo value is stored unchanged under the reference followed by "_bitmap".
        assertEquals("AAAA", SplashBaseActivity.pref.getString("b_bitmap", null));
        // Accepting consent marks ads as personalised.
        assertTrue(SplashBaseActivity.pref.getBoolean("consentInformationPersonalized", false));

        SplashScreen second = start();
        await(() -> SplashScreen.isMainActivityOpened);
        assertMainStarted(second);
        // The second start fetches only the data version (2 hits in all) and reads the radios from
        // the base.
        assertEquals(1, server.hits("/radios.json"));
        assertEquals(2, server.hits("/data_version.json"));
        // The lists come from the local base: hidden radio left out, sorted by position.
        assertEquals(List.of("d", "a", "b"), refs(SplashScreen.listRadio));
        // Radio a has type "partage" and is still expected in the local list, next to d.
        assertEquals(List.of("d", "a"), refs(SplashScreen.listRadioLocal));
        assertEquals(List.of("b"), refs(SplashScreen.listRadioPopulaire));
    }

    @Test
    public void changedVersionDropsTheLocalBaseAndDownloadsAgain() throws Exception {
        // A stored version "0" differs from the served "1", which triggers the drop and reload.
        SplashBaseActivity.edit.putString("initDatabaseGreen2", "false").putString("dataBaseVersion", "0").commit();
        Rbase.init(app);
        Radio old = new Radio();
        old.setReference("ancienne");
        // A radio that the server never serves, used to prove that the old base is wiped.
        Rbase.createRadio(old);
        start();
        awaitConsent();
        assertEquals(1, server.hits("/radios.json"));
        assertEquals("1", SplashBaseActivity.pref.getString("dataBaseVersion", null));
        assertFalse(refs(Rbase.getListRadio()).contains("ancienne"));
        assertEquals(4, Rbase.getListRadio().size());
    }

    @Test
    public void emptyRadioListWipesTheBaseAndDownloadsAgain() throws Exception {
        // Only the visible flags contain "true" here, so every radio becomes hidden and the
        // visible list is empty.
        server.put("/radios.json", RADIOS.replace("true", "false"));
        start();
        // An empty list makes the splash download again; server.reset() then restores the default
        // data that the next download gets.
        await(() -> server.hits("/radios.json") >= 2);
        server.reset();
        awaitConsent();
        assertEquals(4, SplashScreen.listRadio.size());
    }

    @Test
    public void emptyLanguageListStillOpensTheApp() throws Exception {
        server.put("/languages.json", "{\"cbien_language_pro\":[]}");
        start();
        awaitConsent();
    }

    @Test
    public void offlineAtStartShowsDialogAndRetryResumesWhenNetworkIsBack() throws Exception {
        network.setActiveNetworkInfo(null);
        SplashScreen s = start();
        assertTrue(s.alertDialog.isShowing());
        // A retry while still offline keeps the no-connection title and makes no request.
        s.alertDialog.findViewById(R.id.confirm_button).performClick();
        assertEquals(Keys.PAS_CONNEXION + " !", ((TextView) s.alertDialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(0, server.hits("/data_version.json"));

        network.setActiveNetworkInfo(online);
        s.alertDialog.findViewById(R.id.confirm_button).performClick();
        // Once the network is back, a retry shows the connection-restored title and goes on
        // loading.
        assertEquals(Keys.CONNEXION_ETABLIE, ((TextView) s.alertDialog.findViewById(R.id.title_text)).getText().toString());
        awaitConsent();
        assertEquals(4, SplashScreen.listRadio.size());
    }

    @Test
    public void networkReceiverShowsDialogWhenLostAndReloadsWhenBack() throws Exception {
        SplashScreen s = start();
        awaitConsent();
        network.setActiveNetworkInfo(null);
        // Changing the network state alone is not noticed; the broadcast runs the splash's
        // receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertTrue(s.alertDialog.isShowing());
        assertTrue(SplashScreen.isConnectionDisabled);

        network.setActiveNetworkInfo(online);
        // The list is emptied so that reaching four radios proves a reload after the network came
        // back.
        SplashScreen.listRadio = new ArrayList<>();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> SplashScreen.listRadio.size() == 4);
        assertEquals(2, server.hits("/data_version.json"));
        assertFalse(s.alertDialog.isShowing());
        assertFalse(SplashScreen.isConnectionDisabled);
    }

    @Test
    public void refusedConsentMakesAdRequestsNonPersonalised() throws Exception {
        AdsSpecificData.mInterstitialAd = null;
        SplashScreen s = start();
        // Refusing consent records that a choice was made but not personalised ads.
        awaitConsent().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // MainActivity is built so that it loads its interstitial; the static was set to null
        // above so the ad seen here is that new one.
        Robolectric.buildActivity(MainActivity.class, assertMainStarted(s)).setup();
        assertTrue(SplashBaseActivity.pref.getBoolean("consentInformationSelected", false));
        // The non-personalised flag goes into the AdMob extras bundle as npa = "1".
        assertEquals("1", AdsSpecificData.mInterstitialAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    static void pickBirthDate(int daysAgo) throws InterruptedException {
        // Waits until a date picker dialog is actually showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        Calendar c = Calendar.getInstance();
        // The date is 13 years back, then daysAgo more days back. With 0 the user turns 13 today;
        // with -1 the 13th birthday is tomorrow, so the user is still 12.
        c.add(Calendar.YEAR, -13);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.date_confirm).performClick();
    }

    @Test
    public void ageScreenFromServerPropertiesAndUnder13IsNonPersonalised() throws Exception {
        server.put("/properties.json", "{\"cbien_application_pro\":[{\"key\":\"IS_NEUTRAL_AGE_SCREEN_VISIBLE\",\"value\":\"true\"}]}");
        SplashScreen s = start();
        awaitConsent().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly 13 keeps the personalised consent given above.
        pickBirthDate(0);
        assertMainStarted(s);
        assertTrue(SplashBaseActivity.pref.getBoolean("consentInformationPersonalized", false));

        s = start();
        // Consent is already stored, so the second start goes straight to the birth date.
        pickBirthDate(-1);
        assertMainStarted(s);
        // Under 13 turns off personalised ads; true is the default value, so false must really
        // have been written.
        assertFalse(SplashBaseActivity.pref.getBoolean("consentInformationPersonalized", true));
    }

    @Test
    public void serverPropertiesPickEnglishAndAuthorisedUserSeesHiddenRadioWithoutAds() throws Exception {
        // The language value keeps a trailing space, and the user list ends with a semicolon.
        server.put("/properties.json", "{\"cbien_application_pro\":[{\"key\":\"LANGUAGE\",\"value\":\"3 \"},"
                + "{\"key\":\"AUTHORIZED_USER\",\"value\":\"u1;u2;\"}]}");
        // The stored email is expected to match u2 in the authorised-user list.
        SplashBaseActivity.edit.putString("email", "u2@host").commit();
        start();
        awaitConsent();
        // Language 3 switches the app name and fixed strings to English.
        assertEquals("Radios Morocco Live", AppSpecificData.APP_NAME);
        assertEquals("No connection", Keys.PAS_CONNEXION);
        assertTrue(refs(SplashScreen.listRadio).contains("cachee"));
        // For an authorised user the radios are downloaded a second time, and the list then
        // includes hidden radios.
        assertEquals(2, server.hits("/radios.json"));
        assertFalse(AdsSpecificData.IS_BANNER_ENABLED || AdsSpecificData.IS_INTERTITIAL_ENABLED || AdsSpecificData.SHOW_SPLASH_AD);
    }

    @Test
    public void splashAdIsRefusedUntilTheThirdOpenAndWhileClosingOrTimedOut() throws Exception {
        AdsSpecificData.SHOW_SPLASH_AD = true;
        // With a frequency of 3 and the shown count at 0, the first two opens are refused and the
        // third is allowed.
        AppBaseData.FREQUENCE_TO_SHOW_SPLASH_AD = 3;
        SplashScreen.countShownOpenAds = 0;
        assertFalse(SplashScreen.isSplashAdAuthorized(app));
        assertFalse(SplashScreen.isSplashAdAuthorized(app));
        assertTrue(SplashScreen.isSplashAdAuthorized(app));
        BaseActivity.killapp = true;
        // No splash ad while the app is closing.
        assertFalse(SplashScreen.isSplashAdAuthorized(app));
        BaseActivity.killapp = false;
        // More timeouts than MAX_TIMEOUT turn off splash ads.
        SplashBaseActivity.edit.putInt("countTimeOut", AdsSpecificData.MAX_TIMEOUT + 1).commit();
        assertFalse(SplashScreen.isSplashAdAuthorized(app));
        // Each of the five calls above counts one open, whatever the result.
        assertEquals(5, SplashBaseActivity.pref.getInt("countOpenApp", 0));
        AdsSpecificData.SHOW_SPLASH_AD = false;
        assertFalse(SplashScreen.isSplashAdAuthorized(app));
        // With splash ads turned off the open count does not move, so that flag is checked before
        // the count goes up.
        assertEquals(5, SplashBaseActivity.pref.getInt("countOpenApp", 0));
    }
}
