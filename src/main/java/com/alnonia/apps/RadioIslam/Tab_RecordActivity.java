/*
 * Lists recordings found in a myBBCRadio folder under each storage path and shows each one with
 * its station logo, start time and a duration read from its WAV header; rows can be played or
 * deleted. File names are split on '_': the first part keys the station's entries (_logo, _desc,
 * _slogo) in the 'log' preferences, and the second part holds the start time. findView builds the
 * list and its adapter, and the adapter's constructor sets the shared field sp. onResume then
 * refills the shared list through flushListView, so the adapter must exist before any rescan.
 * Tapping a row hands the file to the player and opens the now-playing screen.
 */
package com.alnonia.apps.RadioIslam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Tab_RecordActivity extends BaseActivity {

	player mRoyAudio;
	Button bk;
	TextView CurrentTitle;
	/**
	 * Recording files shown in the list; flushListView clears and refills it, and the adapter and
	 * both listeners index it by row position.
	 */
	ArrayList<File>list=new ArrayList<File>();
	ListView myListView;
	ArrayList<String> root;
	/**
	 * Preferences named 'log', assigned in the adapter constructor and read by the row views, the
	 * click handler and flushListView.
	 */
	SharedPreferences sp;
	LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_home);
		mRoyAudio = (player) getApplicationContext();
		findView();
	}

	private void findView() {
		CurrentTitle = (TextView)findViewById(R.id.CurrentTitle);
		CurrentTitle.setText("");
		bk = (Button)findViewById(R.id.back);
        // The on-screen back button goes through BBCRadioTab.MPP, the same as the hardware Back
        // key in onKeyDown.
        bk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				BBCRadioTab.MPP();
			}
        });
        // Swaps the button image while it is pressed; returning false lets the click listener
        // still receive the tap.
        bk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		    	switch ( event.getAction() ) {
		    		case MotionEvent.ACTION_DOWN: 
		    			bk.setBackgroundResource(R.drawable.back_p);
		    		    break;
		    		case MotionEvent.ACTION_UP:
		    			bk.setBackgroundResource(R.drawable.back);
		    		    break;  
		    	}
				return false;
			}
        });
        
		LinearLayout.LayoutParams llParamsList = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll = (LinearLayout) findViewById(R.id.linearLayoutListView);

		myListView = new ListView(this.getBaseContext());
		myListView.setLongClickable(true);
		myListView.setDividerHeight(4);
		ItemCustomAdapterStart adapter = new ItemCustomAdapterStart(0);
		myListView.setAdapter(adapter);

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The station key is the file name up to the first '_'; its logo and description
				// come from preferences and fall back to empty strings.
				String logo = sp.getString(list.get(arg2).getName().split("_")[0]+"_logo", "");
				String desc = sp.getString(list.get(arg2).getName().split("_")[0]+"_desc", "");
				String Title = list.get(arg2).getName();
				// Passes the whole file name as the title and the file's absolute path as the
				// fourth argument; the other fields stay empty.
				mRoyAudio.setData(Title, "","", list.get(arg2).getAbsolutePath(),"", logo, desc);
				// The static flag is set before the activity starts, so it is already in place
				// when the now-playing screen runs.
				Tab_PlayingActivity.isRecordPlay = true;
				Intent intent = new Intent(Tab_RecordActivity.this,
						Tab_PlayingActivity.class);
				startActivity(intent);
			}
		});
		myListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// Item id 2 is the id that onContextItemSelected matches to delete a
						// recording.
						menu.add(0, 2, 0, "         delect");
					}

				});
		ll.addView(myListView, llParamsList);
	}
	@Override
	protected void onResume() {

	// Rescans on every resume so the list matches the files on storage; this relies on findView
	// having set sp during onCreate.
	flushListView();
	super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){        
		boolean onKeyDown;
		// Back is routed to BBCRadioTab.MPP and reported unhandled without calling super, so the
		// default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BBCRadioTab.MPP();
			onKeyDown = false;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	private class ItemCustomAdapterStart extends BaseAdapter {
		
		private final int TYPE_MAX_COUNT = 3;

		public final int TYPE_ITEM_SC = 2;
		
		 public final int TYPE_ITEM = 1;

		private LayoutInflater mInflater;

		/**
		 * Three recycling buckets are declared, but getItemViewType returns type 1 for every row,
		 * so all rows share one layout.
		 */
		@Override
		public int getViewTypeCount() 
		{
		       return TYPE_MAX_COUNT;
		}

		@Override
		public int getItemViewType(int position) 
		{
				return TYPE_ITEM;
		}

		/**
		 * The resource id argument is ignored; the constructor fills the outer sp field, so it
		 * must run before flushListView.
		 */
		public ItemCustomAdapterStart(int textViewResourceId) {
			sp = getSharedPreferences("log", 0);
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return position + "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public String StringToFormatTime(String longtimeS) {
			// Parses the text before the first '.' as epoch milliseconds, so '12345.wav' becomes
			// 12345; non-numeric text there throws NumberFormatException.
			long longtime = Long.parseLong(longtimeS.split("\\.")[0]);		    
		    SimpleDateFormat  time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    System.out.println(time.format(longtime));
		    return time.format(longtime);
		}

		public String int2DoubleS(int s) {
			// Pads to two digits: 7 gives '07', 12 gives '12' and 0 gives '00'.
			return (s > 9) ? s + "" : "0" + s;
		}

		public String LongToFormatTime(long longtimeS) {
			// Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, formatted as
			// '01:02:05'; hours above 99 print with more digits.
			int hours = (int) longtimeS / 3600;
			int minutes = (int) (longtimeS % 3600) / 60;
			int seconds = (int) longtimeS % 60;
			return int2DoubleS(hours) + ":" + int2DoubleS(minutes) + ":" + int2DoubleS(seconds);
		}
		public String StringToFormatSize(long length) {
			// Converts bytes to mebibytes rounded half-up to two places: 1572864 bytes gives '1.50
			// M'.
			double kb = (length * 1.00)/1024;
			double m = kb/1024;
			BigDecimal bd = new BigDecimal(m).setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd+" M";
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup par) {

			// Rows are recycled: a non-null convertView is reused and only its contents are
			// rewritten below.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_record, null);
			// The part after the first '_' is the start time; a name without '_' throws
			// ArrayIndexOutOfBoundsException on the next line.
			String title =list.get(position).getName().split("_")[0];
			String time = list.get(position).getName().split("_")[1];
			long size = list.get(position).length();
			// The logo file name comes from the station's _slogo preference and is opened from the
			// app assets under appd_logo.
			String logoPath = "appd_logo/"+sp.getString(title+"_slogo", "");

			Drawable logoDrawable = null;
			try (InputStream logo = getAssets().open(logoPath)) {
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeStream(logo));
			} catch (IOException e) {
				// If the asset cannot be opened, logoDrawable stays null and the icon's background
				// is cleared.
				e.printStackTrace();
			}
			((ImageView)convertView.findViewById(R.id.rdicon)).setBackgroundDrawable(logoDrawable);
			((TextView) convertView.findViewById(R.id.title)).setText(title);
			((TextView) convertView.findViewById(R.id.time)).setText(StringToFormatTime(time));
			((TextView) convertView.findViewById(R.id.size)).setText(LongToFormatTime(getPlayTime(size,list.get(position))));	
			return convertView;
		}
	}
	private void flushListView() {
		// Clears the list first so that a rescan replaces the entries instead of adding to them.
		list.clear();
		root = SdcardTools.getSdcardPath();
		for(int i =0;i<root.size();i++) {
		  File file=new File(root.get(i)+"/"+"myBBCRadio/");
		  File[] fl=file.listFiles();
		  // the directory may not exist on this storage
		  if(fl == null) continue;
		  for(int i1=0;i1<fl.length;i1++){
				 if(sp.getString(fl[i1].getName().split("_")[0]+"_slogo", "") == "") {
				  	fl[i1].delete();
				 } else 
				  list.add(fl[i1]);
		  }
		}
		// Redraws the visible rows; getCount reads list.size(), so the new contents appear.
		myListView.invalidateViews();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item){
	    switch (item.getItemId()) {
	        // Matches menu item 2 from onCreateContextMenu; the long-pressed row's position picks
	        // the file to delete, and then the list is rebuilt.
	        case 2:
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item
				.getMenuInfo();
		        int witem = info.position;
				list.get(witem).delete();
				flushListView();
		        break;
	        }
		return super.onContextItemSelected(item);   
	}
	public static byte[] intToByte(long fileSize) {
		// Writes the low 32 bits big-endian: 258 gives {0, 0, 1, 2}, and any higher bits of the
		// long are dropped.
		int temp=(int)fileSize;
		byte[] b = new byte[4];
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = (byte) temp;
            temp = temp >> 8;
        }
        return b;
	}
	public static int byteToInt(byte[] b) {
		int s = 0;
		// Reads four bytes big-endian as unsigned values by adding 256 to negatives: {0, 0, 1, 2}
		// gives 1*256+2 = 258, and a byte of -1 counts as 255.
		for (int i = 0; i < 3; i++) {
			if (b[i] >= 0) {
				s = s + b[i];
			} else {
				s = s + 256 + b[i];
			}
			s = s * 256;
		}
		if (b[3] >= 0) {
			s = s + b[3];
		} else {
			s = s + 256 + b[3];
		}
		return s;
	}
	// Duration in seconds from the WAV header (channels, sample rate, bits per sample)
	public long getPlayTime(long size, File file) {
		int channels;
		int bitsPerSample;
		int sampleRate;
		// Holds a canonical 44-byte WAV header; if opening or reading the file fails, the array
		// stays all zero.
		byte[] header = new byte[44];
		try (FileInputStream in = new FileInputStream(file)) {
			in.read(header);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// WAV fields are little-endian, so the bytes are passed reversed to byteToInt: channels at
		// offsets 22-23, sample rate at 24-27 and bits per sample at 34-35.
		channels = byteToInt(new byte[] { 0, 0, header[23], header[22] });
		sampleRate = byteToInt(new byte[] { header[27], header[26], header[25],
				header[24] });
		bitsPerSample = byteToInt(new byte[] { 0, 0, header[35], header[34] });
		// Divides total bits by bits per second: 1,764,000 bytes of 44100 Hz 16-bit stereo give
		// 14,112,000 / 1,411,200 = 10 seconds. A zero header makes the divisor zero, and the float
		// result casts to Long.MAX_VALUE, or to 0 for an empty file.
		return (long) (size * 8 *1.0f / (sampleRate * channels * bitsPerSample));
	}
}
