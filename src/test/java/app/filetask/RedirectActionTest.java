package app.filetask;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.torrobex.sdk.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RedirectActionTest {
    @Test
    public void inAppClickOpensTheWebViewWithTheExpandedLink() throws Exception {
        CacheStore store = SdkTests.store(new EventDispatcher());
        Action click = ActionFactory.fromJson(false, new JSONObject(
                "{\"action\": \"REDIRECT\", \"inapp\": true, \"value\": \"https://ad.example/landing?dev=[DEVICE_ID]\"}"));
        click.attach(new TrackingContext(SdkTests.dataSource(store)));

        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://ad.example/landing?dev=" + store.getMacroMap().getValue("DEVICE_ID"),
                opened.getStringExtra("mUrlPath"));
    }
}
