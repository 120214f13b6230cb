package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Ringer mode, stepped ring, vibrate, silent. States: 2 ring, 1 vibrate, 3 silent. Silent needs
 * Do Not Disturb access; without it the access settings open.
 */
public class SoundCommand extends ToggleCommand {
    private AudioManager audioManager;

    public SoundCommand(Context c) {
        super(c);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
    }

    @Override
    public int getState() {
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                return 1;
            case AudioManager.RINGER_MODE_SILENT:
                return 3;
            default:
                return 2;
        }
    }

    @Override
    public boolean isEnabled() {
        active = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        setRingerMode(enabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
    }

    private void setRingerMode(int mode) {
        try {
            audioManager.setRingerMode(mode);
            if (listener != null) {
                listener.onStateChanged(this, getState(), mode);
            }
        } catch (SecurityException e) {
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getKey() {
        return "sound";
    }

    @Override
    public void toggle() {
        switch (getState()) {
            case 2:
                setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case 1:
                setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            default:
                setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }
}
