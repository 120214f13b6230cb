package com.elderix.json;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.util.FileUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {
    @Test
    public void scriptCallsTheHostAndKeepsItsMap() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "net.script").getPath();
        FileUtil.writeFile(path, new JSONObject().put("script",
                "function getAdUnits(p) { map.calls = (map.calls || 0) + 1; state.seen = p.id;"
                        + " var r = host('md5', {key: p.id}); return {hash: r.value, calls: map.calls}; }").toString());
        JSONObject map = new JSONObject();
        ScriptEngine.load(null);
        ScriptEngine engine = new ScriptEngine(path, map);
        engine.setProcessor(new JsonProcessor() {
            @Override
            public JSONObject process(String name, JSONObject data) {
                try {
                    return new JSONObject().put("value", name + ":" + data.getString("key"));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        engine.call("getAdUnits", new JSONObject("{\"id\": \"u1\"}"));
        JSONObject result = engine.call("getAdUnits", new JSONObject("{\"id\": \"u2\"}"));
        assertEquals("md5:u2", result.getString("hash"));
        assertEquals(2, result.getInt("calls"));
        assertEquals(2, map.getInt("calls"));
        assertEquals("u2", ScriptEngine.snapshot().getString("seen"));
    }
}
