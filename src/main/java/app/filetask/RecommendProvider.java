package app.filetask;

/**
 * Gives the recommend card of a placement, or null when it has none.
 */
public interface RecommendProvider {
    CardData getRecommend();
}
