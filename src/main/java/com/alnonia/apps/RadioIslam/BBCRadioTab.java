/*
 * The launcher activity registers itself with ACManager and builds two tabs, whose content is
 * Tab_PlayActivity and Tab_RecordActivity. Its static fields carry the play state and the sleep
 * state between the screens and the sleep dialog.
 */
package com.alnonia.apps.RadioIslam;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher: a Play tab and a Record tab. It also holds the state that the player and the
 * screens share: the play state and the sleep timer.
 */
public class BBCRadioTab extends TabActivity {
	public static boolean isPlay = false;
	public static boolean isSleep = false;
	// seconds left on the sleep timer
	public static int recLen = 0;
	/**
	 * Static so that MPP can switch tabs from another screen. It is set only in onCreate, so this
	 * activity must be created before MPP is called.
	 */
	static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ACManager().addActivity(this);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Play").setIndicator("Play")
				.setContent(new Intent(this, Tab_PlayActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Record").setIndicator("Record")
				.setContent(new Intent(this, Tab_RecordActivity.class)));
	}

	// back from the Record tab
	public static void MPP() {
		tabHost.setCurrentTab(0);
	}
}
