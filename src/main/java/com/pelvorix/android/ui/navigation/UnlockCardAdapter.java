/*
 * Feeds a RecyclerView with unlock cards built from ThemeManager themes: mode 0 lists every theme
 * except "lock_realtimemonitor" and reorders the first five, while any other mode lists the dawn,
 * summer and dark theme cards. onBindViewHolder applies the shared parts of each card first. It
 * then either gives a card that no longer needs unlocking its per-key control (settings button,
 * checkbox or subtitle) or wires a locked card to UnlockManager click listeners through
 * CardViewHolder.bind. A listener registered in the constructor clears a card's needsUnlock flag
 * once its theme reports unlocked, and stays registered until unregisterUnlockListener is called.
 * The AppState flag "<key>_TotalAdUnlock" is written by the unlock click and read by bindBadge.
 */
package com.pelvorix.android.ui.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.UnlockCardInfoProvider;
import com.pelvorix.android.pop.app.unlock.UnlockConditions;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.theme.ThemeActivity;

import app.filetask.Theme;
import app.filetask.ThemeManager;
import app.filetask.UnlockCardItem;

import java.util.ArrayList;
import java.util.List;

public class UnlockCardAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Kept so unregisterUnlockListener can remove the same instance that registerUnlockListener
     * added.
     */
    private UnlockManager.LockThemeListener unlockListener;
    /**
     * Replaced as a whole by refresh; a null list is treated as zero cards by getItemCount and
     * onBindViewHolder.
     */
    private ArrayList<UnlockCardItem> items;
    /**
     * 0 selects the full unlock list and any other value the three theme cards; only the
     * constructor and refresh read it.
     */
    private int mode;

    // Puts the five unlock cards into display order.
    private ArrayList<UnlockCardItem> reorderItems(ArrayList<UnlockCardItem> items) {
        // Needs at least five items, or get throws IndexOutOfBoundsException; anything past the
        // fifth is lost when the list is cleared.
        UnlockCardItem itemZero = items.get(0);
        UnlockCardItem itemOne = items.get(1);
        UnlockCardItem itemTwo = items.get(2);
        UnlockCardItem itemThree = items.get(3);
        UnlockCardItem itemFour = items.get(4);

        // The same list is cleared and refilled, so the caller's list is changed too: [A,B,C,D,E]
        // becomes [E,D,B,C,A].
        items.clear();

        items.add(itemFour);
        items.add(itemThree);
        items.add(itemOne);
        items.add(itemTwo);
        items.add(itemZero);

        return items;
    }

    /**
     * Inner class, so bind reads the adapter's items and activity directly.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView title;
        public TextView message;
        public Button button;
        public TextView subtitle;
        public CheckBox checkBox;
        public ImageView badge;

        public CardViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            icon = (ImageView) view.findViewById(R.id.icon_card_view);
            title = (TextView) view.findViewById(R.id.title_card_view);
            message = (TextView) view.findViewById(R.id.message_card_view);
            subtitle = (TextView) view.findViewById(R.id.subtitle_card_view);
            checkBox = (CheckBox)view.findViewById(R.id.checkbox_card_view);
            button = (Button) view.findViewById(R.id.button_card_view);
            badge = (ImageView) view.findViewById(R.id.icon_badge);
        }

        /**
         * Resets the button, subtitle and checkbox because a recycled holder may have been laid
         * out by bindCard for another key.
         */
        public void bind(CardViewHolder holder, final String lockName, final int dawnPosition){
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText(items.get(dawnPosition).buttonText);
            holder.subtitle.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

            // The click listeners are installed only when there is an activity and
            // UnlockConditions allows the lock; otherwise this method installs none.
            if(activity != null && UnlockConditions.canUnlock(lockName, true)) {
                final UnlockManager.Builder builder = new UnlockManager.Builder();
                builder.setContext(activity)
                        .setLockId(lockName)
                        .setTrace(TraceRoute.create("ADUnlock", lockName))
                        .setSceneName("unlock_all")
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Reports one statistics event per known key; "lock_dawn_theme"
                                // and other keys report nothing.
                                switch (lockName){
                                    case "lock_nomedia":
                                        StatisticsManager.getInstance().reportEvent("unlock_entrance_nomedia_card_click", "click");
                                        break;
                                    case "lock_SMB2":
                                        StatisticsManager.getInstance().reportEvent("unlock_entrance_SMB2_card_click", "click");
                                        break;
                                    case "lock_summer_theme":
                                        StatisticsManager.getInstance().reportEvent("ulc_etrc_stheme_card_click", "click");
                                        break;
                                    case "lock_theme":
                                        StatisticsManager.getInstance().reportEvent("unlock_entrance_theme_card_click", "click");
                                        break;
                                }
                                // Storing the flag and rebinding every card makes bindBadge hide
                                // this card's badge from then on.
                                String totalUnlockAdKey = getTotalAdUnlockKey(lockName);
                                AppState.getInstance().putBoolean(totalUnlockAdKey, true);
                                notifyDataSetChanged();
                            }
                        });
                builder.setEnabled(true);

                // The same builder yields separate listeners for the card body and for its button,
                // so both start the unlock flow.
                itemView.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().createClickListener(builder));
                button.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().createClickListener(builder));
            }
        }
    }

    /**
     * Explains one lock; both the close icon and the "more" button only dismiss it.
     */
    public class UnlockDialog extends Dialog {
        private Context context;

        public UnlockDialog(Context context, String lockName) {
            super(context, R.style.UnlockDialogTheme);
            this.context = context;

            initialize(lockName);
        }

        /**
         * The argument is the lock key, handed on to buildContent.
         */
        private void initialize(String objectActivity) {
            buildContent(objectActivity);
            // Taps outside do not close the dialog, but the back key still cancels it.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

        private void buildContent(String lockName) {
            View unlockDialogView =
                    InflaterProvider.from(context).inflate(R.layout.unlock_card_dialog, null);
            // Wrap-content sizing lets the dialog shrink to its layout.
            super.setContentView(unlockDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView quitView = (ImageView) unlockDialogView.findViewById(R.id.unlock_dialog_title_close);
            Button moreBtn = (Button) unlockDialogView.findViewById(R.id.btn_more);
            ImageView iconDialog = (ImageView) unlockDialogView.findViewById(R.id.icon_dialog_view);
            TextView title = (TextView) unlockDialogView.findViewById(R.id.title_dialog_view);
            TextView message = (TextView) unlockDialogView.findViewById(R.id.message_dialog_view);


            // A key not listed here keeps whatever icon and text the layout defines.
            switch (lockName) {
                case "lock_theme":
                    iconDialog.setImageResource(R.drawable.dialog_icon_dark_theme);
                    title.setText(R.string.theme_dialog_title);
                    message.setText(R.string.theme_dialog_dec);
                    break;
                case "lock_nomedia":
                    iconDialog.setImageResource(R.drawable.dialog_icon_hide_photo);
                    title.setText(R.string.lock_nomedia_title);
                    message.setText(R.string.lock_nomedia_dec);
                    break;
                case "lock_summer_theme":
                    iconDialog.setImageResource(R.drawable.dialog_icon_summer_theme);
                    title.setText(R.string.lock_summer_theme_title);
                    message.setText(R.string.lock_summer_theme_des);
                    break;
                case "lock_SMB2":
                    iconDialog.setImageResource(R.drawable.dialog_icon_smb2);
                    title.setText(R.string.lock_SMB2_title);
                    message.setText(R.string.lock_SMB2_dec);
                    break;
                case "lock_dawn_theme":
                    iconDialog.setImageResource(R.drawable.dialog_icon_dawn_theme);
                    title.setText(R.string.lock_dawn_theme_title);
                    message.setText(R.string.lock_dawn_theme_dec);
                    break;

            }

            quitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Sets GONE for every other card because a recycled row may still show the dawn divider.
     */
    private void updateDawnMarker(int position, CardViewHolder holder){
        if(items != null && !items.isEmpty()){
            UnlockCardItem item = items.get(position);
            View lineView = holder.itemView.findViewById(R.id.dawn_theme_line);
            boolean isDawn = ("lock_dawn_theme".equals(item.getKey()));
            lineView.setVisibility(isDawn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Colors are read from the UI ThemeManager on every bind, so a theme change shows after
     * notifyDataSetChanged.
     */
    private void setTextColors(CardViewHolder holder) {
        holder.title.setTextColor(com.pelvorix.android.ui.theme.ThemeManager.getInstance().getColor(R.color.card_title));
        holder.message.setTextColor(com.pelvorix.android.ui.theme.ThemeManager.getInstance().getColor(R.color.card_subtitle));
        holder.subtitle.setTextColor(com.pelvorix.android.ui.theme.ThemeManager.getInstance().getColor(R.color.card_subtitle));
    }

    /**
     * Builds the AppState key, e.g. "lock_SMB2" gives "lock_SMB2_TotalAdUnlock".
     */
    private static String getTotalAdUnlockKey(String lockName)  {
        String moduleName = lockName;
        return moduleName + "_" + "TotalAdUnlock";
    }

    /**
     * Copies title, message and icon straight from the item at this position.
     */
    private void bindText(int position, CardViewHolder holder) {
        holder.title.setText(items.get(position).title);
        holder.message.setText(items.get(position).message);
        holder.icon.setImageResource(items.get(position).iconId);
    }

    /**
     * Shows only the checkbox, which mirrors and edits the nomedia setting in AppSettings.
     */
    private void bindCheckBox(CardViewHolder holder) {
        holder.button.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.GONE);

        final AppSettings appSettings = AppSettings.getInstance();

        boolean checked = appSettings.isNomediaEnabled();
        holder.checkBox.setChecked(checked);

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // With the parental lock on, the box can be turned on only if a nomedia change is
                // allowed; turning it off is never blocked.
                if (checked && FexApplication.getInstance().parentalLockEnabled && !appSettings.isNomediaChangeAllowed()) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.msg_parental_mode_lock,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Unchecking fires this listener again with checked false, which then stores
                    // false through setNomediaEnabled.
                    buttonView.setChecked(false);
                    return;
                }

                appSettings.setNomediaEnabled(checked);
            }
        });
    }

    /**
     * The badge shows only while the ad-unlock flag is unset and the card still needs unlocking.
     */
    private void bindBadge(int position, CardViewHolder holder) {
        String currentAdModule = getTotalAdUnlockKey(items.get(position).getKey());
        if (!AppState.getInstance().getBoolean(currentAdModule, false)
                && items.get(position).needsUnlock()) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a theme card an "open settings" button that opens ThemeActivity.
     */
    private void bindThemeButton(CardViewHolder holder){
        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(activity.getString(R.string.open_setting));
        holder.checkBox.setVisibility(View.GONE);
        holder.subtitle.setVisibility(View.GONE);
        holder.button.setBackgroundResource(R.drawable.unlock_card_button_theme_background);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped while a monkey test drives the device.
                if (activity != null && !ActivityManager.isUserAMonkey()) {
                    Intent intent = new Intent(activity, ThemeActivity.class);
                    // The result comes back to the activity's onActivityResult with request code
                    // 4128.
                    activity.startActivityForResult(intent, 4128);
                }
            }
        });
        holder.button.setTextColor(com.pelvorix.android.ui.theme.ThemeManager.getInstance().getColor(R.color.card_subtitle));
    }

    /**
     * Picks the control by key: the three theme keys get the settings button, "lock_SMB2" a
     * subtitle tip and "lock_nomedia" the checkbox, while other keys keep their previous state.
     */
    private void bindCard(int position, CardViewHolder holder) {
        if("lock_theme".equals(items.get(position).getKey())){
            bindThemeButton(holder);
        }
        if("lock_summer_theme".equals(items.get(position).getKey())){
            bindThemeButton(holder);
        }
        if("lock_dawn_theme".equals(items.get(position).getKey())){
            bindThemeButton(holder);
        }
        if("lock_SMB2".equals(items.get(position).getKey())){
            holder.button.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(R.string.update_version_tip);
        }
        if ("lock_nomedia".equals(items.get(position).getKey())){
            bindCheckBox(holder);
        }
        final String lockName = items.get(position).getKey();
        // A tap anywhere on the card opens the UnlockDialog for its key.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity != null){
                    new UnlockDialog(activity, lockName).show();
                }
            }
        });
    }

    /**
     * Registered with UnlockManager in the constructor.
     */
    private void registerUnlockListener() {
        unlockListener = new UnlockManager.LockThemeListener() {
            // Matching on key is case-insensitive; the card of the matching key is updated.
            public void onLockChanged(String themeKey) {
                // Events for unknown themes or themes that are still locked change nothing.
                Theme theme = ThemeManager.getInstance().getTheme(themeKey);
                if (theme != null && theme.isUnlocked()){
                    // The five branches below run the same check and clear needsUnlock the same
                    // way; a matching key outside these five changes nothing.
                    for (UnlockCardItem item :items){
                        if(themeKey.equalsIgnoreCase(item.getKey())) {
                            if(("lock_dawn_theme").equalsIgnoreCase(themeKey)){
                                Theme theme1 = ThemeManager.getInstance().getTheme(themeKey);
                                if (theme1 != null) {
                                    if (theme1.isUnlocked()) {
                                        if (items != null && item != null) {
                                            item.setNeedsUnlock(false);
                                            // Rebinding moves the card from the unlock path to
                                            // bindCard on the next onBindViewHolder.
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else
                            if(("lock_summer_theme").equalsIgnoreCase(themeKey)){
                                Theme theme1 = ThemeManager.getInstance().getTheme(themeKey);
                                if (theme1 != null) {
                                    if (theme1.isUnlocked()) {
                                        if (items != null && item != null) {
                                            item.setNeedsUnlock(false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else
                                if(("lock_theme").equalsIgnoreCase(themeKey)){
                                Theme theme1 = ThemeManager.getInstance().getTheme(themeKey);
                                if (theme1 != null) {
                                    if (theme1.isUnlocked()) {
                                        if (items != null && item != null) {
                                            item.setNeedsUnlock(false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else
                                if(("lock_SMB2").equalsIgnoreCase(themeKey)){
                                Theme theme1 = ThemeManager.getInstance().getTheme(themeKey);
                                if (theme1 != null) {
                                    if (theme1.isUnlocked()) {
                                        if (items != null && item != null) {
                                            item.setNeedsUnlock(false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else
                                if(("lock_nomedia").equalsIgnoreCase(themeKey)){
                                Theme theme1 = ThemeManager.getInstance().getTheme(themeKey);
                                if (theme1 != null) {
                                    if (theme1.isUnlocked()) {
                                        if (items != null && item != null) {
                                            item.setNeedsUnlock(false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        UnlockManager.getInstance().addListener(unlockListener);
    }

    /**
     * Builds mode-0 cards from every theme, taking unlock state from the Theme and the texts and
     * icon from UnlockCardInfoProvider.
     */
    public ArrayList<UnlockCardItem> loadUnlockItems(){
        ArrayList<UnlockCardItem> tempitems = new ArrayList<>();
        List<Theme> themes = ThemeManager.getInstance().getThemes();
        // Copies the themes so that the removal below does not change ThemeManager's own list.
        ArrayList themeList = new ArrayList();
        themeList.addAll(themes);
        // Removes by equality with the theme ThemeManager returns for that key.
        themeList.remove(ThemeManager.getInstance().getTheme("lock_realtimemonitor"));
        if (themeList != null && themeList.size() != 0) {
            for (Object cardObject : themeList) {
                Theme mCardTheme = (Theme) cardObject;
                UnlockCardItem card = new UnlockCardItem(mCardTheme.getKey());

                // Each key must have card info, since its fields are read without a null check.
                InfoUnlockCard info = UnlockCardInfoProvider.getCardInfo(mCardTheme.getKey());

                card.setUnlockMode(mCardTheme.getUnlockMode());
                card.setUnlocked(mCardTheme.isUnlocked());
                card.setNeedsUnlock(mCardTheme.needsUnlock());

                card.title = info.title;
                card.message = info.msg;
                // Needs activity, so the constructor assigns it before loading.
                card.buttonText = activity.getResources().getString(R.string.button_txt_normal);
                card.iconId = info.iconId;
                tempitems.add(card);
            }
        }

        // Reordering requires at least five cards after the removal.
        tempitems = reorderItems(tempitems);
        return tempitems;
    }

    /**
     * Loads items at once for the given mode and registers the unlock listener; the caller must
     * later call unregisterUnlockListener.
     */
    public UnlockCardAdapter(Activity context, int mode){
        activity = context;
        this.mode = mode;
        if(mode == 0){
            items = loadUnlockItems();
            StatisticsManager.getInstance().reportEvent("unlock_entrance_page_show", "show");
        }else {
            items = loadThemeUnlockItems();
        }
        registerUnlockListener();
    }

    /**
     * Does not reload; the new mode applies at the next refresh.
     */
    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * Fixed order: dawn, summer, dark. Each of the three themes must exist, since getKey is called
     * on it.
     */
    public ArrayList<UnlockCardItem> loadThemeUnlockItems (){
        ArrayList<UnlockCardItem> temp = new ArrayList<>();
        ArrayList<Theme> themes = new ArrayList<>();
        Theme themeDark = ThemeManager.getInstance().getTheme("lock_theme");
        Theme themeSummer = ThemeManager.getInstance().getTheme("lock_summer_theme");
        Theme themeDawn = ThemeManager.getInstance().getTheme("lock_dawn_theme");
        themes.add(themeDawn);
        themes.add(themeSummer);
        themes.add(themeDark);
        if (themes != null && themes.size() != 0) {
            for (Object cardFotTheme : themes) {
                Theme object = (Theme) cardFotTheme;
                UnlockCardItem card = new UnlockCardItem(object.getKey());

                InfoUnlockCard info = UnlockCardInfoProvider.getCardInfo(object.getKey());

                card.setUnlockMode(object.getUnlockMode());
                card.setUnlocked(object.isUnlocked());
                card.setNeedsUnlock(object.needsUnlock());
                card.title = info.title;
                card.message = info.msg;
                card.buttonText = activity.getResources().getString(R.string.button_txt_normal);
                card.iconId = info.iconId;
                temp.add(card);
            }
        }
        return temp;
    }

    /**
     * Reloads the list for the current mode, reports a page-show event and rebinds every card.
     */
    public void refresh(){
        if(mode == 0){
            items = loadUnlockItems();
            StatisticsManager.getInstance().reportEvent("unlock_entrance_page_show", "show");
        }else{
            items = loadThemeUnlockItems();
            StatisticsManager.getInstance().reportEvent("unlock_entrance_theme_page_show", "show");
        }
        notifyDataSetChanged();
    }


    public void unregisterUnlockListener() {
        if (unlockListener != null) {
            UnlockManager.getInstance().removeListener(unlockListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CardViewHolder viewHolder = (CardViewHolder) holder;

        if(items == null){
            return;
        }

        if(position > items.size()){
            return;
        }

        // Shared parts are bound for every card before the branch, so recycled rows carry nothing
        // stale.
        updateDawnMarker(position, viewHolder);
        setTextColors(viewHolder);
        bindBadge(position, viewHolder);
        bindText(position, viewHolder);

        // Cards that no longer need unlocking get their per-key control, and locked ones get the
        // unlock button through bind.
        if (!items.get(position).needsUnlock()) {
            bindCard(position, (CardViewHolder) holder);
        }else {
            viewHolder.bind(viewHolder, items.get(position).getKey(), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single view type; inflated against the parent for layout params but not attached.
        return new CardViewHolder(LayoutInflater.from(activity).inflate(R.layout.unlock_card_layout, parent, false));
    }

}
