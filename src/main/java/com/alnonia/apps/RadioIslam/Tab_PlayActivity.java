/*
 * Each time this tab resumes, it opens the now-playing screen if the shared player holds a station
 * title, and otherwise shows a toast.
 */
package com.alnonia.apps.RadioIslam;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

public class Tab_PlayActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}

	@Override
	protected void onResume() {
		
		player mRoyAudio = (player)getApplicationContext();	
		if(mRoyAudio.getTitle().length() == 0) {
			Toast.makeText(getApplicationContext(), "Have no choice radio", Toast.LENGTH_LONG).show();
		} else {
		  Intent intent = new Intent(this,Tab_PlayingActivity.class);
		  startActivity(intent);		
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){        
		// Returning false without calling super skips the default key handling, so no key here is
		// acted on, Back included.
		return false;
	}	
}
