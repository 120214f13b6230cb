/*
 * Holds the data for one guide screen: an optional overlay layout resource, a background color,
 * and the views to highlight, each with padding on four sides. GuideView reads it to draw and
 * inflate the page.
 */
package app.filetask;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    
    private List<Highlight> areas = new ArrayList<Highlight>();
    private int layoutRes;
    /**
     * Stays 0 unless assigned, which GuideView replaces with its default translucent black.
     */
    private int backgroundColor;
    
    public static GuidePage create() {
        GuidePage guidePage = new GuidePage();
        return guidePage;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
    
    public void addHighlight(View view, int left, int top, int right, int bottom) {
        Highlight highlight = new Highlight(view, left, top, right, bottom);
        areas.add(highlight);
    }
    
    public List<Highlight> getHighlights() {
        return areas;
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
    
}
