/*
 * Declares the ad surface that DisplayAd overrides: cue-point, ad-break, identity and size
 * getters, cue-point and size setters, and two registerViewObstruction overloads taking one view
 * or a list. It holds no state and no default methods.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public interface IAd {
	void destroy();

	int getAdBreakType();

	long getAdBreakValue();

	int getAdId();

	int getAdSeqNum();

	long getCuePointProgressTime();

	int getCuePointType();

	long getCuePointValue();

	String getCampaignId();

	String getEngageUrl();

	JSONObject getExtra();

	int getPlace();

	String getPlacement();

	Rect getSize();

	String getToken();

	long getTotalFileSize();

	String getVideoCoverPath(Context context);

	boolean hasVideoContent();

	boolean isValid();

	void setCuePointProgressTime(long time);

	void setCuePointValue(long cuepoint);

	void setSize(Rect rect);

	void registerViewObstruction(View view);
	
	void registerViewObstruction(List<View> list);
}
