package radio.fm.web.cbien.web.inbox.interfaces;

import radio.fm.web.cbien.web.inbox.widget.InboxLayoutBase;

/**
 * Told each time a downward drag of an open inbox list enters a new state: CANNOTCLOSE when the
 * drag starts, then CANCLOSE once it passes the close distance (and back if it returns).
 */
public interface OnDragStateChangeListener {

	void dragStateChange(InboxLayoutBase.DragState state);
}
