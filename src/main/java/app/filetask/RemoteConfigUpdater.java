package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Applies remote config that arrives as one downloaded file: a JSON object of config slots (AdSlot
 * ids) and their configs. Each slot's config becomes the slot's kept text and its manager loads it
 * again; a slot whose download failed is reported to the slots' load listeners with no config.
 */
public final class RemoteConfigUpdater {

   public static void applyConfig(String content) throws JSONException {
      JSONObject json = new JSONObject(content);
      SharedPreferences.Editor editor = FexApplication.getInstance().getSharedPreferences(AdManager.PREFS, Context.MODE_PRIVATE).edit();
      for(Iterator<String> keys = json.keys(); keys.hasNext(); ) {
         String slot = keys.next();
         editor.putString("content_" + slot, json.get(slot).toString());
      }
      editor.commit();
      for(Iterator<String> keys = json.keys(); keys.hasNext(); ) {
         AdManager manager = MessageBoxManager.getInstance().getAdManager(keys.next());
         if(manager != null) {
            manager.load();
         }
      }
   }

   public static void notifyLoaded(String slot, BaseConfig config) {
      MessageBoxManager.getInstance().notifyLoaded(slot, config);
   }
}
