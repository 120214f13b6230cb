/*
 * RecyclerView adapter for the home screen that puts its own cards ahead of the rows of an
 * optional wrapped adapter. Own items are keyed by an integer type: 0 is a header bound to the
 * storage panel, 1 a single shared classify card, 5 a log card and 8 a DLNA device card. Any other
 * view type is shifted by typeOffset and passed to the wrapped adapter, with the position reduced
 * by the own item count. The constructor registers a purchase listener on AppConfig, which release
 * removes.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dlna.DlnaDeviceCard;
import com.pelvorix.android.ui.dlna.DlnaDeviceFragment;
import com.pelvorix.android.ui.topclassify.PaddedClassify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * On a purchase change, rebinds the classify card built in onCreateViewHolder with the
     * classifier's current items.
     */
    private PurchaseListener changeListener = new PurchaseListener() {
        public void onPurchaseChanged(boolean purchased) {
            List items = HomeAdapter.this.classifier.getItems();
            HomeAdapter.this.classifyCard.bind(items);
        }
    };
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    /**
     * Added to wrapped-adapter view types to keep them apart from the own types. For example,
     * wrapped type 2 is reported as 52, and onCreateViewHolder maps it back to 2.
     */
    private static int typeOffset = 50;
    private List<HomeItem> items;
    /**
     * Maps each type to the index of its latest item. insertItem uses the type-5 entry to keep the
     * log card behind items added later.
     */
    private Map<Integer, Integer> positionsByType;
    private Map<Theme, HomeItem> itemsByData;
    private final Object lock = new Object();
    private PaddedClassify classifier;
    private ExpandableCardHolder classifyCard;
    private ShortcutPanel storageCard;
    /**
     * Static copy of the own item count, rewritten on every insert and shared by all instances.
     */
    public static int itemCount = 2;
    /**
     * Counts refresh requests not yet applied. Each classify-card bind uses up one, and binds with
     * none pending leave the card unchanged.
     */
    private int pendingRefresh;
    private LogCardHolder.LogCardListener hideListener;

    public HomeAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.items = new ArrayList<>();
        this.positionsByType = new HashMap<>();
        this.itemsByData = new HashMap<>();
        this.classifier = new PaddedClassify("home", context, this);
        this.addItem(new HomeItem(0));

            // The context must be a FileExplorerActivity, or this cast throws ClassCastException.
            this.storageCard = new ShortcutPanel((FileExplorerActivity)context, this);


        this.addItem(new HomeItem(1));
        this.addItem(new HomeItem(5));
        // Type 5 is already present, so this item takes the log card's index and pushes the log
        // card after it. The final order is 0, 1, 8, 5.
        this.addItem(new HomeItem(8));
        AppConfig.getInstance().addListener(this.changeListener);
    }

    /**
     * Confirming logs the event, hides the log on the card and tells hideListener false; cancel
     * only dismisses the dialog.
     */
    private void showHideDialog(final LogCardHolder card) {
        (new BaseDialog.Builder(this.context)).setTitle(null).setMessage(this.context.getString(R.string.home_log_hide_message)).setPositiveButton(this.context.getString(R.string.log_card_hide), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StatisticsManager.getInstance().logEvent("hplog", "hide");
                dialog.dismiss();
                card.setLogVisible(Boolean.valueOf(false));
                if (HomeAdapter.this.hideListener != null) {
                    HomeAdapter.this.hideListener.onLogVisibilityChanged(false);
                }

            }
        }).setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public void refreshStorageCard() {
        if (this.storageCard != null) {
            this.storageCard.resume();
        }

    }

    /**
     * Raises pendingRefresh before notifying, so the next classify-card bind rebinds its items. A
     * positive position redraws that row alone; otherwise the whole list is redrawn.
     */
    public void requestRefresh(int position) {
        ++this.pendingRefresh;
        if (position > 0) {
            this.notifyItemChanged(position);
        } else {
            this.notifyDataSetChanged();
        }

    }

    public void setWrappedAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.wrappedAdapter = adapter;
    }

    public void addItem(HomeItem item) {
        this.insertItem(item, this.items.size());
    }

    public void insertItem(HomeItem item, int index) {
        // items, positionsByType, itemsByData and the static itemCount change together under this
        // lock.
        synchronized (this.lock) {
            int pos;
            // Once the log card (type 5) is present, new items go in front of it
            if (!this.positionsByType.containsKey(5)) {
                pos = index;
            } else {
                // Example: with the log card at 2, the new item goes to 2 and the log card's
                // recorded index becomes 3, matching its shift in the list.
                pos = this.positionsByType.get(5);
                this.positionsByType.put(5, pos + 1);
            }

            this.items.add(pos, item);
            // Only the latest position per type is kept, so a second item of the same type
            // overwrites the entry.
            this.positionsByType.put(item.type, pos);
            if (item.data instanceof Theme) {
                this.itemsByData.put((Theme)item.data, item);
            }

            itemCount = this.items.size();
        }
    }

    public void setHideListener(LogCardHolder.LogCardListener listener) {
        this.hideListener = listener;
    }

    public void release() {
        if (this.classifier != null) {
            this.classifier.release();
        }

        AppConfig.getInstance().removeListener(this.changeListener);

    }

    public void resume() {
        if (this.storageCard != null) {
            this.storageCard.start();
        }
        if (this.classifier != null) {
            this.classifier.resume();
        }

    }

    public int getItemCount() {
        // Counts own items first, then every row of the wrapped adapter.
        return this.wrappedAdapter == null ? this.items.size() : this.wrappedAdapter.getItemCount() + this.items.size();
    }

    public int getItemViewType(int position) {
        // View types of the wrapped adapter are shifted by typeOffset
        return position < this.items.size() ? this.items.get(position).type : typeOffset + this.wrappedAdapter.getItemViewType(position - this.items.size());
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) == 0) {
            HeaderHolder headHolder = (HeaderHolder)holder;
            headHolder.refreshPanel(null);
        } else if (this.getItemViewType(position) == 1) {
            // Rebinds only while a refresh is pending, spending one request per bind.
            if (this.pendingRefresh > 0) {
                ((ExpandableCardHolder)holder).bind(this.classifier.getItems());
                --this.pendingRefresh;
            }
        } else {
            if (this.getItemViewType(position) == 5) {
                final LogCardHolder card = (LogCardHolder)holder;
                // Classify items reach the log card only when the wrapped adapter is a
                // ClassifyAdapter.
                if (this.wrappedAdapter instanceof ClassifyAdapter) {
                    card.bindClassify(((ClassifyAdapter) this.wrappedAdapter).getItems());
                }

                // Visibility comes from the show_home_log setting and defaults to shown.
                card.setLogVisible(Boolean.valueOf(AppSettings.getInstance().getBoolean("show_home_log", true)));
                // While the log is shown, a tap asks for confirmation before hiding it. While
                // hidden, a tap shows it again at once and tells hideListener true.
                card.view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        StatisticsManager.getInstance().logEvent("hplog", "button");
                        if (AppSettings.getInstance().getBoolean("show_home_log", true)) {
                            HomeAdapter.this.showHideDialog(card);
                        } else {
                            card.setLogVisible(Boolean.valueOf(true));
                            if (HomeAdapter.this.hideListener != null) {
                                HomeAdapter.this.hideListener.onLogVisibilityChanged(true);
                            }

                        }
                    }
                });
            } else if (this.getItemViewType(position) == 8) {
                ((DlnaDeviceFragment)holder).onDataChanged(null);
            } else {
                // Example: with 4 own items, position 6 is the wrapped adapter's position 2.
                this.wrappedAdapter.onBindViewHolder(holder, position - this.items.size());
            }
        }

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            HeaderHolder header = new HeaderHolder(this.context);
            header.bindPanel(this.storageCard);
            return header;
        } else if (viewType == 1) {
            // Only one classify holder is made and reused for every type-1 request, so the
            // purchase listener and binds act on the same instance.
            if (this.classifyCard == null) {
                this.classifyCard = new ExpandableCardHolder(this.context, this.classifier.getItems());
            }

            return this.classifyCard;
        } else if (viewType == 5) {
            return new LogCardHolder(this.context);
        } else if (viewType == 8) {
            return new DlnaDeviceCard(this.context);
        } else {
            return this.wrappedAdapter.onCreateViewHolder(parent, viewType - typeOffset);
        }
    }
}
