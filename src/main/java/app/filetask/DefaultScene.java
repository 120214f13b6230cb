package app.filetask;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The notification of a found file (type 2): a click opens the app.
 */
public class DefaultScene extends NotificationSceneBase {

    public DefaultScene(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public void onShow() {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
