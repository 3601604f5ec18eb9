/*
 * Shows a live chat for the current radio's post and lets the signed-in user add to it. Only the
 * newest CHAT_MAX_MESSAGE children under "post-comments/<postkey>" are subscribed to. Each one
 * arrives in onChildAdded, which drops deleted or heavily reported comments and passes the rest to
 * sendMessage, which appends them to the list behind the adapter. Sending goes from the Enter key
 * or the send icon into commentText, then through postComment. postComment reads the user's
 * record, pushes a Comment and runs a transaction that raises the post's commentCount. A
 * connectivity receiver, the offline dialog and the static isConnectionDisabled flag together
 * decide when initChat rebuilds the list. Logout lowers starCount in a transaction and, once that
 * completes, signs out and opens the sign-in screen.
 */
package radio.fm.web.cbien.web.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.fm.web.cbien.web.business.web.BaseActivity;
import radio.fm.web.cbien.web.business.web.MainActivity;
import radio.fm.web.cbien.web.business.web.MyApp;
import radio.fm.web.cbien.web.business.web.NetworkUtil;
import radio.fm.web.cbien.web.business.web.Utils;
import radio.fm.web.cbien.web.firebase.database.ChatMessage;
import radio.fm.web.cbien.web.firebase.database.SignInActivity;
import radio.fm.web.cbien.web.firebase.database.Status;
import radio.fm.web.cbien.web.firebase.database.UserType;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

/**
 * The activity is its own ChildEventListener, so the same instance is attached to the comments
 * query in onCreate and initChat and removed in initChat and onDestroy.
 */
public class ChatActivity extends BaseActivity implements ChildEventListener {

