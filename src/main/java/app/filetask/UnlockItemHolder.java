/*
 * Wraps an unlock item view as a full-width, content-height list row and forwards the unlock
 * callback and bound theme to that view.
 */
package app.filetask;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.unlock.UnlockItemView;

public class UnlockItemHolder extends RecyclerView.ViewHolder {
    private UnlockItemView unlockView;

    public UnlockItemHolder(UnlockItemView itemView) {
        super(itemView);
        unlockView = itemView;
        unlockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setUnlockCallback(UnlockItemView.OnUnlockListener unlockCallback) {
        // Sets the view's listener field directly, replacing any earlier callback.
        this.unlockView.listener = unlockCallback;
    }

    public void bindItem(Theme theme) {
        unlockView.bind(theme);
    }
}
