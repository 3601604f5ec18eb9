/*
 * Shows the audio recordings stored under the app's first external Music folder, grouped by radio
 * subfolder, and lets the user play, delete, rename and share them. init() scans each subfolder,
 * sorts its files newest first, stores them in map as a TreeMap indexed 0..n-1 and adds one
 * tappable row per radio. Tapping a row sets selectedDirectory and selectedList and opens
 * inboxLayoutListView over that list. Playback goes through startPlayer and one static
 * MediaPlayer, and selectedPath links the bottom player buttons and seek bar to the loaded file.
 * Delete and rename rebuild the map entry and re-click the row. Broadcast receivers for
 * connectivity and headset changes are registered in onCreate and unregistered in onDestroy.
 */
package radio.fm.web.cbien.web.business.web;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import radio.fm.web.ads.AdsSpecificData;
import radio.fm.web.ads.MainBaseActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.fm.web.cbien.web.inbox.interfaces.OnDragStateChangeListener;
import radio.fm.web.cbien.web.inbox.widget.InboxBackgroundScrollView;
import radio.fm.web.cbien.web.inbox.widget.InboxLayoutBase;
import radio.fm.web.cbien.web.inbox.widget.InboxLayoutListView;
import radio.fm.web.cbien.web.model.AppBaseData;
import radio.fm.web.cbien.web.model.Radio;
import radio.fm.web.cbien.web.utils.Keys;
import radio.fm.web.model.AppSpecificData;
import radio.maroc.fm.web.R;

public class EnregistrementActivity extends MainBaseActivity {

	
	/**
	 * Set to true after a delete or a rename. onBackPressed then calls init() to rebuild the radio
	 * rows and clears the flag.
	 */
	private Boolean isFileDeleted=false;
	/**
	 * Takes one of three values: "aucunAction", "fromDelete" or "update". Delete and rename set
	 * "fromDelete". The first drag-state callback moves it to "update", and the next one calls
	 * init() and resets it to "aucunAction".
	 */
	private String isActionFileDeleted="aucunAction";
	LinearLayout layout,list,entete;
	private LinearLayout admob_layout;
	RelativeLayout parent; 
	/**
	 * A single player shared by every instance. startPlayer creates it on first use and resets it
	 * for each later file.
	 */
	static MediaPlayer mediaPlayerEnregistrement;
	LinearLayout.LayoutParams params1,params,params2;
	SeekBar seekbar2;
	
	/**
	 * isHeadsetPlugged is kept by MusicIntentReceiver. isConnectionDisabled is set when the
	 * offline dialog is shown and cleared by NetworkChangeReceiver once a connection returns.
	 */
	public static Boolean isCall=false,isHeadsetPlugged=false,isConnectionDisabled=false;
	MusicIntentReceiver myReceiver;
	public NetworkChangeReceiver receiver;
	
	/**
	 * Holds whichever SweetAlertDialog was built last, either the network dialog or a delete
	 * confirmation. Each builder method replaces it.
	 */
	public SweetAlertDialog  alertDialog ;
	
	private Animation _animDown;
	private Animation _animUp;
	Drawable delete_icone,play_icone,share_icone,edit_icone;
	/**
	 * Maps a radio's reference to its files, newest first, under keys 0, 1, 2 and so on with no
	 * gaps. Adapter positions and the next and previous buttons use these keys as plain indexes.
	 */
	Map<String,TreeMap<Integer,File> > map=new HashMap<String, TreeMap<Integer,File> >();	
	/**
	 * The file list of the radio row that is open. Keys are list positions.
	 */
	Map<Integer,File> selectedList=new HashMap<Integer,File>();
	TreeMap<Integer,File> tempMap;

