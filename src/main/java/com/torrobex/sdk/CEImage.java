/*
 * Image descriptor whose URL and dimensions are fixed at construction. Only the attached view can
 * change, through setView, and it stays null until set.
 */
package com.torrobex.sdk;

import android.view.View;

public class CEImage {
    private int height;
    private String url;
    private View view;
    private int width;

    public CEImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public String getUrl() {
        return this.url;
    }

    public View getView() {
        return this.view;
    }

    public int getWidth() {
        return this.width;
    }

    public void setView(View view) {
        this.view = view;
    }
}
