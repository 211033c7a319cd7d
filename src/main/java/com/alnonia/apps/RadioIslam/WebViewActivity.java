/*
 * Shows the web page whose address the shared player returns from getPro, under a scrolling
 * station title and a progress bar that hides once the page finishes loading. Links open in the
 * same WebView, a two-finger pinch steps the zoom in or out, and the activity finishes whenever it
 * stops. The touch listener keeps the two fingers' previous and current positions in fields, so
 * each move event is compared with the previous one.
 */
package com.alnonia.apps.RadioIslam;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private Button back;
	ProgressBar pb;
	AutoScrollTextView CurrentRadio;
	player mRoyAudio;
	int i = 0;
    /**
     * The last and current coordinates of the two touch points; the Old values are the baseline
     * for the next pinch comparison.
     */
    float NewX1,NewX2,OldX1,OldX2,NewY1,NewY2,OldY1,OldY2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mRoyAudio = (player)getApplicationContext();
		findView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	protected void onResume() {
		setCurrentRadio();
			super.onResume();
	}
	private void setCurrentRadio() {
		// The title is colored for playing or stopped according to BBCRadioTab.isPlay, and this is
		// refreshed on every resume.
		int color = R.color.title_color_stop;
		if(BBCRadioTab.isPlay) {
			color = R.color.title_color_play;
		}		
		CurrentRadio.setText(mRoyAudio.getTitle());
		CurrentRadio.setTextColor(getResources().getColor(color));
		CurrentRadio.init(getWindowManager());
	}
	protected void onStop() {
		// Finishing on stop means leaving this screen always discards it, so the page loads again
		// the next time the screen is opened.
		finish();
		super.onStop();
	}
	public void findView() {
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		CurrentRadio = (AutoScrollTextView)findViewById(R.id.CurrentRadio);
		CurrentRadio.setText(mRoyAudio.getTitle()+" ");
		CurrentRadio.init(getWindowManager());
		CurrentRadio.startScroll();
		webView = (WebView) findViewById(R.id.webView1);
		// The page URL comes from the player with a space appended.
		webView.loadUrl(mRoyAudio.getPro()+" ");
		webView.setWebViewClient(new myWebViewClient() {		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps navigation inside the
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch(arg1.getAction()){
					// When the second finger lands, the start positions of both fingers are
					// recorded.
					case MotionEvent.ACTION_POINTER_2_DOWN:
						if(arg1.getPointerCount() == 2) {
							for(int i = 0;i < arg1.getPointerCount();i++)
							{
							if(i == 0){
							  OldX1 = arg1.getX(i);	
							  OldY1 = arg1.getY(i);	
							  }
							else if(i == 1) {
							  OldX2 = arg1.getX(i);
							  OldY2 = arg1.getY(i);
							}
						   }
						}
					break;
					case MotionEvent.ACTION_MOVE:
					if(arg1.getPointerCount() == 2){
						for(int i = 0;i < arg1.getPointerCount();i++){
						  if(i == 0){
						    NewX1 = arg1.getX(i);	
						    NewY1 = arg1.getY(i);	
						  }
						  else if(i == 1){
							NewX2 = arg1.getX(i);
							NewY2 = arg1.getY(i);
						   }
						}
						  float disOld = (float) Math.sqrt(Math.pow(OldX2-OldX1,2)+Math.pow(OldY2-OldY1,2));
						  float disNew = (float) Math.sqrt(Math.pow(NewX2-NewX1,2)+Math.pow(NewY2 - NewY1,2));
						  Log.d("onTouch", "disOld=" + disOld + "|disNew=" + disNew); 
						  // OldDistance>NewDistance,缩小图片
						   if(disNew-disOld <= -25) {
						    webView.zoomOut();
						   }
						  	// OldDistance<NewDistance,放大图片
						   else if((disNew-disOld >= +25)) {
						   webView.zoomIn();
						   }
						  // The baseline moves on every two-finger move, so the 25-pixel change
						  // has to happen between consecutive events.
						  OldX1 = NewX1;
						  OldX2 = NewX2;
						  OldY1 = NewY1;
						  OldY2 = NewY2;
					 }
					break;
				}
				// Returning false leaves the event to the WebView for its own scrolling.
				return false;
			}
				
		});
	}
	
	class myWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar when loading ends; nothing in this activity makes it visible
			// again.
			pb.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}
	}
}