	TextView tv;
	TextView text_prev,text_end;
	Button player_play_rec,player_next_rec,player_previous_rec;
	Button player_volume_plus,player_volume_moins;
	SeekBar volumeSeekbar ;
	SimpleDateFormat formatter=new SimpleDateFormat("dd'/'MM'/'y HH:mm");
	Handler mHandler=new Handler();
	/**
	 * selectedPath is the absolute path of the file loaded in the player, and "" means none.
	 * selectedDirectory is the folder name read from the tapped row's tag.
	 */
	String selectedPath="",selectedDirectory;
	public static List<String> usedIds =new ArrayList<String>();
	private AudioManager audioManager = null;
	Toolbar toolbar;
	List<File> radioFiles;
	File[] files;
	/**
	 * The file picked in the rename dialog. It keeps the old path even after renameTo, which the
	 * positive button uses to find the entry to replace.
	 */
	File renameFrom;
	InboxBackgroundScrollView inboxBackgroundScrollView;
	InboxLayoutListView inboxLayoutListView;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enregistrement_activity);
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		String defaultRadioReferenceName=getIntent().getExtras().getString("defaultRadio");
		Radio mainRadio=SplashScreen.getRadioByReferenceName(defaultRadioReferenceName);
		
		// initMapping has to run first because every later init method uses the views it looks up.
		initMapping();
		initPlayerVisibilityAndColor();
		initToolBarTextAndColor();
		initNetworkListener();
		initSwitDialogueNetwork();
		initTelephonyListener();
		initEcouteurListener();
        initSeekBarListener();
        addOnClickPlayEnregistrement();
        addOnClickNextEnregistrement();
        addOnClickPreviousEnregistrement();
        // The header with the player controls stays hidden until a radio row is tapped.
        entete.setVisibility(LinearLayout.GONE);
        
        
		inboxLayoutListView.setBackgroundScrollView(inboxBackgroundScrollView);
		inboxLayoutListView.setCloseDistance(50);
		// Both closable states do the same work. After a delete or rename, the first callback only
		// advances isActionFileDeleted to "update". The next one rebuilds the radio rows with
		// init().
		inboxLayoutListView.setOnDragStateChangeListener(new OnDragStateChangeListener() {
			@Override
			public void dragStateChange(InboxLayoutBase.DragState state) {
				inboxBackgroundScrollView.setVisibility(View.VISIBLE);
				
				switch (state) {
				case CANNOTCLOSE:{
					toolbar.setTitle(Keys.LIST_ENREGISTREMENT);
					
					if(isActionFileDeleted.equals("fromDelete")){
						isActionFileDeleted="update";
					}
					else{
					if(isActionFileDeleted.equals("update")){
						init();
						isActionFileDeleted="aucunAction";
						
					}
					}
					break;
				}
				case CANCLOSE:{
					toolbar.setTitle(Keys.LIST_ENREGISTREMENT);
					
					if(isActionFileDeleted.equals("fromDelete")){
						isActionFileDeleted="update";
					}
					else{
					if(isActionFileDeleted.equals("update")){
						init();
						isActionFileDeleted="aucunAction";
						
					}
				    }
					break;
				}
				
			
				default:
					break;
				}

			}
		
		});

        initPub();
        // From Lollipop on, the theme-aware getDrawable overload is used. Older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            delete_icone = getResources().getDrawable( R.drawable.cbien_round_delete,getApplicationContext().getTheme());
            play_icone = getResources().getDrawable( R.drawable.cbien_round_play,getApplicationContext().getTheme());
            share_icone = getResources().getDrawable( R.drawable.cbien_round_share,getApplicationContext().getTheme());
            edit_icone = getResources().getDrawable( R.drawable.cbien_round_edit,getApplicationContext().getTheme());
       }
       else{
            delete_icone = getApplicationContext().getResources().getDrawable(R.drawable.cbien_round_delete);
            play_icone = getApplicationContext().getResources().getDrawable(R.drawable.cbien_round_play);
            share_icone = getApplicationContext().getResources().getDrawable(R.drawable.cbien_round_share);
            edit_icone = getApplicationContext().getResources().getDrawable(R.drawable.cbien_round_edit);
       }
       delete_icone.setColorFilter(MainActivity.PORTER_BACKGROUND);
       play_icone.setColorFilter(MainActivity.PORTER_BACKGROUND);
       share_icone.setColorFilter(MainActivity.PORTER_BACKGROUND);
       edit_icone.setColorFilter(MainActivity.PORTER_BACKGROUND);

        
        
        // p is the keyline_1 dimension in pixels, truncated to an int. params shares the row width
        // by weight 1 with zero base width, params1 is a fixed 50dp square, and params2 wraps its
        // content.
        params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
		int p=Float.valueOf(getResources().getDimension( R.dimen.keyline_1)).intValue();


		params.setMargins(p,p,p,p);
		params.gravity=Gravity.CENTER_VERTICAL;
		params.weight=1.0f;
		params1=new LinearLayout.LayoutParams(dpToPx(50).intValue(),dpToPx(50).intValue());
		params1.gravity=Gravity.CENTER_VERTICAL;
		params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(p,p,p,p);
		params2.gravity=Gravity.CENTER_VERTICAL;
		params2.rightMargin=p;
        sendInfo("EnregistrementActivity", "EnregistrementActivity", "EnregistrementActivity");
        // Builds the radio rows. changeOrientation comes after it because it sets direction on
        // views found in initMapping.
        init();
		
		changeOrientation();
		initAdMob();
		// MusicIntentReceiver reads this flag before pausing on headset unplug.
		MainActivity.isEnregistrementOpened=true;
	}

	/**
	 * Needs toolbar from initMapping, and it becomes the support action bar only after its title
	 * and colours are set.
	 */
	public void initToolBarTextAndColor()
	{   
		toolbar.setTitle(Keys.TAB_RECORD);
		toolbar.setTitleTextColor(MainActivity.SELECTED_THEME_FORGROUND);
		toolbar.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
		setSupportActionBar(toolbar);
	}
	
	public void initPlayerVisibilityAndColor()
	{
		seekbar2.getProgressDrawable().setColorFilter(MainActivity.PORTER_BACKGROUND);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		    seekbar2.getThumb().setColorFilter(MainActivity.PORTER_BACKGROUND);
		player_next_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
		player_play_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
		player_previous_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
		player_volume_moins.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
		player_volume_plus.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
		text_prev.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
		text_end.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);


	}
	
	
	/**
	 * Scales a button down on press and back up on release or cancel. It always returns false, so
	 * the touch is not consumed and click listeners still fire.
	 */
	private View.OnTouchListener _animListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View _view, MotionEvent _motionEvent) {
			switch (_motionEvent.getAction()) {
				
				case MotionEvent.ACTION_DOWN: {
					_view.startAnimation(_animDown);
				return false;
			}
			
				case MotionEvent.ACTION_UP: {
					_view.startAnimation(_animUp);
				return false;
			}
			
				case MotionEvent.ACTION_CANCEL: {
					_view.startAnimation(_animUp);
				return false;
			}
		
				default: break;	 
			}
		 return false; }};
	
	

/**
 * Besides finding views, ties volumeSeekbar to STREAM_MUSIC. Its max is the stream's maximum
 * index, so each progress step is one volume step.
 */
