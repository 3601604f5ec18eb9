/*
 * Adapts a list of ChatMessage objects to chat rows, reusing recycled row views. For each row it
 * sets the day separator, author, text and time, then aligns and colours the bubble by user type.
 * The list is held by reference, so the adapter shows changes made to it by its owner.
 */
package radio.fm.web.cbien.web.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.firebase.database.ChatMessage;
import radio.fm.web.cbien.web.firebase.database.UserType;
import radio.maroc.fm.web.R;

/**
 * Draws the chat rows. The signed-in user's own comments (SELF) sit on the right in the theme
 * colours; the other users' comments (OTHER) sit on the left in grey. The date shows above the
 * first message of each day.
 */
public class ChatListAdapter extends BaseAdapter {

    private ArrayList<ChatMessage> chatMessages;
    private Context context;
    /**
     * Only hour and minute are shown, so a message at 21:07 on any day shows "21:07"; the day
     * comes from the separator.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever messages are inserted above a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the state of the row it showed before, so every field below is set
        // in both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item, parent, false);
        }
        ChatMessage message = chatMessages.get(position);
        TextView separateur = convertView.findViewById(R.id.chat_date_separateur);
        LinearLayout bulle = convertView.findViewById(R.id.chat_bulle);
        TextView author = convertView.findViewById(R.id.chat_author);
        TextView text = convertView.findViewById(R.id.chat_text);
        TextView time = convertView.findViewById(R.id.chat_time);

        if (message.isSeparateurVisible()) {
            separateur.setVisibility(View.VISIBLE);
            // The separator's text comes from the message itself; this adapter does not decide
            // which message starts a new day.
            separateur.setText(message.getFormatedDate());
        } else {
            separateur.setVisibility(View.GONE);
        }
        author.setText(message.getAuthor());
        text.setText(message.getMessageText());
        // messageTime is read as milliseconds since the epoch and formatted in the device's time
        // zone.
        time.setText(timeFormat.format(new Date(message.getMessageTime())));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bulle.getLayoutParams();
        int textColor;
        // Any user type other than SELF, including null, gets the grey left-aligned style.
        if (message.getUserType() == UserType.SELF) {
            params.gravity = Gravity.END;
            bulle.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
            textColor = MainActivity.SELECTED_THEME_FORGROUND;
        } else {
            params.gravity = Gravity.START;
            bulle.setBackgroundColor(Color.parseColor("#E0E0E0"));
            textColor = Color.parseColor("#212121");
        }
        // Setting the params back makes the new gravity take effect; changing the object alone
        // would not lay the view out again.
        bulle.setLayoutParams(params);
        author.setTextColor(textColor);
        text.setTextColor(textColor);
        // Author, text and time all share one colour, taken from the theme for SELF and a dark
        // grey otherwise.
        time.setTextColor(textColor);
        return convertView;
    }
}
