/*
 * Base for home cards: it holds the activity, and attach stores the card view before the
 * subclass's bindView sets up its children.
 */
package app.filetask;

import android.view.View;

import com.pelvorix.android.pop.view.FileExplorerActivity;

public abstract class HomeCard {
    protected FileExplorerActivity activity;
    protected View view;

    public HomeCard( FileExplorerActivity activity) {
        this.activity = activity;
    }

    protected abstract void bindView(View view);

    public void attach(View view) {
        this.view = view;
        bindView(this.view);
    }
}