public void initMapping()
{
	_animDown = AnimationUtils.loadAnimation(this, R.anim.anim_scale_down);
	_animUp = AnimationUtils.loadAnimation(this, R.anim.anim_scale_up);
	list=(LinearLayout)findViewById(R.id.list);
	parent=(RelativeLayout)findViewById(R.id.parent);
	toolbar=(Toolbar)findViewById(R.id.toolbar);
	inboxLayoutListView=(InboxLayoutListView)findViewById(R.id.inboxlayout);
	inboxBackgroundScrollView=(InboxBackgroundScrollView)findViewById(R.id.scroll);
	admob_layout =(LinearLayout)findViewById(R.id.admob_layout);
	entete=(LinearLayout)findViewById(R.id.entete2);
	seekbar2 =(SeekBar)findViewById(R.id.seekbar2);
	text_prev =(TextView)findViewById(R.id.text_prev);
	text_end =(TextView)findViewById(R.id.text_end);
	player_play_rec  =(Button)findViewById(R.id.player_play_rec);
	player_next_rec  =(Button)findViewById(R.id.player_next_rec);
	player_previous_rec=(Button)findViewById(R.id.player_previous_rec);
	player_volume_plus  =(Button)findViewById(R.id.player_volume_plus);
	player_volume_moins  =(Button)findViewById(R.id.player_volume_moins);

	player_play_rec.setOnTouchListener(_animListener);
	player_previous_rec.setOnTouchListener(_animListener);
	player_next_rec.setOnTouchListener(_animListener);
	player_volume_plus.setOnTouchListener(_animListener);
	player_volume_moins.setOnTouchListener(_animListener);
	
	audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	volumeSeekbar =(SeekBar)findViewById(R.id.volumeSeekbar);
	volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	
	int curVolume = audioManager.getStreamVolume(
            AudioManager.STREAM_MUSIC);
	volumeSeekbar.setProgress(curVolume);

    volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Any progress change, from a drag or from the plus and minus buttons, sets the stream
			// volume. Flag 0 asks for no system volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
			progress, 0);
		}
	});
	   
    player_volume_plus.setOnClickListener(new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
             // Moves the bar by one step, which fires onProgressChanged above. SeekBar clamps the
             // value to 0..max, so pressing at the limit changes nothing.
             int vol = volumeSeekbar.getProgress();
             volumeSeekbar.setProgress(vol+1);
		}
	});
    
    player_volume_moins.setOnClickListener(new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
             int vol = volumeSeekbar.getProgress();
             volumeSeekbar.setProgress(vol-1);
		}
	});
		
}
	


/**
 * Rebuilds the radio rows from disk and refills map. Theme values other than 1, 2 or 3 leave the
 * parent background as it is.
 */
