package com.facebook.ads;

import android.app.Activity;

/**
 * Stand-in for the audience network SDK's legacy interstitial activity (the adapter's fallback).
 */
public class InterstitialAdActivity extends Activity {
}
