// A stand-in for the ad SDK's banner sizes: ads are not rebuilt here. Only BANNER is used.
package com.google.ads;

public class AdSize {
	/**
	 * BANNER here carries no width or height, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
