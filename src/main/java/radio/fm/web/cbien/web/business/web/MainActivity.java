/*
 * Shows the radios of SplashScreen.listRadio in a grid, a player row for the default radio, and
 * four entry buttons. Playback and recording live in static fields (mediaPlayer,
 * enregistrementEnCours, ecran), so they outlive this screen and can be stopped from elsewhere;
 * every change ends in initPlayer redrawing the player row. Choosing a radio stores its reference
 * in the preferences and plays it, and a recording copies the radio's stream into a file on a
 * background thread until a shared flag is cleared. Connectivity broadcasts drive a no-connection
 * dialog, and the ads are loaded again when the connection comes back after a recorded disconnect.
 */
package radio.fm.web.cbien.web.business.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.fm.web.ads.AdsSpecificData;
import radio.fm.web.ads.MainBaseActivity;
import radio.fm.web.cbien.web.firebase.database.SignInActivity;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.sleeptimer.SetTimerActivity;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

/**
 * The main screen: the radios, the player of the default radio with its recorder, and the entries
 * to the recordings, the chat, the sleep timer and the settings.
 */
public class MainActivity extends MainBaseActivity {

    /**
     * Theme number read from the preferences in onCreate; initThemeColor turns it into the colours
     * below, and onResume picks the matching background drawable.
     */
    public static int selectedTheme = 1;
    /**
     * 1 shows the logos, 2 the names.
     */
    public static int selectedIconeChoice = 1;
    /**
     * 1 plays in the background without the bubble, 2 with it. SplashScreen reads it.
     */
    public static int selectedBackgroundChoice = 1;
    /**
     * These four start with theme 1's colours when the class loads; initThemeColor recomputes all
     * four from selectedTheme.
     */
    public static int SELECTED_THEME_BACKGROUND = Color.parseColor(AppSpecificData.THEME1_BACKGROUND_COLOR);
    public static int SELECTED_THEME_FORGROUND = Color.parseColor(AppSpecificData.THEME1_FORGROUND_COLOR);
    /**
     * SRC_IN keeps the alpha of what is drawn and replaces its colour with the theme colour, so an
     * icon keeps its shape in the theme colour.
     */
    public static PorterDuffColorFilter PORTER_BACKGROUND = new PorterDuffColorFilter(SELECTED_THEME_BACKGROUND, PorterDuff.Mode.SRC_IN);
    public static PorterDuffColorFilter PORTER_FORGROUND = new PorterDuffColorFilter(SELECTED_THEME_FORGROUND, PorterDuff.Mode.SRC_IN);
    public static Boolean isEditModeStarted = false;
    public static Animation vibrateAnimation;
    public static boolean isStartStepViewerFromSettings = false;
    /**
     * New-comment badges; BaseActivity.countNewComment sums those that are set.
     */
    public static TextView textFav1, textFav2, textFav3, textFav4, textFav5, textFav6, textFav7, textFav8;
    public static Boolean isEnregistrementOpened = false;
    public static Boolean isChatOpened = false;
    public static int pubId = 0;
    public static int countIntertitial = 0;
    public static int mod2 = 0;
    /**
     * Static and reassigned on each onCreate; choisirRadio writes "lastRadioKey" through edit.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor edit;
    /**
     * Set while offline, so NetworkChangeReceiver reloads the ads once the connection returns.
     */
    public static Boolean isConnectionDisabled = false;

    /**
     * Static, so the radio keeps playing after this screen is gone.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Running flag of the current recording, null when none was started.
     */
    static AtomicBoolean enregistrementEnCours;
    /**
     * This screen while it exists, so that a stop from elsewhere (the sleep timer) and the end of a
     * recording show on its player row.
     */
    static MainActivity ecran;

    /**
     * The entry (1 recordings, 2 chat, 3 timer, 4 settings) to open once the interstitial closes;
     * -1 for none.
     */
    public int clickedItem = -1;
    /**
     * Registered in onCreate through initNetworkListener and unregistered in onDestroy, so it is
     * one per instance of this screen.
     */
    public NetworkChangeReceiver receiver;