private void init()
{
	int selectedTheme=MainActivity.selectedTheme;
	switch(selectedTheme)
	{
	case 1:
		parent.setBackground(getResources().getDrawable(R.drawable.back_theme1_2));
		break;
	case 2:
		parent.setBackground(getResources().getDrawable(R.drawable.back_theme2_2));
		break;
	case 3:
		parent.setBackground(getResources().getDrawable(R.drawable.back_theme3_2));
		break;	
	}
	
	// listFiles returns null when the folder does not exist or cannot be read, and then no rows
	// are added.
	String path = getApplicationContext().getExternalFilesDirs(Environment.DIRECTORY_MUSIC)[0].getPath();
	files = new File(path).listFiles();
	
	list.removeAllViews();
	// The rows are rebuilt, so their ids are free again.
	usedIds.clear();
	if(files!=null){
		for(File file: files){
			// Only subfolders become rows, and files lying directly in the Music folder are
			// ignored.
			if(files!=null && file.isDirectory() ) {
				Radio selectedRadio=SplashScreen.getRadioByReferenceName(file.getName());
				// A folder whose name matches no known radio is skipped.
				if(selectedRadio!=null){
				String str=getApplicationContext().getExternalFilesDirs(Environment.DIRECTORY_MUSIC)[0].getPath()+"/"+file.getName()+"/";
				
				// TrueFileFilter for both files and directories makes listFiles collect every file
				// in the folder and in all its subfolders.
				radioFiles = (List<File>) FileUtils.listFiles( new File(str), TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
				
				// newest recordings first
				Collections.sort(radioFiles, new Comparator<File>(){
				    public int compare(File file1, File file2) {

				    	Date date1=new Date(file1.lastModified());
				    	Date date2=new Date(file2.lastModified());
				        // A file modified later returns -1 and sorts first. For example, times
				        // 2000 and 1000 put the 2000 file at index 0.
				        if(date1.getTime()>date2.getTime()){
				            return -1;
				        } else if(date1.getTime()<date2.getTime()) {
				            return 1;
				        } else {
				            return 0;
				        }
				    }
				});
				// An empty folder gets neither a row nor a map entry.
				if(radioFiles.size() !=0){
				tempMap =new TreeMap<Integer,File>();
				int index=0;
				for(File ff:radioFiles)
					tempMap.put(index++, ff);
				map.put(selectedRadio.getReference(),tempMap);
				
				LayoutInflater inflater = getLayoutInflater();
				// Language 1 uses its own row layout, but the row itself is forced left-to-right.
				View view = inflater.inflate((AppSpecificData.LANGUAGE==1 ? R.layout.list_enregistrement_ar : R.layout.list_enregistrement), null);
				ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_LTR);
				layout=(LinearLayout)view.findViewById(R.id.racine);
				layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(70).intValue())); 
				String ids=getIds();
				if(ids==null)
					return;
				// Turns the "rN" name into a resource id of this package. The row's tag is stored
				// under that id.
				layout.setId(getApplicationContext().getResources().getIdentifier(ids, "id", getApplicationContext().getPackageName()));
				layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				
				TextView text=(TextView)view.findViewById(R.id.radio_text);
				ImageView iv=(ImageView)view.findViewById(R.id.radio_image);
				BaseActivity.setRadioImage(selectedRadio, getApplicationContext(),iv,text);
				
				TextView radio_name=((TextView)view.findViewById(R.id.radio_name));
				radio_name.setText(selectedRadio.getLibelle());
				radio_name.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
				
				TextView radio_count=((TextView)view.findViewById(R.id.radio_count));
				// Shows how many recordings the folder holds, counting nested files.
				radio_count.setText(new Integer(tempMap.keySet().size()).toString());
				
				// For language 1 the arrow goes on the left of the count, otherwise on the right.
				Drawable d=(AppSpecificData.LANGUAGE==1 ?  getResources().getDrawable(R.drawable.enregistrement_ic_global_arrow_right_2px_ar) : getResources().getDrawable(R.drawable.enregistrement_ic_global_arrow_right_2px));
			    d.setColorFilter(MainActivity.PORTER_BACKGROUND);
			    if(AppSpecificData.LANGUAGE==1)
			    radio_count.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			    else
			    radio_count.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);	
			    radio_count.setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);	
				
			
			    list.addView(layout);
				// Each row is followed by a divider view in the theme colour.
				View shadow = new View(getApplicationContext());

				RelativeLayout.LayoutParams shadowParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)getApplicationContext().getResources().getDimension(R.dimen.divider_height));
				shadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				shadow.setLayoutParams(shadowParams);
				shadow.setClickable(true);
				shadow.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
				list.addView(shadow);
				
				// The click handler reads the folder name back with the same id key.
				layout.setTag(layout.getId(), file.getName());
				layout.setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v) { 
						// A new row clears selectedPath, so the play button will start from index
						// 0 of this radio. The layout field now points to the tapped row, and
						// delete and rename click it again to reopen the list.
						entete.setVisibility(LinearLayout.VISIBLE);
						selectedPath="";
						inboxBackgroundScrollView.setVisibility(View.INVISIBLE);
						selectedDirectory=(String)v.getTag(v.getId());
						Radio selectedRadio=SplashScreen.getRadioByReferenceName(selectedDirectory);
						selectedList=map.get(selectedDirectory);
						toolbar.setTitle(selectedRadio.getLibelle());
						layout=(LinearLayout)v;
			            // getItem returns null, and getView inflates a fresh view every time
			            // without reusing convertView.
			            inboxLayoutListView.setAdapter(new BaseAdapter() {
					         @Override
					         public int getCount() {
					            return selectedList.keySet().size();
					         }
					         @Override
					         public Object getItem(int position) {
					            return null;
					         }
					         @Override
					         public long getItemId(int position) {
					            return position;
					         }
					         @Override
					         public View getView(final int position, View convertView, ViewGroup parent) {
					            View  v =getLayoutInflater().inflate(R.layout.enregistrement_item,null);
					            try{
					            // The radio name is the part of the file name before the first "_"
					            // followed by a digit. For example, "abc_12.mp3" gives "abc". With
					            // no such match the whole name is kept, and if it names no radio,
					            // ".mp3" is removed for the label.
					            String refName=selectedList.get(position).getName().split("_\\d")[0];
					            Radio radio=SplashScreen.getRadioByReferenceName(refName);
					            String libeleRadio="";
					            if(radio!=null)
					            	libeleRadio=radio.getLibelle();
					            else
					            	libeleRadio=refName.replace(".mp3", "");
					            	((TextView)v.findViewById(R.id.text1)).setText(libeleRadio+" ("+getDuration(selectedList.get(position).getAbsolutePath())+")");
								java.util.Date date=new java.util.Date(selectedList.get(position).lastModified());

								((TextView)v.findViewById(R.id.text2)).setText(formatter.format(date));
								((TextView)v.findViewById(R.id.text2)).setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
								((TextView)v.findViewById(R.id.text1)).setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
								// This hidden path text is the value the play, delete, share and
								// rename handlers read back.
								TextView path=((TextView)v.findViewById(R.id.path));
								path.setText(selectedList.get(position).getAbsolutePath());
					            }
					            catch(Exception e)
					            {
					   			    ((TextView)v.findViewById(R.id.text1)).setText((selectedList.get(position).getName()!=null ? selectedList.get(position).getName().replace(".mp3", "") : ""));
								    java.util.Date date=new java.util.Date(selectedList.get(position).lastModified());
								    ((TextView)v.findViewById(R.id.text2)).setText(formatter.format(date));
								    ((TextView)v.findViewById(R.id.text2)).setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
								    ((TextView)v.findViewById(R.id.text1)).setTextColor(MainActivity.SELECTED_THEME_BACKGROUND);
									TextView path=((TextView)v.findViewById(R.id.path));
									path.setText(selectedList.get(position).getAbsolutePath());

					            }
								
								
					            
								
								Button play=(Button)v.findViewById(R.id.play);
								Button delete=(Button)v.findViewById(R.id.delete1);
								Button share=(Button)v.findViewById(R.id.share);
								Button rename=(Button)v.findViewById(R.id.rename);
								
								
								play.setOnTouchListener(_animListener);
								
								delete.setOnTouchListener(_animListener);
								
								share.setOnTouchListener(_animListener);
								
								rename.setOnTouchListener(_animListener);
			
								View border = new View(getApplicationContext());
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)getApplicationContext().getResources().getDimension(R.dimen.divider_height));
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								border.setLayoutParams(layoutParams);
								border.setClickable(true);
								border.setBackgroundColor(MainActivity.SELECTED_THEME_BACKGROUND);
								
								
								LinearLayout linlaHeaderProgress = (LinearLayout)v;
								linlaHeaderProgress.addView(border);
								
								
								
								
								
								// the first child of the item root holds the file path
								play.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View button) {		
										// Climbs from the button through LinearLayout,
										// LinearLayout and RelativeLayout to the item's root
										// LinearLayout. Any change to the nesting in
										// enregistrement_item breaks this chain and the matching
										// ones below.
										String filePath=((TextView)((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getParent()).getChildAt(0)).getText().toString();
										startPlayer(filePath);
										showInterstitial(1);
									}
								});

								delete.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View button) {		
										initSwitDialogue(((TextView)((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getParent()).getChildAt(0)).getText().toString(),((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getParent()));
										 // initSwitDialogue has just replaced alertDialog with a
										 // new confirmation bound to this path.
										 alertDialog.show(); 
										 showInterstitial(1);
									}
								});
								
								share.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View button) {		
										// Shares through a FileProvider content Uri. If that
										// throws, for example for a path outside the provider's
										// configured roots, it falls back to a plain file Uri.
										try{
										 String _filename=((TextView)((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getParent()).getChildAt(0)).getText().toString();
										 sendFile(getApplicationContext(),_filename);
										}
										catch(Exception e){
											 ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(EnregistrementActivity.this);
											 builder.setChooserTitle(Keys.PARTAGER_VIA);
											 builder.setType("audio/mp3");
											 builder.setSubject(SplashScreen.appName);
											 String filePath=((TextView)((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getParent()).getChildAt(0)).getText().toString();
											 Uri uri = Uri.fromFile( new File(filePath) );
											 builder.setStream(uri) ;
											 builder.startChooser(); 
										}
										 showInterstitial(1);
									}
								});
								
								rename.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View button) {		
										// tv is the first child of the RelativeLayout's first
										// child. Its text, up to the first "(", prefills the
										// rename box.
										tv=(TextView)((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getChildAt(0)).getChildAt(0);
										showDialogueRename(((TextView)((LinearLayout)((RelativeLayout)((LinearLayout)((LinearLayout)button.getParent()).getParent()).getParent()).getParent()).getChildAt(0)).getText().toString(),tv);
										showInterstitial(1);
										
									}
								});
		                        return v;
					         }
					         
			            });
						// Opens the recording list with an animation starting from the tapped row.
						inboxLayoutListView.openWithAnim(layout);		
					}
				});
			    }
				}	
			}
		}
	}
}

