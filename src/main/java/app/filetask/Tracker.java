package app.filetask;

/**
 * A VAST tracking URL and the event it fires on ("impression", "click", "progress"...); a
 * progress tracker fires at its offset, in ms or, when offsetIsPercent, in percent of the
 * duration.
 */
public class Tracker {
    public String event;
    public String url;
    public long offset = 0;
    public boolean offsetIsPercent = false;

    public Tracker(String event, String url) {
        this.event = event;
        this.url = url;
    }
}