    Toolbar toolbar;
    LinearLayout racine;
    LinearLayout admob_layout;
    GridView gridRadio;
    ImageView playerImage;
    TextView playerText;
    TextView playerName;
    Button playerPlay;
    Button playerRecord;
    /**
     * Index i holds entry i + 1 (recordings, chat, timer, settings), the numbering ouvrirEntree
     * and clickedItem use.
     */
    Button[] entrees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The preferences must be read before the default radio is looked up further down.
        pref = getSharedPreferences(AppSpecificData.RADIO_PREFS, MODE_PRIVATE);
        edit = pref.edit();
        isMainActivityStarted = true;
        ecran = this;
        // Utils.closeApp leaves the process running: the app opened again goes to the background as usual.
        killapp = false;

        selectedTheme = pref.getInt("selectedTheme", 1);
        selectedIconeChoice = pref.getInt("selectedIconeChoice", 1);
        initThemeColor();

        // The last chosen radio is the default one; the first radio when none was chosen yet.
        lastRadioKey = pref.getString("lastRadioKey", null);
        // A stored reference whose lookup gives null falls through to the first radio below; with
        // an empty list defaultRadio stays null and the play button does nothing.
        defaultRadio = lastRadioKey != null ? SplashScreen.getRadioByReferenceName(lastRadioKey) : null;
        if (defaultRadio == null && !SplashScreen.listRadio.isEmpty()) {
            defaultRadio = SplashScreen.listRadio.get(0);
        }

