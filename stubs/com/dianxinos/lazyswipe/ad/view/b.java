// Stand-in for the swipe panel SDK's ad card view (com.dianxinos.lazyswipe, served by no
// registry): one loaded ad shown in the panel's card slot.
package com.dianxinos.lazyswipe.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * c() marks the show (the stand-in has no ad server to tell), e() releases the ad, getSourceType()
 * names the network it came from.
 */
public class b extends FrameLayout {
    private final String sourceType;
    private d clickListener;

    public b(Context context, String sourceType) {
        super(context);
        this.sourceType = sourceType;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.a();
                }
            }
        });
    }

    public void setDXClickListener(d listener) {
        clickListener = listener;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void c() {
    }

    public void e() {
        removeAllViews();
        clickListener = null;
    }
}
