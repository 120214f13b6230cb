package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * The file types offered by the new-file reminder.
 */
public class NewFileTypeAdapter extends SelectableAdapter {
   public NewFileTypeAdapter(Context context, List<LogChooseFileTypeItem> items) {
      super(context, items, null);
   }
}
