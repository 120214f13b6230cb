package app.filetask;

import android.graphics.drawable.Drawable;

/**
 * Content of a function or recommend card.
 */
public interface CardData {
    /**
     * 0 for the normal layout, any other value for the group layout.
     */
    int getCardType();

    String getReportKey();

    String getTitle();

    String getSecondTitle();

    Drawable getIcon();

    String getButtonText();

    void launch();
}
