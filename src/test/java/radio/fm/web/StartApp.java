/*
 * Starts the local data server on port 8089 and builds the splash activity, then polls until it
 * starts another activity or shows a dialog. A started activity is then built again as
 * MainActivity from the captured intent. Next it prints the shown class, its title, any dialog
 * text and the names in SplashScreen.listRadio. Finally it paints the activity's window and any
 * dialog window into one bitmap.
 */
package radio.fm.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.business.web.SplashScreen;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.stubs.DataServer;

/**
 * The start command, not a test: runs the data server stand-in, launches the launcher activity as
 * the host would (overlay and runtime permissions granted), lets the loading finish, prints the
 * screen that shows and writes its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app under run loads its data from this port, so the server has to be up before the
        // splash activity is built.
        DataServer.start(8089);
        Application app = RuntimeEnvironment.getApplication();
        // Grants the overlay permission and the app's runtime permissions up front, so the splash
        // screen takes its normal path instead of asking for them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(BaseActivity.ALL_PERMISSIONS);

        // setup drives the activity through create, start, resume and the first layout.
        Activity shown = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Polls at most 300 rounds of at least 100 ms, roughly 30 s. The loop stops early once the
        // splash screen starts another activity or a dialog is showing.
        for (int i = 0; i < 300 && next == null && !isDialogShowing(); i++) {
            // idle runs the tasks posted to the main looper. The sleep below gives background
            // work, such as loading from the server, real time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(shown).getNextStartedActivity();
            Thread.sleep(100);
        }
        if (next != null) {
            // The started intent is handed to MainActivity, so its extras reach the next screen.
            // The component is fixed here, whatever class the intent names.
            shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Showing: " + shown.getClass().getSimpleName());
        // Prefers the title of an AppCompat action bar when there is one; otherwise it falls back
        // to the activity's own window title.
        CharSequence title = shown instanceof AppCompatActivity && ((AppCompatActivity) shown).getSupportActionBar() != null
                ? ((AppCompatActivity) shown).getSupportActionBar().getTitle() : shown.getTitle();
        System.out.println("Title: " + title);
        if (isDialogShowing()) {
            System.out.println("Dialog: " + dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
        StringBuilder radios = new StringBuilder();
        // Reads the static list the splash loading filled, joined with ", ". An empty list prints
        // "Radios: " with nothing after it.
        for (Radio radio : SplashScreen.listRadio) {
            radios.append(radios.length() > 0 ? ", " : "").append(radio.getLibelle());
        }
        System.out.println("Radios: " + radios);

        View root = shown.getWindow().getDecorView();
        // The decor view must already be laid out: Bitmap.createBitmap throws when the width or
        // height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog is a separate window that root.draw does not paint, so it is drawn on top,
        // centred. At w360dp-xhdpi the screen is 720 px wide; a 600 px dialog is shifted by (720 -
        // 600) / 2 = 60 px.
        if (isDialogShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // target is resolved against the working directory of the run.
        new java.io.File("target").mkdirs();
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Only the most recent dialog is checked, and only if it is still showing.
     */
    private static boolean isDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Walks the view tree depth first and joins the text of each shown, non-empty TextView,
     * Buttons and EditTexts included, with " | ". For example, a title "Age" and a button "OK"
     * give "Age | OK | ", with a trailing separator.
     */
    private static String dialogText(View view) {
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            return text.length() > 0 && view.isShown() ? text + " | " : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(dialogText(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
