package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;

/**
 * Asks where the entries of the archive at path go: into the archive's own folder (mode 1) or a
 * folder beside it named after the archive (mode 2).
 */
public class ExtractOptionDialog {

	public interface CompressTaskListener {
		void onResult(ExtractOptionDialog task, ExtractOption decompressOption);
	}

	public static class ExtractOption {
		public boolean remember;
		public int mode;
		public String targetPath;
	}

	private final Context context;
	private final String path;
	private final CompressTaskListener listener;

	public ExtractOptionDialog(Context context, boolean extract, String path, String encoding, String password,
			CompressTaskListener listener) {
		this.context = context;
		this.path = path;
		this.listener = listener;
	}

	public void showOptions() {
		final BaseDialog dialog = new BaseDialog(context);
		String parent = new File(path).getParent();
		dialog.setSingleChoiceItems(new CharSequence[] {parent, parent + "/" + SizeFormatter.getNameWithoutExtension(path)}, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						dialog.dismiss();
						ExtractOption option = new ExtractOption();
						option.mode = which + 1;
						listener.onResult(ExtractOptionDialog.this, option);
					}
				});
		dialog.show();
	}
}
