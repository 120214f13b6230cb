// Stand-in for the swipe panel SDK's ad card view (com.dianxinos.lazyswipe, served by no
// registry): one ad of the native-ad stand-in, its title, text and action.
package com.dianxinos.lazyswipe.ad.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dcmobile.f;

/**
 * c() marks the show (the native-ad stand-in counts no impressions), e() releases the ad,
 * getSourceType() names the network it came from.
 */
public class b extends LinearLayout {
    private final f ad;
    private d clickListener;

    public b(Context context, f ad) {
        super(context);
        this.ad = ad;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        for (String text : new String[] {ad.h(), ad.g(), ad.f()}) {
            TextView view = new TextView(context);
            view.setText(text);
            addView(view);
        }
        ad.a(this);
        ad.a(new com.dcmobile.b() {
            @Override
            public void a() {
                if (clickListener != null) {
                    clickListener.a();
                }
            }

            @Override
            public void a(f loaded) {
            }

            @Override
            public void a(com.dcmobile.a error) {
            }
        });
    }

    public void setDXClickListener(d listener) {
        clickListener = listener;
    }

    public String getSourceType() {
        return ad.k();
    }

    public void c() {
    }

    public void e() {
        ad.b();
        removeAllViews();
    }
}
