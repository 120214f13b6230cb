/*
 * Builds the drop-down menu panel for an audio player whose context must be a PopAudioPlayer.
 * initActivity creates and initialises the AudioListPresenter, and every later call delegates to
 * it: item definitions come from its item map and the visible keys come from its columns.
 * setupPanel uses the presenter, so initActivity has to run before it.
 */
package app.filetask;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.app.PopAudioPlayer;

import java.util.Map;

/**
 * 音频类型的菜单面板
 */

public class AudioMenu extends BasePanel {

    private PopAudioPlayer player;
    private AudioListPresenter presenter;

    public AudioMenu(Activity activity, boolean dropMenu, LinearLayout layout) {
        super(activity, dropMenu);
        setupPanel();
    }

    @Override
    protected void initActivity() {
        // Any other context type throws, so the panel never runs without a presenter.
        if (context instanceof PopAudioPlayer) {
            player = (PopAudioPlayer) context;
            presenter = new AudioListPresenter(player);
            presenter.init();
        } else {
            throw new IllegalArgumentException("Need PopAudioPlayer as the first argument");
        }
    }

    @Override
    protected Map<String, ListMenuItem> getItemMap() {
        return presenter.getItemMap();
    }

    protected void setupPanel() {
        refresh();
        setColumnsRes(R.color.actionbar_up_indicator);
    }

    private void refresh() {
        presenter.refresh();
    }

    public void reload() {
        setItemKeys(presenter.getColumns());
    }

    /**
     * The presenter is updated first so that reload reads the columns for the new position.
     */
    public void setPosition(int position) {
        presenter.setPosition(position);
        reload();
    }
}
