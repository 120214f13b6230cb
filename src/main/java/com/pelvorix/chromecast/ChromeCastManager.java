/*
 * Singleton wrapper around one ChromeCast instance that the rest of the app uses to find
 * receivers, connect to them and cast local or remote media. Callers must call load() first, which
 * creates the instance if casting is supported, and then init(). Until then every delegating
 * method does nothing or returns a default such as 0, -1, null or false. loadMedia() records the
 * current MediaInfo, the receiver's address and the playlist controller, and mediaPlayNext()
 * reuses that controller to load the next track. Most failures are swallowed or shown as a
 * network-error toast rather than thrown.
 */
package com.pelvorix.chromecast;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.CastMediaCache;
import app.filetask.CastUrlProvider;
import app.filetask.PlaylistTrack;
import app.filetask.FileSystemRegistry;
import app.filetask.IconHelper;
import app.filetask.PlaylistState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ChromeCastManager {
    
    /**
     * Folder for generated thumbnail files. getMetaData wipes and refills it on every load, and
     * clearCacheFiles deletes it.
     */
    public static final String CHROMECAST_TMP_PATH = AppConstants.BASE_PATH + "/tmp";
    
    private static final String TAG = "ChromeCastManager";

    /**
     * Describes what is being cast now; loadMedia builds a new one on each call, and
     * getCurrentMediaInfo hands it out only while connected.
     */
    public static class MediaInfo {
        public String name;
        public String url;
        public String mimeType;
        public String oriPath;
        public Bitmap bitmap;
    }
    
    /**
     * Created eagerly, but mCast stays null until load() succeeds, so the instance is usable yet
     * inert before then.
     */
    private static final ChromeCastManager mInstance = new ChromeCastManager();

    /**
     * mInit becomes true only after mCast.init() returns a non-negative code. mLoaded becomes true
     * only after ChromeCastImpl is constructed.
     */
    private boolean mInit = false;
    private boolean mLoaded = false;
    
    private ChromeCast mCast;
    
    /**
     * Host address of the receiver used by the last loadMedia. It keys the CastMediaCache entries
     * for that receiver.
     */
    private String mConnectedIp = null;
    
    private MediaInfo mCurrentMediaInfo = null;
    
    /**
     * Playlist passed to the last loadMedia. mediaPlayNext advances it, and getMetaData reads its
     * current track for audio cover art.
     */
    private PlaylistState mController = null;
    
    /**
     * Step used by upVolume and downVolume; for example 0.50 becomes 0.55 or 0.45, and the result
     * goes to setVolume as is.
     */
    private static final double VOLUME_INCREMENT = 0.05;

    public static ChromeCastManager getInstance() {
        return mInstance;
    }

    /**
     * Listener registration before load() is silently dropped, so callers must add listeners again
     * after loading.
     */
    public void addConnectionListener(ChromeCastConnectionListener listener) {
        if (mCast != null) {
            mCast.addConnectionListener(listener);
        }
    }

    public void addDeviceListener(CastDeviceListener listener) {
        if (mCast != null) {
            mCast.addDeviceListener(listener);
        }
    }

    public void addMediaPlayerListener(RemoteMediaPlayerListener listener) {
        if (mCast != null) {
            mCast.addMediaPlayerListener(listener);
        }
    }

    public void clearCacheFiles() {
        SizeFormatter.deleteFile(new File(CHROMECAST_TMP_PATH));
    }

    /**
     * Stops scanning, then playback, then disconnects; if any step throws, the remaining steps are
     * skipped and the error is ignored.
     */
    public void disconnect() {
        try {
            if (mCast != null) {
                mCast.stopScan();
                mCast.mediaStop();
                mCast.disconnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the current volume first; because getVolume returns 0 when it cannot read it, this
     * sends 0 - 0.05 = -0.05 in that case.
     */
    public void downVolume() {
        setVolume(getVolume() - VOLUME_INCREMENT);
    }

    public CastDeviceInfo getConnectedDevice() {
        try {
            if (mCast == null) {
                return null;
            }
            return mCast.getConnectedDevice();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns null when not connected even if an old MediaInfo is still held.
     */
    public MediaInfo getCurrentMediaInfo() {
        if(isConnected()) {
            return mCurrentMediaInfo;            
        } else {
            return null;
        }
    }
    
    public PlaylistState getCurrentPlayListController() {
        return mController;
    }
    
    public List<CastDeviceInfo> getDevices() {
        try {
            if (mCast == null)
                return null;
            return mCast.getDevices();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * The idle reason is only asked for in state 1; a state of 1 also implies mCast is non-null,
     * because getMediaPlayerState returns 0 when it is null.
     */
    public int getMediaIdleReason() {
        if (getMediaPlayerState() == 1) {
            return mCast.getIdleReason();
        } else {
            return 0;
        }
    }

    /**
     * A result of 0 covers both "not loaded" and "call failed", so callers cannot tell these apart
     * from a genuine state 0.
     */
    public int getMediaPlayerState() {
        try {
            if (mCast == null)
                return 0;
            return mCast.getMediaPlayerState();
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * -1 means the duration is unavailable because casting is not loaded or the call threw.
     */
    public long getMediaStreamDuration() {
        try {
            if (mCast == null)
                return -1;
            return mCast.getMediaStreamDuration();
        } catch (Exception e) {
        }

        return -1;
    }
    
    public long getMediaStreamPosition() {
        try {
            if (mCast == null)
                return -1;
            return mCast.getMediaStreamPosition();
        } catch (Exception e) {
        }

        return -1;
    }
    
    public double getVolume() {
        try {
            if (mCast == null)
                return 0;
            return mCast.getVolume();
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Succeeds at most once; later calls return true without touching mCast, while a failed
     * attempt leaves mInit false so it can be retried.
     */
    public boolean init() {
        try {
            if (mInit)
                return true;

            if (mCast == null) {
                return false;
            }

            System.currentTimeMillis();
            int ret = mCast.init();
            // A code of -1 means the device is not supported, and any other negative code is
            // reported as a network problem; both cases show a long toast.
            if (ret < 0) {
                if (ret == -1) {
                    ToastHelper.showMessageIdIn(FexApplication.getInstance(), R.string.error_cast_not_support_current_device, Toast.LENGTH_LONG);
                } else {
                    ToastHelper.showMessageIdIn(FexApplication.getInstance(), R.string.error_check_network, Toast.LENGTH_LONG);
                }
                return false;
            }
            mInit = true;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Any exception from the cast layer is reported as "not connected".
     */
    public boolean isConnected() {
        try {
            return (mCast == null ? false : mCast.isConnected());
        } catch (Exception e) {
        }

        return false;
    }
    
    public boolean isConnecting() {
        try {
            return (mCast == null ? false : mCast.isConnecting());
        } catch (Exception e) {
        }

        return false;
    }

    public boolean isInited() {
        return mInit;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Does nothing more once loaded. If isSupport() is false, mLoaded stays false and each later
     * call checks again.
     */
    public boolean load() {
        if (mLoaded)
            return true;

        try {            
            if (!isSupport()) {
                return false;
            }

            System.currentTimeMillis();
            // Built with the application context, so the instance is not tied to any single
            // screen.
            mCast = new ChromeCastImpl(FexApplication.getInstance());
            mLoaded = true;

            return true;
        } catch (Exception e) {
            return false;

        }
    }

    /**
     * Casts one item. It dismisses the cast notification, tracks receiver changes, replaces
     * mCurrentMediaInfo and the controller, sends the media with thumbnail metadata, records the
     * entry in CastMediaCache and picks a display bitmap. It returns early when not connected, and
     * any exception shows the network-error toast.
     */
    public void loadMedia(String oriPath, String url, String title, String mimeType,PlaylistState controller) {
        try {
            if (!mCast.isConnected()) {                            
                return;
            }
            
            app.filetask.CastNotificationManager.getInstance().dismiss();
            
            if (mCast == null) {
                return;
            }
            
            CastDeviceInfo device = getConnectedDevice();
            // Compares the connected receiver's host address with the one stored at the previous
            // load.
            String ip = device.getIpAddress().getHostAddress();
            // A different receiver is now connected: drop the entries shared with the previous one
            if (mConnectedIp != null && ip != null) {
                if (!mConnectedIp.equalsIgnoreCase(ip)) {
                    CastMediaCache.remove(mConnectedIp);
                }                
            }
            mConnectedIp = ip;
                    
            // Frees the old bitmap's pixel memory before the MediaInfo that owns it is replaced.
            if(mCurrentMediaInfo != null && mCurrentMediaInfo.bitmap != null) {
                mCurrentMediaInfo.bitmap.recycle();                
            }
            mCurrentMediaInfo = new MediaInfo();
            mCurrentMediaInfo.name = title;            
            mCurrentMediaInfo.url = url;
            mCurrentMediaInfo.mimeType = mimeType;
            mCurrentMediaInfo.oriPath = oriPath;
            if(FileUtils.isLocalPath(oriPath) && !oriPath.startsWith("file")) {
                mCurrentMediaInfo.oriPath = Uri.fromFile(new File(oriPath)).toString();
            }
            
            // Must be set before getMetaData runs, because getMetaData takes the audio cover from
            // mController.getCurrent().
            mController = controller;
            mCast.loadMedia(url, title, mimeType, getMetaData(oriPath,title));
            
            // The entry is added to the cache under the address just stored, so a later switch to
            // another receiver removes it.
            FsEntry entry = FileObjectFactory.getInstance().getFileObject(oriPath);
            CastMediaCache.add(mConnectedIp, entry);

            // Only a BitmapDrawable thumbnail gives a bitmap; any other drawable type leaves
            // MediaInfo.bitmap null.
            if (entry != null && IconHelper.hasThumbnail(entry)) {
                Drawable dDrawable = IconHelper.getThumbnail(entry);
                if (dDrawable instanceof BitmapDrawable) {
                    BitmapDrawable bDrawable = (BitmapDrawable) dDrawable;
                    mCurrentMediaInfo.bitmap = bDrawable.getBitmap();
                }
            } else {
                // No thumbnail available: fall back to a default image for the media type
                Bitmap bitmap = null;
                // Files that are neither video nor audio get a null bitmap.
                if (FileTypeUtils.isVideo(oriPath)) {
                    bitmap = BitmapFactory.decodeResource(FexApplication.getInstance().getResources(), R.drawable.icon_play_bg);
                } else if (FileTypeUtils.isAudio(oriPath)) {
                    bitmap = BitmapFactory.decodeResource(FexApplication.getInstance().getResources(), R.drawable.list_music_default);
                }

                mCurrentMediaInfo.bitmap = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showMessageIdIn(FexApplication.getInstance(),R.string.error_check_network, Toast.LENGTH_LONG);
        }
    }

    public void mediaPause() {
        try {
            if (mCast != null) {
                mCast.mediaPause();
            }
        } catch (Exception e) {
            ToastHelper.showMessageIdIn(FexApplication.getInstance(),R.string.error_check_network, Toast.LENGTH_LONG);
        }
    }

    public void mediaPlay() {
        try {
            if (mCast != null) {
                mCast.mediaPlay();
            }
        } catch (Exception e) {
            ToastHelper.showMessageIdIn(FexApplication.getInstance(),R.string.error_check_network, Toast.LENGTH_LONG);
        }
    }
    
    /**
     * Does nothing without a playlist or when moveToNext() reports that there is no next track.
     * Otherwise it loads the new current track with the same controller.
     */
    public void mediaPlayNext() {
        try {
            if(mController == null) {
                return;
            }
            
            if(!mController.moveToNext()) {
                return;
            }
            String oriPath = mController.getCurrent().path;
            // Stop whatever is still playing unless the player is idle or in an unknown state
            if (getMediaPlayerState() != 1 && getMediaPlayerState() != 0) {
                mediaStop();
            }
            
            // The stream URL points at the local serving endpoint from CastUrlProvider. The title
            // and MIME type come from the file name.
            String url = FileUtils.buildStreamUrl(oriPath, CastUrlProvider.getServer(), true, true);
            loadMedia(oriPath,url,FileUtils.getFileName(oriPath),FileTypeUtils.getMimeType(FileUtils.getFileName(oriPath)),mController);

        } catch(Exception e) {
            ToastHelper.showMessageIdIn(FexApplication.getInstance(),R.string.error_check_network, Toast.LENGTH_LONG);
        }
    }

    /**
     * The value is passed through unchanged; any failure shows the network-error toast.
     */
    public void mediaSeek(long seconds) {
        try {
            if (mCast != null) {
                mCast.mediaSeek(seconds);
            }
        } catch (Exception e) {
            ToastHelper.showMessageIdIn(FexApplication.getInstance(),R.string.error_check_network, Toast.LENGTH_LONG);
        }
    }

    public void mediaStop() {
        try {
            if (mCast != null) {
                mCast.mediaStop();
            }
        } catch (Exception e) {
            ToastHelper.showMessageIdIn(FexApplication.getInstance(),R.string.error_check_network, Toast.LENGTH_LONG);
        }
    }

    public void removeConnectionListener(ChromeCastConnectionListener listener) {
        if (mCast != null) {
            mCast.removeConnectionListener(listener);
        }
    }

    public void removeDeviceListener(CastDeviceListener listener) {
        if (mCast != null) {
            mCast.removeDeviceListener(listener);
        }
    }

    public void removeMediaPlayerListener(RemoteMediaPlayerListener listener) {
        if (mCast != null) {
            mCast.removeMediaPlayerListener(listener);
        }
    }

    /**
     * Errors while selecting a device are ignored, so callers learn the outcome only through the
     * listeners or isConnected().
     */
    public void selectDevice(CastDeviceInfo device) {
        try {
            if (mCast != null) {
                mCast.selectDevice(device);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Does nothing before load(); exceptions are swallowed without a toast, unlike the playback
     * controls.
     */
    public void setVolume(Double volume) {
        try {
            if (mCast != null) {
                mCast.setVolume(volume);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Scanning needs load() first; failures are silent.
     */
    public void startScan() {
        try {           
            if (mCast != null) {
                mCast.startScan();
            }
        } catch (Exception e) {

        }
    }
    
    public void stopScan() {
        try {
            if (mCast != null) {
                mCast.stopScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void upVolume() {
        setVolume(getVolume() + VOLUME_INCREMENT);
    }
    
    /**
     * Static so callers can check it before touching the instance. It returns false when casting
     * is disabled in config or the device is flagged as unsupported.
     */
    public static boolean isSupport() {
        if(AppConfig.castDisabled || StringUtils.isUnsupportedDevice()) {
            return false;
        } else { 
            return true;
        }
    }
 
    // Writes a JPEG thumbnail of the media into the temp folder and returns metadata pointing to its served URL
    private MediaMetaData getMetaData(String path, String title) {
        
        // A null path gives null metadata, and loadMedia then sends the media without an image.
        if(path == null) {
            return null;
        }
        
        MediaMetaData metaData = null;
        
        Bitmap bitmap = null;
        try {
            // Emptying the folder first means only the newest thumbnail is kept. The ".nomedia"
            // marker keeps Android's media scanner out of the folder.
            SizeFormatter.deleteFile(new File(CHROMECAST_TMP_PATH));
            SizeFormatter.createFile(CHROMECAST_TMP_PATH + "/.nomedia");
            
            // The file name comes from the encoded title, so two items with the same title
            // overwrite the same file.
            String file = CHROMECAST_TMP_PATH + "/" + FileUtils.encodeName(title) + ".jpeg";
            
            if (FileUtils.isLocalPath(path)) {                
                if (FileTypeUtils.isAudio(path)) {
                    // Without a playlist, a temporary PlaylistTrack at index 0 for this path
                    // supplies the cover.
                    PlaylistTrack item = mController != null && mController.getCurrent() != null ? mController.getCurrent() : new PlaylistTrack(path, 0);
                    bitmap = item.getCoverBitmap(FexApplication.getInstance());
                } else if (FileTypeUtils.isVideo(path)) {
                    // MINI_KIND asks for a small frame thumbnail taken from the video file.
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                }
            } else {
                // For remote paths only an already cached entry is used; nothing is fetched here,
                // so an uncached path ends with no image.
                FsEntry fse = FileSystemRegistry.getInstance().getCachedEntry(path);
                if (fse != null && IconHelper.hasThumbnail(fse)) {
                    Drawable dDrawable = IconHelper.getThumbnail(fse);
                    if (dDrawable instanceof BitmapDrawable) {
                        BitmapDrawable bDrawable = (BitmapDrawable) dDrawable;
                        bitmap = bDrawable.getBitmap();
                    }
                }
            }            

            // No image means no metadata at all, not metadata without an image URL.
            if(bitmap == null) {
                return null;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // JPEG at quality 80 is written straight into the temp file that is served to the
                // receiver.
                bitmap.compress(CompressFormat.JPEG, 80, fos);
                
                metaData = new MediaMetaData();
                // The image goes through the same server as the media stream, so the receiver can
                // fetch it over the network.
                metaData.imageUrl = FileUtils.buildStreamUrl(file, CastUrlProvider.getServer(), true, true);
            } catch (Exception e) {
                // metadata stays as far as it was built
            } finally {
                // The stream is closed on both the success and the failure path.
                SizeFormatter.closeQuietly(fos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Null unless the JPEG was written and its URL built; folder or decode failures are only
        // printed.
        return metaData;

    }

}
