/*
 * Gates a chat screen behind a conditions-acceptance step and a username/password login backed by
 * Firebase Authentication. onCreate wires the views, applies theme colours, and shows either the
 * conditions panel or the credential form depending on the stored "AcceptCondition" flag;
 * accepting stores that flag and swaps the panels. Pressing validate runs local checks, then tries
 * to create an account for the username plus "@radio.com", falling back to sign-in when creation
 * fails. Either success writes the user record under "users/<uid>", saves the credentials to
 * MainActivity's preferences, opens ChatActivity and finishes this screen. A connectivity receiver
 * and a warning dialog track network loss, and on reconnection chat reopens if a Firebase user is
 * already signed in.
 */
package radio.fm.web.cbien.web.firebase.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;

import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.fm.web.cbien.web._formvalidation.AwesomeValidation;
import radio.fm.web.cbien.web._formvalidation.ValidationCallback;
import radio.fm.web.cbien.web._formvalidation.ValidationHolder;
import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.business.web.MyApp;
import radio.fm.web.cbien.web.business.web.NetworkUtil;
import radio.fm.web.cbien.web.business.web.Utils;
import radio.fm.web.cbien.web.chat.ChatActivity;
import radio.fm.web.cbien.web.chat.User;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

public class SignInActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SignInActivity";
    String email;

    String password;

    TextInputLayout loginInputLayout;
    TextInputLayout passwordInputLayout;

    TextInputEditText loginEditText;
    TextInputEditText passwordEditText;

    /**
     * Each holder pairs a field's layout with its latest error message; a new one replaces the old
     * on every failed check.
     */
    ValidationHolder validationHolderLogin = null;
    ValidationHolder validationHolderPassword = null;
    Button validerBtn;

    /**
     * Style applied to the error text by mValidationCallback before the message is shown.
     */
    private int mErrorTextAppearance = R.style.AwesomeValidation_TextInputLayout;
    /**
     * Set by requestFocus after it moves focus once and never cleared here, so auto-focus on a
     * failure happens at most once per activity instance.
     */
    private boolean mHasFailed = false;
    /**
     * Opened by initSharedPreference on AppSpecificData.RADIO_PREFS; in this class pref and edit
     * are used for the "AcceptCondition" flag.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private Toolbar toolbar;
    private TextView chat_condition_text;
    private TextView message;
    private LinearLayout layout_chat_condition;
    private LinearLayout layout_condition_button;
    private LinearLayout layout_email_password;
    private Button reject;
    private Button accept;
    RelativeLayout racineSignin;
    public NetworkChangeReceiver receiver;
    /**
     * Static, so the value is shared by every instance: set true when checkConnexion shows the
     * offline dialog, and read by the receiver to decide whether reconnection should reopen chat.
     */
    public static  Boolean isConnectionDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // mAuth must be assigned here, before onStart reads the current user.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        loginInputLayout = (TextInputLayout) findViewById(R.id.input_layout_login);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password);

        loginEditText = (TextInputEditText) findViewById(R.id.input_edit_text_login);
        passwordEditText = (TextInputEditText) findViewById(R.id.input_edit_text_password);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        message = (TextView) findViewById(R.id.message);
        layout_chat_condition = (LinearLayout) findViewById(R.id.layout_chat_condition);
        layout_condition_button = (LinearLayout) findViewById(R.id.layout_condition_button);
        layout_email_password = (LinearLayout) findViewById(R.id.layout_email_password);
        reject = (Button) findViewById(R.id.reject);
        accept = (Button) findViewById(R.id.accept);
        chat_condition_text = (TextView) findViewById(R.id.chat_condition_text);
        chat_condition_text.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);

        validerBtn = (Button) findViewById(R.id.btn_validate);

        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        validerBtn.setOnClickListener(this);
        message.setText(Keys.CHAT_MESSAGE);

        message.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        reject.setText(Keys.CONDITION_REFUSER);
        accept.setText(Keys.CONDITION_ACCEPTER);
        chat_condition_text.setText(Keys.CHAT_CONDITION);
        // Must run before pref is read below and before an accept click writes through edit.
        initSharedPreference();
        pref.getString("email", "");
        // Sets hints and colours and attaches the watchers that clear a field's error as soon as
        // its text changes.
        initColor();
        // A missing key yields false, so a first launch shows the conditions panel instead of the
        // login form.
        Boolean AcceptCondition = pref.getBoolean("AcceptCondition", false);
        if (AcceptCondition != null && AcceptCondition) {
            layout_chat_condition.setVisibility(View.GONE);
            layout_condition_button.setVisibility(View.GONE);
            layout_email_password.setVisibility(View.VISIBLE);
            toolbar.setTitle(Keys.CHAT_RADIO_AUTHENTIFICATION);

        } else {
            layout_chat_condition.setVisibility(View.VISIBLE);
            layout_condition_button.setVisibility(View.VISIBLE);
            layout_email_password.setVisibility(View.GONE);
            toolbar.setTitle(Keys.CHAT_RADIO_CONDITION);

        }
        // Runs after the title is chosen above, because it finishes by installing the toolbar as
        // the action bar.
        initToolBarTextAndColor();
        initNetworkListener();
        // Builds the offline dialog without showing it; checkConnexion only acts when alertDialog
        // is non-null, so this must happen during creation.
        initSwitDialogueNetwork();
        // Stays empty when no default radio is set, so the "StartChat" event is still sent.
        String currentRadioName = "";
        if(defaultRadio!=null){
            currentRadioName = defaultRadio.getLibelle();
        }
        sendInfo("StartChat", currentRadioName, "StartChat");
        racineSignin = findViewById(R.id.racine_signin);
        // Any theme other than 1, 2 or 3 keeps the background from the layout.
        switch (MainActivity.selectedTheme) {
            case 1:
                racineSignin.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme1_2));
                break;
            case 2:
                racineSignin.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme2_2));
                break;

            case 3:
                racineSignin.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme3_2));
                break;
        }
        // Needs racineSignin, which is only assigned a few lines above.
        changeOrientation();
        // Pre-fills the username from the email saved by an earlier successful login.
        initSignin();
    }

    @Override
    public void onStart() {
        super.onStart();

        // An existing Firebase session skips both the conditions panel and the form and goes
        // straight to chat.
        if (mAuth.getCurrentUser() != null) {
            onAuthSuccess(mAuth.getCurrentUser());
        }


    }

    private void signIn() {
        if ((validateLoginForm() && validatePasswordForm())) {
            email = loginEditText.getText().toString() + "@radio.com";
            password = passwordEditText.getText().toString();

            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d(TAG, "signIn:onComplete:" + task.isSuccessful());

                            // Called on both outcomes, so a dialog opened by signUp before its
                            // fallback to this method is closed either way.
                            hideProgressDialog();

                            // onAuthSuccess starts ChatActivity and finishes this one, but the
                            // preference writes below still run in this callback.
                            if (task.isSuccessful()) {
                                onAuthSuccess(task.getResult().getUser());
                                isDisconnected = true;
                                MainActivity.edit.putString("email", email);
                                MainActivity.edit.putString("password", password);
                                MainActivity.edit.putBoolean("isDisconnected", false);
                                MainActivity.edit.commit();
                                isAuthSuccess = true;
                                isDisconnected = false;


                            } else {
                                // A failed sign-in gives no field-level detail here, so both
                                // fields receive the same message.
                                validationHolderLogin = new ValidationHolder(loginInputLayout, Keys.LOGIN_OU_PASSE_INCORRECT);
                                mValidationCallback.execute(validationHolderLogin);
                                requestFocus(validationHolderLogin);
                                setErrorColor(loginInputLayout);
                                validationHolderPassword = new ValidationHolder(passwordInputLayout, Keys.LOGIN_OU_PASSE_INCORRECT);
                                mValidationCallback.execute(validationHolderPassword);
                                requestFocus(validationHolderPassword);
                                setErrorColor(passwordInputLayout);

                            }
                        }
                    });
        }
    }


    /**
     * Entry point of the validate button. Any failure of account creation, such as the email
     * already being registered, falls through to signIn, which validates again and tries the same
     * credentials as an existing account.
     */
    private void signUp() {
        Log.d(TAG, "signUp");
        if ((validateLoginForm() && validatePasswordForm())) {
            showProgressDialog();
            email = loginEditText.getText().toString() + "@radio.com";
            password = passwordEditText.getText().toString();

            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d(TAG, "createUser:onComplete:" + task.isSuccessful());

                            if (task.isSuccessful()) {
                                hideProgressDialog();
                                onAuthSuccess(task.getResult().getUser());
                                MainActivity.edit.putString("email", email);
                                MainActivity.edit.putString("password", password);
                                MainActivity.edit.putBoolean("isDisconnected", false);
                                MainActivity.edit.commit();
                                isDisconnected=true;
                                isAuthSuccess=true;
                                isDisconnected = isAuthSuccess;


                            } else {
                                signIn();


                            }
                        }
                    });
        }
    }

    /**
     * Clears the previous error first, then stops at the first failing rule, e.g. "" fails as
     * required, "ab_1" fails as not alphanumeric, and "ab1" passes.
     */
    private boolean validateLoginForm() {
        initColor();
        loginInputLayout.setError(null);
        loginInputLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(loginEditText.getText().toString())) {
            validationHolderLogin = new ValidationHolder(loginInputLayout, Keys.LOGIN_OBLIGATOIR);
            mValidationCallback.execute(validationHolderLogin);
            requestFocus(validationHolderLogin);
            setErrorColor(loginInputLayout);
            return false;

        }

        // Needs the empty check above, since isAlphaNumeric accepts the empty string.
        if (!isAlphaNumeric(loginEditText.getText().toString())) {
            validationHolderLogin = new ValidationHolder(loginInputLayout, Keys.ALPHA_NUMERIC);
            mValidationCallback.execute(validationHolderLogin);
            requestFocus(validationHolderLogin);
            setErrorColor(loginInputLayout);
            return false;

        }


        return true;
    }

    /**
     * Same shape as validateLoginForm: the previous error is cleared, then an empty password
     * fails, then one shorter than six characters fails, e.g. "abc12" (5) fails and "abc123"
     * passes.
     */
    private boolean validatePasswordForm() {
        initColor();
        passwordInputLayout.setError(null);
        passwordInputLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            validationHolderPassword = new ValidationHolder(passwordInputLayout, Keys.PASSWORD_OBLIGATOIR);
            mValidationCallback.execute(validationHolderPassword);
            requestFocus(validationHolderPassword);
            setErrorColor(passwordInputLayout);
            return false;

        }

        if (passwordEditText.getText().toString().length() < 6) {
            validationHolderPassword = new ValidationHolder(passwordInputLayout, Keys.MOT_DE_PASSE_CARACTERE);
            mValidationCallback.execute(validationHolderPassword);
            requestFocus(validationHolderPassword);
            setErrorColor(passwordInputLayout);
            return false;

        }

        return true;
    }


    /**
     * Turns a holder into a visible error on its layout: style first, then enabling, then the
     * message text.
     */
    private ValidationCallback mValidationCallback = new ValidationCallback() {

        @Override
        public void execute(ValidationHolder validationHolder) {
            TextInputLayout textInputLayout = validationHolder.getTextInputLayout();
            textInputLayout.setErrorTextAppearance(mErrorTextAppearance);
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(validationHolder.getErrMsg());
        }
    };

    /**
     * Paints a failing field in the theme foreground colour. The reflection writes the private
     * "defaultStrokeColor" of TextInputLayout; if that field is absent the exception is printed
     * and only the public setters above take effect.
     */
    public void setErrorColor(TextInputLayout input) {
        input.setErrorTextColor(ColorStateList.valueOf(MainActivity.SELECTED_THEME_FORGROUND));
        input.setDefaultHintTextColor(ColorStateList.valueOf(MainActivity.SELECTED_THEME_FORGROUND));
        input.setBoxStrokeColor(MainActivity.SELECTED_THEME_FORGROUND);
        try {
            Field field = TextInputLayout.class.getDeclaredField("defaultStrokeColor");
            field.setAccessible(true);
            field.set(input, MainActivity.SELECTED_THEME_FORGROUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cursor goes to the end of the field so the user can keep typing without moving it.
     */
    private void requestFocus(ValidationHolder validationHolder) {

        // Focuses the first failing field only once and puts the cursor at the end of its text.
        if (AwesomeValidation.isAutoFocusOnFirstFailureEnabled() && !mHasFailed) {
            EditText editText = validationHolder.getEditText();
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            mHasFailed = true;
        }
    }

    /**
     * Runs on creation and again at the start of each validation, resetting hints and colours to
     * the normal theme before any error colour is applied. Each call attaches another pair of
     * watchers.
     */
    public void initColor() {
        loginInputLayout.setHint(Keys.LOGIN);
        passwordInputLayout.setHint(Keys.MOT_DE_PASSE);
        setInputLayoutColor(passwordInputLayout, passwordEditText);
        setInputLayoutColor(loginInputLayout, loginEditText);

        loginEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Editing a field removes its error and restores its normal colours at once,
                // without waiting for the next validation.
                loginInputLayout.setError(null);
                loginInputLayout.setErrorEnabled(false);
                setInputLayoutColor(loginInputLayout, loginEditText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                passwordInputLayout.setError(null);
                passwordInputLayout.setErrorEnabled(false);
                setInputLayoutColor(passwordInputLayout, passwordEditText);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // The stroke call below casts the button background to GradientDrawable, so the button's
        // background drawable must be one; a different drawable type throws ClassCastException.
        validerBtn.setTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        ((GradientDrawable) validerBtn.getBackground()).setStroke(5, MainActivity.SELECTED_THEME_FORGROUND);
        validerBtn.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
    }

    /**
     * Normal-state colouring: foreground hint, background box stroke and text. The reflective
     * write mirrors setErrorColor so the unfocused stroke also changes, and it fails quietly in
     * the same way.
     */
    public void setInputLayoutColor(TextInputLayout textInputLayout, EditText editText) {
        textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(MainActivity.SELECTED_THEME_FORGROUND));
        textInputLayout.setBoxStrokeColor(MainActivity.SELECTED_THEME_BACKGROUND);
        editText.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        editText.setHintTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
        try {
            Field field = TextInputLayout.class.getDeclaredField("defaultStrokeColor");
            field.setAccessible(true);
            field.set(textInputLayout, MainActivity.SELECTED_THEME_BACKGROUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user must be non-null with a non-null email. The record is written without waiting for its
     * result before chat opens, and finish removes this screen from the back stack.
     */
    private void onAuthSuccess(FirebaseUser user) {
        String username = usernameFromEmail(user.getEmail());
        writeNewUser(user.getUid(), username, user.getEmail());
        startActivity(new Intent(this, ChatActivity.class));
        finish();
    }

    private String usernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        } else {
            return email;
        }
    }

    private void writeNewUser(String userId, String name, String email) {
        User user = new User(name, email);
        // setValue replaces whatever is stored at users/<userId>, so each login rewrites the
        // record.
        mDatabase.child("users").child(userId).setValue(user);
    }

    /**
     * Reject just closes the screen and accept persists the choice; neither changes the toolbar
     * title, which was set in onCreate.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_validate) {
            signUp();

        } else  if (id == R.id.reject) {
            finish();
        } else if (id == R.id.accept) {
            // commit writes synchronously, so the flag is stored before the panels switch and the
            // next launch opens straight on the form.
            edit.putBoolean("AcceptCondition", true);
            edit.commit();
            layout_chat_condition.setVisibility(View.GONE);
            layout_condition_button.setVisibility(View.GONE);
            layout_email_password.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both button casts below need GradientDrawable backgrounds, as in initColor.
     * setSupportActionBar comes last so the colours are already on the toolbar.
     */
    public void initToolBarTextAndColor() {
        toolbar.setTitleTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        toolbar.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
        reject.setTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        ((GradientDrawable) reject.getBackground()).setStroke(5, MainActivity.SELECTED_THEME_FORGROUND);
        reject.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);

        accept.setTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        ((GradientDrawable) accept.getBackground()).setStroke(5, MainActivity.SELECTED_THEME_FORGROUND);
        accept.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);


        setSupportActionBar(toolbar);


    }

    /**
     * The pattern accepts only ASCII letters and digits; "*" also lets the empty string match.
     */
    public boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9]*$";
        if (s.matches(pattern)) {
            return true;
        }
        return false;
    }

    private void initSharedPreference() {
        pref = getSharedPreferences(AppSpecificData.RADIO_PREFS, Context.MODE_PRIVATE);
        edit = pref.edit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inner class so it can use the dialog, the static flag and initChat of the enclosing
     * activity.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            String status = NetworkUtil.getConnectivityStatusString(context);
            // The status string is compared literally with NetworkUtil's text for the disconnected
            // state.
            if ("Not connected to Internet".equals(status)) {
                checkConnexion();

            } else {
                // Chat reopens only while the app is in the foreground and after this screen
                // itself flagged the connection as lost; initChat still does nothing without a
                // signed-in user.
                if (!MyApp.isApplicationOnBackground() && isConnectionDisabled) {
                    initChat();
                }

                if(alertDialog != null ) {
                    alertDialog.dismiss();
                }
                isConnectionDisabled = false;

            }
        }
    }


    /**
     * Registered in onCreate and unregistered in onDestroy. CONNECTIVITY_ACTION is a sticky
     * broadcast, so onReceive also runs right after registration with the current state.
     */
    public void initNetworkListener(){
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        this.registerReceiver(receiver, intentFilter);
    }

    /**
     * The dialog is dismissed and rebuilt before showing because a retry click may have switched
     * it to the error or success state; rebuilding restores the warning text and buttons.
     */
    public void checkConnexion(){

        if( !isNetworkAvailable()) {
            if(alertDialog!=null){
                isConnectionDisabled = true;
                alertDialog.dismiss();
                initSwitDialogueNetwork();
                alertDialog.show();

            }
        }
    }

    /**
     * Quit closes the whole app. Retry rechecks the network: on failure the dialog turns into an
     * error with quit still offered; on success it tries to open chat and turns into a success
     * notice.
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
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Utils.closeApp(getApplicationContext());
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                if(!isNetworkAvailable()) {
                    sDialog.setTitleText(Keys.PAS_CONNEXION+" !");
                    sDialog.showCancelButton(true);
                    sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            Utils.closeApp(getApplicationContext());
                        }
                    });
                    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }else {
                    // Opens chat only when a Firebase user is already signed in; otherwise the
                    // dialog just reports the restored connection and the form stays.
                    initChat();
                    sDialog.setTitleText(Keys.CONNEXION_ETABLIE);
                    sDialog.setContentText("");
                    sDialog.setConfirmText("OK");
                    sDialog.showCancelButton(false);
                    sDialog .setCancelClickListener(null);
                    sDialog.setConfirmClickListener(null);
                    sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            }
        });
        // Stored in the inherited alertDialog, which checkConnexion, the receiver and onDestroy
        // all read.
        this.alertDialog = dialog;
    }

    /**
     * Refetches the database reference and auth instance before checking the session, as onCreate
     * does.
     */
    public void initChat(){
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            onAuthSuccess(mAuth.getCurrentUser());
        }
    }

    /**
     * The dialog is dismissed so it does not outlive the activity window, and the receiver is
     * unregistered to match initNetworkListener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if(receiver != null){
            unregisterReceiver(this.receiver);
        }
    }

    /**
     * Language 1 mirrors the screen right-to-left but keeps the accept/reject row left-to-right,
     * so those two buttons keep their order.
     */
    public void changeOrientation(){
        if(AppSpecificData.LANGUAGE == 1){
            ViewCompat.setLayoutDirection(racineSignin, View.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(layout_condition_button, View.LAYOUT_DIRECTION_LTR);

        }else{
            ViewCompat.setLayoutDirection(racineSignin, View.LAYOUT_DIRECTION_LTR);
        }
    }

    public void initSignin(){
        String email = MainActivity.pref.getString("email", "");
        if(email != null && !email.equals("")){
            loginEditText.setText(usernameFromEmail(email ));
        }

    }
}
