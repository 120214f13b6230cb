/*
 * Lets the user choose one of six folder icon colours for a theme, which is picked by the
 * "theme_data_index" intent extra. onCreate looks up the theme, then builds a list whose adapter
 * preselects the icon the theme already uses. Tapping a row records the choice and sets the
 * changed flag. The Apply menu item, or a confirmed back or home press, writes the choice through
 * applySelection and closes the screen.
 */
package com.pelvorix.android.ui.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.filetask.BaseActivity;
import app.filetask.ListMenuItem;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;

import java.util.List;

public class ThemeFolderActivity extends BaseActivity {

  /**
   * Shows themeCount folder icons, each with a label and radio button; row clicks move
   * selectedPosition and set the outer changed flag.
   */
  class ColorChoiceAdapter extends BaseAdapter {
    private Context context;

    private int[] iconIds;
    private String[] labels;
    private int selectedPosition;

    public ColorChoiceAdapter(Context context) {
      this.context = context;

      // Positions 0 to 5 are filled one by one, so these assignments, themeCount and the label
      // array must all agree on six entries.
      iconIds = new int[themeCount];
      iconIds[0] = R.drawable.fav_blue_folder;
      iconIds[1] = R.drawable.fav_purple_folder;
      iconIds[2] = R.drawable.fav_green_folder;
      iconIds[3] = R.drawable.fav_orange_folder;
      iconIds[4] = R.drawable.fav_red_folder;
      iconIds[5] = R.drawable.fav_black_folder;

      // Read by the same position as iconIds in getView, so the array resource needs at least
      // themeCount items.
      labels = getResources().getStringArray(R.array.theme_folder_color);

      // Preselects by comparing resource entry names with the theme's stored icon name: a stored
      // "fav_green_folder" gives position 2. With no match, position 0 (blue) stays selected.
      selectedPosition = 0;
      // The outer theme field is set in onCreate before initList creates this adapter, so it is
      // non-null here.
      String selectedName = theme.getFolderIconName();
      for (int i = 0; i < iconIds.length; ++i) {
        String name = getResources().getResourceEntryName(iconIds[i]);
        if (name.equals(selectedName)) {
          selectedPosition = i;
          break;
        }
      }
    }

    public int getSelectedIconId() {
      return iconIds[selectedPosition];
    }

    public Drawable getIcon(int whichIndex) {
      int iconId = iconIds[whichIndex];
      return themeManager.getDrawable(iconId);
    }

    /**
     * Sets changed even when the same row is picked again; notifyDataSetChanged redraws the rows
     * so only the new position's radio shows checked.
     */
    public void setSelected(int position) {
      selectedPosition = position;
      changed = true;
      notifyDataSetChanged();
    }
    @Override
    public int getCount() {
      return themeCount;
    }

    @Override
    public Object getItem(int position) {
      return getIcon(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0, so nothing here can rely on item ids to tell rows apart.
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Recycled rows get icon, label, radio state and listeners set again below, so nothing from
      // an earlier position carries over.
      View view = convertView;
      if (view == null) {
        view =
            InflaterProvider.from(context).inflate(R.layout.theme_folder_color_item,
                null);
      }

      ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
      iconImageView.setImageDrawable(getIcon(position));

      TextView textView = (TextView) view.findViewById(R.id.title);
      textView.setTextColor(Color.BLACK);
      textView.setText(labels[position]);

      RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio);
      radioButton.setChecked(selectedPosition == position);
      // The radio ignores taps, so the row's click listener is the only way to change the
      // selection.
      radioButton.setClickable(false);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setSelected(position);
        }
      });

      // Only paints a press highlight and clears it on release or cancel; returning false lets the
      // click still reach the row.
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
          if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(context.getResources().getColor(R.color.highlighted_text_material_dark));
          } else if (ev.getAction() == MotionEvent.ACTION_CANCEL
              || ev.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundDrawable(null);
          }
          return false;
        }
      });

      return view;

    }
  }

  private ThemeInfo theme;
  private ThemeManager themeManager;
  private Context context;
  /**
   * Set by setSelected, reset in onCreate; decides whether back asks for confirmation and whether
   * RESULT_OK is reported.
   */
  private boolean changed;
  /**
   * Index into ThemeManager.getThemes(), taken from the intent extra.
   */
  private int selectedIndex;
  private final int themeCount;
  private ColorChoiceAdapter adapter;

  public ThemeFolderActivity() {
    themeCount = 6;
  }

  private void initList() {
    ListView listView = (ListView) findViewById(R.id.list);
    adapter = new ColorChoiceAdapter(this);
    listView.setAdapter(adapter);
  }

  /**
   * The active theme, found by comparing selectedIndex with getCurrentThemeIndex, is changed
   * through the manager by resource id. A failure shows a message, and success reports RESULT_OK
   * only if changed. Any other theme is given the icon's name instead.
   */
  private void applySelection() {
    int selectedIconId = adapter.getSelectedIconId();

    // The active theme is updated through the manager; any other theme stores the choice itself.
    if (selectedIndex == themeManager.getCurrentThemeIndex()) {
      if (!themeManager.setFolderIcon(selectedIconId)) {
        showMessage(R.string.msg_nofifications_failed_set_theme);
      } else {
        if (changed) {
          setResult(RESULT_OK);
        }
      }
    } else {
      String iconName = themeManager.getIconName(selectedIconId);
      theme.setFolderIcon(this, iconName, false);
    }
  }

  /**
   * With no pending change it just finishes. Otherwise Yes applies and then finishes, and No
   * finishes without applying.
   */
  private void handleBack() {
    if (changed) {
      BaseDialog.Builder builder = new BaseDialog.Builder(this);
      builder.setTitle(R.string.confirm_dialog_title).setMessage(R.string.confirm_reset)
          .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              applySelection();
              finish();
            }
          })
          .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              finish();
            }
          }).show();
    } else {
      finish();
    }
  }

  @Override
  protected void addMenuItems(List<ListMenuItem> menuItemList) {
    // Apply writes the selection even when nothing changed, then closes the activity.
    ListMenuItem menuItem =
        new ListMenuItem(R.drawable.ic_menu_ok, R.string.menu_apply);
    menuItemList.add(menuItem.applyClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        applySelection();
        finish();
        return false;
      }
    }));
  }

  @Override
  protected boolean isSearchEnabled() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.theme_folder_color);
    setContentView(R.layout.theme_base_choice_activity);

    Intent intent = getIntent();
    int index = intent.getIntExtra("theme_data_index", -1);
    // A missing extra (-1) or a null theme list ends the activity before initList, so no adapter
    // is built. The index is used on the list without a bounds check.
    if (index == -1) {
      finish();
      return;
    }
    selectedIndex = index;

    themeManager = ThemeManager.getInstance();
    List<ThemeInfo> themeList = themeManager.getThemes();
    if (themeList == null) {
      finish();
      return;
    }
    theme = themeList.get(selectedIndex);
    context = theme.createThemeContext(this);
    changed = false;
    initList();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and the home button both go through handleBack, so a pending choice always prompts
    // first.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handleBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      handleBack();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
