/*
 * Holds a Task's outcome as a status code and a value. runTask resets it to 0 and null before each
 * run and stores an ErrorInfo under code 10000 or 5 when the body throws.
 */
package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

public class TaskResult {
	public int status = 0;
	public Object value;
	
	public static class ErrorInfo {
		public String message;
		public Exception cause;
		public Object value;
		public ErrorInfo(String message, Exception cause){
			// The message must not be null. A message that mentions storage or sdcard along with
			// Permission and denied is replaced by the app's no-permission text; any other message
			// is kept as given.
			if(message.contains("storage") || message.contains("sdcard")){
				if(message.contains("Permission") && message.contains("denied")){
					message = (String) FexApplication.getInstance().getResources().getText(R.string.toast_no_permission);
				}
			}
			this.message = message;
			this.cause = cause;
		}
		/**
		 * Keeps the message unchanged and leaves cause null.
		 */
		public ErrorInfo(String message, Object value){
			this.message = message;
			this.value = value;
		}
	}
}
