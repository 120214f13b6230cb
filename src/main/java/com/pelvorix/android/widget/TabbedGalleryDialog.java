/*
 * Extends the gallery picker with a second swipeable page and two tabs, so the user can pick an
 * entry from either the gallery list or a second list. setupViews runs from the parent constructor
 * and finds the view switcher, tab indicator and tabs. The constructor body then builds or removes
 * the second page and replaces the item click listener. A tap on any entry passes it to the
 * callback and dismisses. getCurrentList follows the switcher's screen, and show refreshes both
 * lists once after setNeedsRefresh(true).
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.ui.navigation.TabIndicatorView;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.FileBrowserView;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TabbedGalleryDialog
  extends GalleryPickerDialog
{
  View cloudTab;
  View localTab;
  protected List<FsEntry> items = new LinkedList();
  protected boolean needsRefresh;
  private FileBrowserView secondaryList;
  private View pagerParent;
  private RealViewSwitcher viewSwitcher;
  private View footer;
  private boolean secondPageEnabled = true;
  private TabIndicatorView tabIndicator;
  
  /**
   * Runs after the parent constructor has already called setupViews and createFileView, and after
   * this class's field initializers. That is why secondPageEnabled is assigned here, after its
   * initializer, and why itemClickListener can only be attached in this body.
   */
  public TabbedGalleryDialog(Activity activity, GalleryPickerDialog.Callback callback, boolean secondPageEnabled)
  {
    super(activity, callback);
    this.secondPageEnabled = secondPageEnabled;
    
    this.footer = findViewById(R.id.gallery_footer);
    this.footer.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.gallery_footer_bg));
    // With the second page disabled, the footer is hidden and screen 1 is removed from the
    // switcher, leaving secondaryList null.
    if (secondPageEnabled)
    {
      createSecondPage();
    }
    else
    {
      this.footer.setVisibility(View.GONE);
      this.viewSwitcher.removeViewAt(1);
    }
    // Replaces the parent's folder-opening handler, so tapping any entry in the first list picks
    // it.
    this.fileView.setItemClickListener(this.itemClickListener);
    
    View headerView = this.fileView.getHeaderView();
    if (headerView != null) {
      headerView.setVisibility(View.GONE);
    }
    setSingleButton(getString(R.string.cancel), null);
  }
  
  private void createSecondPage()
  {
    // Builds the second list only once; later calls return early.
    if (this.secondaryList != null) {
      return;
    }
    this.secondaryList = new FileBrowserView(this.activity, null, null, true)
    {
      @Override
      protected int getItemLayoutResId()
      {
        return R.layout.gallery_picker_row;
      }
      
      @Override
      public void setData(List entries)
      {
        // Leave out accessible local entries, and cloud entries while not logged in
        List excluded = new ArrayList();
        for (FsEntry entry : (List<FsEntry>) entries) {
          if ((FileUtils.isLocalPath(entry.getDisplayPath())) && (FileUtils.isAccessible(entry.getDisplayPath()))) {
            excluded.add(entry);
          } else if ((FileUtils.isCloudPath(entry.getDisplayPath())) && (!PcsManager.getInstance().isLoggedIn())) {
            excluded.add(entry);
          }
        }
        // removeAll works on the list that was passed in, so the caller's list is filtered too.
        entries.removeAll(excluded);
        if (this.dragController != null) {
          this.adapter.setDragController(this.dragController);
        }
        this.adapter.setItems(entries);
      }
      
      @Override
      protected int getCellLayoutResId()
      {
        return R.layout.gallery_picker_cell;
      }
      
      @Override
      public void setGridType(int gridType)
      {
        this.gridType = gridType;
        this.layoutManager.setSpanCount(2);
      }
    };
    ((ViewGroup)this.pagerParent).addView(this.secondaryList.getRootView());
    this.secondaryList.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
    this.secondaryList.setGridType(11);
    this.secondaryList.setItemClickListener(this.itemClickListener);
    this.secondaryList.setPathChangeListener(this.pathListener);
    // Navigation to the second root is posted, like the first list's, so it runs after
    // construction.
    this.secondaryList.getRootView().post(new Runnable()
    {
      @Override
      public void run()
      {
        TabbedGalleryDialog.this.secondaryList.navigateTo("SP://");
      }
    });
    View headerView = this.secondaryList.getHeaderView();
    if (headerView != null) {
      headerView.setVisibility(View.GONE);
    }
  }
  
  private void bindLocalTab()
  {
    this.localTab = findViewById(R.id.gallery_local_tab);
    this.localTab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Scrolls only when the other screen is showing, so a tap on the current tab does nothing.
        if (TabbedGalleryDialog.this.viewSwitcher.getCurrentScreen() == 1) {
          TabbedGalleryDialog.this.viewSwitcher.scrollToScreen(0);
        }
      }
    });
  }
  
  private void bindSecondTab()
  {
    this.cloudTab = findViewById(R.id.gallery_cloud_tab);
    this.cloudTab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (TabbedGalleryDialog.this.viewSwitcher.getCurrentScreen() == 0) {
          TabbedGalleryDialog.this.viewSwitcher.scrollToScreen(1);
        }
      }
    });
  }
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.tabbed_gallery_dialog;
  }
  
  @Override
  protected void setupViews(Context context)
  {
    // The parent inflates getLayoutId, which here is the tabbed layout, so the switcher and tab
    // views can be looked up in it.
    super.setupViews(context);
    this.pagerParent = ((ViewGroup)findViewById(R.id.gallery_second_page));
    this.viewSwitcher = ((RealViewSwitcher)findViewById(R.id.gallery_switcher));
    this.viewSwitcher.setLoopEnabled(false);
    this.tabIndicator = ((TabIndicatorView)findViewById(R.id.gallery_tab_indicator));
    // Only scroll progress is used: the indicator follows the screen and offset while the user
    // swipes.
    this.viewSwitcher.setOnScreenSwitchListener(new RealViewSwitcher.OnScreenSwitchListener()
    {
      @Override
      public void onScreenSwitched(int screen) {}
      
      @Override
      public void onScrolled(int screen, float offset)
      {
        TabbedGalleryDialog.this.tabIndicator.updatePosition(screen, offset);
      }
      
      @Override
      public void onScreenSelected(int screen) {}
      
      @Override
      public void onScrollTargetSet(int screen) {}
      
      @Override
      public void onScrollStarted(int screen) {}
    });
    bindLocalTab();
    bindSecondTab();
    
    this.tabIndicator.updatePosition(0, 0.0F);
  }
  
  public void setNeedsRefresh(boolean needsRefresh)
  {
    this.needsRefresh = needsRefresh;
  }
  
  @Override
  protected FileBrowserView getCurrentList()
  {
    // Screen 0 is the gallery list and any other screen gives secondaryList, so goUp, path changes
    // and picks act on the visible page.
    if (this.viewSwitcher.getCurrentScreen() == 0) {
      return this.fileView;
    }
    return this.secondaryList;
  }
  
  @Override
  public void applyListState(boolean paramBoolean)
  {
    super.applyListState(paramBoolean);
    // The second list is reset the same way as the first, but only when it exists.
    if (this.secondPageEnabled)
    {
      this.secondaryList.setGridType(11);
      this.secondaryList.setSelectMode(false);
    }
  }
  
  /**
   * Wraps the tapped entry of the visible list in a one-item list, hands it to the callback, then
   * dismisses.
   */
  private FeaturedGridViewWrapper.OnItemClickListener itemClickListener = new FeaturedGridViewWrapper.OnItemClickListener()
  {
    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position)
    {
      List picked = new ArrayList();
      picked.add(TabbedGalleryDialog.this.getCurrentList().getItem(position));
      TabbedGalleryDialog.this.callback.onPicked(picked);
      TabbedGalleryDialog.this.dismiss();
    }
  };
  
  public boolean isSecondPageEnabled()
  {
    return this.secondPageEnabled;
  }
  
  @Override
  public void dismiss()
  {
    // The parent releases the first list; this also releases the second one if it was built.
    super.dismiss();
    if (this.secondaryList != null) {
      this.secondaryList.release();
    }
  }
  
  @Override
  public void show()
  {
    // Refreshes only after setNeedsRefresh(true), then clears the flag so the next show skips the
    // refresh.
    super.show();
    if (this.needsRefresh)
    {
      this.fileView.refresh();
      if (this.secondPageEnabled) {
        this.secondaryList.refresh();
      }
      this.needsRefresh = false;
    }
  }
}
