/*
 * Robolectric tests of the chat screen against the Firebase database and auth the app uses. Each
 * test starts from SignInActivityTest.reset(), writes post p1 and its comments straight into the
 * database, signs a user up, then opens ChatActivity from the intent that SignInActivity starts
 * for a signed-in user. Rows are read back by rendering the list adapter's views, and the post
 * node is re-read to check the counters the chat changes. Every database or auth call is followed
 * by idle(), so its callbacks have run on the main looper before anything is asserted.
 */
package radio.fm.web.cbien.web.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static radio.fm.web.cbien.web.firebase.database.SignInActivityTest.idle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.firebase.database.ChatMessage;
import radio.fm.web.cbien.web.firebase.database.SignInActivity;
import radio.fm.web.cbien.web.firebase.database.SignInActivityTest;
import radio.fm.web.cbien.web.firebase.database.UserType;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    DatabaseReference db;
    ActivityController<ChatActivity> controller;
    ChatActivity chat;

    @Before
    public void setUp() {
        SignInActivityTest.reset();
        // A limit of 5 lets six comments show the cut-off; tearDown puts this shared static back
        // to 50 so later tests see the normal value.
        AppBaseData.CHAT_MAX_MESSAGE = 5;
        db = FirebaseDatabase.getInstance().getReference();
        // Post p1 starts with starCount 1 and commentCount 6, the values the send and logout tests
        // count from.
        Post p = new Post();
        p.starCount = 1;
        p.commentCount = 6L;
        db.child("posts/p1").setValue(p);
    }

    @After
    public void tearDown() {
        AppBaseData.CHAT_MAX_MESSAGE = 50;
    }

    /** Signs the login up; returns its uid. */
    String inscrire(String login) {
        // Sign-up also signs the new user in, so once idle() has run the task getCurrentUser()
        // below is that user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(login + "@radio.com", "secret1");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The chat as MainActivity's chat entry opens it for the signed-in user. */
    void ouvrirChat() {
        SignInActivity s = SignInActivityTest.ouvrir();
        // SignInActivity starts ChatActivity itself when a user is already signed in, so the chat
        // is built from the very intent the app would deliver.
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(s).getNextStartedActivity()).setup();
        chat = controller.get();
        idle();
    }

    void commenter(String key, String uid, String text, int jour, int signalements, Boolean supprime) {
        // GregorianCalendar counts months from 0, so month 2 with day jour gives that day of March
        // 2020 at noon, shown as for example "05/03/2020" in the rows.
        Comment c = new Comment(uid, uid, text, new GregorianCalendar(2020, 2, jour, 12, 0).getTime());
        c.countSignaler = new HashMap<>();
        // Each report is stored under its own key u0, u1 and so on, set to true, so signalements
        // reports give a map of that size.
        for (int i = 0; i < signalements; i++)
            c.countSignaler.put("u" + i, true);
        c.isDeleted = supprime;
        // The expected rows follow key order rather than write order: e is written after f but is
        // shown before it.
        db.child("post-comments/p1/" + key).setValue(c);
    }

    /** Each row as "[date|]author:text". */
    List<String> lignes() {
        ListView lv = chat.findViewById(R.id.chat_list_view);
        List<String> l = new ArrayList<>();
        // getView with a null convertView builds a fresh row for each position, so the text read
        // is what the adapter binds, with no view recycling involved.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView sep = v.findViewById(R.id.chat_date_separateur);
            // The separator text is prefixed only when visible, so "05/03/2020|x:bonjour" marks
            // the first row of a day and "x:apres" a later row of the same day.
            l.add((sep.getVisibility() == View.VISIBLE ? sep.getText() + "|" : "")
                    + ((TextView) v.findViewById(R.id.chat_author)).getText() + ":" + ((TextView) v.findViewById(R.id.chat_text)).getText());
        }
        return l;
    }

    int bulle(int i) {
        ListView lv = chat.findViewById(R.id.chat_list_view);
        // The bubble's LinearLayout gravity is START for others' messages and END for the user's
        // own.
        View b = lv.getAdapter().getView(i, null, lv).findViewById(R.id.chat_bulle);
        return ((LinearLayout.LayoutParams) b.getLayoutParams()).gravity;
    }

    Post post() {
        // A one-element array lets the anonymous listener hand the value out; idle() runs the
        // single read before returning, and p[0] stays null if no callback came.
        final Post[] p = new Post[1];
        db.child("posts/p1").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot d) {
                p[0] = d.getValue(Post.class);
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return p[0];
    }

    @Test
    public void derniersCommentairesVisiblesEtEnvoiCompte() {
        String uid = inscrire("chat1");
        // With the limit of 5 only the last five keys, b to f, are expected to load, so a drops
        // out; c reaches COUNT_SIGNALER reports and d is marked deleted, so both are hidden, while
        // f stays with one report fewer than the threshold.
        commenter("a", "x", "trop ancien", 5, 0, null);
        commenter("b", "x", "bonjour", 5, 0, null);
        commenter("c", "x", "signale", 5, AppBaseData.COUNT_SIGNALER, null);
        commenter("d", "x", "efface", 5, 0, true);
        commenter("f", "x", "lendemain", 6, AppBaseData.COUNT_SIGNALER - 1, false);
        commenter("e", uid, "salut", 5, 0, null);
        ouvrirChat();
        // The author shown is the stored uid field, here "x" or the signed-up uid; the separator
        // appears on b and again on f, where the day changes from 5 to 6 March.
        assertEquals("[05/03/2020|x:bonjour, " + uid + ":salut, 06/03/2020|x:lendemain]", lignes().toString());
        // others' comments on the left, the user's own on the right
        assertEquals(Gravity.START, bulle(0));
        assertEquals(Gravity.END, bulle(1));
        ListView lv = chat.findViewById(R.id.chat_list_view);
        assertEquals(UserType.OTHER, ((ChatMessage) lv.getAdapter().getItem(0)).getUserType());
        assertEquals(UserType.SELF, ((ChatMessage) lv.getAdapter().getItem(1)).getUserType());

        ((EditText) chat.findViewById(R.id.chat_edit_text1)).setText("nouveau");
        // Sending adds a fourth row with its own date separator, authored by the login part of the
        // email, chat1, and raises the post's commentCount from 6 to 7.
        chat.findViewById(R.id.enter_chat1).performClick();
        idle();
        List<String> l = lignes();
        assertEquals(4, l.size());
        assertTrue(l.get(3).endsWith("|chat1:nouveau"));
        assertEquals(Long.valueOf(7), post().commentCount);
    }

    void reseau(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        // A null NetworkInfo means no active network; broadcasting CONNECTIVITY_ACTION afterwards
        // lets the activity's receiver react to the change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void reconnexionRechargeUneFois_fermetureDetache_sansRadioParDefaut() {
        inscrire("chat3");
        commenter("a", "x", "bonjour", 5, 0, null);
        commenter("b", "x", "lendemain", 6, 0, null);
        ouvrirChat();
        NetworkInfo enLigne = ((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Going offline and back online must reload only once: comment c then appears a single
        // time and the earlier rows are not duplicated.
        reseau(null);
        reseau(enLigne);
        commenter("c", "x", "apres", 6, 0, null);
        idle();
        List<String> avant = lignes();
        assertEquals("[05/03/2020|x:bonjour, 06/03/2020|x:lendemain, x:apres]", avant.toString());

        // After destroy the chat's database listener is expected to be detached, so comment d,
        // written afterwards, leaves the rows unchanged.
        controller.pause().stop().destroy();
        commenter("d", "x", "ferme", 6, 0, null);
        idle();
        assertEquals(avant, lignes());

        // reopened by the system after the app's state was lost
        BaseActivity.defaultRadio = null;
        // Built with no intent and no default radio, the chat still opens, and its title falls
        // back to "Chat " with an empty radio part.
        Toolbar toolbar = Robolectric.buildActivity(ChatActivity.class).setup().get().findViewById(R.id.toolbar);
        assertEquals("Chat ", toolbar.getTitle().toString());
    }

    @Test
    public void deconnexionBaisseLaPresenceSansPasserSousZero() {
        inscrire("chat2");
        ouvrirChat();
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0));
        idle();
        // Logout takes the post's starCount from 1 to 0, signs out, records isDisconnected and
        // sends the user back to SignInActivity.
        assertEquals(0, post().starCount);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(MainActivity.pref.getBoolean("isDisconnected", false));
        assertEquals(SignInActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        // A second logout must not drive starCount below 0.
        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);
        idle();
        assertEquals(0, post().starCount);
    }
}
