/*
 * Pairs a title with an InfoProgressView ring whose center shows either an image or a text, never
 * both, with lazy switching between the two modes. setInnerImg hides and drops the text view,
 * setInnerText hides and drops the image view, and the non-null field marks the active mode.
 * setProgress only reaches the ring in text mode, and setInnerTextColor needs text mode, so
 * callers set the text first. Child lookups run in onFinishInflate.
 */
package com.lemon.sweetcandy.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filetask.DisplayUtils;

import com.lemon.sweetcandy.ResourceIds;

/**
 * 带标题的信息圆环
 */
public class InfoCycleView extends LinearLayout {
    private Context context;
    private TextView titleView;
    private InfoProgressView progressView;

    private TextView innerTextView;
    private ImageView innerImageView;

    /**
     * True on high-density screens, where the text gets a 1 px stroke on top of its fill to make
     * the glyphs thicker.
     */
    private boolean strokeEnabled;

    public InfoCycleView(Context context) {
        this(context, null);
    }

    public InfoCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(getContext(), ResourceIds.LayoutRes.lock_screen_info_cycle_view_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initTitleAndProgress();
    }

    private void initTitleAndProgress() {
        titleView = (TextView) findViewById(ResourceIds.IdRes.lock_screen_info_cycle_title);
        titleView.setTypeface(FontLoader.loadTypeface(context, 1));

        progressView = (InfoProgressView) findViewById(ResourceIds.IdRes.lock_screen_info_cycle_progress);
        strokeEnabled = DisplayUtils.isHighDensity(context);
    }

    public void setInfoTitle(String title) {
        titleView.setText(title);
    }

    public void setInnerImg(int resId) {
        setInnerImg(getResources().getDrawable(resId));
    }

    public void setInnerImg(Drawable drawable) {
        if (innerImageView == null) {
            initInnerImage();
        }
        innerImageView.setImageDrawable(drawable);
    }

    public void setInnerText(String text) {
        if (innerTextView == null) {
            initInnerText();
        }
        innerTextView.setText(text);
    }

    /**
     * Requires an earlier setInnerText, because innerTextView is null in image mode.
     */
    public void setInnerTextColor(int textColor) {
        innerTextView.setTextColor(textColor);
    }

    public void setOnInfoCycleClickListener(OnClickListener listener) {
        // Clickability follows the listener, and InfoProgressView only reacts to touches when its
        // base handling accepts them.
        progressView.setOnClickListener(listener);
        progressView.setClickable(listener != null);
    }

    public void setProgress(int progress) {
        // In image mode the value is ignored; callers use clearProgress to empty the ring.
        if (innerTextView != null) {
            progressView.setProgress(progress);
        }
    }

    private void initInnerText() {
        // Switching to text hides the image and nulls its field, so the next setInnerImg looks the
        // image view up again.
        if (innerImageView != null) {
            innerImageView.setVisibility(INVISIBLE);
            innerImageView = null;
        }
        if (innerTextView == null) {
            innerTextView = (TextView) findViewById(ResourceIds.IdRes.lock_screen_info_cycle_text);
            innerTextView.setTypeface(FontLoader.loadTypeface(context, 1));
            // The stroke setup is applied once, on the first lookup.
            if (strokeEnabled) {
                TextPaint tp = innerTextView.getPaint();
                tp.setStrokeWidth(1f);
                tp.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            innerTextView.setVisibility(VISIBLE);
        }
    }

    private void initInnerImage() {
        if (innerTextView != null) {
            innerTextView.setVisibility(INVISIBLE);
            innerTextView = null;
        }
        if (innerImageView == null) {
            innerImageView = (ImageView) findViewById(ResourceIds.IdRes.lock_screen_info_cycle_img);
            innerImageView.setVisibility(VISIBLE);
        }
    }

    public void clearProgress() {
        progressView.setProgress(0);
    }
}
