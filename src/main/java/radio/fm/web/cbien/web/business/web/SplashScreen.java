/*
 * Runs the launch screen. It checks the overlay permission and the network, compares a data
 * version fetched from the server with the one saved in preferences, and fills the public static
 * radio lists and Properties tables either from rows read through Rbase or from three downloaded
 * JSON tables. ApplicationGetterVersion picks the source. RadioGetter, ApplicationGetter and
 * LanguageGetter each set one readiness flag and then call startMainActivity, which acts as a
 * gate. connectToChat resolves the auth flags that the gate also waits on, and isJump lets the
 * splash ad hold the gate. A simulated progress ring runs on a Timer meanwhile, and a connectivity
 * receiver restarts the flow when the network returns.
 */
package radio.fm.web.cbien.web.business.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import radio.fm.web.ads.AdsSpecificData;
import radio.fm.web.ads.SplashBaseActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.fm.web.cbien.web._progressbar2.CircleProgressBar;
import radio.fm.web.cbien.web.alarm.AlarmAlertBroadcastReciever;
import radio.fm.web.cbien.web.chat.User;
import radio.fm.web.cbien.web.coppa.dialog.DatePickerDialog;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.fm.web.cbien.web.model.Application;
import radio.fm.web.cbien.web.model.Language;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.sleeptimer.CountdownNotifier;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

/**
 * loadRadioFromLocal and the authorized-user reload replace the static lists and tables with new
 * objects instead of clearing them, so a reference taken earlier keeps the old contents.
 */
public class SplashScreen extends SplashBaseActivity {

    /**
     * Holds the visible radios, or every stored radio when IS_USER_AUTHORIZED is set, sorted by
     * posRad. startMainActivity treats an empty list as a failed load.
     */
    public static List<Radio> listRadio = new ArrayList<>();
    /**
     * Filled with each kept radio whose type is neither RADIO_LOCAL nor RADIO_PARTAGE.
     */
    public static List<Radio> listRadioPopulaire = new ArrayList<>();
    /**
     * Filled with each kept radio whose type is RADIO_LOCAL or RADIO_PARTAGE.
     */
    public static List<Radio> listRadioLocal = new ArrayList<>();
    public static List<Radio> listRadioPartage = new ArrayList<>();
    /**
     * Key/value rows of the application table, handed to
     * AppSpecificData.changeSpecifiqueProperties.
     */
    public static Properties prop = new Properties();
    /**
     * One table per value column of a language row, all keyed by the row key.
     * Keys.changeLanguageProperties receives all four together.
     */
    public static Properties languageProp1 = new Properties();
    public static Properties languageProp2 = new Properties();
    public static Properties languageProp3 = new Properties();
    public static Properties languageProp4 = new Properties();
    public static String appName = "";
    /**
     * These URLs stay null until startApp reads them from string resources. The network dialog and
     * the receiver both use dataVersionUrl, and startApp is also where both of them are created.
     */
    public static String dataVersionUrl;
    public static String dataUrl;
    public static String languageDataUrl;
    public static String specificDataUrl;
    /**
     * checkConnexion sets this when the network drops. The receiver uses it to restart the version
     * check once, after the connection comes back.
     */
    public static Boolean isConnectionDisabled = Boolean.FALSE;
    static DatePickerDialog datePickerDialog = null;
    /**
     * Set when data falls back to Rbase because the server gave no usable version or radio table.
     * It disables the empty-list retry in startMainActivity.
     */
    public static Boolean isFromApk = Boolean.FALSE;
    /**
     * The gate's last condition. The timeout handler, jump and jump2 set it to TRUE.
     */
    public static Boolean isJump = Boolean.TRUE;
    /**
     * onCreate resets it to 0. isSplashAdAuthorized compares it with LIMIT_SHOWN_SPLASH_AD.
     */
    public static Integer countShownOpenAds = 0;
    /**
     * Reset in onCreate. The timeout handler only acts while it is false.
     */
    public static Boolean isMainActivityOpened = Boolean.FALSE;
    public static Boolean loadNewVersion = Boolean.FALSE;
    public static Boolean reloadAds = Boolean.FALSE;
    public NetworkChangeReceiver receiver;
    /**
     * Readiness flags for radios, application properties and languages. Before any re-download
     * they are set back to FALSE so that the gate waits for the new results.
     */
    Boolean isRadioExist = Boolean.FALSE;
    Boolean isSpecificDataExist = Boolean.FALSE;
    Boolean isDataLanguageExist = Boolean.FALSE;
    /**
     * A null value means a full reload, in which the getters write every downloaded row through
     * Rbase. It becomes null on first run, for a user listed by checkUser, on a version mismatch
     * and in the empty-list retry.
     */
    String dataBaseVersion = null;
    CircleProgressBar progressStartApp;
    TextView progressText1;
    /**
     * The version from the first row of the server's version table. "-1" marks the fallback and is
     * never saved.
     */
    String newVersion = null;
    /**
     * Limits the authorized-user forced reload in startMainActivity to once per activity instance.
     */
    Boolean pass = Boolean.FALSE;
    Date dateDebut;
    Date dateFin;
    Date dateSystem;
    /**
     * Five step sizes. Each progress tick picks one at random. They are filled by
     * setSmallProgressSteps or setLargeProgressSteps.
     */
    Integer[] progressSteps = new Integer[5];

