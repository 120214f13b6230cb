package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.torrobex.sdk.CustomEventError;
import com.torrobex.sdk.SampleNetworkInterstitial;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCustomEventTest {
   private final List<String> results = new ArrayList<>();

   private InterstitialCustomEvent load(String placement) {
      CustomEventParams params = new CustomEventParams();
      params.setContext(RuntimeEnvironment.getApplication());
      params.setHandler(new Handler(Looper.getMainLooper()));
      params.setPlacement(placement);
      params.setServerExtras(new JSONObject());
      params.setLocalExtras(new JSONObject());
      InterstitialCustomEvent event = new InterstitialCustomEvent(params);
      event.setCallback(new BaseCustomEvent.Callback() {
         @Override
         public void onFailed(CustomEventError error) {
            results.add(error.getErrorCode() + " " + error.getDescription());
         }

         @Override
         public void onLoaded(JSONObject adJson) {
            results.add("loaded " + adJson);
         }
      });
      return event;
   }

   @Test
   public void customEventIsLoadedByItsPlacementName() {
      SampleNetworkInterstitial.shown = 0;
      SampleNetworkInterstitial.destroyed = 0;
      InterstitialCustomEvent event = load("SampleNetworkInterstitial");
      event.show();
      event.destroy();
      assertEquals(1, SampleNetworkInterstitial.shown);
      assertEquals(1, SampleNetworkInterstitial.destroyed);
   }

   @Test
   public void unknownNetworkFailsOnceThroughTheCallback() {
      InterstitialCustomEvent event = load("NoSuchNetwork");
      event.loadAd();
      event.show();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("[203 custom event reflection exception]", results.toString());
   }
}
