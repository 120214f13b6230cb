package com.pelvorix.android.ui.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.pop.R;

import app.filetask.BaseActivity;

/**
 * The settings of one theme (extra "theme_data_index", its place in the theme list): its folder
 * colour. The result is OK once a setting changed.
 */
public class ModifyThemeActivity extends BaseActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTitle(R.string.theme_modify);
      ListView list = new ListView(this);
      list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {this.getString(R.string.theme_folder_color)}));
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ModifyThemeActivity.this, ThemeFolderActivity.class);
            intent.putExtra("theme_data_index", getIntent().getIntExtra("theme_data_index", -1));
            startActivityForResult(intent, 1);
         }
      });
      this.setContentView(list);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(resultCode == RESULT_OK) {
         this.setResult(RESULT_OK);
      }
   }
}
