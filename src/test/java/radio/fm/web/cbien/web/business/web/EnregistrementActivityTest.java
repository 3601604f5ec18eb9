/*
 * Robolectric tests of the recordings screen. setUp resets its static state, sets two radios, and
 * writes empty .mp3 files into per-radio music folders with set dates and a registered 5 s length.
 * demarrer starts the activity and maps its folder rows by tag. The first test covers opening a
 * folder, playing, next and previous, the seekbar tick, delete, rename and share. The second
 * covers time formatting, an unknown folder, an unreadable file, headset unplug, back presses,
 * drag-to-close and teardown. Clicks idle the main looper, so posted work runs before each
 * assertion.
 */
package radio.fm.web.cbien.web.business.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import radio.fm.web.ads.SplashBaseActivity;
import radio.fm.web.cbien.web.inbox.widget.InboxLayoutListView;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class EnregistrementActivityTest {

	private Context app;
	private File medi1, medi2, medi3;
	private ActivityController<EnregistrementActivity> c;
	private EnregistrementActivity a;
	private InboxLayoutListView inbox;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SplashBaseActivity.initSharedPreference();
		// The references "medi" and "hit" match two of the folders written below; the folder
		// "inconnue" matches neither.
		SplashScreen.listRadio = new ArrayList<>(Arrays.asList(radio("medi", "Medi Un", 1), radio("hit", "Hit Radio", 2)));
		// 2 selects the French set in Keys.changeLanguageProperties.
		AppSpecificData.LANGUAGE = 2;
		// These statics outlive an activity, so they are reset here; otherwise a previous test's
		// ids, headset state or player would leak into the next one.
		EnregistrementActivity.usedIds.clear();
		EnregistrementActivity.isHeadsetPlugged = false;
		EnregistrementActivity.mediaPlayerEnregistrement = null;
		// Three "medi" files at minutes 1, 2 and 3, so the folder count is 3 and the newest,
		// medi_3, is listed first.
		medi1 = fichier("medi", "medi_1", 1);
		medi2 = fichier("medi", "medi_2", 2);
		medi3 = fichier("medi", "medi_3", 3);
		fichier("hit", "hit_1", 1);
		fichier("inconnue", "inconnue_1", 1);
	}

	private Radio radio(String ref, String libelle, int pos) {
		Radio r = new Radio();
		r.setReference(ref);
		r.setLibelle(libelle);
		r.setForeground("#ffffff");
		r.setBackgroundColor("#000000");
		r.setPosRad(pos);
		return r;
	}

	/** a recording of 5 s, modified at minute n */
	private File fichier(String ref, String nom, int n) throws Exception {
		// One subfolder per radio reference, under the first external music directory.
		File dir = new File(app.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)[0], ref);
		dir.mkdirs();
		File f = new File(dir, nom + ".mp3");
		f.createNewFile();
		// Last-modified time n minutes after the epoch; for example, n = 3 gives 180,000 ms. These
		// times set the order of the list.
		f.setLastModified(n * 60000L);
		// Registers this path with the shadow MediaPlayer, with a duration of 5000 ms and no
		// preparation delay, so the player can open the empty file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(f.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(5000, 0));
		return f;
	}

	/** started as MainActivity starts it; returns the rows by folder */
	private Map<String, View> demarrer() {
		// The same extra that the main screen passes in, naming "medi" as the default radio.
		Intent i = new Intent(app, EnregistrementActivity.class).putExtra("defaultRadio", "medi");
		c = Robolectric.buildActivity(EnregistrementActivity.class, i).setup();
		a = c.get();
		inbox = a.findViewById(R.id.inboxlayout);
		LinearLayout list = a.findViewById(R.id.list);
		Map<String, View> rows = new HashMap<>();
		for (int k = 0; k < list.getChildCount(); k++) {
			View v = list.getChildAt(k);
			// Folder rows carry their folder name as a tag stored under their own id; children
			// without such a tag are skipped.
			if (v.getTag(v.getId()) != null)
				rows.put((String) v.getTag(v.getId()), v);
		}
		return rows;
	}

	private View item(int pos) {
		// Child 0 is the ListView that InboxLayoutListView adds in its constructor.
		ListView lv = (ListView) inbox.getChildAt(0);
		// Passing a null convert view builds a new row on each call, so a click acts through the
		// listeners the adapter sets on that row.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private void clic(View v, int id) {
		clic(v.findViewById(id));
	}

	private void clic(View v) {
		v.performClick();
		// Runs the work the click posted, so the next assertion sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean joue() {
		return EnregistrementActivity.mediaPlayerEnregistrement.isPlaying();
	}

	@Test
	public void enregistrements_lecture_suppressionRenommagePartage() {
		Map<String, View> rows = demarrer();
		assertEquals("3", ((TextView) rows.get("medi").findViewById(R.id.radio_count)).getText().toString());
		assertEquals("1", ((TextView) rows.get("hit").findViewById(R.id.radio_count)).getText().toString());

		rows.get("medi").performClick();
		assertEquals(View.VISIBLE, inbox.getVisibility());
		assertEquals("Medi Un", a.toolbar.getTitle().toString());
		assertEquals(3, ((ListView) inbox.getChildAt(0)).getAdapter().getCount());
		// The list is newest first: [medi_3, medi_2, medi_1].
		assertEquals(medi3.getAbsolutePath(), ((TextView) item(0).findViewById(R.id.path)).getText().toString());

		// Starts item 1, medi_2. Next then moves to the older medi_1 and wraps round to medi_3,
		// and previous wraps back to medi_1.
		clic(item(1), R.id.play);
		assertEquals(medi2.getAbsolutePath(), a.selectedPath);
		assertTrue(joue());
		clic(a.player_play_rec);
		assertFalse(joue());
		clic(a.player_next_rec);
		assertEquals(medi1.getAbsolutePath(), a.selectedPath);
		assertTrue(joue());
		clic(a.player_next_rec);
		assertEquals(medi3.getAbsolutePath(), a.selectedPath);
		clic(a.player_previous_rec);
		assertEquals(medi1.getAbsolutePath(), a.selectedPath);
		// A one-element array, so the anonymous watcher can increment it.
		int[] maj = {0};
		a.text_prev.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int d, int n, int apres) {}
			public void onTextChanged(CharSequence t, int d, int avant, int n) {}
			public void afterTextChanged(Editable t) { maj[0]++; }
		});
		// One simulated second must give exactly one update of the elapsed-time text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("one seekbar update a second", 1, maj[0]);

		// Deletes medi_3 through the confirm dialog. The remaining files are indexed again from 0,
		// with medi_2 first, and the list stays open.
		clic(item(0), R.id.delete1);
		assertTrue(a.alertDialog.isShowing());
		a.alertDialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(medi3.exists());
		assertEquals(Arrays.asList(0, 1), new ArrayList<>(a.selectedList.keySet()));
		assertEquals(medi2, a.selectedList.get(0));
		assertEquals(View.VISIBLE, inbox.getVisibility());
		assertEquals(2, ((ListView) inbox.getChildAt(0)).getAdapter().getCount());

		// Item 1 is now medi_1. The name "mon_emission" is saved as "mon-emission.mp3", with the
		// underscore turned into a hyphen.
		clic(item(1), R.id.rename);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("mon_emission");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File renomme = new File(medi1.getParentFile(), "mon-emission.mp3");
		assertTrue(renomme.exists());
		assertFalse(medi1.exists());
		assertEquals(renomme, a.selectedList.get(1));
		// Renaming medi_2 to a name that is already taken must leave the file as it was.
		clic(item(0), R.id.rename);
		d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("mon-emission");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("name taken: nothing renamed", medi2.exists());

		// Registers an app that accepts audio/mpeg shares, so the chooser has a target. Started
		// activities are cleared first, so the next one read is the chooser.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "autre.app";
		ri.activityInfo.name = "autre.app.Partage";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/mpeg"), ri);
		shadowOf((android.app.Application) app).clearNextStartedActivities();
		clic(item(0), R.id.share);
		Intent chooser = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("audio/mpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file travels as a content Uri under the app's provider authority, not as a
		// file path.
		assertEquals("radio.maroc.fm.web.provider", stream.getAuthority());
		assertTrue(stream.getPath().endsWith("medi_2.mp3"));
	}

	@Test
	public void regles_duree_dossierInconnu_illisible_casque_retour_glisser() throws Exception {
		// Modified at minute 0, so it is the oldest and sits at index 3. The registered
		// IOException makes opening it fail.
		File illisible = fichier("medi", "medi_0", 0);
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(illisible.getAbsolutePath())), new IOException("illisible"));
		// A second start must hand out R.id.r1 and R.id.r2 again for the two folder rows.
		demarrer();
		Map<String, View> rows = demarrer();
		assertEquals("ids taken again", new HashSet<>(Arrays.asList(R.id.r1, R.id.r2)), new HashSet<>(Arrays.asList(rows.get("medi").getId(), rows.get("hit").getId())));
		// 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s. 999 ms is under one second, so it shows
		// as zero.
		assertEquals("01:02:05", a.getCurrentPosition(3725000));
		assertEquals("00:00:00", a.getCurrentPosition(999));
		// the folder "inconnue" matches no radio
		assertEquals(2, rows.size());
		assertFalse(rows.containsKey("inconnue"));

		rows.get("medi").performClick();
		// Playing the unreadable file fails; the play button afterwards must still start a file.
		clic(item(3), R.id.play);
		clic(a.player_play_rec);
		assertTrue("play after a failed file starts the newest", joue());
		a.startPlayer(medi1.getAbsolutePath());
		// The extra state 0 means unplugged and 1 means plugged. An unplug with no plug seen first
		// keeps playback going, while plug followed by unplug pauses it.
		casque(0);
		assertTrue("unplug with no plug seen", joue());
		casque(1);
		casque(0);
		assertFalse(joue());

		// With the list open, back closes the list and keeps the activity. With it closed, back
		// finishes the activity.
		a.onBackPressed();
		assertEquals(View.INVISIBLE, inbox.getVisibility());
		assertFalse(a.isFinishing());

		// a drag shorter than the close distance springs back, a longer one closes the list
		rows.get("hit").performClick();
		// Drag lengths are given in dp and turned into pixels. 30 dp springs back, while 100 dp
		// passes the close distance the activity sets.
		float d = a.getResources().getDisplayMetrics().density;
		glisser(0, 30 * d, MotionEvent.ACTION_UP);
		// Right after release the list is still moved, because the return is animated; a simulated
		// second brings it back to 0.
		assertTrue(inbox.getTranslationY() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, inbox.getTranslationY(), 0f);
		assertEquals(View.VISIBLE, inbox.getVisibility());
		// The title is set to "x" so the next check proves the drag itself set the title. The
		// gesture stays open without a release.
		a.toolbar.setTitle("x");
		glisser(0, 40 * d, MotionEvent.ACTION_MOVE);
		assertEquals(Keys.LIST_ENREGISTREMENT, a.toolbar.getTitle().toString());
		// Continues the open gesture from 40 dp with no new down event, then releases past the
		// close distance.
		glisser(40 * d, 100 * d, MotionEvent.ACTION_UP);
		assertEquals(View.INVISIBLE, inbox.getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		// After destroy, no seekbar message 0 may remain queued.
		assertFalse("seekbar loop ended", a.mHandler.hasMessages(0));
	}

	private void casque(int etat) {
		// Delivered to receivers registered for headset plug events; the idle lets them run.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", etat));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** down at y0 (when 0), moves to y and ends with the given action */
	private void glisser(float y0, float y, int fin) {
		// Every event in the gesture shares the same time t.
		long t = SystemClock.uptimeMillis();
		// y0 equal to 0 marks a new gesture, so a down event is sent at y 0. Otherwise the moves
		// continue the previous gesture.
		if (y0 == 0)
			inbox.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// Moves in 10 px steps from y0 + 10 up to y. For example, with density 1, glisser(0, 30,
		// ...) sends moves at 10, 20 and 30.
		for (float s = y0 + 10; s <= y; s += 10)
			inbox.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, s, 0));
		// Any other end value leaves the gesture open, so a later call can continue it.
		if (fin == MotionEvent.ACTION_UP)
			inbox.dispatchTouchEvent(MotionEvent.obtain(t, t, fin, 10, y, 0));
	}
}
