package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files to send to another phone: those of the storage's top folder, a tap checks one; Send
 * hands the checked ones to the send screen, which finds the phone to send them to.
 */
public class TransferFileSelectActivity extends Activity {

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] listed = new File(FileUtils.getStoragePaths().isEmpty() ? "/" : FileUtils.getStoragePaths().get(0)).listFiles();
        List<String> names = new ArrayList<>();
        if (listed != null) {
            Arrays.sort(listed);
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button send = new Button(this);
        send.setText(R.string.filesend_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < files.size(); i++) {
                    if (checked.get(i)) {
                        paths.add(files.get(i).getPath());
                    }
                }
                if (!paths.isEmpty()) {
                    FileTransferSendActivity.start(TransferFileSelectActivity.this, true, paths);
                    finish();
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(send);
        setContentView(layout);
    }
}
