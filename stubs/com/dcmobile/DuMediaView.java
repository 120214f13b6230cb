// Stand-in for the native-ad SDK's video view (the SDK is not served by any registry). It plays
// nothing: a tap goes to the callback.
package com.dcmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DuMediaView extends FrameLayout {
    private boolean intercept;
    private d callback;

    public DuMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    /** Whether a video is playing; the stand-in plays none. */
    public boolean a() {
        return false;
    }

    public void setDuAdData(f ad) {
    }

    public void setAutoplay(boolean autoplay) {
    }

    public void setIsSkipTouchCancel(boolean skip) {
    }

    public void setDuMediaCallBack(d callback) {
        this.callback = callback;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept || super.onInterceptTouchEvent(ev);
    }
}
