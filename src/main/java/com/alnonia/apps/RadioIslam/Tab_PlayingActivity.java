/*
 * Runs the now-playing screen for either a live stream or a recorded file, building most of its
 * controls in code and placing them at fixed coordinates. The static flag isRecordPlay picks the
 * mode in onCreate. Stream mode logs the station in the recent list and posts a message that
 * starts the application-wide player. Record mode stops any playing stream on a worker thread and
 * prepares the file in the static MediaPlayer recdmp3. Player status arrives as broadcasts in
 * mBroadcastReceiver, and each playback change sends the play action broadcast so other screens
 * can refresh. A sleep thread ticks a second handler once a second, which counts down the shared
 * BBCRadioTab.recLen, while the list button loads a schedule, scraped from the station page on a
 * worker thread, into a popup through MyHandler messages 2 and 3.
 */
package com.alnonia.apps.RadioIslam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Click handling is keyed by view id: the buttons built in findview get ids 11 to 17, and back and
 * list use their layout ids. The completion callback is tied to recdmp3, so it only fires when a
 * recorded file finishes.
 */
public class Tab_PlayingActivity extends BaseActivity implements OnClickListener, OnCompletionListener {
	/**
	 * Row ids waiting to be deleted from the recent and favorite tables. Zero means nothing is
	 * pending, so deleteTodo and deleteTodo2 do nothing in that case.
	 */
	private int _id, _id2;
	private ToDoDB_Record myToDoDB;
	private Cursor myCursor;
	private ToDoDB_Favorite myToDoDB2;
	private Cursor myCursor2;
	/**
	 * Application context cast to player in onCreate, so the app's Application object must be a
	 * player. Static, so every instance of this screen shares it.
	 */
	static player mRoyAudio;
	/**
	 * Created once per process in onCreate when null. The completion listener is set only at that
	 * moment, to the instance that created it.
	 */
	static MediaPlayer recdmp3;
	/**
	 * Static views are reassigned by each findview call, so they always point at the widgets of
	 * the newest instance.
	 */
	static TextView Iplay;
	static Button play,record;
	Button stop, sleep,fav,list,back;
	Button share;
	Button sleepIcon;
	AudioManager am;
    SeekBar seekBar;
    /**
     * Music stream volume as last read. onResume reads it again and pushes it to the seek bar.
     */
    int Volume ;
    TextView description;
    LinearLayout btnBack,seekBak,adBak;
    static TextView timer;
    TextView CurrentTitle;
    static AutoScrollTextView CurrentRadio;
  	private PopupWindow popupWindow;
  	ViewGroup menuView;
  	LinearLayout layout;
  	SimpleAdapter listitemAdapter;
    ProgressBar mBuffering;
    private ListView listview;
    private TextView cont;
    private ProgressBar progressBar;
    AlertDialog alert;
    /**
     * Built in onCreate on that thread's looper. Worker threads post to it so that their UI
     * changes run on the main thread.
     */
    MyHandler mHandler;
    
    
    /**
     * Unboxed in onCreate and onClick, so it must be set before this screen is created; if it is
     * null, unboxing throws a NullPointerException.
     */
    static Boolean isRecordPlay;
	/**
	 * Access URL of the recording prepared most recently. onCreate compares against it so that
	 * reopening the same recording does not restart it.
	 */
	static String path = "";
	/**
	 * Layout constants are passed to AdaptScreen as width, height, x, y. The timer box starts at x
	 * 217, to the left of the sleep icon at x 260.
	 */
	static final int Timer_X = 190 + 27;
	static final int Timer_Y = 4 ;
	static final int Timer_W = 50;
	static final int Timer_H = 24;
	
	/**
	 * Set to true when a favorite row is about to be deleted.
	 */
	Boolean exist2;
	private AdView adView;
	
	//保存按钮
	static final int save_X = 10;
	static final int save_Y = 135;
	static final int save_W = 47;
	static final int save_H = 30;	
	
	//广告背景
	static final int gg_X = 0;
	static final int gg_Y = 190;
	static final int gg_W = 320;
	static final int gg_H = 50;
	
	//图标位置
	Button logoButton;
	static final int proIcon_X = 110;
	static final int proIcon_Y = 4;
	static final int proIcon_W = 100;
	static final int proIcon_H = 100;	
	
	//状态文字
	static final int cont_X = 0;
	static final int cont_Y = 104;
	static final int cont_W = 320;
	static final int cont_H = 20;		
	
	//定时图标
	static final int sleepIcon_X = 260;
	static final int sleepIcon_Y = 4;
	static final int sleepIcon_W = 40;
	static final int sleepIcon_H = 40;		
	
	//正在播放文字
	static final int sp_X = 0;
	static final int sp_Y = 245;
	static final int sp_W = 320;
	static final int sp_H = 40;		
	
	/**
	 * Size and start point of the bottom control row. Its buttons step right by Move_X from x 30.
	 */
	static final int p4_X = 30;
	static final int p4_Y = 349;
	static final int p4_W = 25;
	static final int p4_H = 25;		
	
	//缓冲圈位置
	static final int Pros_X = 135;
	static final int Pros_Y = 125;
	static final int Pros_W = 50;
	static final int Pros_H = 50;
	
	//播放、停止、滑动布局
	static final int btnBg_X = 0;
	static final int btnBg_Y = 295;
	static final int btnBg_W = 320;
	static final int btnBg_H = 140;	
	
	//音量背景布局
	static final int seekBack_X = 10;
	static final int seekBack_Y = 270 + 26;
	static final int seekBack_W = 300;
	static final int seekBack_H = 40;	
	
	//音量滚动条
	static final int seek_X = 20;
	static final int seek_Y = 274 + 26;
	static final int seek_W = 282;
	static final int seek_H = 30;	
	
	/**
	 * Stop sits at x 30, play at 110, record at 190 and sleep at 270, each one Move_X further
	 * right than the last.
	 */
	static final int Move_X = 80;
	
