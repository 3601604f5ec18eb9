/*
 * Instances come from the Builder, and initialize must run before addBubble, since it fetches the
 * WindowManager that every add and remove uses. Each added bubble gets its own top-left layout
 * params and a link back here. Bubbles report their drags and releases; the manager then shows the
 * trash, hit-tests the release against the trash window and removes bubbles, dropping the trash
 * with the last one.
 */
package radio.fm.web.cbien.web.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the bubbles and the trash layout over other apps through the WindowManager. The trash
 * shows while a bubble is dragged; a bubble released over it is removed.
 */
public class BubblesManager {
    private final Context context;
    /**
     * Zero, the default, means no trash view is created.
     */
    private int trashLayoutResourceId;
    private OnInitializedCallback initializedCallback;
    private WindowManager windowManager;
    private View trashView;
    private WindowManager.LayoutParams trashParams;
    private final List<BubbleLayout> bubbles = new ArrayList<>();

    private BubblesManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (trashLayoutResourceId != 0) {
            trashView = LayoutInflater.from(context).inflate(trashLayoutResourceId, null);
            trashView.setVisibility(View.GONE);
            // The trash sits at the bottom centre of the screen and lets touches through.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // With a density of 2.0 the trash is 140 px; on a 1080 x 1920 screen it sits at x 470,
            // y 1640, two trash heights above the bottom edge.
            int size = (int) (70 * metrics.density);
            trashParams = buildLayoutParams((metrics.widthPixels - size) / 2, metrics.heightPixels - 2 * size);
            trashParams.width = size;
            trashParams.height = size;
            trashParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManager.addView(trashView, trashParams);
        }
        // The callback runs whether or not a trash layout was set.
        if (initializedCallback != null) {
            initializedCallback.onInitialized();
        }
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = buildLayoutParams(x, y);
        bubble.setWindowManager(windowManager, params, this);
        bubbles.add(bubble);
        windowManager.addView(bubble, params);
    }

    /**
     * Takes the bubble off the screen and tells its remove listener; the last bubble takes the
     * trash with it. A bubble already removed is left alone.
     */
    public void removeBubble(BubbleLayout bubble) {
        // The list removal returns false for a bubble that is not held, which makes a second call
        // a no-op.
        if (bubbles.remove(bubble)) {
            windowManager.removeView(bubble);
            // The trash is not recreated by addBubble. After this point notifyBubbleRelease
            // returns false, so later bubbles go to the wall when they stick to it.
            if (bubbles.isEmpty() && trashView != null) {
                windowManager.removeView(trashView);
                trashView = null;
            }
            // The listener is told after the bubble's window is gone.
            bubble.notifyBubbleRemoved();
        }
    }

    void notifyBubblePositionChanged() {
        if (trashView != null) {
            trashView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the trash and removes the bubble when the finger was lifted over it.
     */
    boolean notifyBubbleRelease(BubbleLayout bubble, float rawX, float rawY) {
        // Without a trash there is nothing to drop on, so a release never removes the bubble.
        if (trashView == null) {
            return false;
        }
        trashView.setVisibility(View.GONE);
        // Raw screen coordinates are tested against the trash window's box, edges included. With
        // the trash at 470,1640 and a size of 140, a release at 500,1700 removes the bubble and
        // one at 460,1700 does not.
        if (rawX >= trashParams.x && rawX <= trashParams.x + trashParams.width
                && rawY >= trashParams.y && rawY <= trashParams.y + trashParams.height) {
            removeBubble(bubble);
            return true;
        }
        return false;
    }

    int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static WindowManager.LayoutParams buildLayoutParams(int x, int y) {
        // Android O and later take TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // With top-left gravity, x and y count from the top-left corner, which the hit test and
        // goToWall rely on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }

    public static class Builder {
        private final BubblesManager bubblesManager;

        public Builder(Context context) {
            bubblesManager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayoutResourceId) {
            bubblesManager.trashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            bubblesManager.initializedCallback = callback;
            return this;
        }

        /**
         * Returns the same instance on each call, so setters called after build still change it.
         */
        public BubblesManager build() {
            return bubblesManager;
        }
    }
}
