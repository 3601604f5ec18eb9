/*
 * Base activity for the app's screens. On create it opens the radio preferences and fetches system
 * services. On start it hides any floating bubble. On stop, once the whole app is in the
 * background and neither a kill nor an overlay-permission request is pending, it starts the
 * foreground service and, unless MainActivity.selectedBackgroundChoice is 1, adds a floating
 * bubble when overlay drawing is allowed; on resume it asks that service to stop. Static fields
 * hold state shared across activities and listeners (Firebase handles, the bubble view, the
 * default radio, status flags, a decoded-logo cache), and helpers cover radio icon drawing,
 * dialogs, analytics, permissions and closing the app after a Firebase post transaction.
 */
package radio.fm.web.cbien.web.business.web;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import radio.fm.web.ads.SplashBaseActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.fm.web.cbien.web.alarm.AlarmServiceBroadcastReciever;
import radio.fm.web.cbien.web.bubbles.BubbleLayout;
import radio.fm.web.cbien.web.bubbles.BubblesManager;
import radio.fm.web.cbien.web.bubbles.OnInitializedCallback;
import radio.fm.web.cbien.web.chat.Post;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.sleeptimer.CountdownNotifier;
import radio.fm.web.cbien.web.sleeptimer.TimerManager;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

public class BaseActivity extends AppCompatActivity {
    public static FirebaseAuth mAuth;
    public static DatabaseReference mDatabase;
    private ProgressDialog mProgressDialog;
    public SweetAlertDialog alertDialog;

    protected static Boolean isBackPressed;

    public NotificationManager notificationManager;
    public static SharedPreferences pref1;

    /**
     * The bubble's remove listener closes the app only while this is true; addNewBubble sets it
     * just before adding the bubble, and the click handler clears it before removing the bubble
     * itself.
     */
    private static Boolean closeBubble = false;
    public static BubbleLayout bubbleView;
    public static TextView bubble_text;
    public static BubblesManager bubblesManager;
    public static Radio defaultRadio;
    /**
     * Guards addNewBubble against stacking a second bubble; cleared in onStart and in the bubble
     * click handler so the next onStop can build a fresh one.
     */
    public static Boolean isBubbleAdded = false;

    public static Boolean isAuthSuccess = false;
    public static Boolean isAuthFailed = false;
    public static Boolean isDisconnected = false;
    public static String lastRadioKey = null;
    public static Boolean isForgroundServiceStarted = false;
    public static Boolean killapp = false;
    public static Boolean isMainActivityStarted = false;
    /**
     * Set while the system overlay-permission screen is open, because that screen covering the app
     * triggers onStop, which must not start the service or bubble then; cleared in
     * onActivityResult for request 1235.
     */
    public static Boolean requestForDrawOverlay = false;
    /**
     * Decoded logo bitmaps keyed by radio reference, so each base64 logo is decoded once per
     * process; no entry is removed in this class.
     */
    static Map<String, Bitmap> mapBitMap = new HashMap<>();
    ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigns the static pref1 on every create, so code reading pref1 needs at least one
        // BaseActivity to have been created.
        initSharedPreference();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with MyApp.activityStopped() in onStop, whose check then asks
        // MyApp.isApplicationOnBackground().
        MyApp.activityStarted();
        // Returning to any screen hides the bubble, resets its badge to "0" and clears
        // isBubbleAdded so the next background transition adds a new one.
        if (bubbleView != null) {
            if (bubble_text != null) {
                bubble_text.setText("0");
                bubble_text.setVisibility(View.INVISIBLE);
            }
            bubbleView.setVisibility(View.INVISIBLE);
            isBubbleAdded = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApp.activityStopped();
        // killapp and requestForDrawOverlay both suppress the background handling, so closing the
        // app or visiting the permission screen does not leave a service or bubble running.
        if (MyApp.isApplicationOnBackground() && !BaseActivity.killapp && !BaseActivity.requestForDrawOverlay) {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            // Both branches start the service; only a choice other than 1 also shows the bubble,
            // and only with overlay permission.
            if (MainActivity.selectedBackgroundChoice == 1) {
                startForgroundService();
            } else {
                startForgroundService();
                if (isSystemAlertPermissionGranted(this)) {
                    addNewBubble();
                }
            }
        }
    }

    public void startForgroundService() {
        Intent startIntent = new Intent(BaseActivity.this, ForegroundService.class);
        startIntent.setAction("radio.action.startforeground");
        // From API 26 a service started while the app is in the background must go through
        // startForegroundService, and the service then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startIntent);
        } else {
            startService(startIntent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts when the foreground service was started and a default radio is set; otherwise
        // nothing is sent.
        if (isForgroundServiceStarted && defaultRadio != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                // Only the first process entry is checked. An importance of IMPORTANCE_FOREGROUND
                // or lower means the app is visible again, so the foreground service is told to
                // stop.
                final ActivityManager.RunningAppProcessInfo runningAppProcessInfo = procInfos.get(0);
                // app is back in the foreground: stop the foreground service
                if (runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Intent stopIntent = new Intent(BaseActivity.this, ForegroundService.class);
                    stopIntent.setAction("radio.action.stopforeground");
                    startService(stopIntent);
                }
            }

        }
    }

