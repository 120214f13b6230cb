package app.filetask;

/**
 * Told which card was acted on: 1 bear, 2 recommend, 3 ad, 4 function.
 */
public interface CardListener {
    void onCardAction(int cardOption);
}