public void startPlayer(String _selectedPath)
{
	// selectedPath is set before preparing and cleared again when the try block below fails.
	selectedPath=_selectedPath;
	// Calls MainActivity.stopPlayer before loading the recording.
	MainActivity.stopPlayer();
	Uri myUri = Uri.parse(selectedPath);
	if(mediaPlayerEnregistrement==null){
		mediaPlayerEnregistrement =new MediaPlayer();
	}
	else{ 
	   if(mediaPlayerEnregistrement.isPlaying()){
	       mediaPlayerEnregistrement.stop();
       }
	   // reset() returns a used player to the idle state, where setDataSource is allowed again.
	   mediaPlayerEnregistrement.reset();
	}
	try {
		mediaPlayerEnregistrement.setDataSource(this,Uri.parse(selectedPath));
		mediaPlayerEnregistrement.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayerEnregistrement.setLooping(false);
		// prepare() is synchronous and blocks the UI thread until the file is ready.
		mediaPlayerEnregistrement.prepare();
		mediaPlayerEnregistrement.start();
		// The seek bar's max is the duration in milliseconds, so its progress is the play position
		// in milliseconds.
		seekbar2.setMax(mediaPlayerEnregistrement.getDuration());
		text_end.setText(getCurrentPosition(mediaPlayerEnregistrement.getDuration()));
		player_play_rec.setBackground(getResources().getDrawable(R.drawable.cbien_round_pause));
		player_play_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
		sychroneSeebars();
		// When playback ends, the button goes back to the play icon. selectedPath keeps the file,
		// so the next press restarts it.
		mediaPlayerEnregistrement.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	          public void onCompletion(MediaPlayer mp) {
	            player_play_rec.setBackground(getResources().getDrawable(R.drawable.cbien_round_play));
	    		player_play_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
	          }
	       });
	} catch (Exception e) {
		selectedPath="";
	}
	
}

/**
 * Formats milliseconds as HH:MM:SS. For example, 3723000 gives 1 hour, 123000 ms left gives 2
 * minutes, and 3000 ms gives 3 seconds, so the result is "01:02:03". Hours of 100 or more print
 * with more digits.
 */
public String getCurrentPosition(int _currentDurationMillis) {
	int hours = _currentDurationMillis / (1000 * 60 * 60);
	int minutes = (_currentDurationMillis % (1000 * 60 * 60)) / (1000 * 60);
	int seconds = (_currentDurationMillis % (1000 * 60 * 60)) % (1000 * 60) / 1000;
	return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
}


public void sychroneSeebars() {
	 // Ends the loop of the previous startPlayer call, so one loop runs at a time.
	 mHandler.removeCallbacksAndMessages(null);
	 // Called on the UI thread, so the first update runs at once.
	 runOnUiThread(new Runnable() {
	        public void run() {
	        	if(mediaPlayerEnregistrement !=null){
				seekbar2.setProgress(mediaPlayerEnregistrement.getCurrentPosition());
				text_prev.setText(getCurrentPosition(mediaPlayerEnregistrement.getCurrentPosition()));
	        	}
	        	// The runnable reposts itself every 1000 ms on mHandler, which was created with
	        	// the activity on the main thread. onDestroy removes it.
	        	mHandler.postDelayed(this,1000);
	        }
	   });   
}


@Override public void onBackPressed() {
    // While the recording list is showing, back closes it instead of leaving. The radio rows are
    // rebuilt only if a file was deleted or renamed.
    if(inboxLayoutListView.getVisibility()==View.VISIBLE){
    	inboxLayoutListView.closeWithAnim();
		inboxLayoutListView.setVisibility(View.INVISIBLE);
		if(isFileDeleted){
		init();
		}
		isFileDeleted =false ;
    }else{ 
    	if(mediaPlayerEnregistrement!=null)
    	   mediaPlayerEnregistrement.stop();
		// Reports RESULT_CANCELED with an empty intent to the caller.
		setResult(RESULT_CANCELED,new Intent());
		finish();
    }
}



/**
 * METADATA_KEY_DURATION is a millisecond string. If it is null, Long.valueOf throws
 * NumberFormatException, which getView catches.
 */
public String getDuration(String selectedPath) throws IOException
{
	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	retriever.setDataSource(selectedPath);
	String duree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	retriever.release();
	return getCurrentPosition(Long.valueOf(duree).intValue());
}
  



/**
 * Builds, but does not show, a delete confirmation for _path. The caller shows it.
 */