    /**
     * Builds the floating bubble: recreates the bubble manager, inflates the layout, shows the
     * unread-count badge and radio icon, and wires removal to close the app and a tap to reopen
     * MainActivity. Does nothing if a bubble is already added or overlay permission is missing.
     */
    public void addNewBubble() {
        if (!isBubbleAdded)
            if (isSystemAlertPermissionGranted(this)) {
                // initializeBubblesManager only builds a manager when the field is null, so
                // clearing it here forces a new one.
                bubblesManager = null;
                initializeBubblesManager();

                bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
                ImageView avatar = bubbleView.findViewById(R.id.avatar);
                AutofitTextView text_value = bubbleView.findViewById(R.id.text_value);
                bubble_text = bubbleView.findViewById(R.id.bubble_text);
                // The badge shows the sum from countNewComment; zero hides it.
                Long nbr = countNewComment();
                if (nbr > 0) {
                    bubble_text.setText(nbr.toString());
                    bubble_text.setVisibility(View.VISIBLE);
                } else {
                    bubble_text.setVisibility(View.INVISIBLE);
                }
                if (defaultRadio != null) {
                    setRadioImage(defaultRadio, getApplicationContext(), avatar, text_value);
                } else {
                    // Without a default radio the app logo is used as the background and any image
                    // is cleared.
                    avatar.setImageResource(0);
                    avatar.setImageDrawable(null);
                    avatar.setBackground(getResources().getDrawable(R.drawable.logo_app));
                }
                bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
                    @Override
                    public void onBubbleRemoved(BubbleLayout bubble) {
                        // Removal while closeBubble is true cancels the sleep timer and its
                        // countdown notification, then closes the app.
                        if (closeBubble != null && closeBubble) {
                            if (TimerManager.get(getApplicationContext()) != null) {
                                TimerManager.get(getApplicationContext()).cancelTimer();
                            }
                            if (CountdownNotifier.get(getApplicationContext()) != null) {
                                CountdownNotifier.get(getApplicationContext()).cancelNotification();
                            }
                            removeConnectedUserAndKillApp();
                        }
                    }
                });
                bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
                    @Override
                    public void onBubbleClick(BubbleLayout bubble) {
                        // Relaunches the existing MainActivity task from a non-activity context:
                        // NEW_TASK is required there, and REORDER_TO_FRONT brings an existing
                        // instance forward.
                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                        myIntent.setAction(Intent.ACTION_MAIN);
                        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        getApplicationContext().startActivity(myIntent);
                        BaseActivity.closeBubble = false;
                        isBubbleAdded = false;
                        if (bubblesManager != null) {
                            bubblesManager.removeBubble(bubble);
                        }
                    }
                });
                // Flags are set before addBubble so the guard and the remove listener already see
                // the added state.
                isBubbleAdded = true;
                bubbleView.setShouldStickToWall(true);
                closeBubble = true;
                bubblesManager.addBubble(bubbleView, 60, 20);
            }
    }

    /**
     * Builds the manager only when none exists and overlay permission is granted; the
     * initialization callback is empty.
     */
    protected void initializeBubblesManager() {
        if (bubblesManager == null) {
            if (isSystemAlertPermissionGranted(this)) {
                BubblesManager.Builder builder = new BubblesManager.Builder(getApplicationContext());
                builder.setTrashLayout(R.layout.bubble_trash_layout);
                builder.setInitializationCallback(new OnInitializedCallback() {
                    @Override
                    public void onInitialized() {
                    }
                });
                bubblesManager = builder.build();
                bubblesManager.initialize();
            }
        }
    }

    /**
     * Sends an explicit broadcast to AlarmServiceBroadcastReciever with no receiver permission
     * required.
     */
    protected void callMathAlarmScheduleService() {
        Intent intent = new Intent(this, AlarmServiceBroadcastReciever.class);
        sendBroadcast(intent, null /*receiverPermission*/);

    }

    /**
     * Shows a radio on a button either as its cached logo or, failing that, as a coloured oval
     * with the radio name in txt. Any exception falls back to the oval-and-name style with a
     * 3-pixel outline in the foreground colour.
     */
    public static void setRadioImage(final Radio radio, Context context, ImageView btn, TextView txt) {
        String theBitmap = null;
        if (radio.isLogoVisible()) {
            // The logo is stored base64-encoded under the reference plus "_bitmap"; reference
            // "abc" reads key "abc_bitmap". A hidden logo leaves theBitmap null.
            theBitmap = SplashBaseActivity.pref.getString(radio.getReference() + "_bitmap", null);
        }
        try {

            // Text mode is chosen when the icon choice is 2, the logo is hidden, the slot is the
            // "vide" placeholder, no logo is stored, or the step viewer was opened from settings.
            if ((MainActivity.selectedIconeChoice == 2 || !radio.isLogoVisible() || radio.getReference().equals("vide") || theBitmap == null) || MainActivity.isStartStepViewerFromSettings) {
                if (txt != null) {
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(radio.getLibelle());
                    txt.setTypeface(null, Typeface.BOLD);
                    // The "vide" placeholder uses theme colours instead of parsing the radio's
                    // colour strings.
                    txt.setTextColor(radio.getReference().equals("vide") ? MainActivity.SELECTED_THEME_FORGROUND : Color.parseColor(radio.getForeground()));
                    // Favourite slots are recognised by content description; "fav3" is a substring
                    // of the list, so its label wobbles during edit mode.
                    if (MainActivity.isEditModeStarted != null && MainActivity.isEditModeStarted && "fav1,fav2,fav3,fav4,fav5,fav6,fav7,fav8,fav9,".contains(btn.getContentDescription())) {
                        txt.startAnimation(MainActivity.vibrateAnimation);
                    }
                }
                btn.setImageResource(0);
                btn.setImageDrawable(null);
                // mutate() gives this button its own drawable copy, so setting the colour does not
                // recolour other views sharing the resource.
                btn.setBackground(context.getResources().getDrawable(R.drawable.tumblr_menu_oval).mutate());
                ((GradientDrawable) btn.getBackground()).setColor(radio.getReference().equals("vide") ? MainActivity.SELECTED_THEME_BACKGROUND : Color.parseColor(radio.getBackgroundColor()));
            } else {
                if (radio.isLogoVisible() && theBitmap != null) {
                    if (txt != null) {
                        if (MainActivity.isEditModeStarted && "fav1,fav2,fav3,fav4,fav5,fav6,fav7,fav8,fav9,".contains(btn.getContentDescription())) {
                            txt.clearAnimation();
                        }
                        txt.setVisibility(View.GONE);
                    }
                    btn.setImageResource(0);
                    btn.setImageDrawable(null);
                    // Cache hit: the button background is tinted with the logo's dominant colour
                    // and the logo is drawn with a 180-pixel corner radius.
                    if (mapBitMap.get(radio.getReference()) != null) {
                        Bitmap icon = mapBitMap.get(radio.getReference());
                        btn.getBackground().setColorFilter(new PorterDuffColorFilter(getDominantColor(icon), PorterDuff.Mode.SRC_IN));
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
                        drawable.setCornerRadius(180);
                        btn.setImageDrawable(drawable);
                    } else {
                        // Cache miss: decode the stored string once and keep it for later calls.
                        Bitmap icon = getBitMapFromString(theBitmap);
                        mapBitMap.put(radio.getReference(), icon);
                        btn.getBackground().setColorFilter(new PorterDuffColorFilter(getDominantColor(icon), PorterDuff.Mode.SRC_IN));
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
                        drawable.setCornerRadius(180);
                        btn.setImageDrawable(drawable);
                    }
                }
            }
        } catch (Exception ex) {

            // Fallback after any exception in the branches above, such as a colour string
            // Color.parseColor rejects or a logo that cannot be decoded.
            if (txt != null) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(radio.getLibelle());
                txt.setTypeface(null, Typeface.BOLD);
                txt.setTextColor(Color.parseColor(radio.getForeground()));

                if (MainActivity.isEditModeStarted != null && MainActivity.isEditModeStarted && "fav1,fav2,fav3,fav4,fav5,fav6,fav7,fav8,fav9,".contains(btn.getContentDescription())) {
                    txt.startAnimation(MainActivity.vibrateAnimation);
                }
            }
            if (btn != null) {
                btn.setImageResource(0);
                btn.setImageDrawable(null);
                btn.setBackground(context.getResources().getDrawable(R.drawable.tumblr_menu_oval).mutate());
                ((GradientDrawable) btn.getBackground()).setColor(Color.parseColor(radio.getBackgroundColor()));
                ((GradientDrawable) btn.getBackground()).setStroke(3, Color.parseColor(radio.getForeground()));
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void sendInfo(String event, String value, String inf3) {
        // Logs only when analytics is enabled in AppBaseData; inf3 is not sent.
        if (AppBaseData.IS_FIREBASE_ANALYTICS_ENABLED) {
            Bundle params = new Bundle();
            // The event name is also the parameter key.
            params.putString(event, value);
            MyApp.firebaseAnalyticstracker().logEvent(event, params);
        }
    }

    /**
     * The dialog is created once per activity, non-cancelable, and reused on later calls.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Requires a signed-in user; getCurrentUser() returns null otherwise and this call then
     * throws.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Finishes this activity when MainActivity has not started. With a successful login, chat
     * enabled and a default radio with a post key, it stops the player and decrements that post's
     * starCount in a transaction, closing the app once the transaction completes; every other path
     * closes immediately.
     */
    public void removeConnectedUserAndKillApp() {
        if (!isMainActivityStarted) {
            this.finish();
        }
        if (isAuthSuccess) {
            if (AppBaseData.IS_CHAT_ENABLED && BaseActivity.defaultRadio != null && BaseActivity.defaultRadio.getPostkey() != null) {
                final DatabaseReference postRef = mDatabase.child("posts").child(BaseActivity.defaultRadio.getPostkey());
                MainActivity.stopPlayer();
                // starCount drops by one and is clamped at 0, so 1 gives 0 and 0 stays 0; a null
                // Post (no local data yet) commits unchanged.
                postRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Post p = mutableData.getValue(Post.class);
                        if (p == null) {
                            return Transaction.success(mutableData);
                        }
                        p.starCount = p.starCount - 1;
                        if (p.starCount < 0)
                            p.starCount = 0;
                        // Set value and report transaction success
                        mutableData.setValue(p);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed,
                                           DataSnapshot dataSnapshot) {
                        // Runs whether or not the transaction committed or failed, so the app
                        // always closes.
                        Utils.closeApp(getApplicationContext());
                    }
                });
            } else {
                Utils.closeApp(getApplicationContext());
            }
        } else {
            Utils.closeApp(getApplicationContext());
        }
    }

    /**
     * Sums the numeric badge texts of the first eight favourite slots, counting a missing view as
     * 0; texts "2", "0" and "5" add up to 7. A non-numeric text makes Long.valueOf throw
     * NumberFormatException.
     */
    public Long countNewComment() {
        Long result = Long.valueOf(0);
        result = result + ((MainActivity.textFav1 != null && MainActivity.textFav1.getText() != null) ? Long.valueOf(MainActivity.textFav1.getText().toString()) : 0);
        result = result + ((MainActivity.textFav2 != null && MainActivity.textFav2.getText() != null) ? Long.valueOf(MainActivity.textFav2.getText().toString()) : 0);
        result = result + ((MainActivity.textFav3 != null && MainActivity.textFav3.getText() != null) ? Long.valueOf(MainActivity.textFav3.getText().toString()) : 0);
        result = result + ((MainActivity.textFav4 != null && MainActivity.textFav4.getText() != null) ? Long.valueOf(MainActivity.textFav4.getText().toString()) : 0);
        result = result + ((MainActivity.textFav5 != null && MainActivity.textFav5.getText() != null) ? Long.valueOf(MainActivity.textFav5.getText().toString()) : 0);
        result = result + ((MainActivity.textFav6 != null && MainActivity.textFav6.getText() != null) ? Long.valueOf(MainActivity.textFav6.getText().toString()) : 0);
        result = result + ((MainActivity.textFav7 != null && MainActivity.textFav7.getText() != null) ? Long.valueOf(MainActivity.textFav7.getText().toString()) : 0);
        result = result + ((MainActivity.textFav8 != null && MainActivity.textFav8.getText() != null) ? Long.valueOf(MainActivity.textFav8.getText().toString()) : 0);
        return result;
    }

    private void initSharedPreference() {
        pref1 = getSharedPreferences(AppSpecificData.RADIO_PREFS, MODE_PRIVATE);
        pref1.edit();
    }

    /**
     * Below API 23 the overlay permission is granted at install, so no runtime check is needed.
     */
    public static boolean isSystemAlertPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Opens the overlay settings page for this package only when the permission is missing; result
     * code 1235 is handled in onActivityResult.
     */
    public void checkDrawOverlayPerms() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Settings.canDrawOverlays(this)) {
                BaseActivity.requestForDrawOverlay = true;
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1235);
            }
        }
    }

    /**
     * One denied permission is enough to request the whole list at once with code 1234; the result
     * callback only forwards to the superclass.
     */
    public void checkPerms() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (String perm : ALL_PERMISSIONS) {
                if (checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(ALL_PERMISSIONS, 1234);
                    break;
                }
            }
        }
    }

    public static final String[] ALL_PERMISSIONS = {
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1235:
                BaseActivity.requestForDrawOverlay = false;
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    /**
     * Decodes a base64 string into a bitmap; BitmapFactory returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap getBitMapFromString(String bitmap) {
        byte[] decodedString = Base64.decode(bitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * A filtered downscale to a single pixel blends the image into one colour, which is read and
     * returned; the temporary bitmap is then recycled.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }
}