    // Opens the main activity when the splash ad does not answer in time
    public Handler timeoutHandler = new Handler(new Handler.Callback() {
        // Each timeout adds one to the "countTimeOut" preference, and isSplashAdAuthorized stops
        // allowing splash ads once it exceeds MAX_TIMEOUT. Setting isJump lets the gate pass.
        // Returning false leaves the message unconsumed.
        @Override
        public boolean handleMessage(Message message) {
            if (!isMainActivityOpened) {
                int countTimeOut = pref.getInt("countTimeOut", 0) + 1;
                edit.putInt("countTimeOut", countTimeOut);
                edit.commit();
                isJump = Boolean.TRUE;
                startMainActivity();
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The non-AdMob layout holds splash_ad_view, which startApp passes to loadSplashAd.
        if(AdsSpecificData.isAdmob())
            setContentView(R.layout.activity_startup_ad);
        else
            setContentView(R.layout.activity_startup_hw);

        // Static fields outlive the activity within the process, so per-launch ad and reload state
        // is reset here.
        countShownOpenAds=0;
        loadNewVersion=false;
        reloadAds=true;


        progressStartApp = (CircleProgressBar) findViewById(R.id.progress_start_app);
        progressText1 = (TextView) findViewById(R.id.progress_text1);
        progressText1.setText("1 %");

        // pref and edit must be initialised before the preference reads just below and in
        // startApp.
        initSharedPreference();
        isMainActivityOpened=false;

        isRequestLocationInEeaOrUnknown=pref.getBoolean("isRequestLocationInEeaOrUnknown",false);
        consentInformationSelected=pref.getBoolean("consentInformationSelected",false);

        initSelectedBackgroundChoice();

        AdsSpecificData.addTestDevice();


        // Without the overlay permission, startApp waits. onRequestPermissionsResult with request
        // code 1234 runs it later.
        if(BaseActivity.isSystemAlertPermissionGranted(this)){
            startApp();
        }else{
            checkDrawOverlayPerms();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing message 1001 keeps the timeout from opening the main screen after the user has
        // left. hasPaused turns jump into a no-op until onRestart clears it.
        timeoutHandler.removeMessages(1001);
        hasPaused=true;
    }



    /**
     * The dialog is rebuilt before showing, because a Retry click may already have changed the old
     * one's title and type.
     */
    public void checkConnexion() {

        if ((!isNetworkAvailable() && alertDialog != null)) {

            isConnectionDisabled = Boolean.TRUE;
            alertDialog.dismiss();
            initSwitDialogueNetwork();
            alertDialog.show();

        } else {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Builds the dialog but does not show it, and replaces alertDialog. Callers dismiss the
     * previous dialog first so it is not left on screen.
     */
    public void initSwitDialogueNetwork() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(Keys.PAS_CONNEXION);
        dialog.setContentText(Keys.VERIFIER_CONNEXION);
        dialog.setCancelText(Keys.QUITER);
        dialog.setConfirmText(Keys.REESSAYER);
        dialog.showCancelButton(true);
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Sets killapp, which isSplashAdAuthorized checks to refuse splash ads.
                killapp=true;
                SplashScreen.this.finish();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sDialog) {


                // Retry checks the network again. Offline, the dialog turns into an error and
                // keeps Quit. Online, it restarts the chat login and the version check and becomes
                // a success notice with both listeners removed.
                if (!isNetworkAvailable()) {
                    sDialog.setTitleText(Keys.PAS_CONNEXION + " !");
                    sDialog.showCancelButton(true);
                    sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            killapp=true;
                            SplashScreen.this.finish();
                        }
                    });
                    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                } else {

                    connectToChat();

                    new ApplicationGetterVersion().execute(dataVersionUrl);
                    sDialog.setTitleText(Keys.CONNEXION_ETABLIE);
                    sDialog.setContentText("");
                    sDialog.setConfirmText("OK");
                    sDialog.showCancelButton(false);
                    sDialog.setCancelClickListener(null);
                    sDialog.setConfirmClickListener(null);
                    sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            }
        });
        alertDialog = dialog;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is only created in startApp, so it stays null if the permission flow never
        // reached startApp.
        if (receiver != null)
            unregisterReceiver(receiver);
        if (alertDialog != null)
            alertDialog.dismiss();
        if (datePickerDialog != null)
            datePickerDialog.dismiss();

        CountdownNotifier.get(this).cancelNotification();

    }