public void initSwitDialogue(final String _path,final View view)
{
	alertDialog = new SweetAlertDialog(EnregistrementActivity.this, SweetAlertDialog.WARNING_TYPE);
	alertDialog.setTitleText(Keys.SUPRRESSION);
	alertDialog.setContentText(Keys.CONFIRMER_SUPPRESSION);
	alertDialog.setCancelText(Keys.ANNULER);
	alertDialog.setConfirmText(Keys.SUPPRIMER);
	alertDialog.showCancelButton(true);
	alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sDialog) {
			sDialog.dismiss();
		}
	});
	alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		@Override
	    public void onClick(SweetAlertDialog sweetAlertDialog) {
			
	    	    // isFileDeleted is set whether or not the file still existed.
	    	    File file1 = new File(_path); 
	    		if (file1.exists()) 
	    		 file1.delete(); 
	    		isFileDeleted=true;
	
	    		selectedDirectory=(String)layout.getTag(layout.getId());
	    		Radio selectedRadio=SplashScreen.getRadioByReferenceName(selectedDirectory);
	    		selectedList=map.get(selectedDirectory);
	    		
	    		TreeMap<Integer,File> tempList=new  TreeMap<Integer,File>();
	    		// Copies the remaining files under new keys so there are no gaps. For example,
	    		// deleting key 1 of 0, 1, 2 leaves 0 for the old 0 and 1 for the old 2.
	    		for(Integer key: selectedList.keySet() ){
	    			File fi=selectedList.get(key);
	    			if(!fi.getAbsolutePath().equals(_path))
	    				tempList.put(tempList.keySet().size(), fi);
	    		}
	    		isActionFileDeleted="fromDelete";
	    		selectedList=tempList;
	    		map.put(selectedDirectory,tempList);
	    		// Closes the list and clicks the row again, which builds a new adapter over the
	    		// shortened list.
	    		inboxLayoutListView.closeWithAnim();
    				inboxLayoutListView.setVisibility(View.INVISIBLE);
    				layout.performClick();
    				inboxBackgroundScrollView.setVisibility(View.INVISIBLE);
	    		
	    		
	    	   sweetAlertDialog.dismiss();
			
	    }
	});
	
}



@Override
protected void onStop() {
	 super.onStop();
}


@Override
protected void onPause() {
    super.onPause();
	AdsSpecificData.pauseBanner();
}

@Override
protected void onResume() {
    super.onResume();
	AdsSpecificData.resumeBanner();
}

@Override
protected void onDestroy() {
 // Stops the player, unregisters both receivers, dismisses the current dialog and removes the
 // seek-bar loop from mHandler.
 super.onDestroy();
 if(mediaPlayerEnregistrement!=null){
       mediaPlayerEnregistrement.stop();
 }
 if(myReceiver!=null)
  unregisterReceiver(myReceiver);
 if(receiver!=null)
  unregisterReceiver(receiver);
 if(alertDialog!=null)
  alertDialog.dismiss();
 mHandler.removeCallbacksAndMessages(null);
 
 AdsSpecificData.destroyBanner();

}


/**
 * Does nothing while online. Offline, it swaps whatever alertDialog holds for a fresh network
 * dialog and shows it. alertDialog is first set in onCreate.
 */
public void checkConnexion(){
	if(!isNetworkAvailable()){
		if(alertDialog!=null){
		  isConnectionDisabled=true;
		  alertDialog.dismiss();
		  initSwitDialogueNetwork();
		  alertDialog.show();
		}
	}
}
	
/**
 * Builds the offline dialog. Quit closes the app through Utils.closeApp, and retry checks the
 * network again.
 */
public void initSwitDialogueNetwork()
{
	alertDialog = new SweetAlertDialog(EnregistrementActivity.this, SweetAlertDialog.WARNING_TYPE);
	alertDialog.setTitleText(Keys.PAS_CONNEXION);
	alertDialog.setContentText(Keys.VERIFIER_CONNEXION);
	alertDialog.setCancelText(Keys.QUITER);
	alertDialog.setConfirmText(Keys.REESSAYER);
	alertDialog.showCancelButton(true);
	alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sDialog) {
			Utils.closeApp(getApplicationContext());
		}
	});
	alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		@Override
	    public void onClick(SweetAlertDialog sweetAlertDialog) {
	    	
	    	// Still offline: the same dialog turns into an error with the quit button kept.
	    	if (!isNetworkAvailable()){
	    		sweetAlertDialog.setTitleText(Keys.PAS_CONNEXION+" !");
	    		sweetAlertDialog.showCancelButton(true);
	    		sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
	    		@Override
	    		public void onClick(SweetAlertDialog sDialog) {
	    			Utils.closeApp(getApplicationContext());
	    		}
	    		});
	    		sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
	    		
	    	}
	    	    else{
	    	    // Back online: stops the recording player, resumes the banner through onResume,
	    	    // reloads ads, and turns the dialog into a success message with its listeners
	    	    // cleared.
	    	    if(mediaPlayerEnregistrement!=null)
	      	       mediaPlayerEnregistrement.stop();
	            checkConnexion();
				onResume();
	    		initAdMob();
	           sweetAlertDialog.setTitleText(Keys.CONNEXION_ETABLIE);
	           sweetAlertDialog.setContentText("");
	           sweetAlertDialog.setConfirmText("OK");
	           sweetAlertDialog.showCancelButton(false);
	           sweetAlertDialog.setCancelClickListener(null);
	           sweetAlertDialog.setConfirmClickListener(null);
	           sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
	    	}
	    	
	    }	
	});
	alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode,
	            KeyEvent event) {
	        // Consumes the back key so this dialog cannot be dismissed with it.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            return true;
	        }
	        return false;
	    }
	});
}


@Override
protected void onStart() {
 super.onStart();
 // Checks the network each time the activity becomes visible.
 checkConnexion();
}




/**
 * Scales by densityDpi over 160. For example, at 480 dpi the scale is 3.0, so 70dp becomes 210
 * pixels.
 */
public Float dpToPx(float dp) {
return dp * getScale();
}

