package app.filetask;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.SdkTests;
import com.elderix.sdk.scheduler.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacroResolverTest {
    @Test
    public void macrosTakeTheTrackingSourceThenTheSdkValues() throws Exception {
        TrackingConfig source = TrackingConfig.parse("{\"PLACEMENT\": \"home\", \"GRP\": \"g1\", \"ce_macro_mapping\": {\"GROUP\": \"GRP\"}}");
        String url = MacroResolver.resolve("http://t/?p=[PLACEMENT]&g=[GROUP]&os=[OS_TYPE]&x=[NOPE]",
                SdkTests.store(new EventDispatcher()).getMacroMap(), source);
        assertEquals("http://t/?p=home&g=g1&os=0&x=[NOPE]", url);
    }
}
