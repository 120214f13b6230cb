/*
 * Singleton AdManager for the float view config slot. parseConfig turns the content into a
 * FloatViewConfig through a ConfigLoader and keeps it. It passes the style to FloatWindowManager
 * and stores a non-empty style in AppState. readContent clears a notify flag before every read,
 * and reset drops the kept config.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.util.AppLog;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.BaseConfig;
import app.filetask.ConfigLoader;

public class FloatViewConfigManager extends AdManager {

	private static volatile FloatViewConfigManager instance;
	
	private FloatViewConfig config;
	
	private FloatViewConfigManager() {
		super(AdSlot.FLOAT_VIEW_CONFIG, true);
	}
	
	public static FloatViewConfigManager getInstance() {
		
		// Double-checked locking on a volatile field, so the instance is created once even when
		// threads race.
		if (instance == null) {
			synchronized (FloatViewConfigManager.class) {
				if (instance == null) 
					instance = new FloatViewConfigManager();
			}
		}
		
		return instance;
	}

	protected BaseConfig parseConfig(String content, int type, boolean hasCache) {
		
		synchronized (this) {
			
			// Empty content returns null without touching the kept config.
			if (TextUtils.isEmpty(content)) return null;
			
			ConfigLoader loader = new ConfigLoader(new FloatViewConfig());
			
			try {
				loader.parse(content);
			} catch (Exception e) {
				// A parse failure is reported and the loader cleared; the valid check below then
				// decides the result.
				onError(e);
				loader.clear();
			}

	        if (!loader.valid) {
	            return null;
	        }

	        config = (FloatViewConfig) loader.config;
	        
	        if (config == null) return null;
	        
	        AppLog.e("FloatViewConfigCms", loader.toString() + 
	                ", style = " + config.getStyle());
	        // The style goes to the window manager even when empty, but AppState only ever keeps
	        // the last non-empty style.
	        FloatWindowManager.getInstance().setStyle(config.getStyle());
	        if (!TextUtils.isEmpty(config.getStyle())) {
	        	AppState.getInstance().putString("float_view_style", config.getStyle());
	        }
	        
	        return config;
		}
    }
	
	@Override
	protected String readContent() {
		saveNewFileNotifyFlag(false);
		return super.readContent();
	}

    private void saveNewFileNotifyFlag(boolean success) {
        AppState.getInstance().putBoolean("key_new_file_notify_cms_get_success", success);
    }
	
	@Override
	public void reset() {
		super.reset();
		config = null;
	}

	protected BaseConfig getConfig() {
		return config;
	}	
}
