package app.filetask;

import java.util.List;

/**
 * Stand-in for an ad slot that answers with the ads for a package (the ad server is not rebuilt).
 */
public interface AdQueryable {
   List getAdsForPackage(String packageName);
}
