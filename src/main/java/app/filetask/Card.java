package app.filetask;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One card of the lock-screen card list. getCardType() tells the kind (1 app notification, 3
 * notification-access guide, 4 ad); getType() tells a new card (1) from an updated one (2). Cards
 * without their own view are drawn from icon, title and content.
 */
public interface Card {
    int getCardType();

    int getType();

    void setType(int type);

    /** The key that events remove the card by, or null. */
    Object getExtra();

    CharSequence getTitle();

    CharSequence getContent();

    Drawable getIcon();

    View getView();

    void onShow();

    void onClick();

    void onClose();

    void release();
}
