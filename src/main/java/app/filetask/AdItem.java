package app.filetask;

/**
 * Stand-in for an ad of the ad server's app-info slot: only the style the dialog picks its view by
 * (s01 small, s02 full, s03 card, s04 panel). The ad server is not rebuilt; no slot hands one out.
 */
public class AdItem {
   public String style;
}
