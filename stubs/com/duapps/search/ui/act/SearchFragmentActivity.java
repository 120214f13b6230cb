// Stand-in for the search SDK's search screen (com.duapps.search, served by no registry): a query
// box whose query goes to the device's web search.
package com.duapps.search.ui.act;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchFragmentActivity extends Activity {
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        setContentView(query);
    }

    /**
     * Hands the query, tagged with the caller's source, to the app that does web searches.
     */
    public void search(String text) {
        Bundle source = getIntent().getBundleExtra("yahooBundleKey");
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text);
        if (source != null) {
            intent.putExtra("searchSourceTagKey", source.getString("searchSourceTagKey"));
        }
        startActivity(intent);
    }
}
