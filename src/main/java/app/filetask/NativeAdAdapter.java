/*
 * Adapts a loaded native ad for an app: NativeAdAdapter supplies title, body, call to action and
 * icon, taken from a custom-event native ad when adData carries one and otherwise from adData's
 * asset slots. It registers app views for interaction, either through the custom-event ad or with
 * one shared InteractionListener, and relays events to the app through the wrapper that
 * setAdListener builds. NativeMediaView builds a format-specific renderer in a container, maps its
 * callbacks onto the adapter's track methods and the app listener, and drives playback, mute and
 * size. setNativeAd publishes the renderer as adapter.adView, which onTouch uses and destroy
 * clears.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.FormatRegistry;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ThreadUtils;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends BaseAd {
    /**
     * One InteractionListener shared by every view that registerViewsForInteraction wires up. It
     * is created only when the constructor has a context, so otherwise it stays null.
     */
    private NativeAdAdapter.InteractionListener clickListener;
    /**
     * Wrapper around the app's listener, built by setAdListener. It is null until then or after
     * setAdListener(null), and the callers here check for null before using it.
     */
    private NativeAdAdapter.AdEventListener eventListener;
    /**
     * Held weakly, so the adapter does not keep the app's touch listener alive. When set and still
     * reachable, it takes over onTouch for every registered view.
     */
    private WeakReference<OnTouchListener> touchListenerRef;
    /**
     * Defaults to true and is copied into the renderer by NativeMediaView.setNativeAd, so a change
     * applies to the next renderer built.
     */
    private boolean autoControlVolume;
    private boolean videoAutoRepeat;
    /**
     * adBreak and breakOffset are never reassigned after construction, so startRequest always
     * passes null and 0 to loader.prepare.
     */
    private CEAdBreak adBreak;
    private long breakOffset;
    /**
     * Decides whether the wrapped listener gets video start, end and progress callbacks.
     * setAdListener recomputes it for each listener, and the wrapper reads it when each callback
     * fires.
     */
    private boolean videoEventsEnabled;

    /**
     * Sets defaults first, so a null context still leaves an object with no listener and no
     * request. With a context, it resolves the storage directory, reads the app id and test mode
     * from manager, and starts loader preparation at once.
     */
    public NativeAdAdapter(Context context, RequestInfo ri) {
        super(context, false, ri);
        this.clickListener = null;
        this.eventListener = null;
        this.touchListenerRef = null;
        this.autoControlVolume = true;
        this.videoAutoRepeat = true;
        this.adBreak = null;
        this.breakOffset = 0L;
        this.videoEventsEnabled = false;
        this.logTag = "NATIVE_AD";
        this.handler = new CallbackHandler(Looper.getMainLooper());
        if (this.context != null) {
            // pendingTag holds the storage directory; getIcon prefixes it to an asset's file name
            // to build the local icon path.
            this.pendingTag = StorageManager.getInstance(this.context).getDirectory();
            this.clickListener = new NativeAdAdapter.InteractionListener();
            this.sequence = 1;
            this.appKey = this.manager.getAppId();
            this.testMode = this.manager.isTestMode();
            // First preparation of the loader. load calls startRequest again, and that call is
            // skipped once the loader reports ready.
            this.startRequest(ri, this.adBreak, this.breakOffset);
            Logger.logVerboseTagged(this.logTag, this + "Native Ad init");
        } else {
            Logger.logVerboseTagged(this.logTag, this + "init context is null");
        }

    }

    /**
     * Static helper for showing an icon or image; nothing happens when either argument is null.
     * Each call builds a fresh CallbackHandler on the view context's main looper and hands it to
     * ThreadUtils.loadImage with the image URL.
     */
    public static void loadImage(NativeAd.Image image, ImageView v) {
        if (image != null && v != null) {
            Context context = v.getContext();
            CallbackHandler handler = new CallbackHandler(context.getMainLooper());
            ThreadUtils.loadImage(context, handler, image.getUrl(), v, image.getUrl(), false);
        }
    }

    /**
     * Prepares the loader only when one exists and is not yet ready, so the constructor and each
     * load can call it without preparing twice. A null RequestInfo gives a null placement.
     */
    private void startRequest(RequestInfo ri, CEAdBreak adBreak, long breakOffset) {
        if (this.loader != null && !this.loader.isReady()) {
            this.loader.prepare(ri != null ? ri.getPlacement() : null, adBreak, breakOffset, this.internalRequest);
        }

    }

    /**
     * Depth-first with the parent before its children: adds v, then recurses into ViewGroup
     * children, but adds a MediaView without its children. For a root layout holding a TextView
     * and a MediaView with a surface inside, the list is [root, TextView, MediaView].
     */
    private void collectViews(List<View> views, View v) {
        views.add(v);
        if (v instanceof ViewGroup && !(v instanceof NativeAd.MediaView)) {
            ViewGroup root = (ViewGroup)v;

            for(int i = 0; i < root.getChildCount(); ++i) {
                this.collectViews(views, root.getChildAt(i));
            }
        }

    }

    /**
     * The same shared InteractionListener handles both clicks and touches, and its onTouch decides
     * whether the click path ever runs.
     */
    private void attachClickListeners(View v) {
        v.setOnClickListener(this.clickListener);
        v.setOnTouchListener(this.clickListener);
    }

    /**
     * Walks the same tree shape as collectViews, stopping at MediaView children, so it clears what
     * registerView attached under the stored root.
     */
    private void detachClickListeners(View v) {
        v.setOnClickListener((OnClickListener)null);
        v.setOnTouchListener((OnTouchListener)null);
        if (v instanceof ViewGroup && !(v instanceof NativeAd.MediaView)) {
            ViewGroup root = (ViewGroup)v;

            for(int i = 0; i < root.getChildCount(); ++i) {
                this.detachClickListeners(root.getChildAt(i));
            }
        }

    }

    protected AdEventListener getEventListener() {
        return this.eventListener;
    }

    /**
     * Load failures reach the app only when a listener is set; without one they are dropped.
     */
    @Override
    protected void onLoadError(AdError error) {
        if (this.eventListener != null) {
            this.eventListener.onError(error);
        }

    }

    /**
     * Always reports ready. For a native ad, showing means only notifying the app through showAd.
     */
    @Override
    protected boolean isReadyToShow() {
        return true;
    }

    @Override
    protected void showAd() {
        if (this.eventListener != null) {
            this.eventListener.onAdLoaded();
        }

    }

    protected boolean isAutoControlVolume() {
        return this.autoControlVolume;
    }

    /**
     * Reads one text field from the custom-event native ad: the key picks an index, and the index
     * picks a getter. A null adData, a custom event that is not a NativeCustomEvent, a null native
     * ad, or an unknown key (the index stays -1) all give null. The getters below treat null as a
     * signal to fall back to the asset slot.
     */
    private String getCustomEventText(String key) {
        BaseCustomEvent customEvent = this.adData == null ? null : this.adData.getCustomEvent();
        NativeCustomEvent cce = customEvent != null && customEvent instanceof NativeCustomEvent ? (NativeCustomEvent)customEvent : null;
        CEBaseNativeAd adapter = cce != null ? cce.getNativeAd() : null;
        if (adapter != null) {
            int index = -1;
            switch(key) {
                case "call_to_action":
                    index = 1;
                    break;
                case "body":
                    index = 2;
                    break;
                case "title":
                    index = 0;
            }

            switch(index) {
                case 0:
                    return adapter.getAdTitle();
                case 1:
                    return adapter.getAdCallToAction();
                case 2:
                    return adapter.getAdBody();
            }
        }

        return null;
    }

    /**
     * Clears click and touch listeners from the registered root and its subtree, then forgets the
     * root. If the root has already been collected, nothing is detached and viewRef is kept.
     */
    public void unregisterView() {
        Logger.logVerboseTagged(this.logTag, this + "unregisterView");
        if (this.viewRef != null && this.viewRef.get() != null) {
            this.detachClickListeners(this.viewRef.get());
            this.viewRef = null;
        }

    }

    /**
     * Uses the custom-event title first, and falls back to the TITLE1 slot only when that gives
     * null. The slot's asset must be a TextAsset or the cast throws. An empty string from the
     * custom event is returned as is.
     */
    public String getTitle() {
        if (this.adData == null) {
            return null;
        } else {
            String result = this.getCustomEventText("title");
            if (result == null) {
                Asset asset = this.adData.getAsset(AssetSlot.TITLE1);
                if (asset != null) {
                    TextAsset textAsset = (TextAsset)asset;
                    return textAsset.getText();
                }
            }

            return result;
        }
    }

    /**
     * A custom-event icon is used only when it carries a view; otherwise the ICON1 slot's image is
     * described by a local file path.
     */
    public NativeAd.Image getIcon() {
        if (this.adData == null) {
            return null;
        } else {
            BaseCustomEvent customEvent = this.adData.getCustomEvent();
            if (customEvent instanceof NativeCustomEvent) {
                NativeCustomEvent cce = (NativeCustomEvent)customEvent;
                CEBaseNativeAd adapter = cce != null ? cce.getNativeAd() : null;
                CEImage ceImage = adapter != null ? adapter.getAdIcon() : null;
                if (ceImage != null && ceImage.getView() != null) {
                    return new NativeAd.Image(ceImage.getView(), ceImage.getWidth(), ceImage.getHeight());
                }
            }

            Asset asset = this.adData.getAsset(AssetSlot.ICON1);
            if (asset != null) {
                ImageAsset imageAsset = (ImageAsset)asset;
                // The path is plain concatenation with no separator added: directory dir/ and file
                // name a.png give dir/a.png, so the directory string must carry its own trailing
                // separator.
                return new NativeAd.Image(this.pendingTag + imageAsset.getFileName(), imageAsset.getWidth(), imageAsset.getHeight());
            } else {
                return null;
            }
        }
    }

    /**
     * Same order as getTitle: the custom-event call to action first, then the CALL_TO_ACTION slot
     * read as a TextAsset.
     */
    public String getCallToAction() {
        if (this.adData == null) {
            return null;
        } else {
            String result = this.getCustomEventText("call_to_action");
            if (result == null) {
                Asset asset = this.adData.getAsset(AssetSlot.CALL_TO_ACTION);
                if (asset != null) {
                    TextAsset textAsset = (TextAsset)asset;
                    return textAsset.getText();
                }
            }

            return result;
        }
    }

    /**
     * Same order as getTitle, with the DESC1 slot as the fallback.
     */
    public String getBody() {
        if (this.adData == null) {
            return null;
        } else {
            String result = this.getCustomEventText("body");
            if (result == null) {
                Asset asset = this.adData.getAsset(AssetSlot.DESC1);
                if (asset != null) {
                    TextAsset textAsset = (TextAsset)asset;
                    return textAsset.getText();
                }
            }

            return result;
        }
    }

    /**
     * Reports the base's isSkippable state rather than checking adData.
     */
    public boolean isLoaded() {
        return this.isSkippable();
    }

    public int getNumericAdId() {
        return this.getAdType();
    }

    public String getAdPlacement() {
        return this.getClickUrl();
    }

    /**
     * visibleRect is set to the renderer's size, anchored at (0,0), by NativeMediaView.setNativeAd
     * and resize, and the app can also set it here.
     */
    public Rect getBounds() {
        return this.visibleRect;
    }

    public void setBounds(Rect bounds) {
        this.visibleRect = bounds;
    }

    /**
     * Wrapped weakly. Passing null stores a reference to null, which onTouch treats as no
     * listener.
     */
    public void setTouchListener(OnTouchListener l) {
        this.touchListenerRef = new WeakReference(l);
    }

    /**
     * A null listener clears the wrapper. The video flag is worked out again for each listener.
     */
    public void setAdListener(__AdListener listener) {
        Logger.logVerboseTagged(this.logTag, this + "setAdListener");
        // Reset first, so a listener that replaces one having onVideoStart does not inherit the
        // flag.
        this.videoEventsEnabled = false;
        if (listener == null) {
            this.eventListener = null;
        } else {
            if (listener != null) {
                // Video callbacks are only forwarded to listeners that implement onVideoStart
                Method[] methods = listener.getClass().getMethods();
                int i = 0;

                // getMethods lists the public methods a class declares or inherits, so a method
                // from a superclass or interface counts too.
                for(int len = methods.length; i < len; ++i) {
                    if (methods[i].getName().equals("onVideoStart")) {
                        this.videoEventsEnabled = true;
                        break;
                    }
                }
            }

            // Each callback catches and logs any Exception the app throws, so it does not
            // propagate to the caller. The three video callbacks also check videoEventsEnabled
            // when they fire.
            this.eventListener = new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        listener.onAdLoaded();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onVideoProgress(int pos, int total) {
                    if (NativeAdAdapter.this.videoEventsEnabled) {
                        try {
                            listener.onVideoProgress(pos, total);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                }

                @Override
                public void onError(AdError error) {
                    try {
                        listener.onError(error);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdClicked() {
                    try {
                        listener.onAdClicked();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdImpression() {
                    try {
                        listener.onAdImpression();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdMute() {
                    try {
                        listener.onAdMute();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdUnmute() {
                    try {
                        listener.onAdUnmute();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onVideoStart() {
                    if (NativeAdAdapter.this.videoEventsEnabled) {
                        try {
                            listener.onVideoStart();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                }

                @Override
                public void onVideoEnd() {
                    if (NativeAdAdapter.this.videoEventsEnabled) {
                        try {
                            listener.onVideoEnd();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                }
            };
            // If the ad loaded before the listener arrived, onAdLoaded fires at once so a late
            // listener still hears of the load.
            if (this.adData != null && this.eventListener != null) {
                this.eventListener.onAdLoaded();
            }
        }

    }

    /**
     * The stored value is what isVideoAutoRepeat returns and what NativeMediaView.setNativeAd passes to
     * renderer.setAutoRepeat when it builds the renderer.
     */
    public void setVideoAutoRepeat(boolean repeat) {
        Logger.logVerboseTagged(this.logTag, this + "setIsVideoAutoRepeat " + repeat);
        this.videoAutoRepeat = repeat;
    }

    public boolean isVideoAutoRepeat() {
        return this.videoAutoRepeat;
    }

    /**
     * Entry point for a single root view. Without a custom-event native ad, any earlier
     * registration is cleared first. Then the root and every descendant outside a MediaView are
     * collected and passed on.
     */
    public void registerView(View view) {
        Logger.logVerboseTagged(this.logTag, this + "registerViewForInteraction");
        BaseCustomEvent customEvent = this.adData == null ? null : this.adData.getCustomEvent();
        CEBaseNativeAd adapter = customEvent != null && customEvent instanceof NativeCustomEvent ? ((NativeCustomEvent)customEvent).getNativeAd() : null;
        if (adapter == null) {
            this.unregisterView();
        }

        if (view != null && this.adData != null) {
            List<View> allTouchableViews = new ArrayList();
            this.collectViews(allTouchableViews, view);
            this.registerViewsForInteraction(view, allTouchableViews);
        } else {
            Logger.logVerboseTagged(this.logTag, this + "registerViewForInteraction but view == null or data == null");
        }

    }

    /**
     * Handles three cases. With a custom-event native ad and a null or empty list, it only logs.
     * With a custom-event ad otherwise, it drops the ad's previous registration and registers each
     * View in the list with it. With no custom-event ad, it clears the earlier root, keeps the new
     * root weakly and puts the shared InteractionListener on each View. The list is raw, so
     * entries that are not Views are skipped.
     */
    public void registerViewsForInteraction(View view, List allTouchableViews) {
        Logger.logVerboseTagged(this.logTag, this + "registerViewForInteraction");
        BaseCustomEvent customEvent = this.adData == null ? null : this.adData.getCustomEvent();
        CEBaseNativeAd adapter = customEvent != null && customEvent instanceof NativeCustomEvent ? ((NativeCustomEvent)customEvent).getNativeAd() : null;
        if (adapter != null && (allTouchableViews == null || allTouchableViews.size() == 0)) {
            Logger.logVerboseTagged(this.logTag, this + "CustomEventAdapter registerViewForInteraction but data = null || List size = 0");
        } else if (adapter != null) {
            adapter.unRegisterViewForInteraction();
            Iterator iterator = allTouchableViews.iterator();

            while(iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof View) {
                    adapter.registerViewForInteraction((View)obj);
                }
            }
        } else {
            this.unregisterView();
            if (view != null && this.adData != null && allTouchableViews != null && allTouchableViews.size() != 0) {
                // Held weakly so registration does not keep the app's layout alive; unregisterView
                // uses this root to find what to clear.
                this.viewRef = new WeakReference(view);
                Iterator iterator = allTouchableViews.iterator();

                while(iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof View) {
                        this.attachClickListeners((View)obj);
                    }
                }
            } else {
                Logger.logVerboseTagged(this.logTag, this + "registerViewForInteraction but view == null or data == null || List size== 0");
            }

        }
    }

    /**
     * Takes effect the next time NativeMediaView.setNativeAd builds a renderer.
     */
    public void setAutoControlVolume(boolean autoControlVolume) {
        Logger.logVerboseTagged(this.logTag, this + "setIsAutoControllVolume: %s", new Object[]{String.valueOf(autoControlVolume)});
        this.autoControlVolume = autoControlVolume;
    }

    /**
     * Any Throwable is logged and swallowed, so load never throws to its caller.
     */
    public void load(boolean needPrecache, long requestedAt, RequestInfo ri) {
        try {
            this.applyRequestInfo(ri, true);
            this.startRequest(ri, this.adBreak, this.breakOffset);
            // 60000 applies when there is no RequestInfo or its timeout is negative, and a timeout
            // of 0 is used as given. For example, getTimeout() of -1 gives 60000 and 5000 gives
            // 5000.
            long timeout = 60000L;
            if (ri != null && ri.getTimeout() >= 0L) {
                timeout = ri.getTimeout();
            }

            this.loadAdWithTimeout(timeout, needPrecache, requestedAt);
        } catch (Throwable e) {
            Logger.logException(e);
        }

    }

    /**
     * Hands the base the app-listener wrapper, or null when none is set.
     */
    @Override
    protected Object getRenderTarget() {
        return this.eventListener;
    }

    /**
     * Hosts the ad's renderer in a ViewableLayout. Play, stop, mute, resize and the status queries
     * do nothing or return defaults until setNativeAd has built a renderer. destroy tears the
     * renderer down and detaches it from the adapter.
     */
    public static class NativeMediaView {
        private String tag = "NATIVE_AD";
        private NativeAdAdapter nativeAd = null;
        private BaseAdView renderer = null;
        private ViewableLayout container = null;
        private OnTouchListener touchListener = null;
        /**
         * Copied from the adapter in setNativeAd, so a later setAdListener on the adapter is not
         * seen here until setNativeAd runs again.
         */
        private NativeAdAdapter.AdEventListener eventListener = null;
        private Map<String, Object> extras = null;
        private long createdAt = 0L;
        private Activity activity = null;
        /**
         * destroyed, adReady, adSetCount and processId feed toString, which prefixes every log
         * line from this view.
         */
        boolean destroyed = false;
        boolean adReady = false;
        int adSetCount = 0;
        int processId;
        private Handler handler;

        /**
         * The activity is taken from the context when the context is one; setNativeAd can fill it
         * in later from the adapter's context.
         */
        public NativeMediaView(Context context, ViewableLayout container, Map<String, Object> extras) {
            this.processId = Process.myPid();
            this.handler = null;
            this.createdAt = SystemClock.elapsedRealtime();
            this.container = container;
            this.extras = extras;
            this.handler = new CallbackHandler(Looper.getMainLooper());
            if (context instanceof Activity) {
                this.activity = (Activity)context;
            }

            Logger.logVerboseTagged(this.tag, this + "init");
        }

        /**
         * Hides and destroys the renderer, clears adapter.adView so InteractionListener.onTouch
         * stops routing touches to it, and empties the container. Any Exception silently ends the
         * sequence and leaves destroyed false; a null container is one such case.
         */
        public void destroy() {
            try {
                if (this.renderer != null) {
                    this.renderer.hide();
                    this.renderer.destroy();
                    this.adReady = false;
                }

                if (this.nativeAd != null) {
                    this.nativeAd.adView = null;
                }

                this.container.removeAllViews();
                this.destroyed = true;
            } catch (Exception ignored) {
                ;
            }

            Logger.logVerboseTagged(this.tag, this + "destroy");
        }

        /**
         * Kept so that a renderer built later by setNativeAd receives it too.
         */
        public void setTouchListener(OnTouchListener listener) {
            Logger.logVerboseTagged(this.tag, this + "setTouchListener");
            this.touchListener = listener;
            if (this.renderer != null) {
                this.renderer.setTouchListener(this.touchListener);
            }

        }

        public void setLayoutWidth(int w) {
        }

        /**
         * Passes the mode's name, upper-cased, to the renderer; the call is ignored without a
         * renderer or a mode.
         */
        public void setFullScreenMode(NativeAd.FullScreenMode mode) {
            if (this.renderer != null && mode != null) {
                this.renderer.onTitleChanged(mode.toString().toUpperCase());
            }

        }

        /**
         * Counts every call, even rejected ones, and marks the view not ready until a renderer is
         * built and fully configured. A null adapter, or one without adData, changes only those
         * two fields.
         */
        public void setNativeAd(final NativeAdAdapter adapter) {
            ++this.adSetCount;
            this.adReady = false;
            if (adapter != null && adapter.adData != null) {
                this.nativeAd = adapter;
                this.eventListener = this.nativeAd.getEventListener();

                try {
                    // The previous renderer is hidden and destroyed before a new one is built, so
                    // the container holds one renderer at a time.
                    if (this.renderer != null) {
                        this.renderer.hide();
                        this.renderer.destroy();
                        this.renderer = null;
                    }

                    this.container.removeAllViews();
                    // The factory is chosen by adData's format. Each renderer callback calls one
                    // adapter track method or one app callback inside its own try block, so an
                    // exception from it is logged and does not reach the renderer. The pairings
                    // follow the code, not the names: onShow sends onVideoEnd, onRetry sends
                    // onVideoStart, onMute calls trackFirstQuartile and setButtonText calls
                    // trackImpression.
                    this.renderer = FormatRegistry.getFactory(adapter.adData.getFormat()).createView(this.container.getContext(), AdFormat.NATIVE, adapter.adData, new ViewFactory.ViewListener() {
                        @Override
                        public void onHide() {
                            try {
                                adapter.trackRewind();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onShow() {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Video End");
                                // Reaches the app only if the wrapper's videoEventsEnabled is set.
                                if (NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onVideoEnd();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onFinish() {
                            try {
                                adapter.trackResume();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onError() {
                            try {
                                adapter.trackPause();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onSkip() {
                            try {
                                adapter.trackStart();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onClose() {
                            try {
                                adapter.trackSkip();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setImageUrl(String url) {
                            try {
                                adapter.trackError(url);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setVideoUrl(String url) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Custom Event Impression");
                                adapter.trackCustomImpression(url);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setLabel(String html) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Viewable Impression");
                                adapter.trackViewableImpression(html);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setTitle(String url) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Unmute");
                                // The app hears onAdUnmute only when trackUnmute returns true; the
                                // impression, click and mute callbacks below follow the same rule.
                                if (adapter.trackUnmute(url) && NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onAdUnmute();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setDescription(String html) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Replay");
                                adapter.trackReplay(html);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setButtonText(String html) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Impression");
                                if (adapter.trackImpression(html) && NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onAdImpression();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void setUrls(List<String> urls) {
                            try {
                                adapter.trackProgress(urls);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onRetry() {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Video Start");
                                if (NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onVideoStart();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onResume() {
                        }

                        @Override
                        public void onPause() {
                        }

                        @Override
                        public void onSwipe() {
                        }

                        @Override
                        public void onReplay() {
                        }

                        @Override
                        public void openUrl(String url) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Click");
                                if (adapter.trackClick(url) && NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onAdClicked();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onMute() {
                            try {
                                adapter.trackFirstQuartile();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onUnmute() {
                            try {
                                adapter.trackMidpoint();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onFullScreen() {
                            try {
                                adapter.trackThirdQuartile();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onExitFullScreen() {
                            try {
                                adapter.trackComplete();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onBack() {
                            try {
                                adapter.trackViewAttached();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onTimeout() {
                            try {
                                adapter.trackAdMarkerClick();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void showMessage(String url) {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Mute");
                                if (adapter.trackMute(url) && NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onAdMute();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onStart() {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Start");
                                adapter.onAdShown();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onComplete() {
                            try {
                                Logger.logVerboseTagged(NativeMediaView.this.tag, NativeMediaView.this + "Stop");
                                adapter.onAdClosed();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }

                        @Override
                        public void onProgress(int pos, int total) {
                            try {
                                // Progress is forwarded here without a check; the setAdListener
                                // wrapper drops it when videoEventsEnabled is false.
                                if (NativeMediaView.this.eventListener != null) {
                                    NativeMediaView.this.eventListener.onVideoProgress(pos, total);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    });
                    // If the factory returns no renderer, adReady stays false and adapter.adView
                    // is left unchanged.
                    if (this.renderer != null) {
                        // Falls back to the adapter's context when the constructor got no
                        // Activity; attachActivity is skipped if neither is one.
                        if (this.activity == null && adapter.context instanceof Activity) {
                            this.activity = (Activity)adapter.context;
                        }

                        if (this.activity != null) {
                            this.renderer.attachActivity(this.activity);
                        }

                        this.renderer.setTrackingKey(adapter.placement);
                        this.renderer.setAdUnitId(adapter.placementType);
                        this.renderer.setAdLabel(adapter.eventTag);
                        // Settings held by this view and by the adapter are copied into the new
                        // renderer here. Later changes to the adapter's volume or repeat flags do
                        // not reach this renderer.
                        this.renderer.setTouchListener(this.touchListener);
                        this.renderer.setAutoControlVolume(adapter.isAutoControlVolume());
                        this.renderer.setAutoRepeat(adapter.isVideoAutoRepeat());
                        this.renderer.applyProperties(this.extras);
                        this.renderer.setRequestInfo(adapter.internalRequest);
                        this.renderer.setContainer(this.container);
                        this.renderer.setStartedAt(adapter.getBidTime());
                        this.renderer.setLayoutMode(adapter.getAdMode());
                        this.renderer.setProgressMax(adapter.getBreakType());
                        this.renderer.setViewableTime(adapter.getBreakValue());
                        this.renderer.setCurrentPosition(adapter.getCuePointType());
                        // The adapter's tracked views are cleared and its bounds set to the
                        // renderer's size before the renderer is published through adView.
                        adapter.clearTrackedViews();
                        adapter.setBounds(new Rect(0, 0, this.renderer.getAdWidth(), this.renderer.getAdHeight()));
                        // From here on, InteractionListener.onTouch routes touches to this
                        // renderer.
                        adapter.adView = this.renderer;
                        this.adReady = true;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                Logger.logVerboseTagged(this.tag, this + "setNativeAd");
            } else {
                Logger.logVerboseTagged(this.tag, this + "setNativeAd but nativeAd == null || ad data == null");
            }

        }

        /**
         * Passes the new size to the renderer and refreshes the adapter's bounds from the
         * renderer's resulting width and height. size must be non-null because the log line reads
         * it first. nativeAd is non-null whenever renderer is, since setNativeAd assigns nativeAd
         * first.
         */
        public boolean resize(CEAdSize size) {
            Logger.logVerboseTagged(this.tag, this + "resize width=" + size.getWidth() + " height=" + size.getHeight() + " is null " + (this.renderer == null));
            if (this.renderer == null) {
                return false;
            } else {
                this.renderer.relayout(size);
                this.nativeAd.setBounds(new Rect(0, 0, this.renderer.getAdWidth(), this.renderer.getAdHeight()));
                return true;
            }
        }

        /**
         * activity may still be null here if neither the constructor nor setNativeAd found one.
         */
        public boolean resizeToWidth(int width) {
            return this.resize(new CEAdSize(this.activity, width, -2));
        }

        /**
         * Sets autoplay before starting, so the flag is in place even when the start is deferred.
         * The start runs directly on the main thread; from any other thread it is posted to the
         * main-looper handler.
         */
        public void play() {
            Logger.logVerboseTagged(this.tag, this + "play");
            if (this.renderer != null) {
                this.renderer.setAutoPlay(true);
                if (!this.renderer.isPlaying()) {
                    if (ThreadUtils.isMainThread()) {
                        this.renderer.start();
                    } else if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The field is read again when the post runs, since
                                    // setNativeAd may have replaced the renderer in between.
                                    if (NativeMediaView.this.renderer != null) {
                                        NativeMediaView.this.renderer.start();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        });
                    }
                }
            }

        }

        /**
         * Clears autoplay first, then applies the same main-thread rule as play to the renderer's
         * stop call.
         */
        public void stop() {
            Logger.logVerboseTagged(this.tag, this + "stop");
            if (this.renderer != null) {
                this.renderer.setAutoPlay(false);
                if (!this.renderer.isPlaying()) {
                    if (ThreadUtils.isMainThread()) {
                        this.renderer.stop();
                    } else if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (NativeMediaView.this.renderer != null) {
                                        NativeMediaView.this.renderer.stop();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        });
                    }
                }
            }

        }

        /**
         * Acts only when canAutoPlay is false, which isMute reports as not muted. The adapter's
         * trackMute receives the renderer's status, but the app's onAdMute is not called from
         * here.
         */
        public void mute() {
            Logger.logVerboseTagged(this.tag, this + "mute");
            if (this.renderer != null && !this.renderer.canAutoPlay()) {
                this.renderer.onResumed();
                if (this.nativeAd != null) {
                    this.nativeAd.trackMute(this.renderer.getAdStatus());
                }
            }

        }

        /**
         * Mirror of mute: acts only when canAutoPlay is true, calls onPaused and trackUnmute, and
         * does not call the app's onAdUnmute.
         */
        public void unmute() {
            Logger.logVerboseTagged(this.tag, this + "unmute");
            if (this.renderer != null && this.renderer.canAutoPlay()) {
                this.renderer.onPaused();
                if (this.nativeAd != null) {
                    this.nativeAd.trackUnmute(this.renderer.getAdStatus());
                }
            }

        }

        /**
         * Muted is read from canAutoPlay, and a view without a renderer counts as muted.
         */
        public boolean isMute() {
            Logger.logVerboseTagged(this.tag, this + "isMute");
            return this.renderer != null ? this.renderer.canAutoPlay() : true;
        }

        /**
         * False without a renderer; otherwise the renderer's isCustomLayout value.
         */
        public boolean isVideoPlaying() {
            return this.renderer != null ? this.renderer.isCustomLayout() : false;
        }

        public boolean isAttachable() {
            boolean result = this.renderer != null ? this.renderer.isAdCached() : false;
            Logger.logVerboseTagged(this.tag, this + "isAvailableAttachToWindow " + result);
            return result;
        }

        /**
         * Debug prefix for every log line from this view. It holds the process and thread ids, the
         * creation time, the adapter's ad type and visibility, the renderer status, the destroyed
         * flag, the setNativeAd count, the tracking key, the container state and readiness.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("MediaView ");
            sb.append("pid[").append(this.processId).append("]");
            sb.append("tid[").append(Thread.currentThread().getId()).append("]");
            sb.append("Key[").append(this.createdAt).append("]");
            sb.append("Aid[").append(this.nativeAd != null ? this.nativeAd.getAdType() : 0).append("]");
            sb.append("V[").append(this.nativeAd != null ? this.nativeAd.isAdVisible() : false).append("]");
            sb.append("T[").append(this.renderer != null ? this.renderer.getAdStatus() : "-1").append("]");
            sb.append("D[").append(this.destroyed).append("]");
            sb.append("S[").append(this.adSetCount).append("]");
            sb.append("P[").append(this.renderer != null ? this.renderer.getTrackingKey() : "null").append("]");
            // True when there is no container or its context is null.
            sb.append("C[").append(this.container != null ? this.container.getContext() == null : true).append("]");
            sb.append("R[").append(this.adReady).append("]");
            sb.append("=> ");
            return sb.toString();
        }
    }

    /**
     * One instance is shared across all registered views, and its private constructor means only
     * the outer adapter creates it.
     */
    private class InteractionListener implements OnClickListener, OnTouchListener {
        private InteractionListener() {
        }

        /**
         * A click on a registered view, with no renderer to take it, is reported as the renderer's
         * openUrl reports one: the click is tracked (its action opens the ad's link) and the app
         * hears onAdClicked.
         */
        @Override
        public void onClick(View v) {
            if (NativeAdAdapter.this.trackClick(NativeAdAdapter.this.eventTag) && NativeAdAdapter.this.eventListener != null) {
                NativeAdAdapter.this.eventListener.onAdClicked();
            }
        }

        /**
         * With a renderer, returning true consumes the event, so a registered view's own click
         * handling never runs: clicks reach the ad through adView.handleTouch or through the app's
         * touch listener. Without one, the view's own click handling gives onClick.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the app's touch listener is still reachable, it alone decides and its result is
            // returned.
            if (NativeAdAdapter.this.touchListenerRef != null && NativeAdAdapter.this.touchListenerRef.get() != null) {
                return ((OnTouchListener)NativeAdAdapter.this.touchListenerRef.get()).onTouch(v, event);
            } else if (NativeAdAdapter.this.adView == null) {
                return false;
            } else {
                // adView is set by NativeMediaView.setNativeAd and cleared by destroy.
                if (NativeAdAdapter.this.adView.handleTouch(event)) {
                    NativeAdAdapter.this.adView.handleClick();
                }

                return true;
            }
        }
    }

    /**
     * Internal callback set between the adapter and NativeMediaView. The only implementation here
     * is the setAdListener wrapper, which forwards to the app's __AdListener.
     */
    interface AdEventListener {
        void onAdLoaded();

        void onVideoProgress(int position, int duration);

        void onError(AdError error);

        void onAdClicked();

        void onAdImpression();

        void onAdMute();

        void onAdUnmute();

        void onVideoStart();

        void onVideoEnd();
    }
}