	/**
	 * Caps the recent list at 20 rows. addTodo deletes the last row once the count reaches this
	 * value, then inserts.
	 */
	private final int maximum = 20;
	/**
	 * Caps the favorite list at 20 rows, in the same way, in addTodo2.
	 */
	private final int maximum2 = 20;
	
	
	/**
	 * Needs adBak, which is created in findview, so it may only run after that method.
	 */
	void addAdmob()
	{
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adBak.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ACManager().addActivity(this); 
		// Shared helper that setSaveState asks for the current favorite titles.
		gf = getFav.getInstance(this);
		if (recdmp3 == null) {
			// The completion listener is attached only on first creation, so later instances reuse
			// this player as it stands.
			recdmp3 = new MediaPlayer();
			recdmp3.setOnCompletionListener(this);
		}
		 
		// Must run before findview, which reads the title, logo and description from this object.
		mRoyAudio = (player) getApplicationContext();
		// Also needed before findview, which sets the seek bar maximum from the stream's maximum
		// volume.
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		Volume = getVoiceVolume();
		// Registered before any playback starts, so no status broadcast from the player is missed.
		// onDestroy unregisters it.
		registerBroadcastReceiver();
		 
		// findview creates adBak, so it must run before addAdmob.
		findview();
		
		addAdmob();
		// The list button is hidden right after findview makes it clickable.
		list.setVisibility(android.view.View.INVISIBLE);
		
		// onCreate runs on the main thread, so this handler delivers its messages there.
		Looper looper = Looper.myLooper();
		mHandler = new MyHandler(looper);
		mHandler.removeMessages(0);
		
		// Stream mode: the recorded file is stopped, the station is logged, and the stream is
		// started through the handler.
		if (!isRecordPlay)
		{
			//mp3停止播放
			if (recdmp3 != null && recdmp3.isPlaying())
				recdmp3.stop();			
			 
			//打开最近播放记录
	        myToDoDB = new ToDoDB_Record(this);
	        myCursor = myToDoDB.select();
	        addTodo();
	    	myCursor.close();
	    	myToDoDB.close();
	    	//打开最爱记录
	    	myToDoDB2 = new ToDoDB_Favorite(this);
	        myCursor2 = myToDoDB2.select();
	        // Posts message 1, so mRoyAudio.play runs on the main thread once onCreate has
	        // returned.
	        sendPlayMessage();
		}else {
			//播放流媒体停止
			if (BBCRadioTab.isPlay)
			{
	        	// The stream is stopped off the main thread. Message -2 then sends the play
	        	// broadcast, sets the button from recdmp3's state and redraws the title.
	        	new Thread(new Runnable() {  
	        		public void run() {  
	        			mRoyAudio.stop();
	        			BBCRadioTab.isPlay = true;

	        			//播放
	        			Message m = mHandler.obtainMessage(-2, 1, 1, "null");
	        			mHandler.sendMessage(m);
	        		}
	        	}).start();
			}
			//系统音量
			int Volume = getVoiceVolume();
	        am.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, 0);
	    	// Recording and saving are turned off for a recorded file. Because fav is disabled,
	    	// setSaveState keeps showing save_nof.
	    	record.setEnabled(false);
	    	record.setBackgroundResource(R.drawable.record_nof);
	    	fav.setEnabled(false);
	        fav.setBackgroundResource(R.drawable.save_nof);
	        
	        // The local path shadows the static field; this.path still reaches the static one.
	        String path = mRoyAudio.getAccessurl();

	        System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
	        // On first use, this.path is the "" literal itself, so the reference check fails and
	        // the file gets prepared. After that, the same URL only refreshes the button from
	        // BBCRadioTab.isPlay.
	        if (path.endsWith(this.path) && this.path != "")
	        {
	        	//播放状态
		        System.out.println("vvvvvvvvvvvvvvvvvvvvvvvvvvvb");
	        	if (BBCRadioTab.isPlay)
	        	{
	    	        System.out.println("cccccccccccccccccccccccccb");
					 Iplay.setText("Playing");
		        	 play.setBackgroundResource(R.drawable.pause80);
	        	}else 
	        	{
	    	        System.out.println("dddddddddddddddddddddddb");
	        		Iplay.setText("Stopped");
			    	 play.setBackgroundResource(R.drawable.play80);
	        	}
	        }else 
	        {
	        	// Prepares and starts the file, then remembers its URL so the next visit takes the
	        	// branch above.
	        	play(path,true); //停止状态播放		    	
		    	this.path = path;
		    	BBCRadioTab.isPlay = true;
				Iplay.setText("Playing");
				play.setBackgroundResource(R.drawable.pause80);
				System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
	        }
		}
	}
	/**
	 * Resets and prepares recdmp3 on the calling thread. If setDataSource or prepare throws,
	 * isPlay is cleared, a play broadcast is sent, and nothing is started. With start false the
	 * file stays prepared at its beginning, and case 12 relies on that to rewind.
	 */
	private void play(String path,Boolean start)
	{
	        // A player that is still playing is stopped before reset, so it moves cleanly to the
	        // idle state.
	        if (recdmp3.isPlaying())
	        	recdmp3.stop();
	        try {
	                  recdmp3.reset();
	                  recdmp3.setDataSource(path);
	                  recdmp3.prepare();
	        } catch (Exception e) {
	        	  BBCRadioTab.isPlay = false;
	        	
	        	Intent flush = new Intent(getString(R.string.play));
                sendBroadcast(flush);

	        	e.printStackTrace();
	        	return;
	        }
	        
	        // Only a true start begins playback and sets the shared play flag. False leaves the
	        // flag as the caller set it.
	        if (start)
	        {
	            recdmp3.start();
	            BBCRadioTab.isPlay = true;
	        }
	        
	        
	        Intent flush = new Intent(getString(R.string.play));
            sendBroadcast(flush);
}

	 /**
	  * Handles clicks. Ids 11 to 17 are play, stop, record, sleep, save, share and logo, as
	  * findview assigns them.
	  */
	 public void onClick(View view) {
	         Intent intent = null;
	         switch (view.getId()) {
		         case R.id.back:
		        	 back.setBackgroundResource(R.drawable.back_p);
		        	 new ACManager().exitCurrent(Tab_PlayingActivity.this);
		             break;    
		         case R.id.list:
		        	 openPopupwin();
		             break;         
		         case 11:
		        	 // Stream mode toggles on the shared play flag. Starting only updates the text
		        	 // and button here; the buffering and playing states then arrive as broadcasts
		        	 // from the player.
		        	 if (!isRecordPlay)
		        	 {
			        	 if (!BBCRadioTab.isPlay)
			        	 {
							 Iplay.setText("Playing");
				        	 mRoyAudio.play(mRoyAudio.getAccessurl());
				        	 CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_play));
				        	 play.setBackgroundResource(R.drawable.pause80);
			        	 }
			        	 else
			        	 {
			        		 mRoyAudio.pause();
				        		 Iplay.setText("paused");
						    	 play.setBackgroundResource(R.drawable.play80);
		        	    		 CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_stop));
			        	 }
		        	 }else {
		        		 // Record mode toggles on recdmp3's own state: a playing file is paused,
		        		 // and anything else is started from where it stands.
		        		 if (recdmp3.isPlaying())
		        		 {
		        			 BBCRadioTab.isPlay = false;
		        			 recdmp3.pause();
		        			 stopState();
		        			 CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_stop));
		        		 }else 
		        		 {
		        			 BBCRadioTab.isPlay = true;
		        			 recdmp3.start();	        		
		        			 playState(); 
		        			 CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_play));
		        		 }
		        		 
		        	 }
		        	 // Sent after either toggle, so other screens pick up the new state.
		        	 Intent flush = new Intent(getString(R.string.play));
					 sendBroadcast(flush);
		                  break;
		                  
		         case 12:
		        	 if (!isRecordPlay)
		        	 {
		        		 // The stream is stopped on a worker thread. The button and text change
		        		 // only when the player broadcasts STOPPED_TRUE.
		        		 new Thread(new Runnable() {  
		        			  public void run() {  
		        			   mRoyAudio.stop();
		        			  }  
		        		 }).start(); 
		        	 }else {
		        		 recdmp3.stop();
		        		 BBCRadioTab.isPlay = false;
		        		 // A stopped MediaPlayer must be prepared again before start works, so the
		        		 // file is re-prepared without starting. The next play press then begins
		        		 // at the start of the file.
		        		 play(mRoyAudio.getAccessurl(),false);
		        		 stopState();
			        	 CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_stop));
		        	 }
		                   break;
		         case 13:
		        	 // Toggles recording. Before a start, the station's logo, icon and description
		        	 // are stored under keys built from the title; for a title "X" they are
		        	 // "X_logo", "X_slogo" and "X_desc".
		        	 if (mRoyAudio.RecordState())
		        	 {
		        		 mRoyAudio.RecordStop();
		        		 record.setBackgroundResource(R.drawable.record);
		        	 }else 
		        	 {
		        		SharedPreferences sp = getSharedPreferences("log", MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putString(mRoyAudio.getTitle() + "_logo", mRoyAudio.getLogo());
						edit.putString(mRoyAudio.getTitle() + "_slogo", mRoyAudio.getIcon());
						edit.putString(mRoyAudio.getTitle()  + "_desc", mRoyAudio.getDescription());
						edit.commit();
						
						// Without a stored root folder, message -1 opens the storage picker, and
						// recording starts from that dialog instead.
						String rootPath = sp.getString("root", null);
						if (rootPath != null)
						{
							mRoyAudio.RecordStart(rootPath);
			        		record.setBackgroundResource(R.drawable.record_press);
						}else 
						{
							//选择录音存储位置
				 			Message m = mHandler.obtainMessage(-1, 1, 1, null);
				 			mHandler.sendMessage(m);
						}
		        	 }
		        	 break;
		         case 14:
		        	 // After the sleep dialog closes, the timer and icon are shown if a sleep time
		        	 // was set. The static mt makes sure only one ticking thread exists, even
		        	 // across instances.
		        	 Dialog dialog = new Dialog_SetSleep(this, R.style.MyDialog);
		        	 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		          			
		          			@Override
		          			public void onDismiss(DialogInterface dialog) {
		          				if (BBCRadioTab.isSleep)
		          				{
		          					timer.setText(FromIntGetTime(BBCRadioTab.recLen));
		          					sleepIcon.setVisibility(View.VISIBLE);
		          					timer.setVisibility(View.VISIBLE);
		          					if (mt == null)
		          					{
		          						mt = new Thread(new MyThread());
		          				        mt.start();  
		          					}else if (!(BBCRadioTab.isSleep))
		          					{
		          						mt.stop();
		          						mt = null;
		          					}
		          				}
		          				else 
		          				{
		          					sleepIcon.setVisibility(View.INVISIBLE);
		          					timer.setVisibility(View.INVISIBLE);
		          				}
		          			}
		          		});   
		        	 dialog.show();

		        	 break;
		         case 15:
		        	 // Toggles the station in favorites, then redraws the save button to match.
		        	 addTodo2();
		        	 setSaveState();
		        	 break;
		         case 16:
		        	 share();
		                   break;
		         case 17:
		        	 // The logo opens WebViewActivity only when getPro returns something other
		        	 // than an empty string or null.
		        	 if ("".equals(mRoyAudio.getPro()) || mRoyAudio.getPro() == null)
		        	 {
		        	 }
		        	 else{
		        		intent = new Intent(this, WebViewActivity.class);
		         		startActivity(intent);
		        	 }

		                   break;	                   	             
         }
	 }
	 /**
	  * Favorite titles as last fetched by setSaveState.
	  */
	 ArrayList<String> favList;
	 getFav gf;
	 /**
	  * Brings the UI back in line with shared state that other screens may have changed, such as
	  * play, sleep and recording, before the activity returns to the front.
	  */
	 @Override
	 protected void onResume() {

		 // The recording button is synced only in stream mode; in record mode it stays disabled.
		 if (!(isRecordPlay))
			{
				isRecordingState();
			}
			
		 setPlayBtnState();
		 setCurrentRadio();
		 isSleepState();
		 // Volume is read again, so a return to this screen keeps the level the user set meanwhile.
		 Volume = getVoiceVolume();
		 seekBar.setProgress(Volume);
		 am.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, 0);

		 setSaveState();
	     super.onResume();
	 }
	 
	/**
     * 捕获用户按键事件
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning false lets the system still act on the volume keys. The seek bar is moved one
    	// step to match, and that programmatic change does not set the volume itself, because
    	// SetSeekBar acts only on user drags.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		new ACManager().exitCurrent(Tab_PlayingActivity.this);
    	}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    		int  volume = getVoiceVolume();
    		seekBar.setProgress(volume - 1);
    	}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		int  volume = getVoiceVolume();
    		seekBar.setProgress(volume + 1);
    	}
    	return false;
    }
	
	 @Override
	 protected void onDestroy() {
	 		// In record mode onCreate never opens the favorites database, so these fields are
	 		// null. The resulting exception is caught and ignored.
	 		try {
			        myToDoDB2.close();
			        myCursor2.close();
			} catch (Exception e) {
			}
	        
	         unregisterReceiver(mBroadcastReceiver);
	         super.onDestroy();
	 }

	/**
	 * Runs on the main thread. -1 opens the storage picker, -2 refreshes the UI after the stream
	 * stops in record mode, 1 starts the stream, 2 shows the loaded schedule and 3 shows the empty
	 * notice.
	 */
	private class MyHandler extends Handler {
		 
		  public MyHandler(Looper looper) {
		   super(looper);
		  }

		  @Override
		  public void handleMessage(Message msg) {
		   switch (msg.what) {
		   case -1 : //录音
			   // Builds one label per path, in the form "SD_Card1    (N M)", where N is what
			   // readSDCard returns for that path.
			   ArrayList<String> sdNum = SdcardTools.getSdcardPath();
			   String[] sd = new String[sdNum.size()];
			   for (int i = 0 ; i < sd.length ; i++ ) 
				   sd[i] = "SD_Card" + (i+1) + "    (" + SdcardTools.readSDCard(sdNum.get(i)) + "M)";
			   
			   AlertDialog.Builder bd = new AlertDialog.Builder(Tab_PlayingActivity.this);
			   bd.setTitle("Please select a storage location");
			   // Picking an item stores the path at once. OK then starts recording with the stored
			   // root, and only closes the dialog if nothing was ever picked.
			   bd.setSingleChoiceItems(sd, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item writes that path to the "root" key at once, before OK is
						// pressed.
						SharedPreferences sp = getSharedPreferences("log", MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putString("root", sdNum.get(which));
						edit.commit();
					}
				});
				bd.setNeutralButton("OK" ,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = getSharedPreferences("log", MODE_PRIVATE);
						String rootPath = sp.getString("root", null);
						// With no stored root, OK only closes the dialog.
						if (rootPath != null) {
							mRoyAudio.RecordStart(rootPath);
			        		record.setBackgroundResource(R.drawable.record_press);
						}
						dialog.dismiss();
					}
				});
				bd.create();
				bd.show();
		       	break;
	     case -2 ://播放广播
	    	    Intent flush = new Intent(getString(R.string.play));
	            sendBroadcast(flush);

	            // The state of the recorded file decides the button and text here, not the
	            // stream's flag.
	            if (recdmp3.isPlaying())
				 {
					Iplay.setText("Playing");
				    play.setBackgroundResource(R.drawable.pause80);
				 }
				 else 
				 {
					 Iplay.setText("Stopped");
					 play.setBackgroundResource(R.drawable.play80);
				 }
	            setCurrentRadio();
	    	   break;
		   case 1:
		    // Starts the station's stream on the main thread, using the access URL the player
		    // holds.
		    mRoyAudio.play(mRoyAudio.getAccessurl());
		    break;
		    
		   // getHtml posts 3 first if parsing fails and then 2 in every case, so 2 is always
		   // handled last and is the one that hides the progress bar.
		   case 2:
					//设置Adapter
			  listview.setAdapter(listitemAdapter);
			  listview.invalidateViews();
			  progressBar.setVisibility(View.INVISIBLE);

			   break;
		   case 3:
			  progressBar.setVisibility(View.INVISIBLE);
			  cont.setVisibility(View.VISIBLE);
		    break;
		   }
		  }
	 }	 

	 
	 /**
	  * Listens only for the player's action name, so onReceive sees no other actions.
	  */
	 public void registerBroadcastReceiver(){  
	        IntentFilter myIntentFilter = new IntentFilter();  
	        myIntentFilter.addAction(player.ACTION_NAME);
	        registerReceiver(mBroadcastReceiver, myIntentFilter);  
	    }  
	
	 /**
	  * Maps player status extras to the UI: BUFFER_FALSE playing, BUFFER_TRUE buffering,
	  * STOPPED_TRUE stopped, REFRESH_UI and REFRESH_ICON ignored, WARN_SDCARD recording finished
	  * (with a message), Record_Start recording started, Record_End recording ended. The extra must
	  * be present, since equals is called on it.
	  */
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	                String action = intent.getAction();  
	                if(action.equals(player.ACTION_NAME)){  
	                        // The status extra is compared against the player's constants.
	                        // REFRESH_UI and REFRESH_ICON fall into an empty branch on purpose.
	                        String status = intent.getStringExtra(player.PUT_Extra_TAG);
	                        if (status.equals(player.BUFFER_FALSE))
	                        {
	                        	System.out.println("1111111");
	                        	Iplay.setText("Playing");
	                        	mBuffering.setVisibility(View.INVISIBLE);
	                        	play.setBackgroundResource(R.drawable.pause80);
	                        	CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_play));
	                        }
	                        else if (status.equals(player.BUFFER_TRUE))
	                        {
	                        	System.out.println("2222222");
                        		Iplay.setText("Buffering");
                        		play.setBackgroundResource(R.drawable.pause80);
                        		mBuffering.setVisibility(View.VISIBLE);
                        		CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_play));
	                        }
	                        else if (status.equals(player.STOPPED_TRUE))
	                        {
	                        	System.out.println("333333333");
		                        BBCRadioTab.isPlay = false;
	                        	Iplay.setText("Stopped");
		    					play.setBackgroundResource(R.drawable.play80);
		    					CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_stop));
	                        }
	                        else if (status.equals(player.REFRESH_UI) || status.equals(player.REFRESH_ICON));
	                        else if (status.equals(player.WARN_SDCARD))//录音结束
	                        {
	    	            		record.setBackgroundResource(R.drawable.record);
	    	            		finishMsg(getString(R.string.sdcard));
	                        }
	                        else if (status.equals(player.Record_Start))//录音开始
	                        {
	                        	record.setBackgroundResource(R.drawable.record_press);
	                        }
	                        else if (status.equals(player.Record_End))//录音结束
	                        {
	                        	record.setBackgroundResource(R.drawable.record);
	                        }
	                     // Sent after every status, known or not, so other screens refresh.
	                     Intent flush = new Intent(getString(R.string.play));
					     sendBroadcast(flush);
	                }  
	        }  
	}; 
	
	/**
	 * Shows a dialog that cannot be cancelled. It is kept in alert so the OK button can dismiss
	 * it; a second call replaces alert with the newer dialog.
	 */
	private void finishMsg(String msg) {

         AlertDialog.Builder builder = new AlertDialog.Builder(Tab_PlayingActivity.this);
         builder.setMessage(msg)
              .setCancelable(false)
              .setPositiveButton("OK",          
                    new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,int id) {
                              
                                alert.dismiss();
                                }   
              });
         alert = builder.create();
         alert.show();
    }
	 
	 /**
	  * Sets the content view, binds back and list from the layout, and builds the other widgets in
	  * code into one RelativeLayout, which is then added to linearLayoutListView. It reads
	  * mRoyAudio and am, so onCreate must set both first.
	  */
	 private void findview()
     {
    	setContentView(R.layout.play);
    	
    	back = (Button)findViewById(R.id.back);
    	back.setOnClickListener(this);
    	
    	list = (Button)findViewById(R.id.list);
    	list.setOnClickListener(this);

    	layout = (LinearLayout)findViewById(R.id.linearLayoutListView);
    	
    	 RelativeLayout relativeLayout = new RelativeLayout(this);  
 		 AdaptScreen adaptScreen = new AdaptScreen(this);
        
    	//播放电台标题
    	CurrentRadio = (AutoScrollTextView) findViewById(R.id.CurrentRadio);
    	// The title is scrolled after init receives the window manager, and setCurrentRadio
    	// repeats that init on resume.
    	CurrentRadio.setText(mRoyAudio.getTitle());
    	CurrentRadio.init(getWindowManager());
    	CurrentRadio.startScroll();
        
    	 Drawable logoDrawable = null;
    	// try-with-resources closes the asset stream even when decoding fails.
    	try (InputStream logo = getAssets().open("appd_logo/" +mRoyAudio.getLogo())) {
    		 // If the logo asset cannot be opened, logoDrawable stays null and the button has no
    		 // background.
    		 logoDrawable = new BitmapDrawable(BitmapFactory.decodeStream(logo));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		 logoButton = new Button(this);		
		 // Added with a default image, which is then replaced by the station logo two lines down.
		 adaptScreen.addButton( logoButton,R.drawable.bbc4e, proIcon_W, proIcon_H, proIcon_X, proIcon_Y,  relativeLayout);  
		 logoButton.setId(17);
		 logoButton.setBackgroundDrawable(logoDrawable);
		logoButton.setOnClickListener(this);
	   
        //定时图标
	      sleepIcon = new Button(this);
	      adaptScreen.addButton( sleepIcon,R.drawable.sleep_icon, sleepIcon_W, sleepIcon_H, sleepIcon_X, sleepIcon_Y,  relativeLayout);  
	        
		//定时剩余时间 timer
		      timer = new TextView(this);
		      timer.setTextColor(Color.WHITE);
		      timer.setGravity(android.view.Gravity.CENTER);
		      adaptScreen.addTextView( timer,0, Timer_W, Timer_H, Timer_X, Timer_Y,  relativeLayout);  

        //电台描述
		       description = new TextView(this);     
		       description.setText(mRoyAudio.getDescription());
		       description.setGravity(android.view.Gravity.CENTER);
		      adaptScreen.addTextView( description,0, cont_W, cont_H, cont_X, cont_Y,  relativeLayout);    
		       
		
		//缓冲圈 mBuffering
		       mBuffering = new ProgressBar(this);		      
		       adaptScreen.addProgressBar( mBuffering,Pros_W, Pros_H, Pros_X, Pros_Y,  relativeLayout);  
		 	   // Stays hidden until a BUFFER_TRUE broadcast, and BUFFER_FALSE hides it again.
		 	   mBuffering.setVisibility(View.INVISIBLE);

        //广告
		   	  adBak = new LinearLayout(this);
		      adaptScreen.addLinearLayout( adBak,0, gg_W, gg_H, gg_X, gg_Y,  relativeLayout);  


        
		//保存按钮
		  fav = new Button(this);
		  fav.setId(15);
		  fav.setOnClickListener(this);
		  // Placed at fixed 32 by 32 size at (20, 249) instead of the save_ constants; share
		  // mirrors it at x 260.
		  adaptScreen.addButton(fav,R.drawable.save, 32, 32, 20,  249,  relativeLayout);  

		  // Returning false lets the click still reach onClick. The listener only swaps in the
		  // pressed image while the finger is down.
		  fav.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN :
						fav.setBackgroundResource(R.drawable.save_p);
						break;
					case MotionEvent.ACTION_UP :
						fav.setBackgroundResource(R.drawable.save);
						break;
				}
				return false;
			}
		});
		  
		//正在播放文字Iplay
		 Iplay = new TextView(this);      
		      Iplay.setGravity(android.view.Gravity.CENTER); 
		      adaptScreen.addTextView( Iplay,0,  sp_W, sp_H, sp_X, sp_Y, relativeLayout);
		
		
		//分享按钮
		  share = new Button(this);
		  share.setId(16);
		  share.setOnClickListener(this);		   
		  adaptScreen.addButton(share,R.drawable.share80, 32, 32, 260,  249,  relativeLayout);  

		
		//播放背景按钮
		   btnBack = new LinearLayout(this);
			  adaptScreen.addLinearLayout( btnBack,Color.BLACK, btnBg_W, btnBg_H, btnBg_X, btnBg_Y,  relativeLayout);  
			  btnBack.setBackgroundResource(R.drawable.button_bg);
			  
		//音量背景布局
			  seekBak = new LinearLayout(this);
		      adaptScreen.addLinearLayout( seekBak,0, seekBack_W, seekBack_H, seekBack_X, seekBack_Y,  relativeLayout);  
		      seekBak.setBackgroundResource(R.drawable.volback);			

		//音量调节
		      seekBar = new SeekBar(this);  
		      // The maximum equals the stream's maximum volume, so each progress step is one
		      // volume index.
		      seekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		      seekBar.setOnSeekBarChangeListener( new SetSeekBar());
		  	  adaptScreen.addSeekBar( seekBar,seek_W, seek_H, seek_X, seek_Y,  relativeLayout);  
		  	  Resources s = getResources();
	          Drawable drawable = s.getDrawable(R.drawable.thumb); 
	          seekBar.setThumb(drawable);
	          drawable = s.getDrawable(R.drawable.progress_horizontal);
	          seekBar.setProgressDrawable(drawable);
	        

		 //停止
			  stop = new Button(this);
			  stop.setId(12);
			  stop.setOnClickListener(this);
			  adaptScreen.addButton(stop,R.drawable.stop80, p4_W, p4_H, p4_X, p4_Y,  relativeLayout);  


		//播放
			  play = new Button(this);
		      play.setId(11);
		      play.setOnClickListener(this);
		      // x is 30 + 80 = 110.
		      adaptScreen.addButton(play,R.drawable.play80, p4_W, p4_H, p4_X + Move_X, p4_Y,  relativeLayout);  
		    

        //录音
		   record = new Button(this);
		   record.setId(13);
		   record.setOnClickListener(this);
	 	  // x is 30 + 2 * 80 = 190, with width 28 instead of 25.
	 	  adaptScreen.addButton(record, R.drawable.record, 28, p4_H, p4_X + 2 * Move_X, p4_Y,  relativeLayout);  


		//定时
		  sleep = new Button(this);
		  sleep.setId(14);
		  sleep.setOnClickListener(this);
		  // x is 30 + 3 * 80 = 270.
		  adaptScreen.addButton(sleep,R.drawable.timer80, p4_W, p4_H, p4_X + 3 * Move_X, p4_Y,  relativeLayout);  
		  
		  
		  layout.addView(relativeLayout);  
     }
	 
	 
	 /**
	  * Only changes made by the user's drag set the volume. Calls to setProgress from onResume and
	  * onKeyDown arrive with fromUser false and are skipped.
	  */
	 class SetSeekBar implements OnSeekBarChangeListener {
		
    	 
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser)
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}
	 
	 int getVoiceVolume()
	 {
			return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	 }
	 
	 /**
	  * Keeps the recent list free of duplicates and capped. Any row whose column 1 equals the
	  * title is deleted by its column 0 id, the last row is deleted if the count is still at least
	  * 20, and then the station is inserted. With 20 rows and a new title, for example, one row
	  * goes and the count returns to 20.
	  */
	 private void addTodo() {

		 	myCursor.moveToFirst();
			while(!myCursor.isAfterLast()) {
			        String ss = myCursor.getString(1);

			        if (mRoyAudio.getTitle().equals(ss))
			        {
			        	_id = myCursor.getInt(0);
			            deleteTodo();
			        }
			        myCursor.moveToNext();
			}
			if (myCursor.getCount() >= maximum)
		     {
			      	 myCursor.moveToLast();
			         _id = myCursor.getInt(0);
			      	 deleteTodo();
		     }

			myToDoDB.insert(mRoyAudio.getTitle(), mRoyAudio.getIcon(), mRoyAudio.getBandWidth(), mRoyAudio.getAccessurl(),mRoyAudio.getPro(),mRoyAudio.getLogo(), mRoyAudio.getDescription());
	        myCursor.requery();
	        _id = 0;
	}

	 /**
	  * Deletes the pending row and requeries, so the count check in addTodo sees the smaller
	  * table.
	  */
	 private void deleteTodo() {         
	    	if (_id != 0) {
	    		myToDoDB.delete(_id);
	            myCursor.requery();
	            _id = 0;
	    	}
	 }
	 
	 /**
	  * Toggles favorite status. A row matching the title is deleted and the method returns after
	  * the removed toast. Otherwise the last row is trimmed at 20 and the station is inserted with
	  * the added toast.
	  */
	 private void addTodo2() {

		 myCursor2.moveToFirst();
		 	
		 	while(!myCursor2.isAfterLast()) {
			        String ss = myCursor2.getString(1);

			        if (mRoyAudio.getTitle().equals(ss))
			        {
				        _id2 = myCursor2.getInt(0);
				        exist2 = true;
			            deleteTodo2();
			            Toast.makeText(getApplication(), "Has been removed from favorite folder!", Toast.LENGTH_LONG).show();
			            return ;
			        }
			        myCursor2.moveToNext();
		     }
		 	
		 	
		 	
		     //判断行数超过限制
		     if (myCursor2.getCount() >= maximum2)
		     {
		      	 myCursor2.moveToLast();
		         _id2 = myCursor2.getInt(0);
		         exist2 = true;
		      	 deleteTodo2();
		     }

				myToDoDB2.insert(mRoyAudio.getTitle(), mRoyAudio.getIcon(), mRoyAudio.getBandWidth(), mRoyAudio.getAccessurl(),mRoyAudio.getPro(),mRoyAudio.getLogo(), mRoyAudio.getDescription());
		        myCursor2.requery();
		        _id2 = 0;
		        Toast.makeText(getApplication(), "Has been added to favovite folder!", Toast.LENGTH_LONG).show();
			}
	    
	 /**
	  * Deletes the pending favorite row and clears _id2. Nothing happens while it is zero.
	  */
	 private void deleteTodo2() {         
	    	if (_id2 != 0) {
	    		myToDoDB2.delete(_id2);
	            myCursor2.requery();
	            if (!(exist2))    	exist2 = false;
	            _id2 = 0;
	    	}
	 }
	
	 /**
	  * The fetch thread starts before the views are looked up. Its results come back only as
	  * MyHandler messages, which run on the main thread after this method returns, so listview,
	  * progressBar and cont are set by then.
	  */
	 private void openPopupwin(){
			LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			   final ViewGroup group = (ViewGroup) mLayoutInflater.inflate(R.layout.listview_pop, null, true);
			   ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(R.layout.listview_pop, null, true);

			    new Thread(new Runnable() { 
			    	public void run() { 
			    		getData d = new getData();
			    		d.getHtml();			      
			    	} 
		   	}).start();
			   
			   listview = (ListView)menuView.findViewById(R.id.listView1);
			   progressBar = (ProgressBar)menuView.findViewById(R.id.progressBar1);
			   cont = (TextView)menuView.findViewById(R.id.NoContent);
	 		   Button back = (Button)menuView.findViewById(R.id.back);
	 		   back.setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				popupWindow.dismiss();
	 			}
	 		});

		   // Full-screen and focusable, so the popup takes input until its back button dismisses
		   // it.
		   popupWindow= new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
		   popupWindow.setBackgroundDrawable(new BitmapDrawable());
		   popupWindow.setAnimationStyle(R.style.PopupAnimation);
		   popupWindow.update();
		   popupWindow.showAsDropDown(menuView, 10,20);
	}
		
	 
	 /**
	  * Shows the pressed image while the player reports that it is recording.
	  */
	 private void isRecordingState()
		{
		 	if (mRoyAudio.RecordState())
		 		record.setBackgroundResource(R.drawable.record_press);
		 	else record.setBackgroundResource(R.drawable.record);
		}
	
	/**
	 * Starts the ticking thread if none exists and shows the time left, or hides the timer and
	 * icon when no sleep time is set.
	 */
	private void isSleepState()
	{
		if (BBCRadioTab.isSleep)
		{
			
			if (mt == null)
			{
				mt = new Thread(new MyThread());
		        mt.start();  
			}
			timer.setText(FromIntGetTime(BBCRadioTab.recLen));
			timer.setVisibility(View.VISIBLE);
			sleepIcon.setVisibility(View.VISIBLE);
		}
		else 
		{
	    	timer.setVisibility(View.INVISIBLE);
	    	sleepIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	//设置电台名字
	private void setCurrentRadio()
	{
		int color = R.color.title_color_stop;
		if (BBCRadioTab.isPlay)
			color = R.color.title_color_play;
	   	CurrentRadio.setText(mRoyAudio.getTitle());
	   	CurrentRadio.setTextColor(getResources().getColor(color));
    	CurrentRadio.init(getWindowManager());
	}
	
	//设置播放按钮状态
	private void setPlayBtnState()
	{
		int bt = R.drawable.play80;
		String Str = "Stopped";
		if (BBCRadioTab.isPlay)
		{
			bt = R.drawable.pause80;
			Str = "Playing";
		}
		Iplay.setText(Str);
		play.setBackgroundResource(bt);
		
	}
	
	//设置保存按钮状态
	private void setSaveState()
	{
		 favList = gf.getFavTitles();
		 if (favList.contains(mRoyAudio.getTitle()))
		 {
		 	fav.setBackgroundResource(R.drawable.save_ed);
		 }else 
		 {
			 fav.setBackgroundResource(R.drawable.save);
		 }
		 if (fav.isEnabled() == false)
			 fav.setBackgroundResource(R.drawable.save_nof);
		 
	}

	//通知开始播放
	private void sendPlayMessage()
	{
    	Message m = mHandler.obtainMessage(1, 1, 1, "null");
        mHandler.sendMessage(m);
	}
	
	
	 /**
	  * Static, so one ticking thread serves every instance, and isSleepState and the sleep dialog
	  * start it only when it is null.
	  */
	 static Thread mt;
	 
	 /**
	  * Loops without any exit condition, sending what 1 to handler about once a second and
	  * swallowing any exception.
	  */
	 public class MyThread implements Runnable {	 
			public void run() { 
				while (true) {
		        try {
		            Thread.sleep(1000); // 线程暂停1秒，单位毫秒
		            Message message = new Message();
		            message.what = 1;
		            handler.sendMessage(message);
		            } catch (Exception e) {
		            }
		        }
		      } 
	 }
	 
	 /**
	  * Formats seconds as mm:ss, with two digits each below 100 minutes. For example, 125 gives 2
	  * and 5 and becomes "02:05", and 6000 becomes "100:00".
	  */
	 private String FromIntGetTime(int time)
	 {
		 int seconds =  time % 60;
		 int minutes = time / 60;
		 
		 return (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds);
 	 }
	 /**
	  * Created with the activity on the main thread, so ticks run there. Each tick lowers recLen
	  * by one; with recLen 2, the third tick reaches -1 and exits the app while sleep is on.
	  */
	 final Handler handler = new Handler(){ 
         public void handleMessage(Message msg){ 
         switch (msg.what) {
         case 1: 
                 BBCRadioTab.recLen --;
                 if (BBCRadioTab.recLen < 0 && BBCRadioTab.isSleep)
                 {
         			 new ACManager().exit(Tab_PlayingActivity.this);
         		}
                 timer.setText(FromIntGetTime(BBCRadioTab.recLen));
                 break;
         } 
	      
		 super.handleMessage(msg);
		 }
 	};  

	String pageHtml;
	/**
	 * Downloads the station page and scrapes it into listitemAdapter, then signals MyHandler.
	 */
	class getData
	{
		/**
		 * Collects each piece from "<title1" up to and including the first "</title2>" after it.
		 * For example, title1 span class="title" and title2 span give whole title spans.
		 */
		ArrayList<String> getFIndex(String html,String title1,String title2)
		{
			  int i = 0;
			  ArrayList<String> list = new ArrayList<String>();
			  int a = html.indexOf("<"+ title1);
			  int b =  html.indexOf("</"+ title2 +">", a);
			  while(a > -1)
			  {
				  list.add(i++ , (String) html.subSequence(a , b + ("</"+ title2 +">").length()));
				  a = html.indexOf("<" + title1, a + 1);
				  b =  html.indexOf("</"+ title2 +">", a);
			  }
			  return list;
		}

		/**
		 * Here the nth opening tag is paired with the nth closing tag, each searched forward on
		 * its own. For example, two h3 blocks give two strings, each including its closing tag.
		 */
		ArrayList<String> getFIndex(String html,String title)
		{
			  int i = 0;
			  ArrayList<String> list = new ArrayList<String>();
			  int a = html.indexOf("<"+ title);
			  int b =  html.indexOf("</"+ title +">");
			  while(a > -1)
			  {
				  list.add(i++ , (String) html.subSequence(a , b + ("</"+ title +">").length()));
				  a = html.indexOf("<" + title, a + 1);
				  b =  html.indexOf("</"+ title +">", b + 1);
			  }
			  return list;
		}
 	
		/**
		 * Fetches the page, cuts out the schedule block, and builds one list entry per show in
		 * either an h3/h4 layout or a span layout. Any exception during parsing posts message 3,
		 * and message 2 follows either way.
		 */
		String  getHtml() {
			 Boolean altMarkers = false;//不同类型
			   try {
		      		  // If the fetch throws, pageHtml keeps its earlier value; when that is null,
		      		  // the length call below throws and message 3 is posted.
		      		  pageHtml = getHtml(mRoyAudio.getPro());
		    	} catch (Exception e2) {
		    		e2.printStackTrace();
		    	}

		    	try {
		    		System.out.println(mRoyAudio.getPro());
		    		System.out.println("strSize: " + pageHtml.length());
					
					int start = pageHtml.indexOf("<div id=\"broadcasts\"");
					int end = pageHtml.indexOf("<p id=\"tomorrow-bar\">");
	                
	                // When start equals end and the page is longer than 100 characters, the
	                // alternate markers are used and altMarkers is set, which later makes the "time"
	                // spans replace the start times. A short error text returned by getHtml(url) fails
	                // this length check and keeps the first markers.
	                if(start == end && pageHtml.length() > 100){
	                	  start = pageHtml.indexOf("<h1 class=\"hide\">");
	        	          end = pageHtml.indexOf("<div class=\"right-content\">");
	        	          altMarkers = true;
	                }
					
					System.out.println(start + "," + end);
					System.out.println(start + "," + end);
					System.out.println(start + "," + end);
					final String indices = start + "," + end;
					// setTitle must run on the main thread, so the marker positions are handed
					// over with runOnUiThread.
					runOnUiThread(() -> Tab_PlayingActivity.this.setTitle(indices));
					// If either marker is missing, an index of -1 makes this cut throw, which ends
					// up in message 3.
					pageHtml = (String) pageHtml.subSequence(start , end);
					
					String regEx = "<a class=\"back-to-top\" href=\"#page-top\">Back to top</a>", oldStr = "", newStr = "";
					// The two-argument DelTAG works on the pageHtml field, so each call removes
					// one form of the back-to-top link from the cut page.
					pageHtml = DelTAG(regEx , newStr); 
					regEx = "<span class=\"back-to-top\"><a href=\"#page-top\">Back to top</a></span>";
					pageHtml = DelTAG(regEx , newStr);
					
					
					System.out.println(pageHtml);
					ArrayList<String> t1;

					ArrayList<String> t2;
					ArrayList<String> title2;
					
					int i = 0;
					
					// The h3/h4 layout is chosen only when both closing tags occur. In it, h3
					// holds the time and h4 the title.
					if (pageHtml.indexOf("</h3>") > -1 && pageHtml.indexOf("</h4>") > -1)
					{
						System.out.println("类型1");
						t1 = getFIndex(pageHtml, "h3" );

						t2 = getFIndex(pageHtml, "h4" );
						//显示list
				    	for (i=0; i < t1.size(); i++)
			    		{
				    		// Removes tags. For example, "<h3><span>06:00</span></h3>" becomes
				    		// "06:00".
				    		regEx = "<[^<]*>|<[^<]*>";
			    			String strTemp = DelTAG(t1.get(i),regEx,"");
			    			// Indexes t2 by t1's size, so there must be at least as many h4
			    			// entries as h3 entries, or get throws and message 3 is posted.
			    			oldStr =t2.get(i);
			    			regEx = "<[^<]*>|<[^<]*>";
			    			String strTemp2 = DelTAG(oldStr,regEx,"");
			    			// Replaces the en-dash entity with two hyphens. For example, "06:00
			    			// &#8211; 07:00" becomes "06:00 -- 07:00".
			    			regEx = "&#8211;";
			    			// Replaces the en-dash entity with two hyphens in the time text.
			    			strTemp = DelTAG(strTemp,regEx,"--");
			    			t1.set(i, strTemp);
			    			t2.set(i, strTemp2);
			    			System.out.println(strTemp+strTemp2);
			    		}
				    	
				    	ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
				    	for (i=0; i < t1.size(); i++)
				    	{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("Itime", t1.get(i) );
							map.put("Ititle", t2.get(i));
							listitem.add(map);
				    	}
				    	// Maps Itime to R.id.time and Ititle to R.id.title in each item_list row.
				    	listitemAdapter = new SimpleAdapter(Tab_PlayingActivity.this, listitem, R.layout.item_list,new String[]{"Itime", "Ititle"}, 
				    	                new int[]{R.id.time,R.id.title});    
					}else
					{
						System.out.println("类型2");
						
						// The span layout has start, end and title spans, matched by position.
						t1 = getFIndex(pageHtml, "span class=\"starttime\"","span" );
						t2 = getFIndex(pageHtml, "span class=\"endtime\"", "span");
						title2 = getFIndex(pageHtml, "span class=\"title\"","span" );	
						
				    	if (altMarkers){
				    		// With the alternate markers, the time spans replace the start times,
				    		// and one " " is inserted into t2 per time at indices 0, 1, 2 and so
				    		// on. Three times therefore put three blanks at the front, ahead of
				    		// any end times found earlier.
				    		t1 = getFIndex(pageHtml, "span class=\"time\"", "span");
			    			for(i = 0; i < t1.size(); i++)
			    			{
			    				System.out.println(t1.size() + "  测试：  " + t1.get(i) + title2.get(i));
			    				t2.add(i, " ");
			    			}
				    	}
				    	
				    	//显示list
				    	for (i=0; i < t1.size(); i++)
			    		{
				    		regEx = "<[^<]*>|<[^<]*>";
			    			String strTemp = DelTAG(t1.get(i),regEx,"");
			    			String strTemp2 = DelTAG(t2.get(i),regEx,"");
			    			oldStr =title2.get(i);
			    			
		    				regEx = "<[^<]*>|<[^<]*>";
			    			// Newlines are removed before the tags, so a title spread over several
			    			// lines ends up on one line.
			    			String strTemp3 = DelTAG(DelTAG(oldStr,"\n",""),regEx,"");
			    			regEx = "&#8211;";
			    			strTemp2 = DelTAG(strTemp2,regEx,"--");
			    			t1.set(i, strTemp);
			    			t2.set(i, strTemp2);
			    			title2.set(i, strTemp3);
			    			System.out.println(strTemp+strTemp2 + "   " +strTemp3);
			    		}
				    	ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
				    	for (i=0; i < t1.size(); i++)
				    	{
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Start and end are joined with no separator, so any gap has to come
							// from the end-time text.
							map.put("Itime", t1.get(i) + t2.get(i));
							map.put("Ititle", title2.get(i));
							listitem.add(map);
				    	}
				    	listitemAdapter = new SimpleAdapter(Tab_PlayingActivity.this, listitem, R.layout.item_list,new String[]{"Itime", "Ititle"}, 
				    	                new int[]{R.id.time,R.id.title});    
					}
		    	}
			    catch(Exception ex)
			    {
		    		Message m = mHandler.obtainMessage(3, 1, 1, "null");
		    		mHandler.sendMessage(m);
			    }

		   //获得数据完毕
	   	 	 Message m = mHandler.obtainMessage(2, 1, 1, "null");
	 		 mHandler.sendMessage(m);
				return pageHtml;
		}
		
		/**
		 * Makes a new client for each call and returns the body only for status 200. Other
		 * statuses and exceptions return a short text that is not a page, and getHtml() then fails
		 * to find its markers in it.
		 */
		public String  getHtml(String url) throws IOException, URISyntaxException{ 
			String retStr;
			HttpGet httpRequest = new HttpGet(url);
			try{
				HttpClient client = new DefaultHttpClient();
				HttpResponse resp = client.execute(httpRequest);
				if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					retStr = EntityUtils.toString(resp.getEntity());
				}else{
				  retStr = "网络异常";
				}
			}catch(Exception ex){
			  retStr = ex.getMessage().toString();
			}
			return retStr;
		}
			
		/**
		 * oldStr is compiled as a regular expression and applied to the pageHtml field. DOTALL
		 * lets a dot match across newlines.
		 */
		public String DelTAG(String oldStr , String newStr)
		{
			   Pattern pattern = Pattern.compile(oldStr,Pattern.DOTALL); 
			   Matcher matcher = pattern.matcher(pageHtml); 
			   return matcher.replaceAll(newStr);
		}
		
		/**
		 * The same replacement as above, but on the given string instead of the field.
		 */
		public String DelTAG(String allString,String oldStr , String newStr)
		{
			   Pattern pattern = Pattern.compile(oldStr,Pattern.DOTALL); 
			   Matcher matcher = pattern.matcher(allString); 
			   return matcher.replaceAll(newStr);
		}
	        
	}

	
	private void share()
	{
		// A mailto URI with no address lets the chooser offer email apps, and the HTML body is
		// converted to a Spanned before it is attached.
		Uri localUri = Uri.fromParts("mailto", "", null);
		Intent localIntent1 = new Intent("android.intent.action.SENDTO", localUri);
		localIntent1.putExtra("android.intent.extra.SUBJECT", "Check out \"Radio Islam\"");
		Spanned localSpanned = Html.fromHtml("<p>Be  aware of world news, local news, important events and weather, please check out Radio Islam at: </p><a>https://market.android.com/details?id=com.alnonia.apps.RadioIslam</a>");
	    localIntent1.putExtra("android.intent.extra.TEXT", localSpanned);
	
	   try
	   {
	       Intent localIntent2 = Intent.createChooser(localIntent1, "Send email..");
	       startActivity(localIntent2);
	   }
	   catch (ActivityNotFoundException ex)
	   {
	       // Shown when no app can handle the email intent.
	       Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	   }

	}


	/**
	 * Runs when the recorded file reaches its end: the flag is cleared, the screen shows stopped,
	 * and other screens are told.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		 

		BBCRadioTab.isPlay = false;
		Iplay.setText("Stopped");
		play.setBackgroundResource(R.drawable.play80);
		CurrentRadio.setTextColor(getResources().getColor(R.color.title_color_stop));
    	Intent flush = new Intent(getString(R.string.play));
        sendBroadcast(flush);
	}
	/**
	 * Sets only the text and button; callers set the play flag and the title colour themselves.
	 */
	private void playState()
	{
		Iplay.setText("Playing");
        play.setBackgroundResource(R.drawable.pause80);
	}
	/**
	 * The stopped counterpart of playState, changing only the text and button.
	 */
	private void stopState()
	{
		Iplay.setText("Stopped");
		play.setBackgroundResource(R.drawable.play80);
	}
}
