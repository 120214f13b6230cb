package app.filetask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.viewability.WebViewHelper;
import com.elderix.sdk.util.FileHelper;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;

import java.io.FileDescriptor;

import org.json.JSONObject;

/**
 * Plays a VPAID ad: the ad's script runs in a WebView page that also holds the video element, and
 * the controller is the MediaEngine the view's VideoPlayer drives. The page reports the video's
 * time and its end through the "vpaidHost" bridge; reportEvent hands the player's own events
 * (quartiles, clicks, impressions) to the script under their VPAID names.
 */
public class VpaidController implements MediaEngine {

    public interface PlaybackListener {
        void onVideoEnd();
    }

    private final Handler handler;
    private WebView webView = null;
    private WebViewHelper webViewHelper = null;
    private String vpaidPath = null;
    private String adParameters = null;
    private JSONObject creativeData = null;
    private String videoUrl = null;
    private int duration = 0;
    private int position = 0;
    private boolean prepared = false;
    private boolean playing = false;
    private float volume = 1.0f;
    private PlaybackListener listener = null;
    private MediaPreparedListener completionListener = null;
    private MediaErrorListener endListener = null;
    private ErrorListener errorListener = null;

    public VpaidController(Handler handler) {
        this.handler = handler;
    }

    /**
     * The ad parameters file lies in the SDK's storage folder; its text goes to the script as the
     * creative's AdParameters, beside the ad's own creative data.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(Context context, String vpaidPath, String adParamsFile, WebView webView, WebViewHelper webViewHelper, JSONObject creativeData) {
        this.vpaidPath = vpaidPath;
        this.webView = webView;
        this.webViewHelper = webViewHelper;
        this.creativeData = creativeData;
        if (adParamsFile != null) {
            this.adParameters = FileHelper.readTextFileUtf8(StorageManager.getInstance(context).getDirectory() + adParamsFile);
        }
        webViewHelper.configureSettings(webView.getSettings());
        webViewHelper.allowFileAccess(webView.getSettings());
        webView.addJavascriptInterface(new Bridge(), "vpaidHost");
    }

    /**
     * The video's length in seconds, as the ad's VIDEO asset gives it.
     */
    public void updateDuration(float seconds) {
        this.duration = (int) (seconds * 1000);
    }

    public void attach(Context context, RelativeLayout.LayoutParams params) {
        if (webView != null && params != null) {
            webView.setLayoutParams(params);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the page with the ad's script and the video; the source counts as prepared once the
     * script has started the ad.
     */
    public void loadUrl(String url) {
        this.videoUrl = url;
        if (webView == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            if (creativeData != null) {
                data = new JSONObject(creativeData.toString());
            }
            data.put("AdParameters", adParameters != null ? adParameters : "");
        } catch (Exception e) {
            Logger.logException(e);
        }
        String html = "<html><body style='margin:0;background:#000'>"
                + "<div id='slot' style='position:absolute;width:100%;height:100%'></div>"
                + "<video id='video' style='width:100%;height:100%' playsinline></video>"
                + "<script src='file://" + vpaidPath + "'></script><script>"
                + "var video=document.getElementById('video');video.src=" + JSONObject.quote(url != null ? url : "") + ";"
                + "video.ontimeupdate=function(){vpaidHost.onProgress(Math.round(video.currentTime*1000));};"
                + "var ad=window.getVPAIDAd?getVPAIDAd():null;"
                + "function onPlayerEvent(name){if(ad&&ad.handlePlayerEvent)ad.handlePlayerEvent(name);}"
                + "if(ad){['AdStarted','AdVideoComplete','AdStopped','AdError'].forEach(function(n){"
                + "ad.subscribe(function(){vpaidHost.onAdEvent(n);},n);});"
                + "ad.initAd(window.innerWidth,window.innerHeight,'normal',-1," + data + ","
                + "{slot:document.getElementById('slot'),videoSlot:video,videoSlotCanAutoPlay:true});}"
                + "else{vpaidHost.onAdEvent('AdError');}"
                + "</script></body></html>";
        webView.loadDataWithBaseURL("file://" + vpaidPath, html, "text/html", "UTF-8", null);
    }

    public void reportEvent(String name) {
        javascript("onPlayerEvent('" + name + "')");
    }

    private void javascript(String script) {
        if (webView != null) {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Calls from the page, on the WebView's thread: handed to the handler's.
     */
    private class Bridge {
        @JavascriptInterface
        public void onProgress(final int ms) {
            position = ms;
        }

        @JavascriptInterface
        public void onAdEvent(final String name) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onEvent(name);
                }
            });
        }
    }

    private void onEvent(String name) {
        if ("AdStarted".equals(name)) {
            prepared = true;
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        } else if ("AdError".equals(name)) {
            if (errorListener == null || !errorListener.onError(this, new JSONObject())) {
                onEvent("AdStopped");
            }
        } else {
            playing = false;
            if (endListener != null) {
                endListener.onMediaError(this);
            }
            if (listener != null) {
                listener.onVideoEnd();
            }
        }
    }

    @Override
    public void setDataSource(String path) {
        if (path != null && !path.equals(videoUrl)) {
            loadUrl(path);
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        if (prepared && completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        playing = true;
        javascript(prepared ? "ad.resumeAd();video.play();" : "if(ad)ad.startAd();");
    }

    @Override
    public void pause() {
        playing = false;
        javascript("if(ad)ad.pauseAd();video.pause();");
    }

    @Override
    public void stop() {
        playing = false;
        javascript("if(ad)ad.stopAd();");
    }

    @Override
    public void release() {
        playing = false;
        prepared = false;
        if (webViewHelper != null && webView != null) {
            webViewHelper.destroyWebView(handler, webView, null);
        }
        webView = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(int msec) {
        javascript("video.currentTime=" + (msec / 1000.0f) + ";");
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setVolume(float left, float right) {
        volume = left;
        javascript("video.volume=" + volume + ";if(ad)ad.setAdVolume(" + volume + ");");
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setScalingMode(int mode) {
    }

    @Override
    public void setCompletionListener(MediaPreparedListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setEndListener(MediaErrorListener listener) {
        this.endListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
}
