/*
 * Builds an ad card inside a ViewableLayout and keeps it sized. onSizeChanged and markSized both
 * rebuild through buildLayout on a fresh ViewableLayout, and each passes false, so the card they
 * produce is unbordered. relayout instead edits the existing card's layout params, so it needs a
 * prior build. buildLayout binds the container, creates cardContainer, hands it to onLayoutCreated
 * for subclasses and, when a state listener exists, inserts an EndCardView before the card.
 * contentWidth, contentHeight, borderSize and bordered feed every size calculation, and fullScreen
 * is recomputed on each build or relayout and pushed to the progress and overlay views.
 */
package com.elderix.sdk.ui.view.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.util.ThreadUtils;
import com.torrobex.sdk.CEAdSize;

import app.filetask.EndCardView;
import app.filetask.ViewableLayout;

import java.util.ArrayList;

public class CardView extends BaseAdView {
    protected static final int GREY_COLOR = Color.parseColor("#999999");
    final String borderColor = "#E7E7E7";
    protected RelativeLayout cardContainer = null;
    protected View shadowTop = null;
    protected View shadowBottom = null;
    protected View shadowLeft = null;
    protected View shadowRight = null;

    protected ImageView logoView = null;

    protected ArrayList<View> childViews = null;

    protected RelativeLayout innerLayout = null;
    protected ImageView imageView = null;
    protected TextView titleView = null;

    protected LinearLayout buttonRow = null;
    protected TextView descriptionView = null;
    protected TextView ctaView = null;

    protected boolean countdownEnabled = false;

    protected int borderSize = 0;
    /**
     * Background used only for bordered cards; unbordered cards get black instead.
     */
    protected int cardBackgroundColor = Color.parseColor(borderColor);
    protected int closeOnClick = 0;

    protected int cardPadding = 0;
    protected int cardMargin = 0;
    protected boolean bordered = true;

    /**
     * Set by updateNarrowScreen and reapplied in addProgressView so that a newly added progress
     * view honours it.
     */
    protected boolean narrowScreen = false;

    protected EndCardView endCardView = null;

    /**
     * True only when the current size is both full width and full height.
     */
    protected boolean fullScreen = false;

    /**
     * contentWidth starts at the CARD_BD_W dimension, so auto-sized layouts and the end card have
     * a width before any resize.
     */
    public CardView(Context context, AdFormat adFormat, AdUnit adModel, ViewFactory.ViewListener listener) {
        super(context, adFormat, adModel, listener);
        this.contentWidth = this.deviceSize.getDimension(LayoutDimensionKey.CARD_BD_W);
    }

