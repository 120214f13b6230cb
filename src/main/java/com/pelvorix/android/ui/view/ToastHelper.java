/*
 * Shows toast messages through one shared Toast built on the application instance, so each new
 * message replaces the text and duration of the current toast instead of queuing another. Every
 * failure is swallowed silently.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;

public class ToastHelper {
	
	private static Toast toast;
	
	
	public static void cancelToast(){
		try{
			if(toast != null){
				toast.cancel();
			}
		}catch(Exception e){
			
		}
		
	}
	
	public static void showMessageId(int textId){
		showMessageIdIn(FexApplication.getInstance(), textId, Toast.LENGTH_LONG);
	}
	
	public static void showMessageIdIn(Context context, int textId, int duration){
		try{
			showToast(context, FexApplication.getInstance().getText(textId), duration);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The context argument is not used; the shared toast is always created from the application
	 * instance.
	 */
	public static void showToast(Context context, CharSequence text, int duration){
		try{
			if(toast == null){
				toast = Toast.makeText(FexApplication.getInstance(), "", Toast.LENGTH_SHORT);
			}
			toast.setText(text);
			toast.setDuration(duration);
			toast.show();
			}catch(Exception e){
			
		}
	}
	
	public static void showMessage(CharSequence text) {
		showToast(FexApplication.getInstance(), text, Toast.LENGTH_LONG);
	}
	
}
