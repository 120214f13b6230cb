/*
 * Lays a GuideView over an activity's content for GuidePage objects collected through Builder.
 * build attaches to the activity's content view, using it as the root FrameLayout or wrapping it
 * in a new one, so build must run after the content view exists and before show. show always
 * starts at the first page and adds its GuideView on top; dismiss removes whichever GuideView was
 * last added.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighlightGuide {
    
    private Activity activity;
    private List<GuidePage> pages = new ArrayList<GuidePage>();
    private View contentView;
    private int contentIndex = -1;
    private SharedPreferences prefs;
    private FrameLayout rootLayout;
    private GuideView guideView;
    /**
     * Stays -1 until show sets it to 0; only showPage reads it.
     */
    private int pageIndex = -1;
    private int style = 1;
    private Callback listener;

    private HighlightGuide(Activity activity) {
        this.activity = activity;
    }
    
    private void attachToActivity() {
        if (contentView == null) {
            contentView = activity.findViewById(android.R.id.content);
        }
        if (contentView instanceof FrameLayout) {
            rootLayout = (FrameLayout) contentView;
        } else {
            // wrap the content view in a FrameLayout so guide views can be layered on top
            FrameLayout rootLayout = new FrameLayout(activity);
        
            // The wrapper takes the content view's slot, reusing its index and layout params so
            // siblings keep their order and the wrapper gets the same size rules; the content is
            // then re-added inside it, filling the wrapper.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            contentIndex = parent.indexOfChild(contentView);
            parent.removeView(contentView);
            if (contentIndex >= 0) {
                parent.addView(rootLayout, contentIndex, contentView.getLayoutParams());
            } else {
                parent.addView(rootLayout, contentView.getLayoutParams());
            }
        
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(contentView, params);
            // The local wrapper shadows this field until this assignment.
            this.rootLayout = rootLayout;
        }
        
        prefs = activity.getSharedPreferences("highlight_guide", Context.MODE_PRIVATE);
        
    }
    
    private void showPage() {
        GuidePage page = pages.get(pageIndex);
        
        GuideView guideView = new GuideView(activity, page);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last, so it is drawn above the content and any earlier guide views.
        rootLayout.addView(guideView, params);
        this.guideView = guideView;
        
        if (listener != null) {
            listener.onShow();
        }
        
    }
    
    public void show() {
        // Fails fast with no pages, since pages.get(0) would otherwise throw an index error.
        if (pages == null || pages.size() == 0) {
            throw new IllegalStateException(
                    "there is no guide to show!! Please add at least one Page.");
        }
        
        pageIndex = 0;
        showPage();
    }
    
    public void dismiss() {
        if (rootLayout != null && guideView != null) {
            rootLayout.removeView(guideView);
        }
    }
    
    public static class Builder {
        private HighlightGuide guide;
        
        public Builder(Activity activity) {
            guide = new HighlightGuide(activity);
        }
        
        public Builder addPage(GuidePage page) {
            guide.pages.add(page);
            return this;
        }
        
        public HighlightGuide build() {
            guide.attachToActivity();
            return guide;
        }
    }
    
    /**
     * Its onShow runs each time a page's GuideView has been added.
     */
    interface Callback {
        void onShow();
    }
    
}
