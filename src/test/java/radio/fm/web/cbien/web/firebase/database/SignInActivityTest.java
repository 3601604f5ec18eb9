/*
 * Robolectric tests of the sign-in screen that sits between MainActivity's chat entry and
 * ChatActivity, plus shared helpers that ChatActivityTest reuses. reset() puts the app's statics,
 * preferences, database and auth into a known state; ouvrir() walks the same path as a user
 * tapping the chat entry; valider() fills and submits the form. The tests cover the conditions
 * step, form validation errors, sign-up of a new login, sign-in of an existing one, and automatic
 * sign-in by the splash on the next start.
 */
package radio.fm.web.cbien.web.firebase.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import radio.fm.web.ads.SplashBaseActivity;
import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.business.web.SplashScreen;
import radio.fm.web.cbien.web.chat.ChatActivity;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.fm.web.stubs.DataServer;
import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /** One radio, whose post is p1; empty database, nobody signed in. */
    public static void reset() {
        AppSpecificData.LANGUAGE = 2;
        SplashBaseActivity.initSharedPreference();
        Radio r = new Radio();
        r.setReference("medi");
        r.setLibelle("Medi");
        r.setForeground("#ffffff");
        r.setBackgroundColor("#000000");
        // Post key p1 is the database node that the chat tests fill with the post and its
        // comments.
        r.setPostkey("p1");
        SplashScreen.listRadio = new ArrayList<>();
        SplashScreen.listRadio.add(r);
        // Static fields carry over from test to test, so each one is reset here; writing null to
        // the root empties the whole database.
        BaseActivity.defaultRadio = null;
        BaseActivity.isAuthSuccess = false;
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, including any they post, so pending callbacks
        // are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SignInActivity as the chat entry of MainActivity opens it. */
    public static SignInActivity ouvrir() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the chat entry only records the intent of the next activity under Robolectric,
        // so that activity is built by hand from the intent.
        main.findViewById(R.id.open_chat).performClick();
        idle();
        return Robolectric.buildActivity(SignInActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void valider(SignInActivity s, String login, String passe) {
        ((EditText) s.findViewById(R.id.input_edit_text_login)).setText(login);
        ((EditText) s.findViewById(R.id.input_edit_text_password)).setText(passe);
        s.findViewById(R.id.btn_validate).performClick();
        idle();
    }

    static String erreur(Activity s, int id) {
        // Returns null when the layout shows no error, so a check for no error can use assertNull.
        CharSequence e = ((TextInputLayout) s.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void assertChatOuvert(Activity s) {
        // Besides starting the chat, the sign-in screen must finish after handing over.
        assertEquals(ChatActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void conditionsAccepteesPuisNouveauLoginInscritEtOuvreLeChat() throws Exception {
        SignInActivity s = ouvrir();
        View form = s.findViewById(R.id.layout_email_password);
        // The login form stays hidden until the conditions are accepted.
        assertEquals(View.GONE, form.getVisibility());
        s.findViewById(R.id.accept).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(Keys.LOGIN, ((TextInputLayout) s.findViewById(R.id.input_layout_login)).getHint().toString());
        assertEquals(Keys.MOT_DE_PASSE, ((TextInputLayout) s.findViewById(R.id.input_layout_password)).getHint().toString());

        valider(s, "nouveau1", "secret1");
        assertChatOuvert(s);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("nouveau1@radio.com", MainActivity.pref.getString("email", ""));
        assertEquals("secret1", MainActivity.pref.getString("password", ""));

        // next start: the splash loads and signs in with the stored credentials, the chat entry skips the form
        FirebaseAuth.getInstance().signOut();
        // The one-radio list from reset() is saved here and put back after the splash has run, so
        // later helpers still see it.
        List<Radio> radios = SplashScreen.listRadio;
        // The server and the two settings below are in place before the splash is built.
        DataServer.start(8089);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.pref.edit().putBoolean("consentInformationSelected", true).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Each pass runs the queued main-looper tasks and then waits 20 ms, until the splash flags
        // MainActivity as opened; the test fails after 15 seconds.
        for (long t = System.currentTimeMillis(); !SplashScreen.isMainActivityOpened; Thread.sleep(20)) {
            idle();
            assertTrue("timeout", System.currentTimeMillis() - t < 15000);
        }
        SplashScreen.listRadio = radios;
        // The splash signed the same account back in from the stored credentials, so the chat
        // entry now skips the form.
        assertTrue(BaseActivity.isAuthSuccess);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertChatOuvert(ouvrir());
    }

    @Test
    public void refusFermeEtAcceptationRetenue() {
        SignInActivity s = ouvrir();
        // Rejecting the conditions closes the sign-in screen.
        s.findViewById(R.id.reject).performClick();
        assertTrue(s.isFinishing());
        // Acceptance on one screen is remembered: the next screen opens with the form shown and
        // the condition buttons hidden.
        ouvrir().findViewById(R.id.accept).performClick();
        s = ouvrir();
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_email_password).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.layout_condition_button).getVisibility());
    }

    @Test
    public void formulaireInvalideMontreSonErreurEtNeConnectePersonne() {
        SignInActivity s = ouvrir();
        s.findViewById(R.id.accept).performClick();
        // Each row is login, password and expected error: an empty login, a login with a dash, an
        // empty password, and a 5-character password.
        String[][] cas = {{"", "secret1", Keys.LOGIN_OBLIGATOIR}, {"ab-c", "secret1", Keys.ALPHA_NUMERIC},
                {"abc", "", Keys.PASSWORD_OBLIGATOIR}, {"abc", "abcde", Keys.MOT_DE_PASSE_CARACTERE}};
        for (int i = 0; i < cas.length; i++) {
            valider(s, cas[i][0], cas[i][1]);
            // The first two cases put their error on the login field and the last two on the
            // password field.
            assertEquals(cas[i][2], erreur(s, i < 2 ? R.id.input_layout_login : R.id.input_layout_password));
            // A rejected form must neither sign anyone in nor start an activity.
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertNull(shadowOf(s).getNextStartedActivity());
        }
    }

    @Test
    public void loginExistantSeConnecteAvecSonPasseSinonErreur() {
        // The account is created and then signed out, so only its credentials exist when the form
        // is used.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ancien1@radio.com", "secret1");
        idle();
        FirebaseAuth.getInstance().signOut();
        SignInActivity s = ouvrir();
        s.findViewById(R.id.accept).performClick();
        // "mauvais1" passes the format checks, so the failure comes from sign-in, and the same
        // error is put on both fields.
        valider(s, "ancien1", "mauvais1");
        assertEquals(Keys.LOGIN_OU_PASSE_INCORRECT, erreur(s, R.id.input_layout_login));
        assertEquals(Keys.LOGIN_OU_PASSE_INCORRECT, erreur(s, R.id.input_layout_password));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(s).getNextStartedActivity());
        valider(s, "ancien1", "secret1");
        assertChatOuvert(s);
        assertEquals("ancien1@radio.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
