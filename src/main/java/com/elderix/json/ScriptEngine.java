package com.elderix.json;

import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.Iterator;

/**
 * Runs an ad network's script in Rhino. The script file is JSON, {"script": "<JavaScript>"}, as
 * the network serves it. The script sees three globals: host(name, params), which hands a call to
 * the JsonProcessor and returns its answer; map, this network's own stored values (the map given
 * to the constructor, kept in sync after every call); and state, values shared by all networks,
 * which snapshot() saves and load() restores.
 */
public class ScriptEngine {
    private static JSONObject state = new JSONObject();

    private final JSONObject map;
    private final ScriptableObject scope;
    private JsonProcessor processor = null;

    public ScriptEngine(String path, JSONObject map) throws Exception {
        this.map = map;
        String content = FileUtil.readFile(path);
        if (content == null) {
            throw new IllegalArgumentException("no script at " + path);
        }
        String source = new JSONObject(content).getString("script");
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "host", new HostFunction());
            cx.evaluateString(scope, "var map = " + map + "; var state = " + state + ";", "init", 1, null);
            cx.evaluateString(scope, source, path, 1, null);
        } finally {
            Context.exit();
        }
    }

    /**
     * Makes sure the shared state exists before scripts run.
     */
    public static synchronized void prepare() {
        if (state == null) {
            state = new JSONObject();
        }
    }

    /**
     * Restores the shared state saved at path; null or an unreadable file starts afresh.
     */
    public static synchronized void load(String path) {
        JSONObject loaded = null;
        String content = path != null ? FileUtil.readFile(path) : null;
        if (content != null && content.length() > 0) {
            try {
                loaded = new JSONObject(content);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        state = loaded != null ? loaded : new JSONObject();
    }

    public static synchronized JSONObject snapshot() {
        return state;
    }

    public void setProcessor(JsonProcessor processor) {
        this.processor = processor;
    }

    /**
     * Runs the script's run() if it has one.
     */
    public void run() {
        try {
            if (ScriptableObject.getProperty(scope, "run") instanceof Function) {
                call("run", new JSONObject());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Calls the script's function with the parameter object and returns what it returns as JSON
     * (an empty object for no value). A missing function throws.
     */
    public JSONObject call(String functionName, JSONObject param) throws Exception {
        Context cx = enter();
        try {
            Object fn = ScriptableObject.getProperty(scope, functionName);
            if (!(fn instanceof Function)) {
                throw new IllegalArgumentException("no function " + functionName);
            }
            synchronized (ScriptEngine.class) {
                ScriptableObject.putProperty(scope, "state", cx.evaluateString(scope, "(" + state + ")", "state", 1, null));
            }
            Object arg = cx.evaluateString(scope, "(" + param + ")", "param", 1, null);
            Object result = ((Function) fn).call(cx, scope, scope, new Object[]{arg});
            copy(cx, "map", map);
            synchronized (ScriptEngine.class) {
                copy(cx, "state", state);
            }
            String json = result instanceof Scriptable ? stringify(cx, result) : null;
            return json != null ? new JSONObject(json) : new JSONObject();
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        // Interpreted mode: no bytecode is generated, as on Android.
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private String stringify(Context cx, Object value) {
        Function json = (Function) ScriptableObject.getProperty((Scriptable) ScriptableObject.getProperty(scope, "JSON"), "stringify");
        Object text = json.call(cx, scope, scope, new Object[]{value});
        return text instanceof String ? (String) text : Context.toString(text);
    }

    /**
     * Writes the script's global object back into the Java object, replacing its content.
     */
    private void copy(Context cx, String name, JSONObject target) throws Exception {
        Object value = ScriptableObject.getProperty(scope, name);
        if (!(value instanceof Scriptable)) {
            return;
        }
        JSONObject source = new JSONObject(stringify(cx, value));
        Iterator<String> old = target.keys();
        while (old.hasNext()) {
            old.next();
            old.remove();
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    /**
     * host(name, params): the processor's answer to the named call, as a script object.
     */
    private class HostFunction extends BaseFunction {
        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            String name = args.length > 0 ? Context.toString(args[0]) : "";
            try {
                JSONObject param = args.length > 1 && args[1] instanceof Scriptable
                        ? new JSONObject(stringify(cx, args[1])) : new JSONObject();
                JSONObject answer = processor != null ? processor.process(name, param) : new JSONObject();
                return cx.evaluateString(scope, "(" + (answer != null ? answer : new JSONObject()) + ")", name, 1, null);
            } catch (Exception e) {
                Logger.logException(e);
                return Context.getUndefinedValue();
            }
        }
    }
}
