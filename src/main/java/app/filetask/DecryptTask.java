/*
 * Decrypts every file whose path ends in ".eslock" under the selected entries. canRun first has
 * prepare run an EncryptedFileFilter scan to collect those files, then requests a decision whose
 * message is used as the password, then decrypts each collected file with FileDecryptor. While it
 * does so, a background thread re-dispatches the stats every second until the shared volatile
 * stopped flag is set. Output paths are registered in the finally block, and afterRun later
 * updates the media store from the media and deleted path lists.
 */
package app.filetask;

import android.app.Activity;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.PopUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.impl.media.MediaStoreUtils;
import com.pelvorix.fs.util.EncryptException;
import com.pelvorix.fs.util.FileDecryptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DecryptTask extends Task {
    /**
     * Reuses the recursive scanner's walk only to record matching entries; shouldVisit returns
     * true for every entry, so the filter never rejects anything itself.
     */
    static class EncryptedFileFilter extends RecursiveSizeScanner{

        List<FsEntry> encryptedFiles = new ArrayList<FsEntry>();

        public EncryptedFileFilter(List<FsEntry> selectedFiles, FileObjectFactory factory) {
            super(selectedFiles, factory, false);
        }

        @Override
        protected boolean shouldVisit(FsEntry file) {
            String path = file.getPath();
            if(path.endsWith(".eslock")){
                encryptedFiles.add(file);
            }
            return true;
        }
    }
    /**
     * Created by prepare and null until canRun runs, which is why complete checks it before
     * forwarding.
     */
    EncryptedFileFilter collector = null;
    private Activity activity;
    private List<FsEntry> selectedFiles;
    private List<String> ignoredPaths = new ArrayList<String>();
    private List<String> excludedPaths = new ArrayList<String>();
    private List<String> hiddenPaths = new ArrayList<String>();
    private List<String> mediaPaths = new ArrayList<String>();
    private List<String> deletedPaths = new ArrayList<String>();
    private List<String> decryptedPaths = new ArrayList<String>();
    /**
     * Starts at 1 and accumulates the flags returned by collectMediaChanges through bitwise OR.
     */
    private int mediaTypes = 1;
    /**
     * Holds the output path of the first file decrypted and stays null if none succeeds.
     */
    private String decryptedDir = null;
    /**
     * Volatile because the task thread writes it while the stats thread polls it.
     */
    private volatile boolean stopped = false;

    public List<FsEntry> getSelectedFiles() {
        return selectedFiles;
    }

    public DecryptTask(Activity activity, List<FsEntry> selectedFiles) {
        this.activity = activity;
        this.selectedFiles = selectedFiles;

        // Builds the title from at most five names: seven files a to g give "a , b , c , d , e ,
        // ...", exactly five give "a , b , c , d , e", and an empty list gives "".
        int n = this.selectedFiles.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; ++i) {
            sb.append(this.selectedFiles.get(i).getName());
            if (((i + 1) != n)) {
                sb.append(" , ");
                if(i >= 4){
                    sb.append("...");
                    break;
                }
            }

        }
        stats.title = sb.toString();
        stats.showSize = false;
        stats.showSpeed = false;
    }

    /**
     * Runs the collector and reads its result straight afterwards; any status other than 4 is
     * copied onto this task, and an empty match list becomes error 10000 with the
     * no_encrypted_files message.
     */
    private boolean prepare(){
        collector = new EncryptedFileFilter(this.selectedFiles, FileObjectFactory.getInstance(activity));
        collector.addListeners(getListeners());
        collector.start(false);
        if (collector.getStatus() != 4) {
            final TaskResult r = collector.getResult();
            setResult(r.status, r.value);
            return false;
        }

        if(collector.encryptedFiles.size() == 0){
            final Exception e = new Exception(FexApplication.getInstance().getResources().getString(R.string.no_encrypted_files));
            setResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            return false;
        }
        stats.totalItems = collector.encryptedFiles.size();
        stats.totalFiles = collector.encryptedFiles.size();
        return true;
    }

    @Override
    public void handleEvent(int msgId, Object... args) {
        // Message 2 adds a byte count to processedSize and replaces the title, message 9 sets
        // current and max progress, and every other id goes to the base class.
        switch (msgId) {
            case 2:
                stats.processedSize += ((Long) args[0]).longValue();
                stats.title = ((String) args[1]);
                break;

            case 9: {

                stats.currentProgress = ((Long) args[0]).longValue();
                stats.maxProgress = ((Long) args[1]).longValue();
                break;
            }

            default:
                super.handleEvent(msgId, args);
        }
    }

    @Override
    public boolean canRun() {
        List<String> failedNames = new ArrayList<String>();
        boolean needReload = false;
        try {
            if (!prepare()) {
                return false;
            }
            // Cleared before the stats thread starts because the finally block of an earlier run
            // leaves it true.
            stopped = false;

            dispatchInfo(stats);
            DecisionListener.MessageDecision decision = requestDecision(
                    DecisionListener.MessageDecision.class);
            // A null message means no password was given, so the task ends with status 1 before
            // any file is touched.
            if (decision.message == null) {
                setResult(1, null);
                return false;
            }

            new Thread() {
                int delay = 1000; // ms
                @Override
                public void run() {
                    while (!stopped) {
                        try {
                            Thread.sleep(delay);
                        } catch (Exception e) {
                        }

                        dispatchInfo(stats);
                    }
                }

            }.start();
            for (int i = 0; i < collector.encryptedFiles.size(); i++) {

                // On a true return the loop stops early, but the finally block still stops the
                // stats thread and registers the paths already decrypted.
                if (resumeAfterDecision()) {
                    return false;
                }
                FsEntry encryptedFile = collector.encryptedFiles.get(i);

                stats.title = encryptedFile.getName();
                dispatchInfo(stats);
                FileDecryptor fileDecryptor = new FileDecryptor(encryptedFile, decision.message, decision.confirmed);
                try {
                    needReload = fileDecryptor.decrypt();

                } catch (EncryptException e) {
                    // Only the "Password is incorrect" message adds the name to failedNames and
                    // reports 0; other EncryptException messages report 1 and never cause the
                    // final password_wrong error.
                    JSONObject params = new JSONObject();
                    try {
                        if ("Password is incorrect".equals(e.getMessage())) {
                            failedNames.add(encryptedFile.getName());
                            params.put("sd_decrypt_fail", 0);
                        } else {
                            params.put("sd_decrypt_fail", 1);
                        }
                        StatisticsManager.getInstance().report("encrypt_lb", params);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // a failed file is skipped, the others are still decrypted
                    continue;
                }
                // A false return from decrypt stops the remaining files and returns false without
                // calling setResult.
                if(!needReload)
                {
                    stopped = true;
                    return false;
                }
                if(decryptedDir == null){
                    decryptedDir = fileDecryptor.getOutputPath();
                }
                // For media files, the encrypted path is queued for removal from the media store,
                // and collectMediaChanges fills the ignored, excluded, hidden and deleted lists
                // from the output path.
                if(FileUtils.isMediaFile(encryptedFile.getPath())){
                    mediaPaths.add(encryptedFile.getPath());
                    mediaTypes |= PopUtils.collectMediaChanges(new File(fileDecryptor.getOutputPath()), ignoredPaths,
                            excludedPaths, hiddenPaths, deletedPaths);
                }
                decryptedPaths.add(fileDecryptor.getOutputPath());
                // Reflects loop position, so files skipped by an earlier exception are counted
                // too.
                stats.processedFiles = i + 1;
            }

            // One wrong password fails the whole task even when other files were decrypted, and
            // their outputs are still registered in the finally block.
            if(failedNames.size() > 0){
                final Exception e = new Exception(FexApplication.getInstance().getResources().getString(R.string.password_wrong));
                setResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
                return false;
            }

            setResult(0, null);
            // Returns the last decrypt result; if every file threw a non-password error,
            // needReload is still false and the task returns false with status 0.
            return needReload;
        } catch (Exception e) {
            e.printStackTrace();
            setResult(10000, new TaskResult.ErrorInfo(e.getMessage(), e));
            return needReload;
        } finally {
            stopped = true;
            // Runs on every exit path, including early returns, in which case the list may be
            // empty.
            FileSystemRegistry.getInstance().register(decryptedPaths);
        }
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Drops the encrypted media paths from the media store and inserts deletedPaths; an insert
     * failure is handed to PopUtils.handleMediaStoreError.
     */
    protected void cleanupMediaStore() {
        try {
            MediaStoreUtils.delete(mediaPaths);
            MediaStoreUtils.insert(deletedPaths, null);

        } catch (MediaStoreInsertException e) {
            e.printStackTrace();
            PopUtils.handleMediaStoreError();
        }
    }

    public String getDecryptedDir() {
        return decryptedDir;
    }

    @Override
    protected void afterRun() {
        super.afterRun();
        cleanupMediaStore();
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<String> popTask() {
        return decryptedPaths;
    }

    @Override
    public void complete(){
        if(collector != null){
            collector.complete();
        }
        super.complete();
    }
}
