// Stand-in for the swipe panel SDK's UI controller (com.dianxinos.lazyswipe, served by no registry):
// the trigger areas and floating button over other apps, and the panel they open with the
// sections the host's item providers fill and the search card of trending terms.
package com.dianxinos.lazyswipe.ui;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;
import com.dianxinos.lazyswipe.ad.AdIds;

import java.util.ArrayList;
import java.util.List;

import app.filetask.AdConfig;
import app.filetask.AdRegistry;
import app.filetask.AppPickerItem;
import app.filetask.AppSettings;
import app.filetask.AppTileProvider;
import app.filetask.SwipeCard;
import app.filetask.CardListener;
import app.filetask.ContentItem;
import app.filetask.FanMenuAdapter;
import app.filetask.PolicyCallback;
import app.filetask.RecentAppProvider;
import app.filetask.SearchBuzzController;
import app.filetask.SearchCallback;
import app.filetask.SilentAppStore;
import app.filetask.SwipeBuzzCard;
import app.filetask.TileListProvider;
import app.filetask.TriggerModeSdkDialog;

public class SwipeUiController {
    private static final int COLUMNS = 5;
    private static final String PLACEMENT = "duswipe";
    private static final long AD_TIMEOUT = 3000;
    private static SwipeUiController instance;

    private final Context context;
    private final WindowManager windowManager;
    private final List<View> triggers = new ArrayList<View>();
    private FrameLayout panel;
    private FrameLayout cardSlot;
    private FrameLayout searchSlot;
    private SearchBuzzController buzz;
    private View searchCard;
    private LinearLayout sections;
    private SwipeCard shownCard;
    private View giftBox;
    private boolean editing;
    // One set of tiles while the SDK runs: their commands listen to the device's state
    private TileListProvider tiles;

