/*
 * Builds the dialogs for naming, creating and renaming shortcut files that point at file-system
 * entries. Creation runs from showBookmarkDialog through createFileUnique, which checks the name
 * and any existing shortcut's target, then asks to replace it, retries under a numbered name, or
 * calls createShortcut. Renaming runs from showRenameDialog through renameFile, which resolves
 * both names inside the shortcut directory and calls renameShortcut either directly or after
 * confirmOverwrite asks. Results and failures reach the user as toasts. The optional dismiss
 * listener is carried into the overwrite dialog, so the caller hears when that dialog closes too.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.PopConstants;
import com.pelvorix.android.pop.app.shortcut.ShortcutFormat;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.ShortcutUtils;
import com.pelvorix.fs.FsEntry;

import java.io.File;
import java.text.MessageFormat;

public class FileDialogs {
	/**
	 * Writes a shortcut for the entry under the given name, or under the entry's own name when
	 * name is null or empty. Virtual entries are first resolved to a real path, so the stored
	 * location URL points at the underlying file. Any exception from resolving or writing is
	 * caught and shown as a toast. In the non-directory case the toast includes the exception
	 * message.
	 */
	private static void createShortcut(Context context, FsEntry file, boolean isDir, String name) {
		String shortcutName;
		if ((name != null) && (!"".equals(name))) {
			shortcutName = name;
		} else {
			shortcutName = file.getName();
		}
		try {
			String filePath = file.getPath();
			if (file.getType().isVirtual()) {
				filePath = FileUtils.resolveRealPath(filePath);
			}
			ShortcutUtils.createShortcut(shortcutName, FileUtils.toLocationUrl(filePath));
			if (isDir) {
				ToastHelper.showToast(context, MessageFormat.format(context.getString(R.string.notify_rename_done), new Object[] {shortcutName}), Toast.LENGTH_LONG);
			} else {
				ToastHelper.showToast(context, MessageFormat.format(context.getString(R.string.shortcut_created), new Object[] {shortcutName}), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (isDir) {
				ToastHelper.showToast(context, context.getString(R.string.file_not_found), Toast.LENGTH_LONG);
			} else {
				ToastHelper.showToast(context, MessageFormat.format(context.getString(R.string.shortcut_create_failed), new Object[] {shortcutName}) + " " + e.getMessage()
						, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Asks before replacing another shortcut during a rename. Only the confirm button calls
	 * renameShortcut. The caller's listener is attached to this dialog, so it runs when either
	 * button closes it.
	 */
	private static void confirmOverwrite(Context context, File src, File file, final DialogInterface.OnDismissListener listener) {
		final BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(R.string.shortcut_exists_title);
		dialog.setMessage(MessageFormat.format(context.getString(R.string.shortcut_replace_confirm), new Object[] {file.getName()}));
		dialog.setConfirmButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				renameShortcut(context, src, file);
				dialog.dismiss();
			}
		});
		dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(listener);
		dialog.show();
	}

	/**
	 * Shows a field prefilled with the shortcut's current file name. On confirm, the trimmed text
	 * goes to renameFile together with the listener, so a follow-up overwrite dialog reports to
	 * the same listener.
	 */
	public static void showRenameDialog(final Context context, final String name, final DialogInterface.OnDismissListener listener) {
		LinearLayout layout = new LinearLayout(context);
		int padding = NetUtils.dpToPx(context, 10.0F);
		layout.setPadding(padding, padding, padding, padding);

		final EditText input = new EditText(context);
		input.setBackgroundDrawable(ThemeManager.getInstance().getBackgroundDrawable(R.drawable.edit_text_background));
		input.setTextColor(context.getResources().getColor(R.color.shortcut_rename_text));
		input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		input.setText(name);
		input.setSingleLine(true);
		input.setSelectAllOnFocus(true);
		int inputPadding = (int) context.getResources().getDimension(R.dimen.edit_text_padding);
		input.setPadding(inputPadding, 0, inputPadding, 0);
		layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(R.string.notify_rename).setContentView(layout).setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				renameFile(context, name, input.getText().toString().trim(), listener);
				dialog.dismiss();
			}
		}).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (listener != null) {
			builder.setOnDismissListener(listener);
		}

		BaseDialog dialog = builder.create();
		Window window = dialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(5);
		}
		dialog.show();
	}

	/**
	 * Only a non-null entry whose path is not virtual gets the dialog; any other entry gets an
	 * error toast. Confirm passes the trimmed text to createFileUnique as a non-directory,
	 * non-recursive request, so an empty field falls back to the entry's name.
	 */
	public static void showBookmarkDialog(final Context context, String title, String name, final FsEntry entry) {
		LinearLayout layout = new LinearLayout(context);
		int padding = NetUtils.dpToPx(context, 10.0F);
		layout.setPadding(padding, padding, padding, padding);

		final EditText input = new EditText(context);
		input.setBackgroundDrawable(ThemeManager.getInstance().getBackgroundDrawable(R.drawable.edit_text_background));
		input.setTextColor(context.getResources().getColor(R.color.shortcut_name_text));
		input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		input.setText(name);
		input.setSingleLine(true);
		input.setSelectAllOnFocus(true);
		int inputPadding = (int) context.getResources().getDimension(R.dimen.edit_text_padding);
		input.setPadding(0, 0, inputPadding, inputPadding);
		layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (entry != null && !FileUtils.isVirtualPath(entry.getPath())) {
			BaseDialog dialog = new BaseDialog.Builder(context).setTitle(R.string.shortcut_create_title).setContentView(layout).setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					createFileUnique(context, entry, input.getText().toString().trim(), false, false);

					dialogInterface.dismiss();
				}
			}).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			}).create();

			Window window = dialog.getWindow();
			if (window != null) {
				window.setSoftInputMode(5);
			}
			dialog.show();
		} else {
			ToastHelper.showToast(context, "Can't create bookmake at this position !", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Returns false as soon as the name contains any of the eight characters in arr, and true
	 * otherwise. The name must be non-null because indexOf is called on it directly.
	 */
	public static boolean isValidFileName(String name) {
		boolean valid = true;
		char[] arr = {42, 34, 63, 60, 62, 124, 92, 47};

		int len = arr.length;
		for (int i = 0; i < len; i++) {
			int c = arr[i];
			if (name.indexOf(c) >= 0) {
				valid = false;
				break;
			}
		}
		return valid;
	}

	/**
	 * Called from the replace prompt in createFileUnique. It writes under the same name without
	 * checking again for an existing file.
	 */
	private static void createFile(Context context, FsEntry entry, String name) {
		createShortcut(context, entry, false, name);
	}

	/**
	 * Finds a shortcut name that does not clash with an existing shortcut file. If a file with
	 * that name has the same target URL, the user is asked whether to replace it. If it has a
	 * different target, or its contents can't be read, the method calls itself with a new name.
	 * The recursive flag says the name already carries a "(n)" suffix.
	 */
	private static void createFileUnique(final Context context, final FsEntry entry, final String name, boolean isDir, boolean recursive) {
		String shortcutName;
		if ((name == null) || ("".equals(name))) {
			shortcutName = entry.getName();
		} else {
			shortcutName = name;
		}
		if (!isValidFileName(shortcutName)) {
			ToastHelper.showToast(context, context.getString(R.string.dialog_input_invalid_hint), Toast.LENGTH_LONG);
			return;
		}
		File toFile = new File(ShortcutUtils.getShortcutDir(), shortcutName);
		if (toFile.exists()) {
			boolean sameTarget = false;
			try {
				ShortcutFormat format = ShortcutUtils.readShortcut(toFile);
				String target = entry.getPath();
				if (entry.getType().isVirtual()) {
					target = FileUtils.resolveRealPath(entry.getPath());
				}
				// Virtual entries are compared by their real path, the same form createShortcut
				// stores.
				sameTarget = FileUtils.toLocationUrl(target).equals(format.targetLocation);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sameTarget) {
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setTitle(R.string.shortcut_exists_title);
				dialog.setMessage(MessageFormat.format(context.getString(R.string.shortcut_replace_confirm), new Object[] {shortcutName}));
				final String finalName = shortcutName;
				dialog.setConfirmButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
						createFile(context, entry, finalName);
					}
				});
				dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else if (recursive) {
				// Bump the number in a trailing "(n)", or fall back to appending "(2)"
				String pName = shortcutName;
				try {
					// Example: in "Docs(2)" the character before the closing bracket is '2', so i
					// is 2 and the name becomes "Docs(3)". If that character is not a digit, the
					// parse throws and "(2)" is appended instead. A one-character name makes
					// charAt throw, with the same result.
					int i = Integer.parseInt(String.valueOf(shortcutName.charAt(shortcutName.length() - 2)));
					pName = shortcutName.substring(0, shortcutName.length() - 3) + "(" + (i + 1) + ")";
				} catch (Exception e) {
					e.printStackTrace();
					pName = shortcutName + "(2)";
				}
				createFileUnique(context, entry, pName, isDir, true);
			} else {
				// On the first clash with a different target, "Docs" becomes "Docs(2)". Later
				// clashes go through the numbered branch above.
				createFileUnique(context, entry, shortcutName + "(2)", isDir, true);
			}
		} else {
			createShortcut(context, entry, isDir, shortcutName);
		}
	}

	/**
	 * Reads src before anything is deleted, so a read failure leaves both files untouched. Then
	 * any existing target file is removed and src is deleted. The same content is rewritten at the
	 * target path, with shortcutName set to the target's file name. Any failure ends in the
	 * file-not-found toast.
	 */
	private static void renameShortcut(Context context, File src, File target) {
		try {
			ShortcutFormat shortcutFormat = ShortcutUtils.readShortcut(src);
			String parentPath = target.getAbsolutePath();
			if (target.exists()) {
				target.delete();
			}
			src.delete();
			shortcutFormat.shortcutName = target.getName();
			ShortcutUtils.writeShortcut(shortcutFormat, new File(parentPath));
			ToastHelper.showToast(context, MessageFormat.format(context.getString(R.string.notify_rename_done), new Object[] {target.getName()}), Toast.LENGTH_LONG);
		} catch (Exception e) {
			ToastHelper.showToast(context, context.getString(R.string.file_not_found), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Both names are file names inside PopConstants.SHORTCUT_DIR. An invalid new name is rejected
	 * before any file check. A missing source, or a new name that resolves to the source itself,
	 * ends in the file-not-found toast. A clash with another file goes through confirmOverwrite;
	 * otherwise the rename runs at once.
	 */
	private static void renameFile(Context context, String fromPath, String toPath, DialogInterface.OnDismissListener listener) {
		File from = new File(PopConstants.SHORTCUT_DIR, fromPath);
		if (!isValidFileName(toPath)) {
			ToastHelper.showToast(context, context.getString(R.string.dialog_input_invalid_hint), Toast.LENGTH_LONG);
			return;
		}
		if (from.exists()) {
			File to = new File(PopConstants.SHORTCUT_DIR, toPath);
			if (to.exists()) {
				if (to.getAbsolutePath().equals(from.getAbsolutePath())) {
					ToastHelper.showToast(context, context.getString(R.string.file_not_found), Toast.LENGTH_LONG);
				} else {
					confirmOverwrite(context, from, to, listener);
				}
			} else {
				renameShortcut(context, from, to);
			}
		} else {
			ToastHelper.showToast(context, context.getString(R.string.file_not_found), Toast.LENGTH_LONG);
		}
	}
}
