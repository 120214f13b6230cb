package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * The apps whose new files are reported.
 */
public class ApkListAdapter extends SelectableAdapter {
   public ApkListAdapter(Context context, List<LogChooseFileTypeItem> items, ItemClickListener listener) {
      super(context, items, listener);
   }
}
