// A stand-in for the ad SDK's ad request: ads are not rebuilt here, and it carries nothing.
package com.google.ads;

public class AdRequest {
}
