/*
 * Wraps an instance of e for one placement. loadCard attaches a c callback to it and then calls
 * f(). The callback turns a delivered e into a card through AdCardFactory for the listener, or
 * passes the error on. When there is no listener, the callback does the same teardown as destroy:
 * it clears the callback with a(null) and calls g().
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;

import com.dcmobile.a;
import com.dcmobile.c;
import com.dcmobile.e;

import app.filetask.LockScreenLog;

public class ADCardController {

	private e adLoader;
	private Context appContext;
	private int placementId;
	
	public static void warmUp(Context appContext,int placementId) {
	}
	
	public static enum ADCardType {
		SCREENLOCKBIGCARD,
		TRIGGERCARD
	}
	
	public ADCardController(Context context,int placementId) {
		this(context, placementId, 1);
		this.placementId = placementId;
	}
	
	public ADCardController(Context context, int placementId, int snacks)
	{
		// The application context, not the caller's, is what AdCardFactory later receives as each
		// card's context, while e is built with the context as passed.
		this.appContext = context.getApplicationContext();
		ADCardController.warmUp(this.appContext, placementId);
		this.adLoader = new e(context, placementId, snacks);
		this.placementId = placementId;
		
	}

	public void loadAd() {
        this.adLoader.a();
	}
	
	public void loadCard(final ADCardType cardType, final AdLoadListener listener) {
		if (LockScreenLog.enabled)LockScreenLog.log("ADCardController", "ADCardController DuNativeAd start load ad");
		// The callback is attached first and f() is called only after it.
		adLoader.a(new c() {
			@Override
			public void a(e loadedAd) {
				if (LockScreenLog.enabled)LockScreenLog.log("ADCardController", "ADCardController DuNativeAd onAdLoaded");
                // With a listener, a null card from the factory is dropped: neither onAdLoaded nor
                // onAdError is called.
                if (listener != null) {
                    BaseAdCard baseCard = AdCardFactory.createCard(appContext, cardType, loadedAd);
                    if (baseCard != null) {
                        listener.onAdLoaded(baseCard);
                    }
                    return;
                }
				// Without a listener the result has no consumer, so this runs the same a(null)
				// then g() sequence as destroy.
				adLoader.a(null);
                adLoader.g();
			}
			
			@Override
			public void b(e loadedAd) {
			}
			
			@Override
			public void a(e loadedAd, a error) {
                // A null listener means errors are ignored.
                if (listener != null) {
                    listener.onAdError(error);
                }
			}
		});
		adLoader.f();
	}
	
	public void destroy() {
		if (LockScreenLog.enabled)LockScreenLog.log("ADCardController", "ADCardController DuNativeAd destroy");
		adLoader.a(null);
        adLoader.g();
	}

}
