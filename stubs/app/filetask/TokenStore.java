// Stand-in for the vendor's cloud-token service (the server that registers the app's cloud
// sign-ins and exchanges the providers' OAuth codes with the app's client secrets); that service
// cannot be reached from here. Its authorization pages are addressed on this machine (a loopback
// base that the "oauth_base_url" setting may change); an OAuth code that a provider page handed
// back is exchanged for a token; account, quota and registration requests find nothing.
package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileUtils;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class TokenStore {

   public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8917";

   /** Where each provider's page sends the user back; CreateOAuthNetDisk watches for these. */
   private static String getRedirectUri(String netType) {
      if ("box".equals(netType)) {
         return "https://localhost";
      }
      if ("onedrive".equals(netType) || "kuaipan".equals(netType) || "vdisk".equals(netType)) {
         return "http://www.redirect.example";
      }
      return "http://localhost";
   }

   public static String getAuthUrl(String netType) {
      if (netType == null) {
         return null;
      }
      String base = FexApplication.getInstance().getSharedPreferences("oauth", Context.MODE_PRIVATE)
            .getString("oauth_base_url", DEFAULT_BASE_URL);
      return Uri.parse(base + "/authorize").buildUpon().appendQueryParameter("net", netType)
            .appendQueryParameter("redirect_uri", getRedirectUri(netType)).build().toString();
   }

   /** The token for an authorization code, or null without a code. */
   public static String fetchToken(String netType, String code) {
      if (code == null || code.length() == 0) {
         return null;
      }
      return netType + "-" + code;
   }

   public static String getAccountId(String service, String email) {
      return null;
   }

   public static long[] getQuota(String path) {
      return null;
   }

   public static Map getTokenMap(String deviceId, String type) {
      return null;
   }

   public static Map getTokenMap(String deviceId, String rskey, String type) {
      return null;
   }

   public static String registerToken(String type, String token) {
      return null;
   }

   /** A public link to a cloud file: the service that makes one can't be reached, so none. */
   public static String createShareLink(String path) {
      return null;
   }

   public static boolean isCloudPath(String path) {
      return FileUtils.isCloudPath(path);
   }
}
