package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * The file types of the new-file log's filter.
 */
public class FileTypeAdapter extends SelectableAdapter {
   public FileTypeAdapter(Context context, List<LogChooseFileTypeItem> items, ItemClickListener listener) {
      super(context, items, listener);
   }
}