private float getScale() {
return getResources().getDisplayMetrics().densityDpi / 160f;
}


/**
 * Adds nv to pubId, then checks a condition. Since && binds tighter than ||, the ad must be
 * enabled and loaded, and either ads are allowed with countIntertitial below 1, or pubId is 3, 4
 * or 5. Only every second passing call shows the ad: mod2 going from 0 to 1 returns true without
 * showing, and 1 to 2 shows it.
 */
public Boolean showInterstitial(int nv){
	MainActivity.pubId=MainActivity.pubId+nv;
	if(AdsSpecificData.IS_INTERTITIAL_ENABLED && (AdsSpecificData.isPubAllowed() && MainActivity.countIntertitial<1|| MainActivity.pubId==3||MainActivity.pubId==4||MainActivity.pubId==5)&& AdsSpecificData.isIntertitialLoaded()){
		MainActivity.mod2=MainActivity.mod2+1;
		if(MainActivity.mod2 % 2==0){
		// After showing, pubId moves on by 6. The previous impression time becomes the start date,
		// and now becomes the last impression time.
		MainActivity.pubId=MainActivity.pubId+6;
		AdsSpecificData.showIntertitial();
		AdsSpecificData.dateDemarrage=new Date(AdsSpecificData.dateDernierImpression.getTime());
		AdsSpecificData.dateDernierImpression=new Date();
		MainActivity.countIntertitial=0;
		}
		return true;
	} 
	return false;
}


public void initPub()
{
	if(AdsSpecificData.IS_INTERTITIAL_ENABLED){
	AdsSpecificData.loadInterstitial(this,AppSpecificData.INTER1);
	}
	
}

/**
 * Same interstitial load as initPub, plus the banner.
 */
public void initAdMob()
{
	if(AdsSpecificData.IS_INTERTITIAL_ENABLED){
	AdsSpecificData.loadInterstitial(this,AppSpecificData.INTER1);
	}
	initBanner();
	
}


public void initBanner()
{
	if(AdsSpecificData.IS_BANNER_ENABLED){
		AdsSpecificData.loadBanner(this,admob_layout,AppSpecificData.BANNER1);
	}
	
}



public void  initTelephonyListener()
{
}

public void initNetworkListener()
{
	    // Listens for CONNECTIVITY_ACTION through a receiver registered at runtime. onDestroy
	    // unregisters it.
	    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, filter);
}


