package radio.fm.web.cbien.web.inbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling list that lies behind an inbox list; InboxLayoutBase reads its scroll position to
 * open from the tapped row.
 */
public class InboxBackgroundScrollView extends ScrollView {

	public InboxBackgroundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