    /**
     * Static, so its value is shared by every instance. checkConnexion sets it when it shows the
     * offline dialog. The receiver clears it on any connected status, and while it is set a
     * reconnect reloads the chat.
     */
    public static Boolean isConnectionDisabled = false;
    RelativeLayout chatLayout;
    String commentText = "";
    String postkey;
    /**
     * Formatted dates already seen by sendMessage, so each date gets one separator. Only initChat
     * clears it.
     */
    List<String> listMess = new ArrayList<>();
    private ArrayList<ChatMessage> chatMessages;
    private ListView chatListView;
    private EditText chatEditText1;
    private ImageView enterChatView1;
    private ChatListAdapter listAdapter;
    private Toolbar toolbar;
    private Drawable send;
    private Drawable ic_chat_send_active;
    Drawable disconnect_icone;
    private DatabaseReference mPostReference;
    private DatabaseReference mCommentsReference;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    public NetworkChangeReceiver receiver;
    /**
     * Acts only on Enter key-down: it posts the field's text, clears the field and returns true so
     * the Enter is consumed. Any other key returns false and typing proceeds normally.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                EditText et = (EditText) v;
                if (v == chatEditText1) {
                    // The text is kept in commentText because postComment reads it there, and the
                    // field is cleared below.
                    commentText = et.getText().toString();
                    postComment();
                }
                chatEditText1.setText("");
                return true;
            }
            return false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == enterChatView1) {
                commentText = chatEditText1.getText().toString();
                postComment();
            }
            chatEditText1.setText("");
        }
    };
    /**
     * Keeps the send icon in step with the field. TextWatcher calls onTextChanged before
     * afterTextChanged, so for non-empty text the plain icon set in onTextChanged is replaced at
     * once by the active one, and an empty field ends on the plain icon.
     */
    private final TextWatcher watcher1 = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (s.length() == 0)
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            else
                enterChatView1.setImageResource(R.drawable.ic_chat_send_active);
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!chatEditText1.getText().toString().equals("")) {
                enterChatView1.setImageResource(R.drawable.ic_chat_send);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        chatMessages = new ArrayList<ChatMessage>();
        chatListView = (ListView) findViewById(R.id.chat_list_view);
        chatEditText1 = (EditText) findViewById(R.id.chat_edit_text1);
        enterChatView1 = (ImageView) findViewById(R.id.enter_chat1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        disconnect_icone = getApplicationContext().getResources().getDrawable(R.drawable.cbien_round_disconnect);
        disconnect_icone.setColorFilter(MainActivity.PORTER_BACKGROUND);
        listAdapter = new ChatListAdapter(chatMessages, this);
        chatListView.setAdapter(listAdapter);
        chatEditText1.setOnKeyListener(keyListener);
        enterChatView1.setOnClickListener(clickListener);
        chatEditText1.addTextChangedListener(watcher1);
        send = getResources().getDrawable(R.drawable.ic_chat_send);
        ic_chat_send_active = getResources().getDrawable(R.drawable.ic_chat_send_active);
        // Falls back to AppSpecificData.DEFAULT_POST when there is no default radio or it has no
        // post key. Both database references below are built from this key.
        postkey = defaultRadio != null && defaultRadio.getPostkey() != null ? defaultRadio.getPostkey() : AppSpecificData.DEFAULT_POST;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        isAuthSuccess = true;
        // Post data and its comments sit under separate nodes that share the same postkey.
        // mPostReference is used only by the two count transactions.
        mPostReference = mDatabase.child("posts").child(postkey);
        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("post-comments").child(postkey);
        // limitToLast delivers at most CHAT_MAX_MESSAGE existing comments, each through
        // onChildAdded, and keeps reporting new ones while the listener stays attached.
        mCommentsReference.limitToLast(AppBaseData.CHAT_MAX_MESSAGE).addChildEventListener(this);
        initToolBarTextAndColor();
        initNetworkListener();
        initSwitDialogueNetwork();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The active icon takes the theme's background filter, and the plain icon is tinted a
        // fixed gray.
        ic_chat_send_active.setColorFilter(MainActivity.PORTER_BACKGROUND);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#9A9A9A"), PorterDuff.Mode.SRC_IN);
        send.setColorFilter(filter);
        initSharedPreference();
        MainActivity.isChatOpened = true;
        chatLayout = findViewById(R.id.chat_layout);
        // Only themes 1 to 3 get a background here; any other value leaves the layout's own
        // background.
        switch (MainActivity.selectedTheme) {
            case 1:
                chatLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme1_2));
                break;
            case 2:
                chatLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme2_2));
                break;
            case 3:
                chatLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.back_theme3_2));
                break;
        }
        changeOrientation();
        // Clears the radio's new-comment value when the chat opens; onNewMessage does the same
        // after a post.
        if (defaultRadio != null) {
            defaultRadio.setNewComment(null);
        }

    }

    /**
     * Adds one received comment to the local list only; nothing is written to the database here.
     * Blank bodies are dropped. The separator is switched on only for the first message whose
     * formatted date is not yet in listMess, so three comments from the same day show one
     * separator, on the first of them.
     */
    private void sendMessage(String messageBody, UserType messageUser, Date date, String autor, String key) {

        if (messageBody.trim().length() == 0) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setMessageStatus(Status.SENT);
        message.setMessageText(messageBody);
        message.setUserType(messageUser);
        message.setMessageTime(date.getTime());
        message.setAuthor(autor);
        message.setKey(key);
        message.setDate(date);
        chatMessages.add(message);
        if (!listMess.contains(message.getFormatedDate())) {
            listMess.add(message.getFormatedDate());
            message.setSeparateurVisible(true);
        }
        // The adapter holds the same chatMessages list, so notifying it is enough to show the new
        // row.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the comments listener and the receiver registered in initNetworkListener and
     * dismisses the dialog so none outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCommentsReference.removeEventListener(this);
        if (alertDialog != null)
            alertDialog.dismiss();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        // Comments whose uid matches the current user are shown as SELF and all others as OTHER.
        // Either way a comment is hidden when countSignaler has at least COUNT_SIGNALER entries or
        // isDeleted is true. One with COUNT_SIGNALER minus one reports still shows.
        Comment comment = dataSnapshot.getValue(Comment.class);
        if (comment != null && comment.uid != null) {
            if (comment.uid.equals(getUid())) {
                if (!(comment.countSignaler != null && comment.countSignaler.size() >= AppBaseData.COUNT_SIGNALER)
                        && !(comment.isDeleted != null && comment.isDeleted))
                    sendMessage(comment.text, UserType.SELF, comment.date, comment.author, dataSnapshot.getKey());
            } else {
                if (!(comment.countSignaler != null && comment.countSignaler.size() >= AppBaseData.COUNT_SIGNALER)
                        && !(comment.isDeleted != null && comment.isDeleted))
                    sendMessage(comment.text, UserType.OTHER, comment.date, comment.author, dataSnapshot.getKey());
            }
            // Scrolls to the last row after every added child, including children that were
            // filtered out.
            chatListView.setSelection(chatListView.getCount() - 1);

        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        Comment comment = dataSnapshot.getValue(Comment.class);
        String commentKey = dataSnapshot.getKey();
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        String commentKey = dataSnapshot.getKey();
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
        Comment movedComment = dataSnapshot.getValue(Comment.class);
        String commentKey = dataSnapshot.getKey();
    }

    @Override
    public void onCancelled(DatabaseError firebaseError) {
    }

    /**
     * Reads the current user's record once to build the author name, then pushes the comment and
     * increments the post's count. The text sent is what commentText holds when the comment is
     * sent; an empty or blank text is not posted.
     */
    private void postComment() {
        // Copied into a final local so the callback below uses the text as it is now, even if
        // commentText changes before the user read returns.
        final String text = commentText;
        if (text.trim().length() == 0) {
            return;
        }
        final String uid = getUid();
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Get user information
                                User user = dataSnapshot.getValue(User.class);
                                // The author shown is the part of the user's email before the
                                // first "@".
                                String authorName = usernameFromEmail(user.email);

                                // Create new comment object
                                Comment comment = new Comment(uid, authorName, text, new Date());
                                // Push the comment, it will appear in the list
                                mCommentsReference.push().setValue(comment);

                                // Update the post's comment count
                                onNewMessage();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
    }

    /**
     * For a value of the form name@domain it returns name, taking only the part before the first
     * "@". A value with no "@" is returned whole.
     */
    private String usernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        } else {
            return email;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fire_base_database_menu, menu);
        // Tints the first menu item's icon with the theme's foreground filter.
        menu.getItem(0).getIcon().setColorFilter(MainActivity.PORTER_FORGROUND);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout does not sign out directly; onLastStarClicked does so once its transaction
        // completes.
        if (item.getItemId() == R.id.action_logout) {
            onLastStarClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void initToolBarTextAndColor() {
        String libelle = defaultRadio != null ? defaultRadio.getLibelle() : "";
        // Language 1 gets the Arabic title prefix, any other the "Chat " prefix. With no default
        // radio the title is just the prefix.
        if (AppSpecificData.LANGUAGE == 1) {
            toolbar.setTitle("شات " + libelle);
        } else {
            toolbar.setTitle("Chat " + libelle);
        }
        toolbar.setTitleTextColor(MainActivity.SELECTED_THEME_FORGROUND);
        toolbar.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initNetworkListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        // Unregistered in onDestroy, so it lives only as long as this activity.
        registerReceiver(receiver, filter);
    }

    /**
     * Acts only when the network is unavailable and a dialog already exists. The dialog is rebuilt
     * before being shown because the confirm handler rewrites its texts, buttons and type; a fresh
     * one starts again from the warning state.
     */
    public void checkConnexion() {
        if (!isNetworkAvailable()) {
            if (alertDialog != null) {
                isConnectionDisabled = true;
                alertDialog.dismiss();
                initSwitDialogueNetwork();
                alertDialog.show();
            }
        }
    }

    /**
     * Builds the offline dialog and stores it in alertDialog without showing it; checkConnexion
     * shows it. Cancel closes the app. Confirm checks the network again: if still offline, it
     * switches to an error dialog with " !" appended to the title. Otherwise it reloads the chat
     * and becomes a success dialog with only an OK button and its listeners cleared.
     */
    public void initSwitDialogueNetwork() {

        SweetAlertDialog dialog = new SweetAlertDialog(ChatActivity.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(Keys.PAS_CONNEXION);
        dialog.setContentText(Keys.VERIFIER_CONNEXION);
        dialog.setCancelText(Keys.QUITER);
        dialog.setConfirmText(Keys.REESSAYER);
        dialog.showCancelButton(true);
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                Utils.closeApp(getApplicationContext());
            }
        });

        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                if (!isNetworkAvailable()) {
                    sDialog.setTitleText(Keys.PAS_CONNEXION + " !");
                    sDialog.showCancelButton(true);
                    sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            Utils.closeApp(getApplicationContext());
                        }
                    });
                    sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                } else {
                    initChat();
                    sDialog.setTitleText(Keys.CONNEXION_ETABLIE);
                    sDialog.setContentText("");
                    sDialog.setConfirmText("OK");
                    sDialog.showCancelButton(false);
                    sDialog.setCancelClickListener(null);
                    sDialog.setConfirmClickListener(null);
                    sDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                }
            }
        });
        alertDialog = dialog;
    }

    /**
     * Starts from an empty list, no dates shown yet and a new adapter so the reload does not append
     * to the old rows. The old listener is removed and the query attached again, so the newest
     * comments arrive once more through onChildAdded.
     */
    public void initChat() {
        mCommentsReference.removeEventListener(this);
        listMess.clear();
        chatMessages = new ArrayList<ChatMessage>();
        listAdapter = new ChatListAdapter(chatMessages, this);
        chatListView.setAdapter(null);
        chatListView.setAdapter(listAdapter);
        // Built again on the same path, so the listener is attached to a fresh query with the same
        // limit as in onCreate.
        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("post-comments").child(postkey);
        mCommentsReference.limitToLast(AppBaseData.CHAT_MAX_MESSAGE).addChildEventListener(this);
    }

    /**
     * Compares the status text from NetworkUtil with one exact string, and any other text counts
     * as connected. On connect it reloads the chat only if an earlier loss set
     * isConnectionDisabled and the app is in the foreground. It then dismisses the dialog and
     * clears the flag.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String status = NetworkUtil.getConnectivityStatusString(context);
            if ("Not connected to Internet".equals(status)) {
                checkConnexion();
            } else {
                if (!MyApp.isApplicationOnBackground() && isConnectionDisabled)
                    initChat();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                isConnectionDisabled = false;
            }
        }
    }

    /**
     * Raises the post's commentCount by one inside a transaction. Firebase may run doTransaction
     * more than once with fresher data, so the increment is done on the value it is handed. A
     * missing count counts as zero, so the first comment sets it to 1 and a count of 4 becomes 5.
     * If the post node is empty, the data is returned unchanged and no post is created.
     */
    private void onNewMessage() {
        if (defaultRadio != null) {
            defaultRadio.setNewComment(null);
        }
        mPostReference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post p = mutableData.getValue(Post.class);
                if (p == null) {
                    return Transaction.success(mutableData);
                }

                if (p.commentCount == null) {
                    p.commentCount = 0L;
                }
                // Set value and report transaction success
                p.commentCount = p.commentCount + 1;
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
            }
        });
    }

    /**
     * Editor kept for disconnect, which writes the signed-out flag through it.
     */
    private void initSharedPreference() {
        pref = getSharedPreferences(AppSpecificData.RADIO_PREFS, MODE_PRIVATE);
        edit = pref.edit();
    }

    /**
     * Lowers starCount by one but not below zero: a count of 0 becomes -1 and is set back to 0,
     * while 3 becomes 2. disconnect runs in onComplete whether or not the transaction committed or
     * failed.
     */
    private void onLastStarClicked() {
        mPostReference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post p = mutableData.getValue(Post.class);
                if (p == null) {
                    return Transaction.success(mutableData);
                }
                p.starCount = p.starCount - 1;
                if (p.starCount < 0)
                    p.starCount = 0;
                // Set value and report transaction success
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

                disconnect();
            }
        });
    }

    /**
     * Signs out and records isDisconnected in preferences with commit, which writes synchronously,
     * before the sign-in screen starts and this activity finishes.
     */
    public void disconnect() {
        FirebaseAuth.getInstance().signOut();
        isAuthSuccess = false;
        isDisconnected = true;
        edit.putBoolean("isDisconnected", true);
        edit.commit();
        startActivity(new Intent(this, SignInActivity.class));
        finish();

    }


    /**
     * Only the toolbar's direction is set: right-to-left for language 1, left-to-right otherwise.
     */
    public void changeOrientation() {
        if (AppSpecificData.LANGUAGE == 1) {
            ViewCompat.setLayoutDirection(toolbar, ViewCompat.LAYOUT_DIRECTION_RTL);
        } else {
            ViewCompat.setLayoutDirection(toolbar, ViewCompat.LAYOUT_DIRECTION_LTR);
        }
    }
}
