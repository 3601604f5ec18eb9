package radio.fm.web.cbien.web.inbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import radio.fm.web.cbien.web.inbox.interfaces.OnDragStateChangeListener;

/**
 * A list that opens over a background list, starting from the tapped row, and closes when it is
 * dragged down further than the close distance and released.
 */
public abstract class InboxLayoutBase<T extends View> extends FrameLayout {

	public enum DragState {
		CANNOTCLOSE, CANCLOSE
	}

	private static final int DUREE_ANIMATION = 300;

	protected T mDragableView;
	private InboxBackgroundScrollView backgroundScrollView;
	private OnDragStateChangeListener onDragStateChangeListener;
	private float closeDistance;
	private final int touchSlop;
	private float downY;
	private boolean isDragging = false;
	/** null while no drag is going on. */
	private DragState dragState;

	public InboxLayoutBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragableView = createDragableView(context, attrs);
		addView(mDragableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createDragableView(Context context, AttributeSet attrs);

	/** True when the content is scrolled to its top, so a downward drag moves the whole list. */
	protected abstract boolean isReadyForDrag();

	public void setBackgroundScrollView(InboxBackgroundScrollView backgroundScrollView) {
		this.backgroundScrollView = backgroundScrollView;
	}

	/** @param distance in dp */
	public void setCloseDistance(int distance) {
		closeDistance = distance * getResources().getDisplayMetrics().density;
	}

	public void setOnDragStateChangeListener(OnDragStateChangeListener listener) {
		onDragStateChangeListener = listener;
	}

	/** Shows the list, sliding it up from the place of the row in the background list. */
	public void openWithAnim(View row) {
		int from = row.getTop() - (backgroundScrollView != null ? backgroundScrollView.getScrollY() : 0);
		setTranslationY(0);
		setVisibility(View.VISIBLE);
		Animation anim = new TranslateAnimation(0, 0, from, 0);
		anim.setDuration(DUREE_ANIMATION);
		anim.setInterpolator(new DecelerateInterpolator());
		startAnimation(anim);
	}

	/** Hides the list; it slides down out of sight from where the drag left it. */
	public void closeWithAnim() {
		Animation anim = new TranslateAnimation(0, 0, getTranslationY(), getHeight());
		anim.setDuration(DUREE_ANIMATION);
		setTranslationY(0);
		// an invisible child is still drawn while it has an animation
		startAnimation(anim);
		setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && ev.getRawY() - downY > touchSlop && isReadyForDrag())
				isDragging = true;
			break;
		default:
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE: {
			// raw coordinates: the local ones move with the translation
			float distance = Math.max(0, ev.getRawY() - downY);
			setTranslationY(distance);
			changeDragState(distance > closeDistance ? DragState.CANCLOSE : DragState.CANNOTCLOSE);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragState == DragState.CANCLOSE)
				closeWithAnim();
			else
				animate().translationY(0).setDuration(DUREE_ANIMATION);
			dragState = null;
			isDragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void changeDragState(DragState state) {
		if (state != dragState) {
			dragState = state;
			if (onDragStateChangeListener != null)
				onDragStateChangeListener.dragStateChange(state);
		}
	}
}
