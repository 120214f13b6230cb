// Stand-in for the search SDK's search screen (com.duapps.search, served by no registry): a query
// box over the hot words of the hot-words server; a query or a tapped word goes to the device's
// web search.
package com.duapps.search.ui.act;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.filetask.HotwordsController;
import app.filetask.SearchCallback;

public class SearchFragmentActivity extends Activity {
    private LinearLayout words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        words = new LinearLayout(this);
        words.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(words);
        setContentView(layout);

        // The saved words show at once; fresh ones replace them when the server answers
        final HotwordsController hotwords = new HotwordsController(this, "search");
        if (hotwords.getCount() > 0) {
            showWords(hotwords.createViews());
        }
        hotwords.setListener(new SearchCallback() {
            @Override
            public void onSuccess(final List<TextView> views) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWords(views);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        hotwords.load();
    }

    private void showWords(List<TextView> views) {
        words.removeAllViews();
        for (final TextView view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(view.getText().toString());
                }
            });
            words.addView(view);
        }
    }

    /**
     * Hands the query, tagged with the caller's source, to the app that does web searches.
     */
    private void search(String text) {
        Bundle source = getIntent().getBundleExtra("yahooBundleKey");
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text);
        if (source != null) {
            intent.putExtra("searchSourceTagKey", source.getString("searchSourceTagKey"));
        }
        startActivity(intent);
    }
}
