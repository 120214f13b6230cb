package app.filetask;

import android.view.View;

/**
 * Base card whose view is created once, on the first getView, and bound again on every call.
 */
public abstract class BaseCard implements SwipeCard {
    /**
     * The view of this card.
     */
    protected View view;
    protected CardListener listener;
    protected String source;

    @Override
    public View getView() {
        ensureView();
        // bindView runs on every getView, so it must be safe to repeat.
        bindView();
        return view;
    }

    private void ensureView() {
        if (view != null) {
            return;
        }

        view = createView();
    }

    protected abstract View createView();

    protected abstract void bindView();

    protected void notifyListener(int cardOption) {
        // With no listener set, card actions are dropped.
        if (listener != null) {
            listener.onCardAction(cardOption);
        }
    }

    @Override
    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }
}
