/*
 * Shows a dialog that browses local gallery buckets in a FileBrowserView and lets the user step
 * into folders. The constructor registers a dismiss listener, then calls setupViews and
 * createFileView, both of which can be overridden. Tapping a folder selects it and shows its name
 * in the title, with an item count when one is known. The path bar goes up a level and is shown or
 * hidden by pathListener, and the list is released on dismiss.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.FileBrowserView;
import com.pelvorix.fs.FsEntry;

import java.util.List;

public class GalleryPickerDialog
  extends BaseDialog
{
  protected Activity activity;
  protected GalleryPickerDialog.Callback callback;
  protected View container;
  protected FileBrowserView fileView;
  protected View pathBar;
  protected TextView titleView;
  
  public GalleryPickerDialog(Activity activity, GalleryPickerDialog.Callback callback)
  {
    super(activity);
    super.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      public void onDismiss(DialogInterface dialog)
      {
        GalleryPickerDialog.this.fileView.release();
      }
    });
    this.activity = activity;
    this.callback = callback;
    // pathListener is a field initializer of this class, so it is already set when createFileView
    // registers it.
    setupViews(activity);
    createFileView();
  }
  
  protected int getLayoutId()
  {
    return R.layout.gallery_picker_dialog;
  }
  
  protected void setupViews(Context context)
  {
    View view = InflaterProvider.getInflater(context).inflate(getLayoutId(), null);
    // Forces the content to be at least 1000 pixels wide.
    view.setMinimumWidth(1000);
    setContentView(view);
    this.container = ((ViewGroup)findViewById(R.id.gallery_container));
    this.pathBar = ((ViewGroup)findViewById(R.id.gallery_path_bar));
    // The path bar and title are optional in the layout. Without a path bar the title is never
    // looked up and stays null, and the click handler checks for that.
    if (this.pathBar != null)
    {
      this.pathBar.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Goes up in whichever list getCurrentList returns, so an override redirects it to the
          // visible page.
          GalleryPickerDialog.this.getCurrentList().goUp();
        }
      });
      this.titleView = ((TextView)findViewById(R.id.gallery_title));
    }
  }
  
  protected FileBrowserView getCurrentList()
  {
    return this.fileView;
  }
  
  /**
   * Re-applies the current grid type, which the overridden setGridType turns into a two-column
   * span, and leaves select mode.
   */
  public void applyListState(boolean paramBoolean)
  {
    this.fileView.setGridType(this.fileView.getGridType());
    this.fileView.setSelectMode(false);
  }
  
  protected void createFileView()
  {
    // Does nothing if the list already exists.
    if (this.fileView != null) {
      return;
    }
    // This subclass swaps in the gallery row and cell layouts, and its setGridType stores the type
    // but always uses two columns.
    this.fileView = new FileBrowserView(this.activity, null, null, true)
    {
      @Override
      protected int getItemLayoutResId()
      {
        return R.layout.gallery_picker_row;
      }
      
      @Override
      public void setGridType(int gridType)
      {
        this.gridType = gridType;
        this.layoutManager.setSpanCount(2);
      }
      
      @Override
      protected int getCellLayoutResId()
      {
        return R.layout.gallery_picker_cell;
      }
    };
    this.fileView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
    this.fileView.setGridType(11);
    // Only folder entries react: the folder opens in the list and the title is updated. Middle
    // ellipsis keeps both ends of the formatted name-and-count text visible.
    this.fileView.setItemClickListener(new FeaturedGridViewWrapper.OnItemClickListener()
    {
      @Override
      public void onItemClick(RecyclerView recyclerView, View view, int position)
      {
        FsEntry entry = GalleryPickerDialog.this.getCurrentList().getItem(position);
        if (entry.getType().isDirectory())
        {
          GalleryPickerDialog.this.fileView.select(entry);
          if (GalleryPickerDialog.this.titleView != null)
          {
            Object itemCount = entry.getExtra("item_count");
            if (itemCount != null)
            {
              GalleryPickerDialog.this.titleView.setText(GalleryPickerDialog.this.fileView.formatItemCount(entry.getName(), itemCount));
              GalleryPickerDialog.this.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
            }
            else
            {
              GalleryPickerDialog.this.titleView.setText(entry.getName());
              GalleryPickerDialog.this.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }
          }
        }
      }
    });
    ((ViewGroup)this.container).addView(this.fileView.getRootView());
    this.fileView.setPathChangeListener(this.pathListener);
    // Posting to the root view defers the first navigation to the view's message queue, so it runs
    // after construction.
    this.fileView.getRootView().post(new Runnable()
    {
      @Override
      public void run()
      {
        GalleryPickerDialog.this.fileView.navigateTo("gallery://local/buckets/");
      }
    });
  }
  
  protected BaseDevicePage.PathChangeListener pathListener = new BaseDevicePage.PathChangeListener()
  {
    @Override
    public void onPathChanged(String path, boolean loaded)
    {
      // Forwards with addToHistory true, so only loaded decides visibility for this form.
      onPathChanged(path, loaded, true);
    }
    
    @Override
    public void onPathChanged(String path, boolean loaded, boolean addToHistory)
    {
      if (GalleryPickerDialog.this.pathBar != null) {
        // Follows the passed flags on every path change. The path bar is shown
        // exactly when the header is set visible.
        if (!loaded || !addToHistory)
        {
          GalleryPickerDialog.this.pathBar.setVisibility(View.GONE);
          GalleryPickerDialog.this.getCurrentList().setHeaderVisible(false);
        }
        else
        {
          GalleryPickerDialog.this.pathBar.setVisibility(View.VISIBLE);
          GalleryPickerDialog.this.getCurrentList().setHeaderVisible(true);
        }
      }
    }
  };
  
  @Override
  public void dismiss()
  {
    // The dismiss listener set in the constructor also calls release on the same list.
    super.dismiss();
    if (this.fileView != null) {
      this.fileView.release();
    }
  }
  
  public interface Callback
  {
    /**
     * TabbedGalleryDialog calls this with a list holding the single tapped entry; this class does
     * not call it.
     */
    void onPicked(List<FsEntry> entries);
  }
}
