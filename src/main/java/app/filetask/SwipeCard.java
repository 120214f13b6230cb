package app.filetask;

import android.view.View;

/**
 * A card of the swipe panel. Types: 1 bear, 2 recommend, 3 ad, 4 function.
 */
public interface SwipeCard {
    View getView();

    int getType();

    void setListener(CardListener listener);

    void setSource(String source);

    String getSource();

    /**
     * Reports the show; the policy calls it when the card closes.
     */
    void onImpression();
}
