// Stand-in for the swipe panel SDK's settings screen (com.dianxinos.lazyswipe, served by no
// registry): the list of the host's setting rows.
package com.dianxinos.lazyswipe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.filetask.OccasionItem;
import app.filetask.SearchBarItem;
import app.filetask.SearchSettingsItem;
import app.filetask.SettingItem;
import app.filetask.SettingsMenuAdapter;
import app.filetask.SilentAppItem;
import app.filetask.SwipeToggleItem;
import app.filetask.TipItem;
import app.filetask.TriggerAreaItem;
import app.filetask.TriggerModeItem;

public class SwipeSettingActivity extends Activity {
    private SettingsMenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<SettingItem> items = new ArrayList<SettingItem>();
        items.add(new TipItem(this));
        items.add(new SwipeToggleItem(this));
        items.add(new TriggerModeItem(this, false));
        items.add(new TriggerAreaItem(this));
        items.add(new OccasionItem(this));
        items.add(new SilentAppItem(this));
        items.add(new SearchSettingsItem(this));
        items.add(new SearchBarItem(this));
        adapter = new SettingsMenuAdapter(this, items, null);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trigger area screen may have changed the rows' summaries
        adapter.notifyDataSetChanged();
    }
}
