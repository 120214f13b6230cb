package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;

import java.util.List;

/**
 * The apps offered by the new-file reminder, in their groups.
 */
public class NewFileAdapter extends ApkAdapter {
   public NewFileAdapter(Context context, List<LogChooseApkGroupInfo> groups) {
      super(context, groups, null);
   }
}
