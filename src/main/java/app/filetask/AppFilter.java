/*
 * Accepts app entries by filterMode: mode 0 accepts all, 1 accepts system apps, 2 accepts user
 * apps and updated system apps. Any other mode is rejected here, which lets subclasses add modes.
 */
package app.filetask;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

public class AppFilter implements Filter {
	public int filterMode = 2;
	
	
	//        情况0，不排除任何应用(值为0)
	//		情况1，不排除系统应用(值为1)
	//		情况2，不排除用户应用(值为2)
	//		情况3，不排除安装在手机内存上的应用(值为3)
	//		情况4: 不排除安装在sd卡上面的应用(值为4)
	@Override
	public boolean accept(FsEntry f) {
		// Any entry that is not an ApkFileItem throws here; a null ApplicationInfo throws in every
		// mode except 0.
		ApkFileItem ai = (ApkFileItem) f;
		ApplicationInfo info = ai.getAppInfo();
	
		// 情况0和情况1
        if (filterMode == 0 || (filterMode == 1 && ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0))) {
            return true;
        }
        
        if (filterMode == 2) {
        	// An updated system app still carries FLAG_SYSTEM, so the updated flag is tested first
        	// to count it with user apps.
        	if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0))
        			return true;
        }
        

		return false;
	}
}