        // initMapping comes before initBanner because the banner goes into admob_layout.
        // initSwitDialogueNetwork builds alertDialog here, so checkConnexion in onStart, which
        // runs after onCreate, already has a dialog to show.
        initMapping();
        initNetworkListener();
        initSwitDialogueNetwork();
        initBanner();
    }

    public void initMapping() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppSpecificData.APP_NAME);
        setSupportActionBar(toolbar);
        racine = (LinearLayout) findViewById(R.id.racine);
        admob_layout = (LinearLayout) findViewById(R.id.admob_layout);
        playerImage = (ImageView) findViewById(R.id.player_image);
        playerText = (TextView) findViewById(R.id.player_text);
        playerName = (TextView) findViewById(R.id.player_name);
        playerPlay = (Button) findViewById(R.id.player_play);
        playerRecord = (Button) findViewById(R.id.player_record);

        gridRadio = (GridView) findViewById(R.id.grid_radio);
        // The adapter reads SplashScreen.listRadio on each call, so the notifyDataSetChanged in
        // onResume picks up the list as it is then.
        gridRadio.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SplashScreen.listRadio.size();
            }

            @Override
            public Object getItem(int position) {
                return SplashScreen.listRadio.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and setRadioImage is called for every position, so a
                // reused row gets the radio of its new position.
                View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.main_radio_item, parent, false);
                setRadioImage(SplashScreen.listRadio.get(position), getApplicationContext(),
                        (ImageView) v.findViewById(R.id.radio_image), (TextView) v.findViewById(R.id.radio_text));
                return v;
            }
        });
        gridRadio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choisirRadio(SplashScreen.listRadio.get(position));
            }
        });

        playerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: it stops when a player exists, otherwise it plays the
                // default radio. playRadio and stopPlayer already redraw through ecran; the
                // initPlayer call here also covers the case where neither runs.
                if (mediaPlayer != null) {
                    stopPlayer();
                } else if (defaultRadio != null) {
                    playRadio(defaultRadio);
                }
                initPlayer();
            }
        });
        playerRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the recording; the button is enabled only while a player exists (see
                // initPlayer).
                if (isEnregistrementEnCours()) {
                    stopEnregistrement();
                } else {
                    startEnregistrement();
                }
                initPlayer();
            }
        });

        entrees = new Button[]{(Button) findViewById(R.id.open_enregistrement), (Button) findViewById(R.id.open_chat),
                (Button) findViewById(R.id.open_timer), (Button) findViewById(R.id.open_setting)};
        entrees[0].setText(Keys.TAB_RECORD);
        entrees[2].setText(Keys.MINUTEUR_ARRET);
        for (int i = 0; i < entrees.length; i++) {
            // Entries are numbered from 1 and the listener needs a final copy of the index; for
            // example i = 2 gives item 3, the sleep timer.
            final int item = i + 1;
            entrees[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ouvrirEntree(item);
                }
            });
        }
    }

    /**
     * Draws the screen with the current theme and icon choice, so changes made in the settings
     * show when coming back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner that onPause paused.
        AdsSpecificData.resumeBanner();
        // The interstitial is shared: another screen (EnregistrementActivity) may have replaced it
        // with one whose closed handler does not open clickedItem, so it is loaded again here.
        initPub();
        toolbar.setTitleTextColor(SELECTED_THEME_FORGROUND);
        toolbar.setBackgroundColor(SELECTED_THEME_BACKGROUND);
        // A theme number other than 1 to 3 leaves the root background as it was.
        switch (selectedTheme) {
            case 1:
                racine.setBackground(getResources().getDrawable(R.drawable.back_theme1_2));
                break;
            case 2:
                racine.setBackground(getResources().getDrawable(R.drawable.back_theme2_2));
                break;
            case 3:
                racine.setBackground(getResources().getDrawable(R.drawable.back_theme3_2));
                break;
        }
        playerName.setTextColor(SELECTED_THEME_BACKGROUND);
        // The two player buttons and the four entries all take the theme's background and text
        // colours.
        for (Button b : new Button[]{playerPlay, playerRecord, entrees[0], entrees[1], entrees[2], entrees[3]}) {
            b.setBackgroundColor(SELECTED_THEME_BACKGROUND);
            b.setTextColor(SELECTED_THEME_FORGROUND);
        }
        ((BaseAdapter) gridRadio.getAdapter()).notifyDataSetChanged();
        initPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkConnexion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSpecificData.pauseBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another instance of this screen may have set ecran since this one was created, so the
        // field is cleared only when it still points here.
        if (ecran == this)
            ecran = null;
        if (receiver != null)
            unregisterReceiver(receiver);
        // Dismissing the dialog here keeps it from outliving the screen it was built on.
        if (alertDialog != null)
            alertDialog.dismiss();
        AdsSpecificData.destroyBanner();
    }

    /**
     * Shows the default radio and the state of the player and of the recorder.
     */
    public void initPlayer() {
        if (defaultRadio != null) {
            setRadioImage(defaultRadio, getApplicationContext(), playerImage, playerText);
            playerName.setText(defaultRadio.getLibelle());
        }
        // The play button reads as stop while a player exists, even while it is still buffering
        // before onPrepared starts it.
        playerPlay.setText(mediaPlayer != null ? getString(R.string.main_arreter) : Keys.START);
        playerRecord.setText(isEnregistrementEnCours() ? R.string.main_arreter_enregistrement : R.string.main_enregistrer);
        // Recording needs a playing radio, which startEnregistrement also checks.
        playerRecord.setEnabled(mediaPlayer != null);
    }

    /**
     * Colours of the chosen theme (1 to 3; any other value takes theme 1).
     */
    public static void initThemeColor() {
        // Theme 1 is the starting value, so only 2 and 3 change it; for example selectedTheme 5
        // keeps theme 1's colours.
        String background = AppSpecificData.THEME1_BACKGROUND_COLOR;
        String forground = AppSpecificData.THEME1_FORGROUND_COLOR;
        if (selectedTheme == 2) {
            background = AppSpecificData.THEME2_BACKGROUND_COLOR;
            forground = AppSpecificData.THEME2_FORGROUND_COLOR;
        } else if (selectedTheme == 3) {
            background = AppSpecificData.THEME3_BACKGROUND_COLOR;
            forground = AppSpecificData.THEME3_FORGROUND_COLOR;
        }
        SELECTED_THEME_BACKGROUND = Color.parseColor(background);
        SELECTED_THEME_FORGROUND = Color.parseColor(forground);
        // The filters hold the colour they were built with, so they are rebuilt whenever the
        // colours change.
        PORTER_BACKGROUND = new PorterDuffColorFilter(SELECTED_THEME_BACKGROUND, PorterDuff.Mode.SRC_IN);
        PORTER_FORGROUND = new PorterDuffColorFilter(SELECTED_THEME_FORGROUND, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The chosen radio becomes the default one, also for the next start, and plays.
     */
    public void choisirRadio(Radio radio) {
        defaultRadio = radio;
        lastRadioKey = radio.getReference();
        edit.putString("lastRadioKey", lastRadioKey);
        // commit writes synchronously, so the choice is stored before playback begins.
        edit.commit();
        playRadio(radio);
        initPlayer();
    }

    public void playRadio(Radio radio) {
        // Releases any earlier player and ends its recording first, so at most one MediaPlayer
        // exists at a time.
        stopPlayer();
        // mediaPlayer is set before preparing, so the screen treats the radio as playing while the
        // stream buffers.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(radio.getUrl());
            // Preparation runs in the background and the listener above starts playback once it is
            // ready, so the UI thread is not blocked.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On a failed data source the new player is released and the row shows it as stopped.
            stopPlayer();
        }
    }

    /**
     * Stops the radio, and its recording with it.
     */
    public static void stopPlayer() {
        // The recording is stopped first, since it is only allowed while a radio plays.
        stopEnregistrement();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Static, so callers without this screen (the sleep timer) can stop playback; the row is
        // refreshed only while a screen exists.
        if (ecran != null) {
            ecran.initPlayer();
        }
    }

    static boolean isEnregistrementEnCours() {
        // Null means no recording was started since the last stop; a non-null flag reads false
        // once the copying thread has ended.
        return enregistrementEnCours != null && enregistrementEnCours.get();
    }

    /**
     * Records the playing radio into &lt;music folder&gt;/&lt;reference&gt;/&lt;reference&gt;_&lt;date&gt;_&lt;time&gt;.mp3, the
     * folder and name EnregistrementActivity lists. The file exists from the start; the stream is
     * copied into it on a background thread until the recording is stopped or the stream ends.
     */
    public void startEnregistrement() {
        if (mediaPlayer == null || defaultRadio == null) {
            return;
        }
        // Index 0 of getExternalFilesDirs is the app's music folder on the primary external
        // storage. mkdirs also returns false when the folder already exists, which is why its
        // result is not used.
        File dossier = new File(getExternalFilesDirs(Environment.DIRECTORY_MUSIC)[0], defaultRadio.getReference());
        dossier.mkdirs();
        // The pattern gives 8 date digits, an underscore and 6 time digits, so two recordings in
        // the same second get the same name.
        final File fichier = new File(dossier, defaultRadio.getReference() + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3");
        final String url = defaultRadio.getUrl();
        // Each recording gets its own flag, so a thread of an earlier recording that is still
        // ending cannot stop a newer one, and stopEnregistrement can drop the field while this
        // thread keeps its own reference.
        final AtomicBoolean actif = new AtomicBoolean(true);
        try {
            // When the file cannot be created the method returns before enregistrementEnCours is
            // set, so the recorder state stays unchanged.
            fichier.createNewFile();
        } catch (IOException e) {
            return;
        }
        // Set before the thread starts, so the initPlayer that follows the click already shows the
        // recording as running.
        enregistrementEnCours = actif;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The copy opens its own connection to the radio's URL, separate from the
                    // MediaPlayer's stream.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams even when a read or write fails.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(fichier)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // The flag is checked before each read, so a stop takes effect after at
                        // most one more block of up to 8192 bytes; a read that waits for data
                        // delays it further.
                        while (actif.get() && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // The file keeps what was received.
                } finally {
                    // Clearing the flag here also covers the stream ending with -1 or failing, so
                    // isEnregistrementEnCours turns false without a stop.
                    actif.set(false);
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Views may only be touched on the UI thread; ecran is used because the screen
                    // that started the recording may be gone by then.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ecran != null) {
                                ecran.initPlayer();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static void stopEnregistrement() {
        if (enregistrementEnCours != null) {
            // Clearing the flag ends the copying loop; dropping the reference makes
            // isEnregistrementEnCours false at once, before the thread notices.
            enregistrementEnCours.set(false);
            enregistrementEnCours = null;
        }
    }

    /**
     * Opens entry 1 to 4. When an interstitial may be shown and is loaded, it is shown first and
     * AdsSpecificData's ad-closed handler opens the entry.
     */
    public void ouvrirEntree(int item) {
        // All three conditions are needed; when any fails the entry opens at once below.
        if (AdsSpecificData.IS_INTERTITIAL_ENABLED && AdsSpecificData.isPubAllowed() && AdsSpecificData.isIntertitialLoaded()) {
            // Stored before the ad is shown so the ad-closed handler knows which entry to open.
            clickedItem = item;
            AdsSpecificData.showIntertitial();
            // The next interstitial waits another SHOW_INTERTITIAL_AFTER from now.
            AdsSpecificData.dateDemarrage = new Date(AdsSpecificData.dateDernierImpression.getTime());
            return;
        }
        // A number outside 1 to 4 opens nothing.
        switch (item) {
            case 1:
                startEnregistrementActivity();
                break;
            case 2:
                launchActivity();
                break;
            case 3:
                startAlarmActivity();
                break;
            case 4:
                startSettingActivity();
                break;
        }
    }

    public void startEnregistrementActivity() {
        Intent intent = new Intent(this, EnregistrementActivity.class);
        // An empty reference is passed when there is no default radio.
        intent.putExtra("defaultRadio", defaultRadio != null ? defaultRadio.getReference() : "");
        startActivity(intent);
    }

    /**
     * The chat: SignInActivity goes on to ChatActivity once signed in.
     */
    public void launchActivity() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    public void startAlarmActivity() {
        startActivity(new Intent(this, SetTimerActivity.class));
    }

    public void startSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void initPub() {
        if (AdsSpecificData.IS_INTERTITIAL_ENABLED) {
            // Loads the first interstitial id into AdsSpecificData's shared slot with this screen
            // as its context.
            AdsSpecificData.loadInterstitial(this, AppSpecificData.INTER1);
        }
    }

    public void initBanner() {
        if (AdsSpecificData.IS_BANNER_ENABLED) {
            AdsSpecificData.loadBanner(this, admob_layout, AppSpecificData.BANNER1);
        }
    }

    public void initNetworkListener() {
        // The receiver is registered from code, so it gets connectivity changes only between
        // onCreate and onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Acts only when offline and the dialog exists: a fresh no-connection dialog is shown.
     */
    public void checkConnexion() {
        // When online nothing happens here; dismissing and clearing the flag is done by
        // NetworkChangeReceiver.
        if (!isNetworkAvailable()) {
            if (alertDialog != null) {
                // Recording the disconnect lets NetworkChangeReceiver reload the ads once the
                // connection returns.
                isConnectionDisabled = true;
                alertDialog.dismiss();
                // The retry handler changes the dialog's type, texts and buttons, so it is rebuilt
                // to start again as the plain warning.
                initSwitDialogueNetwork();
                alertDialog.show();
            }
        }
    }

    /**
     * Builds the no-connection dialog without showing it. Quit closes the app; retry turns it into
     * an error while offline, and reloads the ads and turns it into a success notice when online.
     */
    public void initSwitDialogueNetwork() {
        alertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
        alertDialog.setTitleText(Keys.PAS_CONNEXION);
        alertDialog.setContentText(Keys.VERIFIER_CONNEXION);
        alertDialog.setCancelText(Keys.QUITER);
        alertDialog.setConfirmText(Keys.REESSAYER);
        alertDialog.showCancelButton(true);
        alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                Utils.closeApp(getApplicationContext());
            }
        });
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Retry is checked again at click time; while offline the dialog stays open as an
                // error and quit stays available.
                if (!isNetworkAvailable()) {
                    sDialog.setTitleText(Keys.PAS_CONNEXION + " !");
                    sDialog.showCancelButton(true);
                    sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            Utils.closeApp(getApplicationContext());
                        }
                    });
                    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                } else {
                    // Back online: the ads are loaded again before the dialog switches to the
                    // success notice.
                    initPub();
                    initBanner();
                    sDialog.setTitleText(Keys.CONNEXION_ETABLIE);
                    sDialog.setContentText("");
                    sDialog.setConfirmText("OK");
                    sDialog.showCancelButton(false);
                    // The success notice keeps only its OK button, with no quit or retry handling
                    // left on it.
                    sDialog.setCancelClickListener(null);
                    sDialog.setConfirmClickListener(null);
                    sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events are consumed, so the dialog can only be left through its
                // buttons.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only this exact status text counts as offline; any other value is handled as
            // connected.
            String status = NetworkUtil.getConnectivityStatusString(context);
            if ("Not connected to Internet".equals(status)) {
                checkConnexion();
            } else {
                // The ads are reloaded only in the foreground and after a recorded disconnect.
                if (!MyApp.isApplicationOnBackground() && isConnectionDisabled) {
                    initPub();
                    initBanner();
                }
                // Any no-connection dialog still on screen is closed once the connection is back.
                if (alertDialog != null)
                    alertDialog.dismiss();
                // Cleared in every connected case, so the next reload needs a new recorded
                // disconnect.
                isConnectionDisabled = false;
            }
        }
    }
}
