// A stand-in for the ad SDK's banner view: ads are not rebuilt here. It shows nothing and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	/**
	 * adSize and adUnitId are ignored, whereas the SDK's view keeps them for its requests.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
