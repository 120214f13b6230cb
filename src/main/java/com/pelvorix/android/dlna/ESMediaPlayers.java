package com.pelvorix.android.dlna;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.dlna.render.player.RendererMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;

/**
 * The players of this phone as a renderer: a cast from another device asks the user first, and
 * an accepted song plays in the app's music player, which the controller then drives.
 */
public class ESMediaPlayers extends MediaPlayers {

    private static final long serialVersionUID = 1L;

    @Override
    public void onPlayerStart(RendererMediaPlayer player) {
        RequestCastScreenToTVActivityDialog.show(player.isEsDevice(), player.getDeviceName(), player.getCurrentURI());
    }

    /**
     * Opens the URI in the app's music player when it is a song, else in the app that plays its
     * type: no screen holds the app's video view.
     */
    public static void play(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // the suffix of the file's name (the map's own reading of a URL takes no name with a quote or "!" in it)
        String extension = FileUtils.getFileSuffix(Uri.parse(uri).getPath());
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        intent.setDataAndType(Uri.parse(uri), type == null ? "video/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FexApplication app = FexApplication.getInstance();
        if (intent.getType().startsWith("audio/")) {
            intent.setClass(app, PopAudioPlayer.class);
            app.bindService(new Intent(app, AudioPlayerService.class), new AudioPlayerProxy(), Context.BIND_AUTO_CREATE);
        }
        app.startActivity(intent);
    }
}
