package app.filetask;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.SizeFormatter;
import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.ItemAdapter;
import com.rennenia.common.widget.dialog.RadioDialog;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.v2.widget.text.EditAreaView;
import com.rennenia.editor.v2.widget.text.TextChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The editor screen: opens the file that the intent's data names, edits it in an EditAreaView and
 * saves it back through EditorFacade's IO delegate. The menu saves, picks the syntax mode and the
 * theme, and turns full screen on or off. The views are set up in onPostCreate, once the subclass
 * has set its theme in onCreate.
 */
public abstract class BaseEditorActivity extends Activity implements TextChangeListener {
    // The premium page's "from" code: a syntax mode that needs premium was picked.
    static final int PREMIUM_FROM_SYNTAX_MODE = 1;
    static final int MENU_SAVE = 1;
    static final int MENU_MODE = 2;
    static final int MENU_THEME = 3;
    static final int MENU_FULLSCREEN = 4;

    private EditAreaView editArea;
    private String path;
    private boolean modified;
    private boolean loading;
    private SyntaxModes.EditorMode mode;

    protected abstract boolean shouldFullscreen();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.je_editor_layout);
        editArea = (EditAreaView) findViewById(R.id.je_edit_area);
        editArea.setTextChangeListener(this);
        Uri uri = getIntent().getData();
        path = uri == null ? null : EditorFacade.getUriPath(uri);
        mode = SyntaxModes.modes[findMode("Text")];
        loading = true;
        if (savedInstanceState != null) {
            // Recreated, e.g. for a new theme: the edits so far stay.
            editArea.setText(savedInstanceState.getString("text"));
            modified = savedInstanceState.getBoolean("modified");
            mode = SyntaxModes.modes[findMode(savedInstanceState.getString("mode"))];
        } else if (path != null) {
            load(path);
        }
        loading = false;
        if (path == null || EditorFacade.isReadOnly(path)) {
            editArea.setKeyListener(null);
        }
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editArea != null) {
            outState.putString("text", editArea.getText().toString());
            outState.putBoolean("modified", modified);
            outState.putString("mode", mode.name);
        }
    }

    private static int findMode(String name) {
        for (int i = 0; i < SyntaxModes.modes.length; i++) {
            if (SyntaxModes.modes[i].name.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private void load(String path) {
        try {
            editArea.setText(SizeFormatter.readText(new File(path)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.je_open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the text back as UTF-8; false when the file can't be written.
     */
    boolean save() {
        if (path == null || !EditorFacade.isWritable(path)) {
            Toast.makeText(this, R.string.je_read_only, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            OutputStream out = EditorFacade.openOutputStream(this, path);
            if (out == null) {
                throw new IOException(path);
            }
            try {
                out.write(editArea.getText().toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.je_save_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        modified = false;
        updateTitle();
        Toast.makeText(this, R.string.je_saved, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onTextChanged() {
        if (!loading && !modified) {
            modified = true;
            updateTitle();
        }
    }

    private void updateTitle() {
        String name = path == null ? "" : new File(path).getName();
        setTitle(modified ? "*" + name : name);
        if (getActionBar() != null) {
            getActionBar().setSubtitle(mode.name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SAVE, 0, R.string.je_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_MODE, 0, R.string.je_syntax);
        menu.add(0, MENU_THEME, 0, R.string.je_theme);
        menu.add(0, MENU_FULLSCREEN, 0, R.string.je_fullscreen).setCheckable(true).setChecked(shouldFullscreen());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SAVE:
                save();
                return true;
            case MENU_MODE:
                chooseMode();
                return true;
            case MENU_THEME:
                chooseTheme();
                return true;
            case MENU_FULLSCREEN:
                EditorSettings.getInstance(this).setFullscreen(!shouldFullscreen());
                recreate();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void chooseMode() {
        String[] names = new String[SyntaxModes.modes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = SyntaxModes.modes[i].name;
        }
        new RadioDialog.RadioDialogBuilder(this).setTextItems(names, findMode(mode.name)).setTitle(R.string.je_syntax)
                .setItemClickListener(new CustomDialog.OnItemActionListener() {
                    @Override
                    public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder holder, ItemAdapter.ItemData data) {
                        dialog.dismiss();
                        setMode(SyntaxModes.modes[position]);
                    }
                }).show();
    }

    /**
     * A special mode needs premium: unpaid, the premium offer shows instead.
     */
    private void setMode(final SyntaxModes.EditorMode newMode) {
        if (newMode.special && !EditorFacade.isPremium()) {
            EditorEvents.reportGpdEvent("show", newMode.name);
            new CustomDialog.CustomDialogBuilder(this).setTitle(newMode.name).setMessage(R.string.je_premium_mode)
                    .setPositiveText(R.string.je_go_premium).setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            EditorEvents.reportGpdEvent("click", newMode.name);
                            EditorFacade.openPremiumPage(BaseEditorActivity.this, PREMIUM_FROM_SYNTAX_MODE);
                        }
                    }).setNegativeText(android.R.string.cancel).show();
            return;
        }
        mode = newMode;
        EditorEvents.reportHmkEvent("menu", "select", newMode.name);
        updateTitle();
    }

    private void chooseTheme() {
        String[] names = new String[EditorThemes.themes.length];
        int selected = -1;
        EditorThemes.EditorTheme current = EditorSettings.getInstance(this).getTheme();
        for (int i = 0; i < names.length; i++) {
            names[i] = EditorThemes.themes[i].name;
            if (EditorThemes.themes[i] == current) {
                selected = i;
            }
        }
        new RadioDialog.RadioDialogBuilder(this).setTextItems(names, selected).setTitle(R.string.je_theme)
                .setItemClickListener(new CustomDialog.OnItemActionListener() {
                    @Override
                    public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder holder, ItemAdapter.ItemData data) {
                        dialog.dismiss();
                        EditorThemes.EditorTheme theme = EditorThemes.themes[position];
                        EditorSettings.getInstance(BaseEditorActivity.this).setTheme(theme);
                        EditorEvents.reportTmkEvent("menu", "select", theme.name);
                        recreate();
                    }
                }).show();
    }

    /**
     * Unsaved changes are saved, dropped or kept on leaving.
     */
    @Override
    public void onBackPressed() {
        if (!modified) {
            super.onBackPressed();
            return;
        }
        new CustomDialog.CustomDialogBuilder(this).setMessage(R.string.je_unsaved_changes)
                .setPositiveText(R.string.je_save).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (save()) {
                            finish();
                        }
                    }
                }).setNegativeText(R.string.je_discard).setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNeutralText(android.R.string.cancel).show();
    }
}
