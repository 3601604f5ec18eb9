package radio.fm.web.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.business.web.MyApp;
import radio.fm.web.cbien.web.business.web.SplashScreen;
import radio.fm.web.cbien.web.coppa.dialog.DatePickerDialog;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

/**
 * The consent and age gate before the main screen, and the preferences of the app
 * (AppSpecificData.RADIO_PREFS) that the static helpers share.
 */
public class SplashBaseActivity extends BaseActivity {

    public static SharedPreferences pref;
    public static SharedPreferences.Editor edit;
    public static Boolean isRequestLocationInEeaOrUnknown = false;
    public static Boolean consentInformationSelected = false;

    private AlertDialog consentDialog;
    private DatePickerDialog ageDialog;

    public static void initSharedPreference() {
        pref = MyApp.getContext().getSharedPreferences(AppSpecificData.RADIO_PREFS, Context.MODE_PRIVATE);
        edit = pref.edit();
    }

    /**
     * Without the consent service the location is unknown, so the user is asked once whether ads
     * may be personalised. The answer is stored (AdsSpecificData reads
     * "consentInformationPersonalized"), then the gate goes on as startMainActivity does after
     * consent.
     */
    public void initConsentInformation() {
        isRequestLocationInEeaOrUnknown = true;
        edit.putBoolean("isRequestLocationInEeaOrUnknown", true);
        edit.commit();

        if (consentDialog != null)
            return;

        consentDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(Keys.CONDITION_ACCEPTER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveConsent(true);
                    }
                })
                .setNegativeButton(Keys.CONDITION_REFUSER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveConsent(false);
                    }
                })
                .create();
        consentDialog.show();
        consentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(AppSpecificData.THEME1_GDPR_COLOR_BACKGROUND));
        ((TextView) consentDialog.findViewById(android.R.id.message)).setTextColor(Color.WHITE);
        consentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppSpecificData.THEME1_GDPR_COLOR_FORGROUND);
        consentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppSpecificData.THEME1_GDPR_COLOR_FORGROUND);
    }

    private void saveConsent(boolean isPersonalized) {
        consentInformationSelected = true;
        edit.putBoolean("consentInformationSelected", true);
        edit.putBoolean("consentInformationPersonalized", isPersonalized);
        edit.commit();

        if (AppBaseData.IS_NEUTRAL_AGE_SCREEN_VISIBLE) {
            showDate();
        } else {
            openMainActivity();
        }
    }

    /**
     * The age screen: a birth date under 13 years stores non-personalised consent, then the main
     * screen opens.
     */
    public void showDate() {
        if (ageDialog != null)
            return;

        ageDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateChoisiListener() {
            @Override
            public void onDateChoisi(int year, int month, int dayOfMonth) {
                Calendar aujourdhui = Calendar.getInstance();
                int age = aujourdhui.get(Calendar.YEAR) - year;
                // One year less while this year's birthday is still to come.
                if (aujourdhui.get(Calendar.MONTH) < month
                        || (aujourdhui.get(Calendar.MONTH) == month && aujourdhui.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
                    age--;
                }
                if (age < 13) {
                    edit.putBoolean("consentInformationPersonalized", false);
                    edit.commit();
                }
                openMainActivity();
            }
        });
        ageDialog.show();
    }

    /**
     * Opens the main screen once per splash screen, then closes the splash screen.
     */
    public void openMainActivity() {
        if (SplashScreen.isMainActivityOpened)
            return;
        SplashScreen.isMainActivityOpened = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