    public void initNetworkListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, filter);
    }

    public void startApp() {

        // Steps run in order: Rbase.init must come before any getter or local load touches Rbase,
        // and dataBaseVersion must be settled before ApplicationGetterVersion compares against it.
        TextView textView = (TextView) findViewById(R.id.version_text);
        textView.setText(getVersionName());

        initNetworkListener();

        dataVersionUrl = getResources().getString(R.string.data_version);
        dataUrl = getResources().getString(R.string.data);
        languageDataUrl = getResources().getString(R.string.properties_language_data);
        specificDataUrl = getResources().getString(R.string.properties_specific_data);

        getResources().getString(R.string.email);
        getResources().getString(R.string.password);

        appName =AppSpecificData.APP_NAME;

        initSwitDialogueNetwork();

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        Rbase.init(this.getApplicationContext());

        dataBaseVersion = pref.getString("dataBaseVersion", null);

        // The missing preference defaults to "true", so the first launch after install forces a
        // full reload. It is written as "false" straight after, so this happens once.
        if (pref.getString("initDatabaseGreen2", "true").equals("true")) {
            dataBaseVersion = null;


        }
        edit.putString("initDatabaseGreen2", "false");
        edit.commit();

        listRadio = new ArrayList<>();
        // checkUser may set dataBaseVersion to null again for a listed user.
        checkUser();

        // Offline, nothing is downloaded. The flow resumes through the Retry button or the network
        // receiver.
        if ((!isNetworkAvailable())) {
            if (alertDialog != null)
                alertDialog.dismiss();
            initSwitDialogueNetwork();
            alertDialog.show();


        } else {
            // Sign-in runs in parallel with the version check. Both end in startMainActivity,
            // which waits for whichever finishes last.
            connectToChat();


            // Only the non-AdMob path loads a splash ad here, and it is given timeoutHandler so a
            // slow ad cannot block the gate.
            if(!AdsSpecificData.isAdmob())
                AdsSpecificData.loadSplashAd(findViewById(R.id.splash_ad_view),AppSpecificData.SPLASHID,this,R.drawable.splash,timeoutHandler);
            new ApplicationGetterVersion().execute(dataVersionUrl);


        }

    }

    /**
     * Writes the signed-in user under users/<uid>, named after the part of the email before the at
     * sign.
     */
    private void onAuthSuccess(FirebaseUser user) {


        // Write new user
        String userName = usernameFromEmail(user.getEmail());

        writeNewUser(user.getUid(), userName, user.getEmail());

    }

    private void writeNewUser(String userId, String name, String email) {
        User user = new User(name, email);

        mDatabase.child("users").child(userId).setValue(user);
    }

    /**
     * For "ana@host" split gives ["ana", "host"] and returns "ana". An email starting with the at
     * sign gives an empty name. email must not be null.
     */
    private String usernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        } else {
            return email;
        }
    }

    /**
     * Called from startApp, from every getter's exception path, from each RadioGetter request,
     * from loadFromLocalBase and on network recovery. Each call sets the auth flags again and
     * retries the gate.
     */
    public void connectToChat() {

        initSharedPreference();
        // The getters call this from their background threads; the gate runs on the UI thread.
        Runnable ouvrir = new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        };


        // With chat disabled, auth is marked failed. The gate accepts either success or failure,
        // so this only unblocks it.
        if(AppBaseData.IS_CHAT_ENABLED) {

            String email = pref.getString("email", "");
            String password = pref.getString("password", "");
            Boolean isDisconnected=pref.getBoolean("isDisconnected",true);


            // isDisconnected defaults to true, so sign-in is attempted only when credentials are
            // saved and the user has not been marked disconnected.
            if (email == null || email.equals("") || password == null || password.equals("") || isDisconnected) {
                mDatabase = FirebaseDatabase.getInstance().getReference();

                mAuth = FirebaseAuth.getInstance();
                isAuthSuccess = Boolean.FALSE;
                isAuthFailed = Boolean.TRUE;
                runOnUiThread(ouvrir);

            } else {
                // A Task listener added without an executor runs on the main thread, so
                // startMainActivity is called directly here.
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {



                                if (task.isSuccessful()) {
                                    onAuthSuccess(task.getResult().getUser());

                                    mDatabase = FirebaseDatabase.getInstance().getReference();
                                    mAuth = FirebaseAuth.getInstance();
                                    // If sign-in succeeds but there is no current user, the auth
                                    // flags keep their earlier values.
                                    if (mAuth != null && mAuth.getCurrentUser() != null) {
                                        isAuthSuccess = Boolean.TRUE;
                                        isAuthFailed = Boolean.FALSE;

                                    }


                                } else {

                                    isAuthSuccess = Boolean.FALSE;
                                    isAuthFailed = Boolean.TRUE;

                                }
                                startMainActivity();

                            }
                        });


            }

        }else{


            isAuthSuccess = Boolean.FALSE;
            isAuthFailed = Boolean.TRUE;

            runOnUiThread(ouvrir);

        }
    }

    /**
     * Every flag change ends here. Calls made before all conditions hold do nothing, so early and
     * repeated calls are expected.
     */
    public void startMainActivity() {


        // All data arrived but the radio list is empty and this is not the fallback path. Flags
        // are cleared and dataBaseVersion is nulled so the re-downloaded rows get written, then
        // all three tables are fetched again.
        if (isRadioExist && isSpecificDataExist && isDataLanguageExist && !isFromApk && (isAuthSuccess || isAuthFailed)) {
            if (SplashScreen.listRadio == null || SplashScreen.listRadio.size() == 0) {
                isRadioExist = Boolean.FALSE;
                isSpecificDataExist = Boolean.FALSE;
                isDataLanguageExist = Boolean.FALSE;
                dataBaseVersion = null;


                Rbase.deleteRadioData();
                new RadioGetter().execute(dataUrl);
                new ApplicationGetter().execute(specificDataUrl);
                new LanguageGetter().execute(languageDataUrl);

            }
        }

        if (isRadioExist && isSpecificDataExist && isDataLanguageExist && (isAuthSuccess || isAuthFailed) && isJump) {


            // An authorized user gets one forced reload per instance. The statics are wiped, the
            // three tables are downloaded again, a 60000 progress run starts and the method
            // returns. pass sends the next gate pass to the else branch.
            if (AdsSpecificData.IS_USER_AUTHORIZED && !pass) {

                Toast.makeText(getApplicationContext(), "Reload Data Admin", Toast.LENGTH_SHORT).show();


                if (progressStartApp != null && progressText1 != null) {
                    progressText1.setText(Keys.CHARGEMENT);
                }
                Rbase.deleteRadioData();


                SplashScreen.listRadio = new ArrayList<>();
                listRadioLocal = new ArrayList<>();
                listRadioPartage = new ArrayList<>();
                listRadioPopulaire = new ArrayList<>();
                prop = new Properties();
                languageProp1 = new Properties();
                languageProp2 = new Properties();
                languageProp3 = new Properties();
                languageProp4 = new Properties();

                isRadioExist = Boolean.FALSE;
                isSpecificDataExist = Boolean.FALSE;
                isDataLanguageExist = Boolean.FALSE;


                pass = true;
                new RadioGetter().execute(dataUrl);
                new ApplicationGetter().execute(specificDataUrl);
                new LanguageGetter().execute(languageDataUrl);
                startProgress(60000);
                return;
            } else {

                // Saving the server version means the next launch with the same version loads
                // through Rbase. "-1" is excluded so the fallback never looks like a valid
                // version.
                if (newVersion != null && !newVersion.equals("-1")) {
                    edit.putString("dataBaseVersion", newVersion);
                    edit.commit();
                }

                if (dataBaseVersion != null) {
                    if (newVersion != null && !newVersion.equals("-1")) {
                        edit.putString("dataBaseVersion", newVersion);
                        edit.commit();
                    }
                }

                // Consent comes first. After it, the age screen is shown when enabled, otherwise
                // the main screen opens.
                if(consentInformationSelected) {

                    if (AppBaseData.IS_NEUTRAL_AGE_SCREEN_VISIBLE) {
                        showDate();
                    } else {

                        openMainActivity();
                    }



                } else {
                    initConsentInformation();
                }
            }


        }

    }

    /**
     * Returns "Version " plus versionName, or an empty string when the package lookup fails or has
     * no version name.
     */
    public String getVersionName(){
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        String versionName = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName!=null?"Version "+versionName:"";
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1235 is the return from the overlay settings screen. The request flag is
        // cleared before checkPerms runs.
        if (requestCode == 1235) {
            BaseActivity.requestForDrawOverlay = false;
            checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // startApp runs for request code 1234 whatever grantResults contain.
        if (requestCode == 1234) {

            startApp();

        }
    }

    /**
     * Reads 8192 characters at a time until read returns -1. On an IOException it returns whatever
     * was read before the failure.
     */
    private String readerToString(Reader reader) {
        StringBuilder s = new StringBuilder();
        char[] arr = new char[8 * 1024];
        try {
            for (int numCharsRead; (numCharsRead = reader.read(arr, 0, arr.length)) != -1; ) {
                s.append(arr, 0, numCharsRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s.toString();
    }

    /**
     * Used when the saved version matches the server, when the server gave no version, and as a
     * fallback. It sets all three readiness flags itself before calling the gate.
     */
    public void loadFromLocalBase() {

        connectToChat();

        List<Application> list = Rbase.getListApplication();
        for (Application a : list) {
            prop.put(a.getKey(), a.getValue());

        }

        // The saved email is passed along with the properties. An empty string is used when none
        // is saved.
        AppSpecificData.changeSpecifiqueProperties(prop, pref.getString("email", ""));
        isSpecificDataExist = Boolean.TRUE;


        List<Language> listLanguage = Rbase.getListLanguage();
        for (Language aLanguage : listLanguage) {
            if (aLanguage.getKey() != null && aLanguage.getValue1() != null)
                languageProp1.put(aLanguage.getKey(), aLanguage.getValue1());

            if (aLanguage.getKey() != null && aLanguage.getValue2() != null)
                languageProp2.put(aLanguage.getKey(), aLanguage.getValue2());

            if (aLanguage.getKey() != null && aLanguage.getValue3() != null)
                languageProp3.put(aLanguage.getKey(), aLanguage.getValue3());

            if (aLanguage.getKey() != null && aLanguage.getValue4() != null)
                languageProp4.put(aLanguage.getKey(), aLanguage.getValue4());
        }
        isDataLanguageExist = Boolean.TRUE;

        Keys.changeLanguageProperties(languageProp1, languageProp2, languageProp3, languageProp4);


        // Radio rows come from Rbase, so an empty store leaves listRadio empty. With isFromApk
        // set, the gate does not retry.
        loadRadioFromLocal();
        isRadioExist = Boolean.TRUE;


        startMainActivity();

    }

    /**
     * Rebuilds the four lists from the rows returned by Rbase.getListRadio, then sorts each one by
     * posRad.
     */
    public void loadRadioFromLocal() {


        List<Radio> data = Rbase.getListRadio();

        SplashScreen.listRadio = new ArrayList<>();
        listRadioPopulaire = new ArrayList<>();
        listRadioPartage = new ArrayList<>();
        listRadioLocal = new ArrayList<>();


        for (Radio radio : data) {
            // Invisible radios are dropped unless IS_USER_AUTHORIZED is set.
            if (radio.isVisible() || AdsSpecificData.IS_USER_AUTHORIZED) {
                SplashScreen.listRadio.add(radio);

                // Radios of type RADIO_PARTAGE go into listRadioLocal along with RADIO_LOCAL. Any
                // other or null type goes to listRadioPopulaire.
                if (AppBaseData.RADIO_LOCAL.equals(radio.getTypeRadio()) || AppBaseData.RADIO_PARTAGE.equals(radio.getTypeRadio())
                ) {

                    listRadioLocal.add(radio);

                } else {
                    listRadioPopulaire.add(radio);
                }
            }
        }

        String msg1 = "Source Data : Local";


        sendInfo(msg1, msg1, msg1);

        // Sorts ascending by posRad. A radio with a null posRad would throw NullPointerException
        // here.
        Collections.sort(listRadioLocal, new Comparator<Radio>() {
            @Override
            public int compare(Radio u1, Radio u2) {
                return u1.getPosRad().compareTo(u2.getPosRad());
            }
        });

        Collections.sort(listRadioPopulaire, new Comparator<Radio>() {
            @Override
            public int compare(Radio u1, Radio u2) {
                return u1.getPosRad().compareTo(u2.getPosRad());
            }
        });

        Collections.sort(listRadioPartage, new Comparator<Radio>() {
            @Override
            public int compare(Radio u1, Radio u2) {
                return u1.getPosRad().compareTo(u2.getPosRad());
            }
        });
        Collections.sort(listRadio, new Comparator<Radio>() {
            @Override
            public int compare(Radio u1, Radio u2) {
                return u1.getPosRad().compareTo(u2.getPosRad());
            }
        });


    }

    /**
     * Searches listRadio, then listRadioLocal, then listRadioPartage, comparing trimmed
     * references, so " abc" matches "abc ". Returns the first hit or null. referenceName and each
     * reference must be non-null.
     */
    public static Radio getRadioByReferenceName(String referenceName) {

        for (Radio radio : listRadio) {
            if (referenceName.trim().equals(radio.getReference().trim())) {
                return radio;
            }
        }
        for (Radio radio : listRadioLocal) {
            if (referenceName.trim().equals(radio.getReference().trim())) {
                return radio;
            }
        }
        for (Radio radio : listRadioPartage) {
            if (referenceName.trim().equals(radio.getReference().trim())) {
                return radio;
            }
        }
        return null;
    }

    public void startProgress(int timing) {
        // Only 6000 selects the large steps. Any other timing, such as 60000 for a download, uses
        // steps of 1 to 5.
        if (timing != 6000) {
            setSmallProgressSteps();
        } else {
            setLargeProgressSteps();
        }
        if (progressTimer != null)
            progressTimer.cancel();
        progressTimer = new Timer();
        final Handler handler = new Handler();
        dateDebut = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateDebut);
        // timing is added as seconds, so the deadline is timing seconds after the start.
        calendar.add(Calendar.SECOND, timing);
        dateFin = calendar.getTime();
        dateSystem = new Date();
        if (progressStartApp == null) {
            progressStartApp = (CircleProgressBar) findViewById(R.id.progress_start_app);
            progressText1 = (TextView) findViewById(R.id.progress_text1);

        }
        progressStartApp.setProgress(1);
        progressText1.setText("1 %");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Each tick adds one random step while before the deadline and while the
                        // sum stays under 100. Example with large steps from 1: +40 gives 41, +30
                        // gives 71, then +40 would reach 111, so the timer stops at 100.
                        int r = (int) (Math.random() * progressSteps.length);
                        dateSystem = new Date();


                        int ind = progressSteps[r];
                        if (!dateSystem.after(dateFin) && (progressStartApp.getProgress() + ind) < 100) {
                            progressStartApp.setProgress(progressStartApp.getProgress() + ind);
                            progressText1.setText(progressStartApp.getProgress() + " %");

                        } else {
                            progressTimer.cancel();
                            progressStartApp.setProgress(100);
                            progressText1.setText("100 %");

                        }
                    }
                });
            }
        };
        // The first tick runs immediately, then one every 1500 ms. Ticks post to a Handler created
        // on the calling thread, which is the UI thread for the callers here.
        progressTimer.schedule(task, 0, 1500);
    }

    public void setSmallProgressSteps() {
        progressSteps[0] = 1;
        progressSteps[1] = 2;
        progressSteps[2] = 3;
        progressSteps[3] = 4;
        progressSteps[4] = 5;
    }

    public void setLargeProgressSteps() {
        progressSteps[0] = 5;
        progressSteps[1] = 10;
        progressSteps[2] = 20;
        progressSteps[3] = 40;
        progressSteps[4] = 30;
    }

    /**
     * AUTHORIZED_USER is a ";"-separated list of names saved by ApplicationGetter. If the saved
     * email's name part matches one of them, as "ana" does in "bob;ana", dataBaseVersion is nulled
     * to force a full reload.
     */
    public void checkUser() {
        String user = pref.getString("AUTHORIZED_USER", null);
        String email = pref.getString("email", null);
        String pseudo = null;
        if (email != null) {
            pseudo = usernameFromEmail(email);
        }

        if (user != null && pseudo != null) {

            String[] list = user.split(";");
            boolean isAuthorized = false;

            for (String adm : list) {
                if (adm.equals(pseudo)) {
                    isAuthorized = true;
                    break;
                }
            }

            if (isAuthorized) {
                dataBaseVersion = null;

            }

        }


    }


    /**
     * Fetches the version table and decides between loading through Rbase and downloading all
     * three tables.
     */
    class ApplicationGetterVersion extends AsyncTask<String, Void, Map<String, List<Application>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * A non-200 status returns null. Any exception also returns null after calling
         * connectToChat so that auth still resolves.
         */
        protected Map<String, List<Application>> doInBackground(String... urls) {
            Map<String, List<Application>> tables = null;
            try {

                // make Call to the url
                HttpGet httpGet = new HttpGet(urls[0]);
                HttpClient httpClient = new DefaultHttpClient();
                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();
                    Reader reader = new InputStreamReader(is);
                    String mJsonString = readerToString(reader);
                    Gson gson = new Gson();
                    Type mapType = new TypeToken<Map<String, List<Application>>>() {
                    }.getType();
                    tables = gson.fromJson(mJsonString, mapType);
                }
            } catch (Exception e) {
                connectToChat();
            }
            return tables;
        }


        @Override
        protected void onPostExecute(Map<String, List<Application>> tables) {
            super.onPostExecute(tables);

            // Offline results are dropped. The receiver restarts this check once the connection
            // returns.
            if ((!SplashScreen.this.isNetworkAvailable())) {
                return;
            }

            String table = getApplicationContext().getResources().getString(R.string.application_table);
            if (tables != null && tables.get(table) != null && tables.get(table).size() >= 1) {
                // Only the first row's value is taken as the version.
                Iterator<Application> iterator = tables.get(table).iterator();
                while (iterator.hasNext()) {
                    Application e = iterator.next();
                    newVersion = e.getValue();
                    break;
                }

                // Example: saved "12" and server "12" load from Rbase with the short progress.
                // Saved "12" with server "13", or nothing saved, starts a full download.
                if (newVersion != null && dataBaseVersion != null && newVersion.equals(dataBaseVersion)) {

                    startProgress(6000);
                    loadFromLocalBase();
                }
                if ((newVersion != null && dataBaseVersion == null) || (newVersion != null && dataBaseVersion != null && !newVersion.equals(dataBaseVersion))) {

                    startProgress(60000);
                    dataBaseVersion = null;
                    loadNewVersion=true;

                    Rbase.deleteRadioData();
                    new RadioGetter().execute(dataUrl);
                    new ApplicationGetter().execute(specificDataUrl);
                    new LanguageGetter().execute(languageDataUrl);

                }
            } else if (newVersion == null && dataBaseVersion != null) {
                startProgress(6000);
                loadFromLocalBase();

            } else if (newVersion == null && dataBaseVersion == null) {
                startProgress(6000);
                String msg = "Source Data : Apk";
                sendInfo(msg, msg, msg);

                newVersion = "-1";
                isFromApk = Boolean.TRUE;
                loadFromLocalBase();
            }
        }
    }

    /**
     * Downloads application properties into prop, and writes them through Rbase only during a full
     * reload.
     */
    class ApplicationGetter extends AsyncTask<String, Void, Map<String, List<Application>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Map<String, List<Application>> doInBackground(String... urls) {
            Map<String, List<Application>> tables = null;
            try {

                // make Call to the url
                HttpGet httpGet = new HttpGet(urls[0]);
                HttpClient httpClient = new DefaultHttpClient();
                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();
                    Reader reader = new InputStreamReader(is);
                    String mJsonString = readerToString(reader);
                    Gson gson = new Gson();
                    Type mapType = new TypeToken<Map<String, List<Application>>>() {
                    }.getType();
                    tables = gson.fromJson(mJsonString, mapType);
                }
            } catch (Exception e) {
                connectToChat();
            }
            return tables;
        }


        @Override
        protected void onPostExecute(Map<String, List<Application>> tables) {
            super.onPostExecute(tables);

            if ((!SplashScreen.this.isNetworkAvailable())) {
                return;
            }

            String table = getApplicationContext().getResources().getString(R.string.application_table);
            if (tables != null && tables.get(table) != null && tables.get(table).size() >= 1) {


                for (Application e : tables.get(table)) {
                    SplashScreen.prop.put(e.getKey(), e.getValue());
                    // Rows are written only when dataBaseVersion is null. Otherwise the stored
                    // rows are kept as they are.
                    if (dataBaseVersion == null) {
                        Rbase.createApplication(e);
                    }

                }

                AppSpecificData.changeSpecifiqueProperties(SplashScreen.prop, pref.getString("email", ""));

            }
            // Saved so that checkUser can read it on the next launch.
            edit.putString("AUTHORIZED_USER", AdsSpecificData.AUTHORIZED_USER);
            edit.commit();
            // Set even when the table is missing or empty, so the gate never waits on a failed
            // properties download.
            isSpecificDataExist = Boolean.TRUE;


            startMainActivity();
        }
    }

    class LanguageGetter extends AsyncTask<String, Void, Map<String, List<Language>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Map<String, List<Language>> doInBackground(String... urls) {
            Map<String, List<Language>> tables = null;
            try {

                // make Call to the url
                HttpGet httpGet = new HttpGet(urls[0]);
                HttpClient httpClient = new DefaultHttpClient();
                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();
                    Reader reader = new InputStreamReader(is);
                    String mJsonString = readerToString(reader);
                    Gson gson = new Gson();
                    Type mapType = new TypeToken<Map<String, List<Language>>>() {
                    }.getType();
                    tables = gson.fromJson(mJsonString, mapType);
                }
            } catch (Exception e) {
                connectToChat();
            }
            return tables;
        }


        @Override
        protected void onPostExecute(Map<String, List<Language>> tables) {
            super.onPostExecute(tables);
            if ((!SplashScreen.this.isNetworkAvailable())) {
                return;
            }

            // Language rows with a null key or value are skipped per column. isDataLanguageExist
            // is set even when the list is empty, so the gate does not wait on this download.
            if (tables != null && tables.get("cbien_language_pro") != null && tables.get("cbien_language_pro").size() >= 1) {


                for (Language e : tables.get("cbien_language_pro")) {
                    if (e.getKey() != null && e.getValue1() != null)
                        languageProp1.put(e.getKey(), e.getValue1());
                    if (e.getKey() != null && e.getValue2() != null)
                        languageProp2.put(e.getKey(), e.getValue2());
                    if (e.getKey() != null && e.getValue3() != null)
                        languageProp3.put(e.getKey(), e.getValue3());
                    if (e.getKey() != null && e.getValue4() != null)
                        languageProp4.put(e.getKey(), e.getValue4());

                    if (dataBaseVersion == null) {
                        Rbase.createLanguage(e);
                    }
                }

                Keys.changeLanguageProperties(languageProp1, languageProp2, languageProp3, languageProp4);

            }
            isDataLanguageExist = Boolean.TRUE;

            startMainActivity();
        }
    }

    /**
     * Downloads the radio table, writes kept rows through Rbase during a full reload, then
     * rebuilds the lists from Rbase.
     */
    class RadioGetter extends AsyncTask<String, Void, Map<String, List<Radio>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Map<String, List<Radio>> doInBackground(String... urls) {
            // This local variable shadows the static listRadio.
            Map<String, List<Radio>> listRadio = null;
            try {

                // make Call to the url
                HttpGet httpGet = new HttpGet(urls[0]);
                HttpClient httpClient = new DefaultHttpClient();
                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpGet);

                StatusLine statusLine = response.getStatusLine();

                // Runs on every request that gets a response, not only on failure.
                connectToChat();

                if (statusLine.getStatusCode() == 200) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();
                    Reader reader = new InputStreamReader(is);
                    String mJsonString = readerToString(reader);
                    Gson gson = new Gson();
                    Type mapType = new TypeToken<Map<String, List<Radio>>>() {
                    }.getType();
                    listRadio = gson.fromJson(mJsonString, mapType);
                }
            } catch (Exception e) {

                connectToChat();
            }
            return listRadio;
        }


        @Override
        protected void onPostExecute(Map<String, List<Radio>> newListRadio) {
            super.onPostExecute(newListRadio);

            if ((!SplashScreen.this.isNetworkAvailable())) {
                return;
            }

            String table = getApplicationContext().getResources().getString(R.string.data_table);
            if (newListRadio != null && newListRadio.get(table) != null && newListRadio.get(table).size() >= 1) {


                // Only visible radios, or every radio when IS_USER_AUTHORIZED is set, are written.
                for (Radio e : newListRadio.get(table)) {
                    if (e.isVisible() || AdsSpecificData.IS_USER_AUTHORIZED)
                        if (dataBaseVersion == null) {
                            Rbase.createRadio(e);
                        }
                }
                // Lists are read back from Rbase. If dataBaseVersion was not null, nothing was
                // written, so they show the rows stored before.
                loadRadioFromLocal();

                String msg = "Source Data : Server";
                sendInfo(msg, msg, msg);


            } else {
                // A missing or empty table falls back to Rbase. loadFromLocalBase sets all three
                // flags and calls the gate itself.
                newVersion = "-1";
                isFromApk = Boolean.TRUE;
                loadFromLocalBase();
            }

            isRadioExist = Boolean.TRUE;

            startMainActivity();
        }
    }

    /**
     * Static, so startProgress cancels the previous timer before creating a new one, and the tick
     * task cancels the current one when it finishes.
     */
    static Timer progressTimer;

    /**
     * Set in onStop and by jump. Cleared in onRestart.
     */
    private boolean hasPaused = false;

    private void initSelectedBackgroundChoice() {

        // The default is 2 when the overlay permission is granted, otherwise 1. Choice 3 becomes 2
        // with the permission and 1 without it, and 2 without the permission becomes 1. The result
        // is saved back.
        MainActivity.selectedBackgroundChoice = pref.getInt("selectedBackgroundChoice",
                BaseActivity.isSystemAlertPermissionGranted(this) ? 2 : 1);

        if (MainActivity.selectedBackgroundChoice == 2 && !BaseActivity.isSystemAlertPermissionGranted(this)) {
            MainActivity.selectedBackgroundChoice = 1;
        }



        if (MainActivity.selectedBackgroundChoice == 3 && !BaseActivity.isSystemAlertPermissionGranted(this)) {

            MainActivity.selectedBackgroundChoice = 1;
        }

        if (MainActivity.selectedBackgroundChoice == 3 && BaseActivity.isSystemAlertPermissionGranted(this)) {

            MainActivity.selectedBackgroundChoice = 2;
        }


        edit.putInt("selectedBackgroundChoice", MainActivity.selectedBackgroundChoice);
        edit.commit();
    }

    /**
     * Only for the non-AdMob splash. hasPaused lets the gate be tried once per restart cycle.
     */
    public void jump(){

        if(!AdsSpecificData.isAdmob()){
            isJump=true;
            if(!hasPaused) {
                hasPaused=true;
                startMainActivity();
            }
        }

    }
    /**
     * Unlike jump, this ignores the ad provider and hasPaused.
     */
    public void jump2(){

        isJump=true;
        startMainActivity();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // hasPaused is cleared before jump, so coming back to the screen tries the gate once.
        hasPaused=false;
        jump();
    }

    /**
     * Counts the launch, then returns false on the first rule that blocks the splash ad. True
     * requires SHOW_SPLASH_AD and countOpenApp reaching FREQUENCE_TO_SHOW_SPLASH_AD.
     */
    public static Boolean isSplashAdAuthorized(Context context){

        initSharedPreference();

        if(AdsSpecificData.SHOW_SPLASH_AD){

            Integer countOpenApp=pref.getInt("countOpenApp",0);
            Integer countTimeOut=pref.getInt("countTimeOut",0);

            // The count stops at 101. At 100 it becomes 101, and later launches leave it there.
            if(countOpenApp <= 100){
                countOpenApp+=1;
                edit.putInt("countOpenApp", countOpenApp);
                edit.commit();
            }

            if(countTimeOut > AdsSpecificData.MAX_TIMEOUT)
                return false;


            if(AlarmAlertBroadcastReciever.startAlarm != null && AlarmAlertBroadcastReciever.startAlarm)
                return false;

            if(killapp || BaseActivity.killapp)
                return false;

            if(AppBaseData.SHOW_SPLASH_AD_ONLY_ONES)
                return false;

            if(countShownOpenAds > AppBaseData.LIMIT_SHOWN_SPLASH_AD)
                return false;

            // From Android 10 (above P), the ad is refused without the overlay permission unless
            // the main screen is already open.
            if(!BaseActivity.isSystemAlertPermissionGranted(context) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !isMainActivityOpened)
                return false;


            // Example with a frequency of 3: the first and second launches return false, the third
            // and later ones return true.
            if(countOpenApp < AppBaseData.FREQUENCE_TO_SHOW_SPLASH_AD){
                return false;
            }else{

                return true;
            }


        }else{


            return false;
        }



    }


    /**
     * Registered in startApp for connectivity changes and unregistered in onDestroy.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            String status = NetworkUtil.getConnectivityStatusString(context);


            // Disconnection is detected by comparing the status string from NetworkUtil with "Not
            // connected to Internet".
            if ("Not connected to Internet".equals(status)) {
                checkConnexion();
            } else {

                // Only a reconnection after a recorded drop restarts sign-in and the version
                // check. The flag is then cleared so later connectivity events do not repeat it.
                if (isConnectionDisabled) {
                    connectToChat();
                    new ApplicationGetterVersion().execute(dataVersionUrl);
                }
                isConnectionDisabled = Boolean.FALSE;
                if (alertDialog != null)
                    alertDialog.dismiss();


            }
        }
    }
}
