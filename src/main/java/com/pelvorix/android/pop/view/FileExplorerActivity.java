package com.pelvorix.android.pop.view;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main window: the files of the storage root.
 */
public class FileExplorerActivity extends ESActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.file_explorer);
      List<String> names = new ArrayList<>();
      File[] files = Environment.getExternalStorageDirectory().listFiles();
      if(files != null) {
         for(File file : files) {
            names.add(file.getName());
         }
      }

      ListView list = this.findViewById(R.id.file_list);
      list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
   }
}
