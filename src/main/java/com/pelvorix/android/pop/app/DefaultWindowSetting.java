package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;

import app.filetask.TabPageList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the windows the main window opens with: the windows open now are listed, and the ones
 * ticked are kept (beside the home window, which always opens).
 */
public class DefaultWindowSetting extends Activity {
   private final List<String> paths = new ArrayList<String>();
   private ListView listView;

   // The paths of the windows to open at start.
   public static List<String> getDefaultWindows() {
      String saved = AppState.getInstance().getString("default_windows", "");
      return TextUtils.isEmpty(saved) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(saved.split("\n")));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.default_window_setting);
      List<String> titles = new ArrayList<String>();
      FileExplorerActivity explorer = FileExplorerActivity.getInstance();
      if(explorer != null) {
         TabPageList windows = explorer.getTabPageList();
         for(int i = 0; i < windows.getCount(); i++) {
            String path = windows.getPage(i).getPath();
            // a folder is one choice with or without its trailing '/' (a row gives it, going back up does not)
            path = FileUtils.isLocalPath(path) ? FileUtils.normalizePath(path) : path;
            if(!this.paths.contains(path)) {
               this.paths.add(path);
               titles.add(windows.getPage(i).getTitle(this));
            }
         }
      }
      this.listView = (ListView)this.findViewById(R.id.default_window_list);
      this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      this.listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
      List<String> defaults = getDefaultWindows();
      for(int i = 0; i < this.paths.size(); i++) {
         this.listView.setItemChecked(i, defaults.contains(this.paths.get(i)));
      }
      this.findViewById(R.id.default_window_save).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DefaultWindowSetting.this.save();
            DefaultWindowSetting.this.finish();
         }
      });
   }

   void save() {
      List<String> chosen = new ArrayList<String>();
      for(int i = 0; i < this.paths.size(); i++) {
         if(this.listView.isItemChecked(i)) {
            chosen.add(this.paths.get(i));
         }
      }
      AppState.getInstance().putString("default_windows", TextUtils.join("\n", chosen));
   }
}
