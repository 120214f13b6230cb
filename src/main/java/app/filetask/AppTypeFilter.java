/*
 * Adds storage-based modes after the base filter: mode 3 accepts apps not flagged for external
 * storage, and mode 4 accepts apps that are.
 */
package app.filetask;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.pelvorix.fs.FsEntry;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AppTypeFilter extends AppFilter {
	@Override
	public boolean accept(FsEntry file) {
		// An entry accepted by the base modes passes at once, so modes 0–2 never reach the storage
		// checks.
		boolean result = super.accept(file);
		if (result) {
			return result;
		}
		ApplicationInfo info = ((ApkFileItem) file).getAppInfo();
		
		if (filterMode == 3) {
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
				return true;
			}		
		} else if (filterMode == 4) {
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				return true;
			} 
		}
		

		return false;
	}
}
