/*
 * Runs a Google Drive sign-in from an Activity and turns the signed-in account into a saved net
 * disk entry. A caller sets a SignInCallback with setListener, calls signIn, and must forward the
 * Activity's onActivityResult here. Codes 4145 and 4146 carry the Play Services sign-in result,
 * and 4147 carries the result of the fallback OAuth screen used when Play Services is missing. A
 * good sign-in looks up an account id on a background thread and stores a net path and token in
 * AppSettings. It then closes the progress dialog and reports true or false to the listener. The
 * shared singleton keeps the client, dialog and source between these calls.
 */
package app.filetask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.StatusDialog;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.NetworkUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveAuth {
    /**
     * Gets true only when an account id was stored or the fallback screen returned RESULT_OK; the
     * offline exit in signIn never calls it.
     */
    public interface SignInCallback {
        void onResult(boolean connected);
    }

    private static GoogleDriveAuth instance = null;
    /**
     * The from value of the last signIn that passed the Play Services check; it is read only by
     * reportShowEvent.
     */
    private int source;
    /**
     * Rebuilt on each startSignIn and set to null after a failure or signOut.
     */
    private GoogleSignInClient client;
    private GoogleSignInOptions options;
    /**
     * Made lazily from the Activity passed in, and set to null on dismiss, so the next sign-in
     * builds a fresh dialog.
     */
    private StatusDialog progress;
    /**
     * Static and single, so a later setListener replaces the earlier callback for every caller.
     */
    private static SignInCallback listener;

    private GoogleDriveAuth() {
    }

    /**
     * The options are built once, under the class lock, so every caller shares them.
     */
    public static GoogleDriveAuth getInstance() {
        synchronized (GoogleDriveAuth.class) {
            if (instance == null) {
                instance = new GoogleDriveAuth();
                instance.buildSignInOptions();
            }
            return instance;
        }
    }

    /**
     * The dialog goes up before launch and stays until onActivityResult handles the result. from 2
     * maps to code 4145 and from 1 to 4146; for any other value no intent is started, but the
     * dialog and show event still happen.
     */
    private void startSignIn(Activity activity, int from) {
        showProgress(activity);
        client = GoogleSignIn.getClient(activity, options);
        Intent signInIntent = client.getSignInIntent();
        if (from == 2) {
            activity.startActivityForResult(signInIntent, 4145);
        } else if (from == 1) {
            activity.startActivityForResult(signInIntent, 4146);
        }
        reportShowEvent();
    }

    /**
     * The id must be non-null; for example " abc.apps.googleusercontent.com " passes after
     * trimming and "abc" fails.
     */
    private boolean isValidClientId(String id) {
        if (!id.trim().endsWith(".apps.googleusercontent.com")) {
            return false;
        }
        return true;
    }

    private void showProgress(Activity activity) {
        if (progress == null) {
            progress = StatusDialog.create(activity);
        }
        progress.show();
    }

    private void buildSignInOptions() {
        String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
        // When the check fails, options stays null.
        if (!isValidClientId(clientId)) {
            return;
        }

        // Asks for four Drive scopes and hands clientId to the builder along with the flag true.
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .a(new Scope("https://www.googleapis.com/auth/drive.file"))
                .a(new Scope("https://www.googleapis.com/auth/drive"))
                .a(new Scope("https://www.googleapis.com/auth/drive.metadata"))
                .a(clientId, true)
                .b()
                .c()
                .d();
    }

    /**
     * Does nothing when no dialog is open.
     */
    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public static void setListener(SignInCallback l) {
        listener = l;
    }

    public void signIn(Activity activity, int from) {
        // This check comes first, so a device without Play Services goes to the fallback screen
        // even when offline and keeps the earlier source.
        if (!isPlayServicesAvailable(activity)) {
            openNetDiskSetup(activity);
            return;
        }
        source = from;
        // When offline, it logs a fail event and shows a toast but leaves the listener uncalled.
        if (!NetworkUtils.isNetworkAvailable()) {
            logEvent("fail");
            ToastHelper.showMessageIdIn(activity, R.string.network_not_connected, Toast.LENGTH_LONG);
            return;
        }
        startSignIn(activity, from);
    }

    public static boolean isPlayServicesAvailable(Activity activity) {
        // A status of 0 is the success code of GoogleApiAvailability.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0;
    }

    // Without Play Services the generic OAuth net disk screen is used instead.
    private void openNetDiskSetup(Activity activity) {
        // The extras pick the Drive net type with REST upload on; the answer comes back to
        // onActivityResult under 4147.
        Intent intent = new Intent(activity, CreateOAuthNetDisk.class);
        intent.putExtra("nettype", "gdrive");
        intent.putExtra("rest_upload", true);
        activity.startActivityForResult(intent, 4147);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both sign-in codes are handled the same way. Other codes are ignored and leave the
        // dialog as it is.
        if (requestCode == 4145) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(activity, task);
        } else if (requestCode == 4146) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(activity, task);
        } else if (requestCode == 4147) {
            dismissProgress();
            if (listener != null) {
                listener.onResult(resultCode == Activity.RESULT_OK);
            }
        }

    }

    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled. The catch
            // then clears the client, closes the dialog, reports false, logs and shows a toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String email = account.i();
            // registerAccount reports failure when this value is null.
            registerAccount(activity, email);
        } catch (ApiException e) {
            if (client != null) {
                client = null;
            }
            dismissProgress();
            if (listener != null) {
                listener.onResult(false);
            }
            logEvent("fail");
            ToastHelper.showMessageIdIn(activity, R.string.netdisk_login_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * The lookup runs on the thread pool and this returns at once; the outcome reaches callers
     * only through the listener, from onPostExecute on the main thread.
     */
    private boolean registerAccount(final Activity activity, final String email) {
        final AsyncTask<Void, Void, Boolean> registerTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return registerInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onRegistered(result);
            }

            protected Boolean registerInBackground(final Void... params) {
                // Succeeds only when both the email and its stored account id are non-null.
                if (email != null) {
                    String uuid =
                            TokenStore.getAccountId("googledrive", email);
                    if (uuid != null) {
                        // The key combines "gdrive", the id, a fixed "fake" part and the root "/".
                        String key = FileUtils.buildNetPath("gdrive",
                                uuid, "fake", "/");
                        // The net path and the token are saved under the same key, each with the
                        // id as its value.
                        AppSettings.getInstance().addNetPath(key, uuid);
                        AppSettings.getInstance().saveToken(key, uuid);
                        return true;
                    }
                }
                return false;
            }

            protected void onRegistered(final Boolean result) {
                // Runs on the main thread; the dialog closes before the listener is called.
                dismissProgress();
                if (listener != null) {
                    listener.onResult(result);
                }
                logEvent(result ? "suc" : "fail");
                if (!result) {
                    if (client != null) {
                        client = null;
                    }
                    ToastHelper.showMessageIdIn(activity, R.string.netdisk_login_failed, Toast.LENGTH_LONG);
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs this in parallel instead of behind other AsyncTasks on the
        // serial executor.
        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return false;
    }

    public void logEvent(String verTag) {
        Analytics.onEvent("googledrive", verTag);
    }

    public void reportShowEvent() {
        JSONObject param = new JSONObject();
        try {
            // Sends the source stored by the latest signIn.
            param.put("from", source);
            param.put("action", "show");
            StatisticsManager.getInstance().reportEvent("gsik", param);
        } catch (JSONException e) {
        }
    }

    public void signOut() {
        // Does nothing when a failure has already cleared the client.
        if (client != null) {
            client.b();
            client = null;
        }
    }
}
