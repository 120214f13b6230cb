/*
 * Draws a full-screen translucent overlay and erases a rectangle for each of the page's
 * highlights, so the content beneath shows through those holes. When attached to a window it
 * inflates the page's layout on top and, if there is one, a tap anywhere removes the view from its
 * parent.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.SystemInfo;

import java.util.List;

public class GuideView extends FrameLayout {
    
    public GuidePage page;
    private Paint paint;
    
    public GuideView(Context context, GuidePage page) {
        super(context);
        
        this.page = page;
        initPaint();
    }
    
    private void drawHighlights(Canvas canvas) {
        List<Highlight> highlights = page.getHighlights();
        if (highlights != null) {
            for (Highlight h : highlights) {
                canvas.drawRect(h.getRect(), paint);
            }
        }
    }
    
    private void inflatePage(GuidePage page) {
        // Clears earlier children so re-attaching to a window does not stack a second copy of the
        // page layout.
        removeAllViews();
        int layoutRes = page.getLayoutRes();
        if (layoutRes != 0) {
            View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // before API 19 the overlay starts below the status bar
            if (SystemInfo.getSdkInt() < 19) {
                lp.topMargin = -DisplayUtils.getStatusBarHeight(getContext());
            }
            addView(view, lp);
            
            // Tap-to-dismiss is set only when a layout is present, so a page without one stays
            // until dismissed in code.
            setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
    
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // CLEAR punches transparent holes into the dimmed background
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(porterDuffXfermode);

        // A software layer gives the view its own buffer, so CLEAR erases only the overlay's
        // pixels; setWillNotDraw(false) is needed because a FrameLayout otherwise skips onDraw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }
    
    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        inflatePage(page);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int bgColor = page.getBackgroundColor();
        if (bgColor == 0) {
            // 0 means no color was set; 0xbf000000 is black with alpha 0xbf, 191 of 255, about 75%
            // opaque.
            bgColor = 0xbf000000;
        }
        canvas.drawColor(bgColor);
        // Highlights are drawn after the fill, since CLEAR only removes what is already on the
        // canvas.
        drawHighlights(canvas);
    }
}
