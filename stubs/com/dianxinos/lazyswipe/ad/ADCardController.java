// Stand-in for the swipe panel SDK's ad card loader (com.dianxinos.lazyswipe, served by no
// registry): loads a native ad through the native-ad stand-in and makes it a card.
package com.dianxinos.lazyswipe.ad;

import android.content.Context;

import com.dianxinos.lazyswipe.ad.view.b;
import com.dianxinos.lazyswipe.ad.view.e;

public class ADCardController {
    public enum ADCardType {
        SWIPECARD
    }

    /**
     * Why the last load gave no card: 1 no ad, 0 none known.
     */
    private static int failCode;

    private final Context context;
    private final com.dcmobile.e loader;
    private e listener;

    public ADCardController(Context context, int placementId) {
        this.context = context.getApplicationContext();
        this.loader = new com.dcmobile.e(context, placementId);
    }

    public void a(e listener) {
        this.listener = listener;
    }

    /**
     * Loads one ad and hands the card, or the error, to the listener.
     */
    public void a(ADCardType type) {
        failCode = 0;
        loader.a(new com.dcmobile.c() {
            @Override
            public void a(com.dcmobile.e loaded) {
                if (listener != null) {
                    listener.a(new b(context, loaded.n()));
                }
            }

            @Override
            public void a(com.dcmobile.e loaded, com.dcmobile.a error) {
                failCode = 1;
                if (listener != null) {
                    listener.a(error);
                }
            }

            @Override
            public void b(com.dcmobile.e loaded) {
            }
        });
        loader.f();
    }

    public int d() {
        return failCode;
    }
}
