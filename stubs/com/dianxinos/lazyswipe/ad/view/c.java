// Stand-in for the swipe panel SDK's base of the search-term cards (com.dianxinos.lazyswipe,
// served by no registry): a vertical card of term views; a tapped term goes to the web search.
package com.dianxinos.lazyswipe.ad.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * a is the context, c the term views, d the title; a() lays the card out.
 */
public abstract class c extends LinearLayout implements View.OnClickListener {
    protected Context a;
    protected ArrayList<TextView> c;
    protected String d;
    private final com.dcmobile.b cardListener;

    public c(Context context, int id, com.dcmobile.b cardListener) {
        super(context);
        this.a = context;
        this.cardListener = cardListener;
        setId(id);
    }

    protected abstract void a();

    protected void setOnclickListener(TextView term) {
        term.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            a.startActivity(new Intent(Intent.ACTION_WEB_SEARCH)
                    .putExtra(SearchManager.QUERY, ((TextView) v).getText().toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (cardListener != null) {
            cardListener.a();
        }
    }
}
