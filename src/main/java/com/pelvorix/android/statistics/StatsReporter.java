/*
 * Keeps a lazily created singleton that wraps an instance of com.dianxinos.dxservice.core.b and
 * forwards events to it. The constructor skips all setup on one excluded device model. Otherwise
 * it passes an options map and "prod" to com.dianxinos.dxservice.core.d, then obtains and calls
 * the wrapped object, which stays null if that throws. While it is null, every logging method does
 * nothing.
 */
package com.pelvorix.android.statistics;

import android.os.Build;

import com.pelvorix.android.pop.FexApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsReporter {

	private com.dianxinos.dxservice.core.b dxService;

	private static StatsReporter instance = null;
	private final FexApplication app = FexApplication.getInstance();

	public static StatsReporter getInstance(){
		// A new instance is built when the current application object differs from the one
		// captured, so each reporter belongs to one FexApplication.
		if(instance==null || instance.app != FexApplication.getInstance()){
			instance = new StatsReporter();
		}
		return instance;
	}
	
	private StatsReporter() {
		// 设备过滤
		if (!isSupportedDevice()) {
			return;
		}
		initDxService();

		 try {
			 dxService = com.dianxinos.dxservice.core.b.a(FexApplication.getInstance());
			 dxService.a();
		} catch (Exception e) {
			// reporting stays disabled when the service cannot start
		}
	}
	
	private void initDxService(){
		Map<String, String> options = new HashMap<String, String>();
        options.put("feedback", "=");
        options.put("appInfo", "=");
        options.put("data", "=");
        options.put("token", "=");
        com.dianxinos.dxservice.core.d.a(options);
        com.dianxinos.dxservice.core.d.b("prod");
	}
	
	private void stopDxService(){
		if(dxService != null){
			dxService.b();
		}
	}

	
	private static boolean isSupportedDevice() {
		String 	brand = Build.BRAND;
		String 	model = Build.MODEL;
		
		// A device is excluded when the model equals the full name, or when the brand is Huawei
		// and the model contains the code.
		if ("Huawei Y625-U32".equalsIgnoreCase(model) 
				|| ("Huawei".equalsIgnoreCase(brand) && model.contains("Y625-U32"))) {
			return false;
		}
		
		return true;
	}
	
	public void logClassEvent(String value){
		logEvent("class", value);
		// Unlike the other logging methods, this one calls stopDxService right after logging.
		stopDxService();
	}
	
	public void logEvent(String eventId, String label) {
		if(dxService != null){
			dxService.a(eventId, label,1);
		}
	}
	
	public void logEventJson(String eventId, JSONObject json){
		if(dxService != null){
			dxService.a(eventId, 0, json);
		}
	}
	
	public void flush(){
		if(dxService != null){
			dxService.c();
		}
	}

}
