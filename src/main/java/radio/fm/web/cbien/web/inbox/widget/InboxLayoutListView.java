/*
 * Inbox list backed by a plain ListView that is built in code, so the attributes never reach the
 * list itself.
 */
package radio.fm.web.cbien.web.inbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/** An inbox list whose content is a ListView. */
public class InboxLayoutListView extends InboxLayoutBase<ListView> {

	public InboxLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createDragableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForDrag() {
		// A direction of -1 asks whether the list can scroll up. False means the first row is at
		// the top, so a downward drag may move the whole layout.
		return !mDragableView.canScrollVertically(-1);
	}

	public void setAdapter(ListAdapter adapter) {
		mDragableView.setAdapter(adapter);
	}
}
