// Stand-in for Google Mobile Ads' interstitial: with no ad network here it never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String mAdUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "interstitial stand-in: " + mAdUnitId + " is not loaded");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
