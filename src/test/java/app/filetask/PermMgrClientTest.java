package app.filetask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.pelvorix.android.permmgrservice.service.ESPermMgrService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermMgrClientTest {
   /** The client's query crosses the binder to the service bound by its action and hands the answer on. */
   @Test
   public void queryListsThePackagesPermissions() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      ESPermMgrService service = Robolectric.buildService(ESPermMgrService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ESPermMgrService.class), service.onBind(null));
      final String[] answer = new String[1];
      PermMgrClient.queryAsync(app.getPackageName(), null, new PermMgrClient.ResultCallback() {
         public void onResult(String result) {
            answer[0] = result;
         }
      });
      // the query runs on a worker thread and posts its answer to the main thread
      for (int i = 0; i < 500 && answer[0] == null; i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(20);
      }
      JSONArray perms = new JSONObject(answer[0]).getJSONArray("perms");
      assertTrue(perms.toString(), perms.toString().contains("\"permission\":\"android.permission.INTERNET\""));
   }
}
