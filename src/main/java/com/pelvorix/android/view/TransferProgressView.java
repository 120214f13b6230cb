package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;

import com.pelvorix.fs.FileObjectFactory;
import app.filetask.Task;
import app.filetask.TaskListener;

import java.math.BigDecimal;

public class TransferProgressView extends InflatedView
{
  public TextView cancelButton;
  private TextView countView;
  /**
   * Set by setCustomTitles; when non-null these take priority over titleText and subtitleText each
   * time message 5 is handled.
   */
  String customSubtitle = null;
  String customTitle = null;
  /**
   * Position of the first bar; with totalBytes it gives the percent shown by message 4.
   */
  private long doneBytes = 0L;
  private TextView doneCountView;
  private int doneCount;
  /**
   * Position of the second bar; with totalSize it gives the percent shown by message 8.
   */
  private long doneSize;
  public DialogInterface dialog;
  /**
   * Message codes: 1 and 4 set the maximum and position of progressBar, 7 and 8 those of
   * secondProgressBar, 5 applies titles, 6 hides the progress panel, 9 and 10 update the counts,
   * 11 blanks the texts, 12 sets the info panel, and 13 ends indeterminate mode.
   */
  public final Handler handler = new Handler()
  {
    // Scaling shared by both bars so the int maximum cannot overflow. Once either total exceeds
    // Integer.MAX_VALUE it becomes 100 and stays 100 for both bars. Example: a total of
    // 3,000,000,000 gives a maximum of 30,000,000, and 1,500,000,000 done gives progress
    // 15,000,000.
    private int divisor = 1;

    private void updateText(TextView view, String text)
    {
      if (view != null)
        view.setText(text);
    }

    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      default:
        return;
      // A null or empty text hides the info panel; anything else is shown in its firstLineInfo
      // view.
      case 12:
        String info;
        if (msg.obj == null)
          info = null;
        else
          info = String.valueOf(msg.obj);
        if (StringUtils.isEmpty(info))
        {
          TransferProgressView.this.infoPanel.setVisibility(View.GONE);
          return;
        }
        TransferProgressView.this.infoPanel.setVisibility(View.VISIBLE);
        ((TextView)TransferProgressView.this.infoPanel.findViewById(R.id.firstLineInfo)).setText(info);
        return;
      // Puts both bars into indeterminate mode and empties every listed text; updateText skips
      // views that are null.
      case 11:
        TransferProgressView.this.progressBar.setIndeterminate(true);
        TransferProgressView.this.secondProgressBar.setIndeterminate(true);
        updateText(TransferProgressView.this.titleView, null);
        updateText(TransferProgressView.this.currentNameView, null);
        updateText(TransferProgressView.this.firstLineView, null);
        updateText(TransferProgressView.this.secondLineView, null);
        updateText(TransferProgressView.this.percentView, null);
        updateText(TransferProgressView.this.sizeView, null);
        updateText(TransferProgressView.this.countView, null);
        updateText(TransferProgressView.this.doneCountView, null);
        return;
      case 13:
        TransferProgressView.this.progressBar.setIndeterminate(false);
        TransferProgressView.this.secondProgressBar.setIndeterminate(false);
        return;
      case 7:
        if (TransferProgressView.this.totalSize > 2147483647L)
          this.divisor = 100;
        TransferProgressView.this.secondProgressBar.setMax((int)(TransferProgressView.this.totalSize / this.divisor));
        return;
      case 8:
        TransferProgressView.this.secondProgressBar.setProgress((int)(TransferProgressView.this.doneSize / this.divisor));
        // The percent is truncated to a whole number: 1 of 3 gives 33.33, shown as 33%.
        String sizePercent = String.valueOf((int)percent(TransferProgressView.this.doneSize, TransferProgressView.this.totalSize)) + "%";
        TransferProgressView.this.sizeView.setText(sizePercent);
        return;
      case 9:
        // When the counts match, the done text goes to sizeView for a single item or to
        // percentView for several, and percentView is hidden when both counts are 0 or less.
        updateText(TransferProgressView.this.countView, String.valueOf(TransferProgressView.this.totalCount));
        if (TransferProgressView.this.totalCount == TransferProgressView.this.doneCount)
        {
          if (TransferProgressView.this.doneCount == 1)
          {
            TransferProgressView.this.sizeView.setVisibility(View.VISIBLE);
            TransferProgressView.this.sizeView.setText(R.string.app_done);
            return;
          }
          if (TransferProgressView.this.doneCount > 1)
          {
            TransferProgressView.this.percentView.setVisibility(View.VISIBLE);
            TransferProgressView.this.percentView.setText(R.string.app_done);
            return;
          }
          if (TransferProgressView.this.doneCount <= 0)
          {
            TransferProgressView.this.percentView.setVisibility(View.GONE);
          }
        }
        return;
      case 10:
        updateText(TransferProgressView.this.doneCountView, String.valueOf(TransferProgressView.this.doneCount));
        return;
      case 1:
        TransferProgressView.this.progressBar.setIndeterminate(false);
        if (TransferProgressView.this.totalBytes > 2147483647L)
          this.divisor = 100;
        TransferProgressView.this.progressBar.setMax((int)(TransferProgressView.this.totalBytes / this.divisor));
        return;
      case 4:
        TransferProgressView.this.progressBar.setProgress((int)(TransferProgressView.this.doneBytes / this.divisor));
        String bytesPercent = String.valueOf((int)percent(TransferProgressView.this.doneBytes, TransferProgressView.this.totalBytes)) + "%";
        TransferProgressView.this.percentView.setText(bytesPercent);
        return;
      case 5:
        // Custom titles win over those from setTitles. The subtitle is hidden when there is
        // neither a custom one nor a non-empty subtitleText.
        if (TransferProgressView.this.customTitle != null)
          TransferProgressView.this.titleView.setText(TransferProgressView.this.customTitle);
        else
          TransferProgressView.this.titleView.setText(TransferProgressView.this.titleText);
        if (TransferProgressView.this.customSubtitle != null)
        {
          TransferProgressView.this.subtitleView.setVisibility(View.VISIBLE);
          TransferProgressView.this.subtitleView.setText(TransferProgressView.this.customSubtitle);
        }
        else if ((TransferProgressView.this.subtitleText != null) && (!"".equals(TransferProgressView.this.subtitleText)))
        {
          TransferProgressView.this.subtitleView.setVisibility(View.VISIBLE);
          TransferProgressView.this.subtitleView.setText(TransferProgressView.this.subtitleText);
        }
        else
        {
          TransferProgressView.this.subtitleView.setVisibility(View.GONE);
        }
        TextView nameView = TransferProgressView.this.currentNameView;
        String nameText;
        // The current name is shown after " : ", or cleared when it is null.
        if (TransferProgressView.this.currentFileName == null)
          nameText = null;
        else
          nameText = " : " + TransferProgressView.this.currentFileName;
        nameView.setText(nameText);
        return;
      case 6:
        TransferProgressView.this.progressPanel.setVisibility(View.GONE);
        return;
      }
    }
  };
  private View infoPanel;
  String subtitleText;
  private View summaryView;
  private long startTime;
  private ProgressBar secondProgressBar;
  private TextView sizeView;
  private int totalCount;
  private long totalBytes = 0L;
  private long totalSize;
  private String currentFileName;
  private String titleText;
  private View progressPanel;
  private ProgressBar progressBar;
  private TextView firstLineView;
  private TextView secondLineView;
  private TextView percentView;
  private TextView statusView;
  private TextView currentNameView;
  private TextView titleView;
  private TextView subtitleView;
  private TextView extraView;
  private View detailsPanel;

  /**
   * Estimate state used only by formatRemaining; an etaState of -1 means no estimate has been
   * taken yet.
   */
  private long estimatedSeconds;
  private int etaState = -1;
  private TextView remainingView;
  private TextView speedView;
  private View speedPanel;

  public TransferProgressView(Activity activity, String firstLine, String secondLine)
  {
    super(activity);

    /* Init views */
    titleView = ((TextView)findView(R.id.pathview));
    subtitleView =  ((TextView)findView(R.id.titleText));
    currentNameView = ((TextView)findView(R.id.current_source));
    summaryView = findView(R.id.pageSummary);
    speedPanel = findView(R.id.speed_panel);
    firstLineView = ((TextView)findView(R.id.firstLine));
    secondLineView = ((TextView)findView(R.id.secondLine));
    statusView = ((TextView)findView(R.id.transferStatus));
    extraView =  ((TextView)findView(R.id.firstLine2));
    percentView = ((TextView)findView(R.id.progressPercent));
    progressBar = ((ProgressBar)findView(R.id.progress));
    progressPanel = findView(R.id.progressPanel);
    detailsPanel = findView(R.id.detailsPanel);
    sizeView = ((TextView)findView(R.id.progressSize));
    countView = ((TextView)findView(R.id.totalCount));
    doneCountView = ((TextView)findView(R.id.countDone));
    remainingView = ((TextView)findView(R.id.secondLine1));
    speedView = ((TextView)findView(R.id.secondLine2));
    secondProgressBar = ((ProgressBar)findView(R.id.progress2));
    infoPanel = findView(R.id.infoPanel);

    // A null or empty line hides both its view and its hint view.
    if((firstLine == null) || ("".equals(firstLine)))
    {
      firstLineView.setVisibility(View.GONE);
      findView(R.id.firstLineHint).setVisibility(View.GONE);
    }
    else
    {
      firstLineView.setText(firstLine);
    }
    if((secondLine == null) || ("".equals(secondLine)))
    {
      secondLineView.setVisibility(View.GONE);
      findView(R.id.secondLineHint).setVisibility(View.GONE);
    }
    else
    {
      secondLineView.setText(secondLine);
    }
    cancelButton=((TextView) findView(R.id.e_operate_cancel));
    cancelButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The dialog, if one was attached by setDialog, is cancelled before navigating.
        if(TransferProgressView.this.dialog != null)
          TransferProgressView.this.dialog.cancel();
        // Inside a FileExplorerActivity the path opens in place. Otherwise a new
        // FileExplorerActivity is started with NEW_TASK and CLEAR_TOP, and the host activity, if
        // any, is finished.
        if((TransferProgressView.this.context instanceof FileExplorerActivity))
        {
          ((FileExplorerActivity)TransferProgressView.this.context).openPath("clean://");
        }
        else
        {
          Intent intent = new Intent(TransferProgressView.this.context, FileExplorerActivity.class);
          intent.setData(Uri.parse("clean://"));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          TransferProgressView.this.context.startActivity(intent);
          Activity hostActivity = TransferProgressView.this.getActivity();
          if(hostActivity != null)
            hostActivity.finish();
        }
      }
    });

  }

  private double percent(long part, long whole)
  {
    double percent = 0.0D;
    // Returns 0 when either value is zero, which also avoids dividing by zero.
    if ((part == 0L) || (whole == 0L))
      return percent;
    // The ratio is computed in float, then rounded half-up to two places: 1 of 8 gives 12.5.
    float fraction = (float)part / (float)whole;
    try
    {
      // Any failure here is only logged, and 0 is returned.
      percent = new BigDecimal(fraction * 100.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
      return percent;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return percent;
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.transfer_progress_layout;
  }

  public void setTotalCount(int count)
  {
    this.totalCount = count;
    // The field is written at once, and the count view updates only when the handler handles
    // message 9.
    this.handler.sendEmptyMessage(9);
  }

  public void setTotalBytes(long bytes)
  {
    this.totalBytes = bytes;
    // Message 1 also ends the first bar's indeterminate mode and may switch the shared divisor to
    // 100.
    this.handler.sendEmptyMessage(1);
  }

  public void setDialog(DialogInterface dialog)
  {
    this.dialog = dialog;
  }

  public void setInfo(String info)
  {
    // The text travels inside the message rather than in a field, so each message shows its own
    // value.
    this.handler.sendMessage(this.handler.obtainMessage(12, info));
  }

  public void setTitles(String title, String subtitle)
  {
    this.titleText = title;
    this.subtitleText = subtitle;
    // Message 5 also reapplies currentFileName, and custom titles set earlier still take priority.
    this.handler.sendEmptyMessage(5);
  }

  /**
   * When true, sizes in titles go through SizeFormatter.formatSize; when false, the raw number is
   * shown.
   */
  boolean readableSizes = true;
  /**
   * errorCode 1 and 4 show a summary with indeterminate bars, and 3 is ignored. Any other code
   * updates bars and counts, then picks a layout: silent false gives an indeterminate status
   * layout, total 1 a single-item layout, and total above 1 a multi-item one. Silent updates with
   * total 0 or less change only bars and counts.
   */
  public final TaskListener taskListener = new TaskListener()
  {
    @Override
    public void onTaskUpdate(Task task, final TaskListener.TaskInfo info)
    {
      if ((info.errorCode == 1) || (info.errorCode == 4))
      {
        String doneText;
        if (TransferProgressView.this.readableSizes)
          doneText = SizeFormatter.formatSize(info.startedAt);
        else
          doneText = String.valueOf(info.startedAt);
        // The remaining text, built from startedAt, appears only for cancellable tasks.
        String remainingText = "";
        if (info.cancellable)
          remainingText = TransferProgressView.this.context.getString(R.string.copy_remaining, doneText);
        // Code 4 titles with the done string and a size from info.speed, or the unknown-size text
        // when speed is below 1. Code 1 titles with the count from info.done.
        if (info.errorCode == 4)
        {
          String sizeText;
          if (info.speed < 1L)
            sizeText = TransferProgressView.this.context.getString(R.string.size_unknown);
          else
            sizeText = SizeFormatter.formatSize(info.speed);
          TransferProgressView.this.setTitles(TransferProgressView.this.context.getString(R.string.task_done_title),
            TransferProgressView.this.context.getString(R.string.transfer_size, sizeText));
        }
        else
        {
          TransferProgressView.this.setTitles(TransferProgressView.this.context.getString(R.string.file_count),
            TransferProgressView.this.context.getString(R.string.copy_summary2, Long.valueOf(info.done), remainingText));
        }
        TransferProgressView.this.setDoneCount((int)info.done);
        TransferProgressView.this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            TransferProgressView.this.progressPanel.setVisibility(View.VISIBLE);
            TransferProgressView.this.sizeView.setVisibility(View.GONE);
            TransferProgressView.this.secondProgressBar.setIndeterminate(true);
            TransferProgressView.this.progressBar.setIndeterminate(true);

            // The speed panel shows only when the task is cancellable, visible and dismissable;
            // formatRemaining gets 0 there, so it reads 00:00:00.
            if(info.cancellable && info.visible && info.dismissable)
            {
              remainingView.setText(formatRemaining(0L, 0));
              speedPanel.setVisibility(View.VISIBLE);
            }
            else
              speedPanel.setVisibility(View.GONE);
          }
        });
      }
      else if (info.errorCode != 3)
      {
        // Without autoClear the summary view is hidden.
        if (!info.autoClear)
        {
          TransferProgressView.this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              summaryView.setVisibility(View.GONE);
            }
          });
        }
        // Cancellable tasks take the first bar's maximum from info.speed and its position from
        // info.startedAt; others use info.total and info.done. A maximum of zero is skipped, while
        // zero done is still applied.
        if(info.cancellable)
        {
          if(info.speed > 0)
            setTotalBytes(info.speed);

          if(info.startedAt >= 0)
            setDoneBytes(info.startedAt);
        }
        else
        {
          if(info.total > 0)
            setTotalBytes(info.total);

          if(info.done >= 0)
            setDoneBytes(info.done);
        }

        // The second bar takes its maximum from lastUpdate, for cancellable tasks only, and its
        // position from eta. The count labels take doneCount from info.total and totalCount from
        // info.done.
        if((info.lastUpdate > 0 ) && info.cancellable)
          setTotalSize(info.lastUpdate);

        if(info.eta > 0)
          setDoneSize(info.eta);

        if(info.total > 0)
          setDoneCount((int)info.total);

        if(info.done > 0)
          setTotalCount((int)info.done);

        // The shown name defaults to FileUtils.getNameFromPath of info.title. It is replaced by
        // the FsEntry name when FileUtils says the path uses entry names, and by iconUri whenever
        // that is set.
        String displayStr = FileUtils.getNameFromPath(info.title);
        if(FileUtils.usesEntryName(info.title) || FileUtils.usesEntryDisplayName(info.title))
        {
          FsEntry fsEntry = FileObjectFactory.getInstance().getFileObject(info.title);
          if(fsEntry != null)
            displayStr = fsEntry.getName();
        }
        if(info.iconUri != null)
          displayStr = info.iconUri;

        // A non-silent update shows an indeterminate status layout, titled with message_error
        // around info.errorMessage, and returns before the count-based layouts.
        if(!info.silent)
        {
          currentFileName = displayStr;
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              detailsPanel.setVisibility(View.GONE);
              progressPanel.setVisibility(View.VISIBLE);
              secondProgressBar.setVisibility(View.VISIBLE);
              secondProgressBar.setIndeterminate(true);
              sizeView.setVisibility(View.GONE);
              statusView.setText(R.string.action_info);
            }
          });
          setTitles(context.getString(R.string.message_error, info.errorMessage), null);
          return;
        }
        if(info.total == 1)
        {
          String msgTotal = getString(R.string.size_unknown);
          // When no total size is set yet, info.speed becomes it; the field changes immediately,
          // so the check below already sees it.
          if((info.speed > 0) && (totalSize <= 0))
            setTotalSize(info.speed);

          if(totalSize > 0)
          {
            if(readableSizes)
              msgTotal = SizeFormatter.formatSize(totalSize);
            else
              msgTotal = String.valueOf(totalSize);
          }
          setTitles(context.getString(R.string.message_error, info.errorMessage),
            (info.cancellable)?context.getString(R.string.transfer_size, msgTotal) : null);

          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              detailsPanel.setVisibility(View.GONE);
              progressPanel.setVisibility(View.VISIBLE);
              secondProgressBar.setVisibility(View.VISIBLE);
              secondProgressBar.setIndeterminate(false);
              statusView.setText(R.string.action_info);

              // Remaining time is totalSize minus startedAt at info.progress, which is also shown
              // as the per-second rate.
              if(info.cancellable && info.visible && info.dismissable)
              {
                remainingView.setText(formatRemaining(totalSize - info.startedAt, info.progress));

                speedPanel.setVisibility(View.VISIBLE);
                speedView.setText(SizeFormatter.formatSize(info.progress) + "/s");
              }
              sizeView.setVisibility(View.VISIBLE);

              // Later steps override earlier ones: an invisible task hides sizeView, totalCount 1
              // shows it again, and dismissable alone decides the speed panel's final visibility.
              if(!info.visible)
              {
                sizeView.setVisibility(View.GONE);
                secondProgressBar.setIndeterminate(true);
              }
              if(totalCount == 1)
                sizeView.setVisibility(View.VISIBLE);
              if(info.dismissable)
                speedPanel.setVisibility(View.VISIBLE);
              else
                speedPanel.setVisibility(View.GONE);
            }
          });
          return;
        }
        else if(info.total > 1)
        {
          currentFileName = displayStr;
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              progressPanel.setVisibility(View.VISIBLE);
              secondProgressBar.setVisibility(View.VISIBLE);
              secondProgressBar.setIndeterminate(false);
              sizeView.setVisibility(View.VISIBLE);

              if(!info.visible)
              {
                sizeView.setVisibility(View.GONE);
                secondProgressBar.setIndeterminate(true);
              }
              if(info.cancellable && info.visible && info.dismissable)
              {
                // In the multi-item layout, remaining time is based on totalBytes rather than
                // totalSize.
                remainingView.setText(formatRemaining(totalBytes - info.startedAt, info.progress));

                speedPanel.setVisibility(View.VISIBLE);
                speedView.setText(SizeFormatter.formatSize(info.progress) + "/s");
              }
            }
          });

          // This local shadows the totalSize field; it only holds the formatted totalBytes text
          // for the subtitle.
          String totalSize;
          if(readableSizes)
            totalSize = SizeFormatter.formatSize(totalBytes);
          else
            totalSize = String.valueOf(totalBytes);

          String left = "";
          if(info.cancellable)
            left = context.getString(R.string.copy_remaining, totalSize);

          setTitles(context.getString(R.string.message_error, info.errorMessage),
            context.getString(R.string.copy_summary2, Long.valueOf(info.total), left));
        }
      }
    }
  };

  // For long transfers the first estimate counts down by wall-clock time;
  // etaState holds the seconds elapsed since then and restarts the estimate after five.
  private String formatRemaining(long totalSize, int progress)
  {
    // A non-positive size reads 00:00:00 and a non-positive rate reads the unknown text, both
    // before any division.
    if(totalSize <= 0)
      return "00:00:00";
    if(progress <= 0)
      return this.context.getString(R.string.app_unknown);

    // Seconds left, by integer division: 90,000 at 1,000 per second gives 90. Results of 15 or
    // less are shown directly and leave the estimate state alone.
    long remaining = totalSize / progress;
    if(remaining > 15)
    {
      if(this.etaState == -1)
      {
        this.estimatedSeconds = remaining;
        this.startTime = System.currentTimeMillis();
        this.etaState = 0;
      }
      else if(this.etaState < 5)
      {
        int elapsed = (int)Math.round(((double)System.currentTimeMillis() - this.startTime) / 1000d);
        int left = (int)(this.estimatedSeconds - elapsed);
        if(left > 0)
          remaining = left;
        this.etaState = elapsed;
      }
      else
      {
        this.estimatedSeconds = remaining;
        this.startTime = System.currentTimeMillis();
        this.etaState = 0;
      }
    }

    // Example: 3725 seconds gives hh 1, mm 2 and ss 5, shown as 01:02:05. Hours above 99 simply
    // take more digits.
    int hh = (int)(remaining / 3600);
    int mm = (int)((remaining - hh * 3600) / 60);
    int ss = (int)(remaining - (hh * 3600) - (mm * 60));
    return ((hh < 10)? "0" + hh : hh) + ":" + (mm < 10? "0" + mm : mm) + ":" + (ss < 10? "0" + ss : ss);
  }
  public void resetIndeterminate()
  {
    // Message 13 takes both bars out of indeterminate mode.
    this.handler.sendEmptyMessage(13);
  }

  public void setReadableSizes(boolean readable)
  {
    this.readableSizes = readable;
  }

  public void clearSpeed()
  {
    // Unlike the message-based setters, this writes views directly, so it must run on the thread
    // that owns them, as Android requires.
    this.remainingView.setText("");
    this.speedView.setText("");
  }

  public void setDoneCount(int count)
  {
    this.doneCount = count;
    this.handler.sendEmptyMessage(10);
  }

  public void setDoneBytes(long bytes)
  {
    this.doneBytes = bytes;
    this.handler.sendEmptyMessage(4);
  }

  public void setCustomTitles(String title, String subtitle)
  {
    // Only stored; no message is sent, so the titles appear the next time message 5 is handled,
    // for example after setTitles.
    this.customTitle = title;
    this.customSubtitle = subtitle;
  }

  public void setSpeedVisibility(int visibility)
  {
    // Changes the view directly, like showCancel and the other visibility setters.
    this.speedPanel.setVisibility(visibility);
  }

  public void setTotalSize(long size)
  {
    // Message 7 recomputes the second bar's maximum and may switch the shared divisor to 100.
    this.totalSize = size;
    this.handler.sendEmptyMessage(7);
  }

  public void showCancel()
  {
    this.cancelButton.setVisibility(View.VISIBLE);
  }

  /**
   * Takes the progress panel away, for a task that ended before it moved anything.
   */
  public void unregister()
  {
    this.handler.sendEmptyMessage(6);
  }

  public void setPanelVisibility(int visibility)
  {
    this.progressPanel.setVisibility(visibility);
  }

  public void setDoneSize(long size)
  {
    // taskListener passes info.eta here as the second bar's position.
    this.doneSize = size;
    this.handler.sendEmptyMessage(8);
  }

  public void setDetailsVisibility(int visibility)
  {
    this.detailsPanel.setVisibility(visibility);
  }
}
