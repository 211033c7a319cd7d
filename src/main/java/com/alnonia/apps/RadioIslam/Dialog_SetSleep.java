/*
 * Shows TIMES in a ListView. A click looks up MINUTES at the same position, writes the shared
 * sleep state on BBCRadioTab and dismisses the dialog.
 */
package com.alnonia.apps.RadioIslam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The sleep timer: a choice of minutes sets BBCRadioTab.isSleep and recLen (in seconds), "Off"
 * turns the timer off, and the dialog closes.
 */
public class Dialog_SetSleep extends Dialog {
	static final String[] TIMES = { "Off", "15 minutes", "30 minutes", "60 minutes", "90 minutes" };
	/**
	 * Parallel to TIMES by index, so the two arrays must change together.
	 */
	static final int[] MINUTES = { 0, 15, 30, 60, 90 };

	public Dialog_SetSleep(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sleep);
		ListView times = (ListView) findViewById(R.id.sleepTimes);
		times.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, TIMES));
		times.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 gives 15 minutes, so isSleep becomes true and recLen 900. Position 0
				// gives isSleep false and recLen 0.
				BBCRadioTab.isSleep = MINUTES[position] > 0;
				BBCRadioTab.recLen = MINUTES[position] * 60;
				dismiss();
			}
		});
	}
}
