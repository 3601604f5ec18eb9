/*
 * BubblesManager.addBubble must call setWindowManager before any touch arrives, because
 * onTouchEvent writes straight into those layout params. In a gesture, DOWN keeps the start
 * position and MOVE shifts the window and lets the manager show its trash. On UP the bubble either
 * reports a tap or asks the manager whether the release removed it, and only then falls back to
 * the wall.
 */
package radio.fm.web.cbien.web.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A bubble floating over other apps: it follows the finger, reports a tap to its click listener
 * and, dropped elsewhere, goes to the nearest side of the screen when it sticks to the wall.
 */
public class BubbleLayout extends FrameLayout {
    private OnBubbleRemoveListener onBubbleRemoveListener;
    private OnBubbleClickListener onBubbleClickListener;
    private boolean shouldStickToWall = true;
    private WindowManager windowManager;
    private WindowManager.LayoutParams viewParams;
    private BubblesManager bubblesManager;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private boolean moved;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onBubbleRemoveListener = listener;
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    public void setShouldStickToWall(boolean shouldStick) {
        this.shouldStickToWall = shouldStick;
    }

    /**
     * BubblesManager.addBubble calls this with the same params it added the view with.
     */
    void setWindowManager(WindowManager windowManager, WindowManager.LayoutParams params, BubblesManager manager) {
        this.windowManager = windowManager;
        this.viewParams = params;
        this.bubblesManager = manager;
    }

    void notifyBubbleRemoved() {
        if (onBubbleRemoveListener != null) {
            onBubbleRemoveListener.onBubbleRemoved(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The window position and the raw screen touch point at the start, the baseline
                // that every MOVE offsets from.
                initialX = viewParams.x;
                initialY = viewParams.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - initialTouchX);
                int dy = (int) (event.getRawY() - initialTouchY);
                // Below the touch slop the finger has not left its place: the gesture stays a tap.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once moved is set it stays set until the next DOWN. With a slop of 24 px, a dx
                // of 10 leaves the bubble still and a dx of 30 moves it to initialX + 30.
                if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    moved = true;
                    viewParams.x = initialX + dx;
                    viewParams.y = initialY + dy;
                    windowManager.updateViewLayout(this, viewParams);
                    bubblesManager.notifyBubblePositionChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (onBubbleClickListener != null) {
                        onBubbleClickListener.onBubbleClick(this);
                    }
                } else if (!bubblesManager.notifyBubbleRelease(this, event.getRawX(), event.getRawY()) && shouldStickToWall) {
                    goToWall();
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    private void goToWall() {
        int screenWidth = bubblesManager.getScreenWidth();
        // The bubble's centre picks the side. On a 1080 px screen with a 100 px bubble, x 400
        // gives a centre of 450 < 540, so x becomes 0; x 600 gives 650, so x becomes 980. Only x
        // changes.
        viewParams.x = viewParams.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
        windowManager.updateViewLayout(this, viewParams);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }
}
