package app.filetask;

import com.elderix.sdk.model.AdCandidate;

import java.util.Comparator;

/**
 * Orders candidates best first: the higher score, then the higher rating.
 */
public class ScoreComparator implements Comparator<AdCandidate> {
    @Override
    public int compare(AdCandidate a, AdCandidate b) {
        int byScore = Double.compare(b.getScore(), a.getScore());
        return byScore != 0 ? byScore : Float.compare(b.getRating(), a.getRating());
    }
}
