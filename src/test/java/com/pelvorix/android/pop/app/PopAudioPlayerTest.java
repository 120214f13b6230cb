package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;

import app.filetask.PlaylistManager;
import app.filetask.SceneSchedulerTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PopAudioPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The playlists, settings and stats singletons keep the Application of the test that made them. */
    @After
    public void forgetSingletons() throws Exception {
        SceneSchedulerTest.forgetStatsSingletons();
        for (Class<?> type : new Class<?>[] {PlaylistManager.class, AppState.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private Uri audio(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return Uri.fromFile(file);
    }

    /** The service as Android runs it: the screens bind to it; a start with files is handed on. */
    private AudioPlayerService service() {
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        return service;
    }

    /** Opens the player as the file list's opener does: a view intent resolving to it. */
    private PopAudioPlayer open(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(new Intent(intent).setDataAndType(Uri.parse("file:///a.mp3"), "audio/mpeg"), 0);
        assertEquals(PopAudioPlayer.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(PopAudioPlayer.class, intent.setClassName(app, info.activityInfo.name)).setup().get();
    }

    private static String shown(PopAudioPlayer activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.music_name)).getText() + " "
                + ((Button) activity.findViewById(R.id.music_play)).getText();
    }

    @Test
    public void chosenFilesPlayAndNextGoesToTheSecond() throws Exception {
        Uri one = audio("one.mp3");
        Uri two = audio("two.mp3");
        AudioPlayerService service = service();
        Intent intent = FileOpenIntents.create(app, one.getPath());
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        intent.setClipData(clip);
        PopAudioPlayer activity = open(intent);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals("one.mp3 Pause", shown(activity));

        activity.findViewById(R.id.music_next).performClick();
        assertEquals("two.mp3 Pause", shown(activity));
    }

    // At the next start the last list comes back at the last track, selected and not playing.
    @Test
    public void lastPlaylistIsRestoredAtNextStart() throws Exception {
        Uri one = audio("one.mp3");
        Uri two = audio("two.mp3");
        AudioPlayerService first = service();
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent start = new Intent();
        start.setClipData(clip);
        first.onStartCommand(start, 0, 1);
        first.playAt(1);
        shadowOf(Looper.getMainLooper()).idle();
        forgetSingletons();

        service();
        PopAudioPlayer activity = open(new Intent());
        assertEquals("two.mp3 Play", shown(activity));
        activity.findViewById(R.id.music_play).performClick();
        assertEquals("two.mp3 Pause", shown(activity));
    }
}