    private SwipeUiController(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized SwipeUiController getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SwipeUiController(app);
        }
        return instance;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private WindowManager.LayoutParams overlay(int width, int height, int gravity, boolean focusable) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                focusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = gravity;
        return lp;
    }

    /**
     * Puts the triggers the settings ask for on screen: the corner areas (modes 0 and 2) and the
     * floating button (modes 1 and 2), or none while swipe is off.
     */
    public void reload() {
        for (View trigger : triggers) {
            windowManager.removeView(trigger);
        }
        triggers.clear();
        AppSettings settings = AppSettings.getInstance();
        if (!settings.isSwipeEnabled() || !SwipeApp.getInstance().isActive()) {
            return;
        }
        int mode = settings.getTriggerMode();
        if (mode != 1) {
            if (settings.isBottomLeftTrigger()) {
                addTrigger(cornerArea(), overlay(dp(24), dp(72), Gravity.BOTTOM | Gravity.LEFT, false));
            }
            if (settings.isBottomRightTrigger()) {
                addTrigger(cornerArea(), overlay(dp(24), dp(72), Gravity.BOTTOM | Gravity.RIGHT, false));
            }
        }
        if (mode != 0) {
            addTrigger(floatHelper(settings.getFloatHelperAlpha()), overlay(dp(48), dp(48), Gravity.CENTER_VERTICAL | Gravity.RIGHT, false));
        }
    }

    private void addTrigger(View view, WindowManager.LayoutParams lp) {
        windowManager.addView(view, lp);
        triggers.add(view);
    }

    /**
     * An upward swipe that starts in the corner opens the panel.
     */
    private View cornerArea() {
        View area = new View(context);
        area.setOnTouchListener(new View.OnTouchListener() {
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && startY - event.getRawY() > dp(24)) {
                    startY = Float.MAX_VALUE;
                    SwipeApp.getInstance().show();
                }
                return true;
            }
        });
        return area;
    }

    /**
     * A tap opens the panel, a long press the trigger mode choice.
     */
    private View floatHelper(int alpha) {
        View button = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF1E88E5);
        circle.setAlpha(alpha);
        button.setBackground(circle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeApp.getInstance().show();
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final TriggerModeSdkDialog dialog = new TriggerModeSdkDialog(context);
                // A mode picked puts its triggers on screen and closes the choice
                dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int mode) {
                        reload();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
        return button;
    }

    /**
     * The app in front, by the usage statistics; null without usage access.
     */
    private String foregroundPackage() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm == null ? null : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60000, now);
        UsageStats last = null;
        if (stats != null) {
            for (UsageStats s : stats) {
                if (last == null || s.getLastTimeUsed() > last.getLastTimeUsed()) {
                    last = s;
                }
            }
        }
        return last == null ? null : last.getPackageName();
    }

    public boolean isPanelShowing() {
        return panel != null;
    }

    private boolean isHome(String pkg) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (info.activityInfo.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the panel, unless the app in front is one the user silenced swipe in, or the user
     * wants it on the home screen only. Where no app in front is known, it opens.
     */
    public void showPanel() {
        if (panel != null) {
            refreshPanel();
            return;
        }
        String top = foregroundPackage();
        if (top != null && (SilentAppStore.getInstance().getPackages().contains(top)
                || SilentAppStore.getInstance().getOccasion() == 0 && !isHome(top))) {
            return;
        }
        panel = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SwipeApp.getInstance().dismiss(true);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        panel.setBackgroundColor(0xCC000000);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeApp.getInstance().dismiss(true);
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        panel.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        cardSlot = new FrameLayout(context);
        content.addView(cardSlot);
        searchSlot = new FrameLayout(context);
        content.addView(searchSlot);
        sections = new LinearLayout(context);
        sections.setOrientation(LinearLayout.VERTICAL);
        content.addView(sections);
        editing = false;
        fillSections();
        windowManager.addView(panel, overlay(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM, true));
        showCard();
        // The search card shows while the settings' Search bar switch is on
        if (AppSettings.getInstance().isSearchBarEnabled()) {
            showSearchCard();
        }
    }

    /**
     * The search card: the trending terms (SearchBuzzController, kept for 30 minutes); a tapped
     * term searches and closes the panel.
     */
    private void showSearchCard() {
        if (buzz == null) {
            buzz = new SearchBuzzController(context, "newswipe");
            buzz.setListener(new SearchCallback() {
                @Override
                public void onSuccess(List<TextView> views) {
                    searchCard = new SwipeBuzzCard(context, AdIds.SEARCH_SID, new ArrayList<TextView>(views),
                            context.getString(R.string.duswipe_tool_item_search), new com.dcmobile.b() {
                        @Override
                        public void a() {
                            SwipeApp.getInstance().dismiss(true);
                        }

                        @Override
                        public void a(com.dcmobile.f ad) {
                        }

                        @Override
                        public void a(com.dcmobile.a error) {
                        }
                    });
                    putSearchCard();
                }

                @Override
                public void onError(int errorCode) {
                }
            });
        }
        putSearchCard();
        buzz.load();
    }

    private void putSearchCard() {
        if (searchCard != null && panel != null) {
            if (searchCard.getParent() != null) {
                ((ViewGroup) searchCard.getParent()).removeView(searchCard);
            }
            searchSlot.removeAllViews();
            searchSlot.addView(searchCard);
        }
    }

    /**
     * Each open counts for the card policy, which puts an ad, or a card in its place, on top.
     */
    private void showCard() {
        AdConfig.getInstance().increaseCurrent(PLACEMENT);
        AdRegistry.getPolicy(PLACEMENT).tryShowAd(AD_TIMEOUT, new PolicyCallback() {
            @Override
            public void onCardReady(SwipeCard card) {
                if (panel == null) {
                    return;
                }
                card.setSource(PLACEMENT);
                card.setListener(new CardListener() {
                    @Override
                    public void onCardAction(int cardOption) {
                        SwipeApp.getInstance().dismiss(true);
                    }
                });
                cardSlot.removeAllViews();
                cardSlot.addView(card.getView());
                shownCard = card;
            }
        });
    }

    private void fillSections() {
        sections.removeAllViews();
        giftBox = null;
        if (tiles == null) {
            tiles = new TileListProvider();
        }
        addSection(tiles.loadItems(), false);
        addSection(new RecentAppProvider().loadItems(), false);
        List<ContentItem> apps = new AppTileProvider().loadItems();
        apps.add(new AppPickerItem(context));
        addSection(apps, true);
    }

    private void addSection(List<ContentItem> items, boolean removable) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        final FanMenuAdapter adapter = new FanMenuAdapter(context, items);
        if (removable) {
            // A long press switches the delete marks on and off; a removed app leaves the saved list
            adapter.setListener(new FanMenuAdapter.FanMenuListener() {
                @Override
                public boolean isRemovable() {
                    return editing;
                }

                @Override
                public void onRemoveRequested(int position) {
                    AppSettings.getInstance().removeHistoryApp(String.valueOf(((ContentItem) adapter.getItem(position)).getKey()));
                    adapter.removeItemAt(position);
                }
            });
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    editing = !editing;
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ContentItem) adapter.getItem(position)).onClick(view);
                adapter.notifyDataSetChanged();
            }
        });
        int rows = (items.size() + COLUMNS - 1) / COLUMNS;
        sections.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rows * dp(80)));
    }

    public void refreshPanel() {
        if (panel != null && giftBox == null) {
            fillSections();
        }
    }

    public void hidePanel() {
        if (panel != null) {
            windowManager.removeView(panel);
            panel = null;
            giftBox = null;
            // A card counts as shown when the panel closes
            if (shownCard != null) {
                AdRegistry.getPolicy(PLACEMENT).onCardClosed(shownCard);
                shownCard = null;
            }
        }
    }

    public boolean isGiftBoxShowing() {
        return giftBox != null;
    }

    /**
     * The gift box takes the place of the panel's sections until the panel closes.
     */
    public void showGiftBox(View view) {
        if (panel == null) {
            showPanel();
        }
        sections.removeAllViews();
        sections.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        giftBox = view;
    }
}