    /**
     * Rebuilds the whole card for adSize. The order matters: applySize runs before adSize,
     * fullScreen and the height helpers are read, and cardContainer is attached before the
     * subclass hook and the end card insertion.
     */
    private void buildLayout(ViewableLayout container, CEAdSize adSize, boolean bordered) {
        this.bordered = bordered;
        // Unbordered cards have zero border, which also makes getCardHeight drop the border term.
        this.borderSize = bordered ? this.deviceSize.getDimension(LayoutDimensionKey.CARD_BORDER_SZ) : 0;

        applySize(adSize);
        this.fullScreen = this.adSize.isFullWidth() && this.adSize.isFullHeight();

        if (progressView != null) {
            progressView.setExpanded(this.fullScreen);
        }
        if (overlayView != null) {
            overlayView.setExpanded(this.fullScreen);
        }

        bindContainer(container);

        // The container itself is disabled, and its touches go through createTouchHandler.
        container.setEnabled(false);
        container.setOnTouchListener(this.createTouchHandler());

        cardContainer = new RelativeLayout(context);
        // Bordered: the card spans the parent's width at getCardHeight, then applyPadding pads the
        // card, since cardContainer now exists.
        if (this.bordered) {
            RelativeLayout.LayoutParams cardLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    this.getCardHeight()
                    );
            cardContainer.setLayoutParams(cardLayout);

            applyPadding();
            cardContainer.setBackgroundColor(cardBackgroundColor);
        } else {
            int w, h;

            // Auto on either axis falls back to contentWidth by getCardHeight; otherwise the
            // explicit size is used, e.g. a 320x250 size gives a 320x250 black card.
            if(this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
                w = this.contentWidth;
                h = this.getCardHeight();
            }else{
                w = this.adSize.getWidth();
                h = this.adSize.getHeight();
            }

            RelativeLayout.LayoutParams cardLayout = new RelativeLayout.LayoutParams(
                    w,
                    h
                    );
            cardContainer.setLayoutParams(cardLayout);
            cardContainer.setBackgroundColor(Color.BLACK);

            // The container wraps the card's width but is pinned to the same height h.
            cardLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    h
                    );
            container.setLayoutParams(cardLayout);
        }
        container.addView(cardContainer);

        // Subclasses fill the card here. It is already attached to container when the hook runs.
        this.onLayoutCreated(cardContainer);

        // add end card view
        if(stateListener != null) {
            // Built only when a state listener is set; relayout resizes it under the same check.
            endCardView = new EndCardView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    contentWidth,
                    this.getCardHeight());
            endCardView.setLayoutParams(layoutParams);
            endCardView.setBackgroundDrawable(null);
            endCardView.setStateListener(stateListener);
            // Index childCount-1 puts the end card ahead of the last child, which is cardContainer
            // unless the hook added views to container, so in child order it sits before the card.
            container.addView(endCardView, container.getChildCount()-1);
        }
    }

    @Override
    public int getAdWidth() {
        // Borders add to both sides, e.g. contentWidth 300 with borderSize 4 gives 308.
        return contentWidth + borderSize * 2;
    }

    @Override
    public int getAdHeight() {
        this.getSdkKey();
        return this.getCardHeight();
    }

    @Override
    public void addProgressView() {
        // Reapplies the expanded state and the narrow-screen visibility to the progress view,
        // which the base call may have just created.
        super.addProgressView();
        if (progressView != null) {
            progressView.setExpanded(this.fullScreen);
        }

        if (narrowScreen) {
            ThreadUtils.setVisibility(View.GONE, progressView);
        } else {
            ThreadUtils.setVisibility(View.VISIBLE, progressView);
        }
    }

    /**
     * Height of the asset in slot key when scaled to contentWidth with its aspect ratio kept;
     * returns 0 for assets that are neither image nor video.
     */
    protected int getScaledHeight(AssetSlot key) {
        Asset ea = adModel.getAsset(key);

        int w, h;
        if (ea.getType() == Asset.AssetType.IMAGE) {
            ImageAsset ia = (ImageAsset) ea;
            w = ia.getWidth();
            h = ia.getHeight();
        } else if(ea.getType() == Asset.AssetType.VIDEO) {
            VideoAsset ia = (VideoAsset) ea;
            w = ia.getWidth();
            h = ia.getHeight();
        } else {
            return 0;
        }

        // Floors the scaled height, e.g. a 640x360 asset with contentWidth 320 gives 360 * 0.5 =
        // 180.
        return (int)Math.floor(h * ((float) contentWidth / (float) w));
    }

    /**
     * Adds four nine-patch shadow strips around the content view, only for bordered cards. Each
     * strip takes an id so later strips can align to it: top aligns to left, right aligns to top,
     * and bottom spans from top's left edge to right's right edge.
     */
    protected void addShadows(ViewGroup container) {
        if(!bordered) return;

        // The strips extend down to the label view when container holds one, otherwise only to the
        // content view.
        int anchorId = labelViewId;
        if(container.findViewById(labelViewId) == null) {
            anchorId = contentViewId;
        }

        // shadow left
        RelativeLayout.LayoutParams shadowLayout = new RelativeLayout.LayoutParams(
                borderSize,
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        shadowLayout.addRule(RelativeLayout.LEFT_OF, contentViewId);
        shadowLayout.addRule(RelativeLayout.ALIGN_TOP, contentViewId);
        shadowLayout.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);

        shadowLeft = new View(context);
        // Gives the left strip the iconViewId that the top strip's ABOVE and ALIGN_LEFT rules
        // refer to.
        shadowLeft.setId(iconViewId);
        shadowLeft.setLayoutParams(shadowLayout);
        shadowLeft.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_left.9.png"));


        // shadow top
        shadowLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                borderSize
                );
        shadowLayout.addRule(RelativeLayout.ABOVE, iconViewId);
        shadowLayout.addRule(RelativeLayout.ALIGN_LEFT, iconViewId);
        shadowLayout.addRule(RelativeLayout.ALIGN_RIGHT, contentViewId);

        shadowTop = new View(context);
        shadowTop.setId(controlViewId);
        shadowTop.setLayoutParams(shadowLayout);
        shadowTop.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_top.9.png"));


        // shadow right
        shadowLayout = new RelativeLayout.LayoutParams(
                borderSize,
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        shadowLayout.addRule(RelativeLayout.RIGHT_OF, contentViewId);
        // The right strip starts at the top strip's top, so it covers the top-right corner.
        shadowLayout.addRule(RelativeLayout.ALIGN_TOP, controlViewId);
        shadowLayout.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);

        shadowRight = new View(context);
        shadowRight.setId(closeViewId);
        shadowRight.setLayoutParams(shadowLayout);
        shadowRight.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_right.9.png"));


        // shadow bottom
        shadowLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                borderSize
                );
        // The bottom strip sits below the anchor and spans the left and right strips' outer edges,
        // closing the frame.
        shadowLayout.addRule(RelativeLayout.BELOW, anchorId);
        shadowLayout.addRule(RelativeLayout.ALIGN_LEFT, controlViewId);
        shadowLayout.addRule(RelativeLayout.ALIGN_RIGHT, closeViewId);

        shadowBottom = new View(context);
        shadowBottom.setId(countViewId);
        shadowBottom.setLayoutParams(shadowLayout);
        shadowBottom.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_bottom.9.png"));


        // add shadows
        ThreadUtils.addViews(container, shadowLeft, shadowTop, shadowRight, shadowBottom);
    }

    protected void onLayoutCreated(RelativeLayout container) {
    }

    /**
     * Rebuilds unbordered on a fresh ViewableLayout after the base class handles the new size.
     */
    @Override
    public void onSizeChanged(CEAdSize adSize) {
        super.onSizeChanged(adSize);
        this.buildLayout(new ViewableLayout(context), adSize, false);
    }

    protected int getSdkKey() {
        return 300;
    }

    /**
     * Card height is content plus top and bottom padding plus both borders, e.g. 200 + 2*10 + 2*4
     * = 228; when unbordered both extras are 0, leaving contentHeight.
     */
    protected int getCardHeight() {
        int tbPadding = this.bordered ? this.deviceSize.getDimension(LayoutDimensionKey.CARD_T_BTM_PD) : 0;
        return (this.contentHeight + (tbPadding * 2) + (borderSize * 2));
    }

    /**
     * Padding goes on the card only when bordered and the card exists. Bordered with no card yet
     * pads container with the real values. Unbordered pads container with zeros.
     */
    protected void applyPadding() {
        int tbPadding = this.bordered ? this.deviceSize.getDimension(LayoutDimensionKey.CARD_T_BTM_PD) : 0;
        int lrPadding = this.bordered ? this.deviceSize.getDimension(LayoutDimensionKey.CARD_L_R_PD) : 0;

        if (this.bordered && cardContainer != null) {
            cardContainer.setPadding(
                    lrPadding, tbPadding,
                    lrPadding, tbPadding
                    );
        } else if (container != null) {
            container.setPadding(
                    lrPadding, tbPadding,
                    lrPadding, tbPadding
                    );
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void markSized(int w) {
        super.markSized(w);
        // A width of Integer.MIN_VALUE means no width was given and falls back to CARD_BD_W; the
        // height always wraps content, and the card is rebuilt unbordered.
        CEAdSize adSize = new CEAdSize(
                context,
                (w == Integer.MIN_VALUE) ? this.deviceSize.getDimension(LayoutDimensionKey.CARD_BD_W) : w,
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        this.buildLayout(new ViewableLayout(context), adSize, false);
    }

    /**
     * Resizes the existing card without rebuilding it, so buildLayout must have created
     * cardContainer first; clears resizing when done.
     */
    @Override
    public void relayout(CEAdSize adSize) {
        super.relayout(adSize);

        // Recomputed from adSize as read after super.relayout runs.
        this.fullScreen = this.adSize.isFullWidth() && this.adSize.isFullHeight();

        if (progressView != null) {
            progressView.setExpanded(this.fullScreen);
        }
        if (overlayView != null) {
            overlayView.setExpanded(this.fullScreen);
        }

        if (bordered) {
            RelativeLayout.LayoutParams cardLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    this.getCardHeight()
                    );
            cardContainer.setLayoutParams(cardLayout);
        } else {
            // Unbordered reuses the current params. Auto size uses contentWidth by contentHeight,
            // which matches buildLayout's getCardHeight because unbordered padding and border are
            // zero.
            RelativeLayout.LayoutParams cardLayout = (RelativeLayout.LayoutParams) cardContainer.getLayoutParams();
            if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
                cardLayout.width = this.contentWidth;
                cardLayout.height = this.contentHeight;
            } else {
                cardLayout.width = this.adSize.getWidth();
                cardLayout.height = this.adSize.getHeight();
            }
            cardContainer.setLayoutParams(cardLayout);
        }

        if(stateListener != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    contentWidth,
                    this.getCardHeight());
            endCardView.setLayoutParams(layoutParams);
        }

        // Hands the container's current width to the onWidthChanged hook, which this class
        // ignores.
        this.onWidthChanged(container.getWidth());

        this.resizing = false;
    }

    /**
     * Prefers the bound container and falls back to the bare card.
     */
    @Override
    public View getAdView() {
        return container != null ? container : cardContainer;
    }

    protected void onWidthChanged(int width) {
        // ignore
    }

    /**
     * Narrow when targetWidth is under half the screen height, e.g. 500 against 1200 gives 0.42.
     * Narrow hides the overlay, progress and sponsor icon views; otherwise all three are shown.
     */
    protected void updateNarrowScreen(int targetWidth) {
        float ratio = (float) targetWidth / (float) deviceSize.getScreenHeight();

        this.narrowScreen = (ratio < 0.5f);
        if (this.narrowScreen) {
            ThreadUtils.setVisibility(
                    View.GONE,
                    new View[] {
                            overlayView,
                            progressView,
                            sponsorIconView }
                    );
        } else {
            ThreadUtils.setVisibility(
                    View.VISIBLE,
                    new View[] {
                            overlayView,
                            progressView,
                            sponsorIconView }
                    );
        }
    }
}