/**
 * Only the exact status string "Not connected to Internet" counts as offline. Any other status
 * dismisses alertDialog, whatever dialog it holds at that moment.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	  @Override
	    public void onReceive(final Context context, final Intent intent) {
	        String status = NetworkUtil.getConnectivityStatusString(context);
	        
	        if("Not connected to Internet".equals(status)) { 
	        	checkConnexion();
	        }
	        else{	
	        	// Refreshes the banner and ads only when the app is in the foreground and the
	        	// offline dialog had been shown.
	        	if(!MyApp.isApplicationOnBackground() && isConnectionDisabled){
	        		checkConnexion();
	        		onResume();
	        		initAdMob();
	        	}
	        	if(alertDialog!=null)
	        		alertDialog.dismiss();
	        	 
	        	 isConnectionDisabled=false;
	        }
	    }
}

 /**
  * The text is prefilled from the shown label up to the first "(". For example, "Radio X
  * (00:01:05)" gives "Radio X " with its trailing space kept.
  */
 public void showDialogueRename(final String filePath,TextView tv)
	{
	    LayoutInflater li = LayoutInflater.from(this);
	    View promptsView = li.inflate(R.layout.enregistrement_rename_dialogue, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		TextView text=(TextView)promptsView.findViewById(R.id.textView1);
		text.setText(Keys.RENOMER_ENREGISTREMENT);
		userInput.setText(tv.getText().toString().split("\\(")[0]);
		renameFrom =new File(filePath);
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(Keys.OK, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
				File parent =renameFrom.getParentFile();
				// Renames only when the parent folder and the source file both exist and the input
				// is not empty.
				if(parent.exists() && renameFrom.exists() && userInput.getText()!=null && !userInput.getText().toString().equals("")){
					// Underscores become hyphens, for example "my_show" becomes "my-show.mp3".
					// This way the "_" plus digit split in getView cannot cut the new name.
					String newName=userInput.getText().toString().replace("_", "-") ;
					File to=new File(parent, newName+".mp3");
					// A name taken by another recording closes the dialog without renaming.
					if(to.exists())
						return;
					renameFrom.renameTo(to);
					String _path=renameFrom.getAbsolutePath();
  			        selectedList=map.get(selectedDirectory);
  			        TreeMap<Integer,File> tempList=new  TreeMap<Integer,File>();
		    		// Puts the renamed file under its old key, so the list order stays the same.
		    		for(Integer key: selectedList.keySet() ){
		    			File fi=selectedList.get(key);
		    			if(fi.getAbsolutePath().equals(_path))
		    				tempList.put(key, to);
		    			else
			    			tempList.put(key, fi);
		    		}	
  			    	selectedList=tempList;
    		        map.put(selectedDirectory,tempList);
				    // Reuses the delete flags, so closing the list rebuilds the radio rows.
				    isFileDeleted =true;
                    isActionFileDeleted="fromDelete";
	    		    inboxLayoutListView.closeWithAnim();
	    			inboxLayoutListView.setVisibility(View.INVISIBLE);
    				layout.performClick();
    				inboxBackgroundScrollView.setVisibility(View.INVISIBLE);
				}
			}
		})
		.setNegativeButton(Keys.ANNULER, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
		dialog.dismiss();
		}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
 
 
 
 
 
   
 /**
  * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at once.
  * state 1 records a plugged headset. state 0 pauses only if a headset had been recorded as
  * plugged and this screen has opened.
  */
 private class MusicIntentReceiver extends android.content.BroadcastReceiver {
 	@Override
 	public void onReceive(Context ctx, Intent intent) {
 		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
 	        int state = intent.getIntExtra("state", -1);
 			switch (state) {
 			case 0:
 				if(MainActivity.isEnregistrementOpened && isHeadsetPlugged){
 				    if(mediaPlayerEnregistrement!=null){
			      	       mediaPlayerEnregistrement.pause(); 
    						player_play_rec.setBackground(getResources().getDrawable(R.drawable.cbien_round_play));
    						player_play_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
				    	}
 				    isHeadsetPlugged=false;
 				}
 				break;
 			case 1:
 				Log.d("PlayerActivity", "Headset is plugged");
 				isHeadsetPlugged=true;
 				break;
 			default:
 				Log.d("PlayerActivity", "I have no idea what the headset state is");
 			}
 		}
 	}

}
 

 /**
  * For language 1 the page is right-to-left, but the player header stays left-to-right so its
  * controls keep their order.
  */
 public void changeOrientation(){
	 if(AppSpecificData.LANGUAGE==1){
		 ViewCompat.setLayoutDirection(parent, ViewCompat.LAYOUT_DIRECTION_RTL);
		 ViewCompat.setLayoutDirection(entete, ViewCompat.LAYOUT_DIRECTION_LTR);
	 }
	 else
		 ViewCompat.setLayoutDirection(parent, ViewCompat.LAYOUT_DIRECTION_LTR);
 }
 
 
 
 
 
 public void initEcouteurListener()
 {
	 myReceiver = new MusicIntentReceiver();
     IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
     registerReceiver(myReceiver, filter);
 }
 

 /**
  * With nothing loaded, starts index 0 of the open radio, which is its newest file. Otherwise it
  * toggles pause and resume on the current file.
  */
 public void addOnClickPlayEnregistrement()
	{
		player_play_rec.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selectedPath==null || selectedPath.equals("")){
				if(selectedList!=null && selectedList.size()>0){
					startPlayer(selectedList.get(0).getAbsolutePath());
				}
				}
				else{
				if(mediaPlayerEnregistrement!=null){
					if(mediaPlayerEnregistrement.isPlaying()){
						player_play_rec.setBackground(getResources().getDrawable(R.drawable.cbien_round_play));
						mediaPlayerEnregistrement.pause();
					}else{
						mediaPlayerEnregistrement.start();
						player_play_rec.setBackground(getResources().getDrawable(R.drawable.cbien_round_pause));
					}
			    }
				}
				// Runs after every branch because each new background drawable loses the colour
				// filter.
				player_play_rec.getBackground().setColorFilter(MainActivity.PORTER_BACKGROUND);
			}
		});
	}

 
	public void addOnClickNextEnregistrement()
	{
		player_next_rec.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finds selectedPath among the keys. If it is missing, playback starts at index 0.
				// Otherwise it moves one forward and wraps, so with 3 files index 2 goes to 3,
				// which is not below 3, and back to 0.
				if(selectedList!=null && selectedList.size()>0){
					int pos=-1;
					for(int i: selectedList.keySet()){
						if(selectedPath!=null && selectedPath.equals(selectedList.get(i).getAbsolutePath())){
							pos=i;
							break;
						}
					}
					if(pos==-1){
						startPlayer(selectedList.get(0).getAbsolutePath());
						return;
					}
					else{
						pos=pos+1;
						if(pos<selectedList.size()){
							startPlayer(selectedList.get(pos).getAbsolutePath());
						}
						else{
							startPlayer(selectedList.get(0).getAbsolutePath());
						}
					}
				}
			}
		});
	}

	public void addOnClickPreviousEnregistrement()
	{
		player_previous_rec.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View button) {
				// Mirrors the next button. A missing path starts the last file, and index 0 steps
				// to -1 and wraps to size-1.
				if(selectedList!=null && selectedList.size()>0){
					int pos=-1;
					for(int i: selectedList.keySet()){
						if(selectedPath!=null && selectedPath.equals(selectedList.get(i).getAbsolutePath())){
							pos=i;
							break;
						}
					}
					if(pos==-1){
							startPlayer(selectedList.get(selectedList.size()-1).getAbsolutePath());
							return;
					}
					else{
						pos=pos-1;
						if(pos>=0){
							startPlayer(selectedList.get(pos).getAbsolutePath());
						}
						else{
							startPlayer(selectedList.get(selectedList.size()-1).getAbsolutePath());
						}
					}	
				
				}

			}
		});
	}
	
	
public void initSeekBarListener()
{
  seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the thumb is released. Progress is in milliseconds because
			// startPlayer sets the max to the duration.
			if(selectedPath!=null && !selectedPath.equals(""))
			  mediaPlayerEnregistrement.seekTo(seekBar.getProgress());
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		
		}
	});
	
}	


/**
 * Shares one file as audio/mpeg through a content Uri. The authority has to match a FileProvider
 * declared for the app.
 */
public void sendFile(Context context,String filePath)
{
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
 
    shareIntent.setType("audio/mpeg");
    
    Uri contentUri = FileProvider.getUriForFile(context, "radio.maroc.fm.web.provider", new File(filePath));
    
    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // On KitKat and older, read access is granted explicitly to every package that can handle the
    // intent.
    if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getApplicationContext().grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
    if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
        Intent chooserIntent = Intent.createChooser(shareIntent, Keys.PARTAGER_VIA);
        // The caller passes the application context, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }
}

/**
 * Ids run from "r1" to "r499". They are kept in a static list that init() empties before it
 * takes one per radio row. Once all are taken this returns null and init() stops adding rows.
 */
public String getIds(){
	// Returns the lowest free id, so after the clear in init() the rows take r1, r2 and so on in
	// folder order.
	for(int i=1;i<500;i++){
		if(!usedIds.contains("r"+i)){
			usedIds.add("r"+i);
			return "r"+i;
		}
		}
		return null;
}


}
