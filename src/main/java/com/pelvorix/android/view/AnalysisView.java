/*
 * Shows the progress and results of a storage analysis that the `AnalysisCtrl` singleton runs.
 * `initViews` registers the page with the controller and builds a step list and a result card
 * list. `loadFromParams` either reuses the controller's current analysis or starts a new one.
 * While the analysis runs, the controller's calls to `onStepFinished` tick entries in the shared
 * `steps` list. `showResult` then gives the controller's result cards to the card adapter and
 * swaps the loading layout for the result layout. A category popup lets the user pick another
 * path, which makes the controller reanalyze; title, category label and statistics events each
 * derive a category from the path with similar `FileUtils` checks.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.R;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.view.AnalysisLoadingView;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.app.analysis.AnalysisEntry;
import com.pelvorix.android.pop.app.analysis.AnalysisScene;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FsEntry;

import app.filetask.DensityUtil;
import app.filetask.ActivityContext;
import app.filetask.AnalysisRecord;
import app.filetask.PreloadScrollListener;
import app.filetask.FileThumbnailLoader;
import app.filetask.AnalysisCardAdapter;
import app.filetask.AnalysisMenuAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisView extends BaseDevicePage
{
  private AnalysisLoadingView loadingView;
  private TextView pathText;
  private TextView titleText;
  private View resultLayout;
  private View loadingLayout;
  private RecyclerView resultList;
  /**
   * Stays null until `loadFromParams` sets it; while it is empty, a page open can adopt the
   * controller's current analysis instead of starting a new one.
   */
  private String path = null;
  private AnalysisCardAdapter cardAdapter;
  private TextView categoryText;
  private LinearLayout categoryButton;
  private PopupWindow categoryPopup;
  private ImageView arrowView;
  private AnalysisMenuAdapter menuAdapter;
  /**
   * Never null, because a missing `openFrom` parameter becomes the empty string; it is sent with
   * statistics events and copied into each new card adapter.
   */
  private String openFrom = "";
  private Context pageContext;
  /**
   * Refilled from the controller by `refreshSteps` and read by position in `AnalysisAdapter`, so
   * every change must be followed by a notify call on `stepAdapter`.
   */
  private List<AnalysisEntry> steps;
  private RecyclerView stepList;
  private LinearLayoutManager layoutManager;
  /**
   * Replaced by a fresh adapter in `showLoading`; `onStepFinished` checks it for null before
   * notifying.
   */
  private AnalysisAdapter stepAdapter;

  public AnalysisView(Context pageContext, ActivityContext activityContext, BaseDevicePage.Callback callback)
  {
    super(pageContext, activityContext, callback);
    this.pageContext = pageContext;
  }

  // Dims or restores the activity window behind the category popup
  private void setWindowAlpha(float alpha)
  {
    // When no activity instance is available the call does nothing, so the window keeps its
    // current alpha.
    FileExplorerActivity activity = FileExplorerActivity.getInstance();
    if (activity != null)
    {
      WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
      attributes.alpha = alpha;
      activity.getWindow().setAttributes(attributes);
    }
  }

  // Marks the step of the given type as done and returns its position, or -1
  private int markStepDone(int type)
  {
    // Only the first entry with a matching type is marked; the returned position lets the caller
    // refresh just that row.
    for (int i = 0; i < this.steps.size(); i++)
    {
      AnalysisEntry entry = this.steps.get(i);
      if (entry.type == type)
      {
        entry.done = true;
        return i;
      }
    }
    return -1;
  }

  private void showCategoryPopup(View anchor)
  {
    // The first call builds and shows the popup. Later calls reuse it and only refresh the
    // highlighted path, because `path` may have changed since it was built.
    if (this.categoryPopup == null)
    {
      createCategoryPopup(anchor);
    }
    else
    {
      if (this.menuAdapter != null)
        this.menuAdapter.setSelectedPath(this.path);
      this.categoryPopup.showAsDropDown(anchor);
    }
    // The arrow points at 0 degrees while the popup is open; the dismiss listener turns it back to
    // 180.
    ViewCompat.setRotation(this.arrowView, 0.0F);
    // Dims the activity to half opacity; the dismiss listener restores 1.0.
    setWindowAlpha(0.5F);
  }

  private void updateCategoryText(String categoryPath)
  {
    String text;
    if (FileUtils.isAppPath(categoryPath))
      text = getString(R.string.analysis_category_app);
    else if (FileUtils.isMusicPath(categoryPath))
      text = getString(R.string.analysis_category_music);
    else if (FileUtils.isImagePath(categoryPath) || FileUtils.isGalleryPath(categoryPath))
      text = getString(R.string.analysis_category_image);
    else if (FileUtils.isVideoPath(categoryPath))
      text = getString(R.string.analysis_category_video);
    else if (FileUtils.isDocumentPath(categoryPath))
      text = getString(R.string.analysis_category_document);
    else if (FileUtils.isSpecialPath(categoryPath))
      text = getString(R.string.analysis_category_special);
    else if (FileUtils.isLocalPath(categoryPath))
    {
      // Stays empty when no storage path is related to the category path.
      text = "";
      // A storage path that contains the category path sets the storage label and ends the loop. A
      // category path inside a storage path only sets the folder label, and the loop goes on, so a
      // later storage match can still replace it. Example: storage "/storage/emulated/0" and
      // category "/storage/emulated/0/Download" give the folder label.
      Iterator iterator = FileUtils.getStoragePaths().iterator();
      while (iterator.hasNext())
      {
        String storagePath = (String) iterator.next();
        if (storagePath.contains(categoryPath))
        {
          String label = FileUtils.getStorageName(storagePath);
          // Mounted storage is labelled primary or secondary; otherwise the name from
          // `getStorageName` is kept.
          if (FileUtils.isMountedStorage(storagePath))
          {
            if (FileUtils.isPrimaryStorage(StorageConfig.getInstance(), storagePath))
              label = FexApplication.getInstance().getString(R.string.analysis_storage_primary);
            else
              label = FexApplication.getInstance().getString(R.string.analysis_storage_secondary);
          }
          text = label + " " + getString(R.string.analysis_of_storage);
          break;
        }
        if (categoryPath.contains(storagePath))
          text = getString(R.string.analysis_category_folder);
      }
    }
    else
      text = getString(R.string.analysis_category_other);
    this.categoryText.setText(text);
  }

  private void createCategoryPopup(View anchor)
  {
    // The layout is inflated without a parent because the popup owns the content view.
    View contentView = LayoutInflater.from(this.context).inflate(R.layout.analysis_menu, null);
    this.menuAdapter = new AnalysisMenuAdapter(this.context);
    this.menuAdapter.setSelectedPath(this.path);
    ListView listView = (ListView) contentView.findViewById(R.id.analysis_menu_list);
    listView.setAdapter(this.menuAdapter);
    // The width is 250dp converted to pixels.
    this.categoryPopup = new PopupWindow(contentView, DensityUtil.dipToPx(this.context, 250.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    this.categoryPopup.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.analysis_popup_background));
    this.categoryPopup.setOutsideTouchable(true);
    this.categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    this.categoryPopup.update();
    this.categoryPopup.setTouchable(true);
    // Being focusable as well as outside-touchable lets a touch outside the popup dismiss it,
    // which fires the dismiss listener below.
    this.categoryPopup.setFocusable(true);
    this.categoryPopup.showAsDropDown(anchor);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        AnalysisMenuAdapter.AnalysisMenuItem item = (AnalysisMenuAdapter.AnalysisMenuItem) parent.getAdapter().getItem(position);
        AnalysisView.this.categoryPopup.dismiss();
        // The popup is dismissed before the controller reanalyzes the chosen path; the controller
        // then drives this page through its callbacks.
        AnalysisCtrl.getInstance().reanalyze(item.path, null);
        // Only the menu's highlighted path changes here; `this.path` keeps its old value.
        AnalysisView.this.menuAdapter.setSelectedPath(item.path);
      }
    });
    this.categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        ViewCompat.setRotation(AnalysisView.this.arrowView, 180.0F);
        AnalysisView.this.setWindowAlpha(1.0F);
      }
    });
  }

  private void reportShowEvent()
  {
    // No event is sent before a path is set.
    if (TextUtils.isEmpty(this.path))
      return;
    String category = "";
    // Any failure while classifying or building the event is only printed, so the show flow goes
    // on.
    try
    {
      // Unlike the title logic, special paths get no category of their own here. The category
      // stays empty when no branch matches.
      if (FileUtils.isMusicPath(this.path))
        category = "music";
      else if (FileUtils.isAppPath(this.path))
        category = "app";
      else if (FileUtils.isDocumentPath(this.path))
        category = "doc";
      else if (FileUtils.isVideoPath(this.path))
        category = "video";
      else if (FileUtils.isImagePath(this.path) || FileUtils.isGalleryPath(this.path))
        category = "photo";
      else if (FileUtils.isLocalPath(this.path))
      {
        // There is no break, so the last storage path that relates to `path` decides between
        // "sdcard" and "path".
        Iterator iterator = FileUtils.getStoragePaths().iterator();
        while (iterator.hasNext())
        {
          String storagePath = (String) iterator.next();
          if (storagePath.contains(this.path))
            category = "sdcard";
          else if (this.path.contains(storagePath))
            category = "path";
        }
      }
      JSONObject event = new JSONObject();
      event.put("category", category);
      event.put("from", this.openFrom);
      StatisticsManager.getInstance().reportEvent("Analysis_show_pv", event);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void refreshSteps()
  {
    // The list is cleared and refilled in place, so the adapter keeps reading the same list
    // object.
    this.steps.clear();
    this.steps.addAll(AnalysisCtrl.getInstance().getSteps());
    // The title uses the same category order as the label in `updateCategoryText`.
    if (FileUtils.isAppPath(this.path))
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_app));
    else if (FileUtils.isMusicPath(this.path))
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_music));
    else if (FileUtils.isDocumentPath(this.path))
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_document));
    else if (FileUtils.isVideoPath(this.path))
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_video));
    else if (FileUtils.isImagePath(this.path) || FileUtils.isGalleryPath(this.path))
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_image));
    else if (FileUtils.isSpecialPath(this.path))
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_special));
    else if (FileUtils.isLocalPath(this.path))
    {
      // Unlike `updateCategoryText`, both matches end the loop, so the first related storage path
      // decides the title.
      Iterator iterator = FileUtils.getStoragePaths().iterator();
      while (iterator.hasNext())
      {
        String storagePath = (String) iterator.next();
        if (storagePath.contains(this.path))
        {
          String label = FileUtils.getStorageName(storagePath);
          if (FileUtils.isMountedStorage(storagePath))
          {
            if (FileUtils.isPrimaryStorage(StorageConfig.getInstance(), storagePath))
              label = FexApplication.getInstance().getString(R.string.analysis_storage_primary);
            else
              label = FexApplication.getInstance().getString(R.string.analysis_storage_secondary);
          }
          this.titleText.setText(label + " " + this.context.getResources().getString(R.string.analysis_of_storage));
          break;
        }
        if (this.path.contains(storagePath))
        {
          this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_folder));
          break;
        }
      }
    }
    else
      this.titleText.setText(this.context.getResources().getString(R.string.analysis_category_other));
    // Notified after the refill so the step list shows the new entries.
    this.stepAdapter.notifyDataSetChanged();
    // Local paths are shown as they are; any other path shows the "all" text.
    if (FileUtils.isLocalPath(this.path))
    {
      this.pathText.setText(this.path);
      return;
    }
    this.pathText.setText(FexApplication.getInstance().getText(R.string.analysis_path_all));
  }

  // Pauses a running analysis when this page is not the one shown
  private void pauseIfHidden()
  {
    // Assumes the page context is a `FileExplorerActivity`.
    BaseDevicePage currentPage = ((FileExplorerActivity) this.context).getCurrentPage();
    // A null page already fails `instanceof`, so the null check only makes that explicit.
    boolean isCurrent = currentPage != null && currentPage instanceof AnalysisView;
    if (AnalysisCtrl.getInstance().isAnalyzing() && !isCurrent)
      AnalysisCtrl.getInstance().pause();
  }

  private void resetAnalysis()
  {
    AnalysisCtrl.getInstance().reset();
  }

  /**
   * Resets both lists for a new run: old cards are cleared, a fresh step adapter is loaded with
   * the controller's steps, and the old card adapter is released before a new one takes its place.
   */
  public void showLoading()
  {
    CardFactory.getInstance().clearCards("analysis");
    this.loadingLayout.setVisibility(View.VISIBLE);
    JSONObject event = new JSONObject();
    try
    {
      event.put("eventValue", "show");
      event.put("from", this.openFrom);
      StatisticsManager.getInstance().reportEvent("analyze_loading_show", event);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // A new step adapter drops any row state left from an earlier run.
    this.stepAdapter = new AnalysisAdapter();
    this.stepList.setAdapter(this.stepAdapter);
    this.loadingView.start();
    refreshSteps();
    this.resultLayout.setVisibility(View.GONE);
    // The old adapter is released before `cardAdapter` is reassigned, so the old instance can
    // still be reached here.
    this.cardAdapter.release();
    this.cardAdapter = new AnalysisCardAdapter(this.context);
    // The new adapter receives the open source that the current `loadFromParams` set.
    this.cardAdapter.from = this.openFrom;
    this.resultList.setAdapter((RecyclerView.Adapter) this.cardAdapter);
    updateCategoryText(this.path);
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.analysis_page;
  }

  @Override
  public void setViewMode(int mode)
  {
  }

  /**
   * Called with each finished step. Once the controller reports the analysis finished, the record
   * goes to the result cards instead of the step list.
   */
  public void onStepFinished(int type, AnalysisRecord record)
  {
    if (AnalysisCtrl.getInstance().isFinished())
    {
      this.cardAdapter.updateRecord(record);
      return;
    }
    int position = markStepDone(type);
    // Nothing is notified when no step has this type.
    if ((position != -1) && (this.stepAdapter != null))
    {
      this.stepAdapter.notifyItemChanged(position);
    }
  }

  @Override
  protected void loadFromParams(FsEntry entry, TypedMap params)
  {
    if (params != null)
    {
      // The controller is reset before any open, whether the analysis is reused or started anew.
      resetAnalysis();
      String newPath = params.getString("path");
      String appName = params.getString("appName");
      String packageName = params.getString("packageName");
      AnalysisScene scene = (AnalysisScene) params.get("scene");
      String from = params.getString("openFrom");
      // Missing values become the empty string so that events never carry null.
      this.openFrom = from == null ? "" : from;
      AppLog.e("analysisopen", "openFrom : " + from);
      String currentPath;
      // Reuse happens only when this page has no path yet and the controller's current path equals
      // the requested one. Otherwise a new analysis starts.
      if (TextUtils.isEmpty(this.path)
          && !TextUtils.isEmpty(currentPath = AnalysisCtrl.getInstance().getCurrentPath())
          && currentPath.equals(newPath))
      {
        // Same path as the analysis already known to the controller: reuse it
        this.path = currentPath;
        // A running analysis shows the loading state. A finished one shows its results at once,
        // with the transition animation, if cards exist.
        if (AnalysisCtrl.getInstance().isAnalyzing())
        {
          showLoading();
        }
        else if (AnalysisCtrl.getInstance().isFinished())
        {
          updateCategoryText(this.path);
          if (AnalysisCtrl.getInstance().getResultCards() != null)
            showResult(true);
        }
      }
      else
      {
        // The page stores the normalized path, but the controller receives `newPath` as given.
        this.path = FileUtils.normalizePath(newPath);
        AnalysisCtrl.getInstance().startAnalysis(newPath, appName, packageName, scene);
      }
      return;
    }
    // Without parameters, the page can only restore the controller's current analysis, and only if
    // it has no path of its own.
    if (TextUtils.isEmpty(this.path))
    {
      String currentPath = AnalysisCtrl.getInstance().getCurrentPath();
      if (!TextUtils.isEmpty(currentPath))
      {
        this.path = currentPath;
        if (AnalysisCtrl.getInstance().isAnalyzing())
        {
          showLoading();
          return;
        }
        if (AnalysisCtrl.getInstance().isFinished())
        {
          updateCategoryText(this.path);
          if (AnalysisCtrl.getInstance().getResultCards() != null)
            showResult(true);
        }
      }
    }
  }

  public void onRecordUpdated(AnalysisRecord record)
  {
    this.cardAdapter.updateRecord(record);
  }

  public void onRecordsUpdated(Object[] records)
  {
    this.cardAdapter.updateRecords(records);
  }

  @Override
  public String getPath()
  {
    // A fixed pseudo-path, independent of the analysed `path`.
    return "analysis://";
  }

  public void showResult(boolean animate)
  {
    // The event is reported before the cards are loaded, from the current `path`.
    reportShowEvent();
    CopyOnWriteArrayList cards = AnalysisCtrl.getInstance().getResultCards();
    // When there are no cards, the adapter keeps what it had, but the layouts still switch.
    if (cards != null)
    {
      this.cardAdapter.setCards(cards);
      this.cardAdapter.loadCards("analysis", true);
    }
    this.loadingView.stop();
    this.resultLayout.setVisibility(View.VISIBLE);
    if (animate)
    {
      // The loading layout fades from opaque to clear while shrinking to half size about its
      // centre (the mode value 1 means relative to itself), all within 500 ms, as the result
      // layout plays its own 500 ms entry animation.
      AnimationSet animationSet = new AnimationSet(true);
      AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
      alphaAnimation.setInterpolator(new LinearInterpolator());
      alphaAnimation.setDuration(500L);
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, 1, 0.5F, 1, 0.5F);
      scaleAnimation.setDuration(500L);
      animationSet.addAnimation(alphaAnimation);
      animationSet.addAnimation(scaleAnimation);
      this.loadingLayout.startAnimation(animationSet);
      Animation resultAnimation = AnimationUtils.loadAnimation(this.context, R.anim.analysis_result_in);
      resultAnimation.setInterpolator(new LinearInterpolator());
      resultAnimation.setDuration(500L);
      this.resultLayout.startAnimation(resultAnimation);
    }
    // Hidden right after the animation starts; the animation still plays on the view.
    this.loadingLayout.setVisibility(View.GONE);
  }

  @Override
  public void stopCardScan()
  {
    // The scan is stopped only for a finished analysis of a local path.
    if ((AnalysisCtrl.getInstance().isFinished()) && (FileUtils.isLocalPath(this.path)))
      AnalysisCtrl.getInstance().stopScan();
  }

  @Override
  protected void initViews()
  {
    // Registers this page so the controller can call `showLoading`, `onStepFinished`,
    // `onRecordUpdated` and `showResult` on it.
    AnalysisCtrl.getInstance().setView(this);
    // Created before the step adapter, whose `getItemCount` reads it.
    this.steps = new ArrayList<>();
    this.loadingLayout = findView(R.id.analysis_loading_layout);
    this.loadingView = ((AnalysisLoadingView)findView(R.id.analysis_loading_view));
    this.stepList = ((RecyclerView)findView(R.id.analysis_step_list));
    this.stepList.setHasFixedSize(true);
    this.pathText = ((TextView)findView(R.id.analysis_path_text));
    this.titleText = ((TextView)findView(R.id.tv_title));
    this.layoutManager = new WrapContentLinearLayoutManager(this.context);
    this.stepList.setLayoutManager(this.layoutManager);
    this.stepAdapter = new AnalysisAdapter();
    this.stepList.setAdapter(this.stepAdapter);
    this.stepList.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.analysis_step_background));
    this.resultLayout = findView(R.id.analysis_result_layout);
    this.categoryButton = ((LinearLayout)findView(R.id.analysis_category_button));
    this.arrowView = ((ImageView)findView(R.id.analysis_category_arrow));
    // The arrow starts at 180 degrees, the closed state that `showCategoryPopup` turns to 0.
    ViewCompat.setRotation(this.arrowView, 180.0F);
    this.categoryText = ((TextView)findView(R.id.analysis_category_text));
    this.resultList = ((RecyclerView)findView(R.id.analysis_result_list));
    this.resultList.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
    // Lets the thumbnail loader prefetch while the result list scrolls.
    this.resultList.addOnScrollListener(new PreloadScrollListener(FileThumbnailLoader.getInstance()));
    // This first adapter gets no `from` value; `showLoading` replaces it with one that does.
    this.cardAdapter = new AnalysisCardAdapter(this.context);
    this.resultList.setAdapter((RecyclerView.Adapter) this.cardAdapter);
    this.categoryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AnalysisView.this.showCategoryPopup(view);
        StatisticsManager.getInstance().reportEvent("analyze_list_click", "click");
      }
    });
  }

  @Override
  public void onViewReady()
  {
    super.onViewReady();
  }

  @Override
  protected void onSetup()
  {
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Running analysis is paused if another page is now current, and the loading animation is
    // stopped.
    pauseIfHidden();
    this.loadingView.stop();
    AnalysisCtrl.getInstance().onResume();
    if (this.cardAdapter != null)
      this.cardAdapter.onResume();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // On pause the same check applies: a running analysis is paused unless this page is the
    // current one.
    pauseIfHidden();
  }

  /**
   * Holds one step row: a spinner while the step runs and a tick once it is done.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder
  {
    private ProgressBar progressBar;
    private ImageView doneIcon;
    private TextView titleView;

    public ItemViewHolder(View itemView)
    {
      super(itemView);
      this.progressBar = ((ProgressBar)itemView.findViewById(R.id.analysis_step_progress));
      this.doneIcon = ((ImageView)itemView.findViewById(R.id.analysis_step_done));
      this.titleView = ((TextView)itemView.findViewById(R.id.analysis_step_title));
    }

    public void bind(AnalysisEntry entry)
    {
      if (entry.done)
      {
        // The spinner turns `INVISIBLE` (not `GONE`), so it keeps its space in the row.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.doneIcon.setVisibility(View.VISIBLE);
      }
      else
      {
        this.doneIcon.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
      }
      this.titleView.setText(entry.title);
    }
  }

  /**
   * Reads `steps` directly with no copy of its own, so it reflects whatever `refreshSteps` last
   * loaded.
   */
  private class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    @Override
    public int getItemCount()
    {
      return AnalysisView.this.steps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      ((ItemViewHolder) holder).bind((AnalysisEntry) AnalysisView.this.steps.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return new ItemViewHolder(LayoutInflater.from(AnalysisView.this.context).inflate(R.layout.analysis_step_item, parent, false));
    }
  }
}
