/*
 * Runs the scene scheduler for each file the shared file scanner reports. onStart registers a
 * scanner callback. For every found file the callback first may call preloadAd if enough time has
 * passed since the stored scan time. It then copies the file's path, group, category, log flag and
 * size into every action's extras under the shared lock, records the entry and calls start.
 */
package app.filetask;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

import java.util.Date;

public class ScanScene extends SceneScheduler {

    public ScanScene(int sceneType) {
        super(sceneType);
    }

    private void reset() {
        final ScanScene scanScene = this;
        FileScanner.getInstance().addCallback(new FileScanCallback() {
            @Override
            public void onFileFound(IndexedFile entry) {
                //判断是否需要进行文件扫描
                long lastTime = AppState.getInstance().getLastScanTime();

                long curTime = new Date().getTime() ;

                //加入30分钟内的随机扫描时间
                long interval = 60*60*1000 + (long)(30*60*1000*Math.random());
                if(curTime-lastTime >= interval)
                {
                    //扫描时间间隔为1小时
                    scanScene.preloadAd();
                    AppState.getInstance().updateLastScanTime();
                }
                // The time check runs before this guard, so even a null or pathless entry can call
                // preloadAd.
                if (entry == null || TextUtils.isEmpty(entry.getPath())) {
                    return;
                }
                String path = entry.getPath();
                String groupName = entry.getGroupName();
                int category = entry.getCategory();
                long size = entry.getSize();

                AppLog.d("=========" + path + ",   " + groupName);
                // The lock is the static one SceneScheduler holds around its action list, so
                // addAction or sorting cannot change the list while it is iterated here.
                synchronized (lock) {
                    for (SceneActionItem item : actions) {
                        item.putExtra("path", path);
                        // groupName is written only when present, so an item keeps the group from
                        // an earlier file if this one has none.
                        if (groupName != null) {
                            item.putExtra("groupName", groupName);
                        }
                        item.putExtra("category", category);
                        item.putExtra("isLogPath", entry.isLogPath());
                        item.putExtra("size", size);
                    }
                }
                ScanRecordManager.getInstance().add(entry);
                start();
            }

            @Override
            public void onFileRemoved(IndexedFile entry) {

            }
        });
    }

    private void preloadAd() {
        com.dcmobile.e adLoader = new com.dcmobile.e(FexApplication.getInstance(), 11718);
        // a() is called only when b() returns zero or less.
        if (adLoader.b() <= 0) {
            adLoader.a();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart call registers one more scanner callback, and repeated calls would make
        // each file call start more than once.
        reset();
    }
}
