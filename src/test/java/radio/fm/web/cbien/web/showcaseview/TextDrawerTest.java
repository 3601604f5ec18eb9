/*
 * Checks how TextDrawer places showcase text around a target rectangle: by default on the side
 * with the most room, or on a forced side. The chosen x, y and width are read from its private
 * mBestTextPosition array, and offsets use the app's text_padding and action_bar_offset
 * dimensions.
 */
package radio.fm.web.cbien.web.showcaseview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import radio.maroc.fm.web.R;

@RunWith(RobolectricTestRunner.class)
public class TextDrawerTest {

    @Test
    public void textGoesToRoomiestSideUnlessForced() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        float p = res.getDimension(R.dimen.text_padding);
        float bar = res.getDimension(R.dimen.action_bar_offset);
        TextDrawer drawer = new TextDrawer(res, context);
        Rect target = new Rect(100, 100, 300, 300);

        // portrait 1000x2000: most room below the target
        drawer.calculateTextPosition(1000, 2000, false, target);
        assertPosition(drawer, p, p + 300, 1000 - 2 * p);
        // landscape 2000x400: most room right of it
        drawer.calculateTextPosition(2000, 400, false, target);
        assertPosition(drawer, 300 + p, p + bar, 2000 - 300 - 2 * p);

        // Forcing 1 puts the text at the top, under the action bar; -1 brings back the automatic
        // choice.
        drawer.forceTextPosition(1);
        drawer.calculateTextPosition(1000, 2000, false, target);
        assertPosition(drawer, p, p + bar, 1000 - 2 * p);
        drawer.forceTextPosition(-1);
        drawer.calculateTextPosition(1000, 2000, false, target);
        assertPosition(drawer, p, p + 300, 1000 - 2 * p);

        // Out-of-range values such as -2 and 4 must throw IllegalArgumentException.
        for (int wrong : new int[]{-2, 4}) {
            try {
                drawer.forceTextPosition(wrong);
                fail("position " + wrong + " accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static void assertPosition(TextDrawer drawer, float x, float y, float width) {
        float[] best = ReflectionHelpers.getField(drawer, "mBestTextPosition");
        assertArrayEquals(new float[]{x, y, width}, best, 0.01f);
    }
}
