/*
 * Builds and shows a centered dialog whose title, message, up to three buttons, item list and
 * custom view each appear only when the builder supplies them. CustomDialogBuilder gathers
 * settings through chained setters, and build() creates one dialog per builder. On creation the
 * dialog styles its window, inflates the layout, binds views, then copies the builder's settings
 * into them. While doing so it writes default button listeners and a layout manager back onto the
 * builder. Button clicks go to the builder's listeners; item clicks pass through ItemAdapter,
 * which marks the selection before the builder's item listener runs.
 */
package com.rennenia.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.filetask.ResIds;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.common.widget.dialog.vh.CheckBoxViewHolder;
import com.rennenia.common.widget.dialog.vh.EmptyViewHolder;
import com.rennenia.common.widget.dialog.vh.RadioBtnViewHolder;
import com.rennenia.common.widget.dialog.vh.TextViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Visible content is read from the builder once, in onCreate, but the button and item listeners
 * are looked up on the builder at click time.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    protected CustomDialogBuilder builder;
    private TextView titleView;
    private RelativeLayout contentRootView;
    private View contentScrollView;
    private TextView contentTextView;
    private RecyclerView contentRecyclerView;
    private FrameLayout contentCustomView;
    private View buttonLayout;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private View containerView;
    private boolean buttonsShown = false;
    private ItemAdapter itemAdapter;
    /**
     * Fallback for any shown button whose listener the builder left null; it cancels the dialog,
     * which then dismisses it and fires any dismiss listener.
     */
    private DialogInterface.OnClickListener buttonListener;

    public CustomDialog(CustomDialogBuilder builder) {
        super(builder.getContext());
        this.builder = builder;
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout; findView's
     * cast is unchecked, so a view of another type fails with ClassCastException at these
     * assignments.
     */
    private void bindViews() {
        containerView = findView(ResIds.id.dialogContainerView);
        titleView = findView(ResIds.id.titleTv);
        contentRootView = findView(ResIds.id.contentRootView);
        contentScrollView = findViewById(ResIds.id.contentScrollView);
        contentTextView = findView(ResIds.id.contentTv);
        contentRecyclerView = findView(ResIds.id.contentRecyclerView);
        contentCustomView = findView(ResIds.id.contentCustomView);
        buttonLayout = findView(ResIds.id.btnLayout);
        positiveButton = findView(ResIds.id.positiveBtn);
        neutralButton = findView(ResIds.id.neutralBtn);
        negativeButton = findView(ResIds.id.negativeBtn);
    }

    /**
     * A null builder field hides its view with GONE, while an empty string still shows it; for
     * example setTitle("") shows an empty title bar.
     */
    private void setupViews() {
        if (builder == null)
            return;

        buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        // Applied only when given, so a dismiss listener set directly on the dialog is otherwise
        // kept.
        if (builder.dismissListener != null)
            setOnDismissListener(builder.dismissListener);

        if (builder.title != null) {
            titleView.setText(builder.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (builder.message != null) {
            contentTextView.setText(builder.message);
            contentTextView.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.VISIBLE);
            //如果没有标题，手动增加padding
            if (builder.title == null) {
                // setPadding replaces the layout's padding with this one value on left, top and
                // right, and zero at the bottom.
                int padding = builder.context.getResources().getDimensionPixelOffset(ResIds.dimen.je_dp_25);
                contentTextView.setPadding(padding, padding, padding, 0);
            }
        } else {
            contentTextView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
        }

        // Each shown button gets this dialog as click handler and, if none was supplied, the
        // cancelling fallback, stored back into the builder so onClick never meets a null listener
        // for a visible button.
        if (builder.positiveText != null) {
            positiveButton.setText(builder.positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this);
            if (builder.positiveListener == null)
                builder.positiveListener = buttonListener;
            buttonsShown = true;
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (builder.neutralText != null) {
            neutralButton.setText(builder.neutralText);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(this);
            if (builder.neutralListener == null)
                builder.neutralListener = buttonListener;
            buttonsShown = true;
        } else {
            neutralButton.setVisibility(View.GONE);
        }

        if (builder.negativeText != null) {
            negativeButton.setText(builder.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this);
            if (builder.negativeListener == null)
                builder.negativeListener = buttonListener;
            buttonsShown = true;
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // A non-null list passed to setItems always passes this check, because setItems registers
        // holder types when none exist.
        if (builder.viewHolderTypes == null || builder.items == null) {
            contentRecyclerView.setVisibility(View.GONE);
        } else {
            contentRecyclerView.setVisibility(View.VISIBLE);
            if (builder.layoutManager == null)
                builder.layoutManager = new LinearLayoutManager(builder.context);
            contentRecyclerView.setLayoutManager(builder.layoutManager);
            itemAdapter = new ItemAdapter(builder);
            // The adapter's selection changes before the builder's listener runs, so the listener
            // sees the clicked row already marked selected; builder.selectedIndex keeps its
            // original value.
            itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, AbstractDialogViewHolder holder, ItemAdapter.ItemData data) {
                    itemAdapter.setSelectedIndex(position);
                    if (builder.itemClickListener != null) {
                        builder.itemClickListener.onItemClick(CustomDialog.this, position, holder, data);
                    }
                }
            });
            contentRecyclerView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
            // Scrolls only to a preselected row inside the list; selectedIndex 5 with 3 items is
            // skipped.
            if (builder.selectedIndex != -1 && builder.selectedIndex < builder.items.size()) {
                contentRecyclerView.smoothScrollToPosition(builder.selectedIndex);
            }
        }

        // addView fails if the custom view already has a parent, so one view cannot sit in two
        // dialogs at once.
        if (builder.customView != null) {
            contentCustomView.addView(builder.customView);
            contentCustomView.setVisibility(View.VISIBLE);
        } else {
            contentCustomView.setVisibility(View.GONE);
        }
    }

    public View getCustomView() {
        return builder.customView;
    }

    /**
     * The result type is inferred from the assignment target, so a mismatch throws at the caller,
     * not here.
     */
    public <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    private EditText editText;
    public void setEditText(EditText et) {
        editText = et;
    }

    /**
     * Matches the clicked view by identity and reports the matching DialogInterface button
     * constant; only buttons given a listener in setupViews have this handler attached.
     */
    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            builder.positiveListener.onClick(this, BUTTON_POSITIVE);
        } else if (v == neutralButton) {
            builder.neutralListener.onClick(this, BUTTON_NEUTRAL);
        } else if (v == negativeButton) {
            builder.negativeListener.onClick(this, BUTTON_NEGATIVE);
        }
    }

    /**
     * The layout must be inflated before bindViews, and setupViews needs the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = getContext().getResources().getDimensionPixelOffset(ResIds.dimen.customDialogPadding);
        Window window = getWindow();
        // With both backgrounds removed, the layout's own background is the visible frame, and the
        // decor padding keeps the full-width window off the screen edges.
        window.setBackgroundDrawable(null);
        window.getDecorView().setBackground(null);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, height sized to content, centered; passing the edited attributes to
        // onWindowAttributesChanged applies them to the window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        onWindowAttributesChanged(params);

        setContentView(ResIds.layout.je_custom_dialog_layout);

        bindViews();
        setupViews();
    }

    /**
     * Receives the dialog itself, so the handler can dismiss it from an item click.
     */
    public interface OnItemActionListener {
        void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder holder, ItemAdapter.ItemData data);
    }
    /**
     * A click listener for dialog buttons. Allows you to specify the easy mode listener for buttons without
     * overriding onClick within the listener.
     */
    public static abstract class ButtonClickListener implements DialogInterface.OnClickListener {
        /**
         * @param dialog The dialog that received the click.
         */
        public abstract void onButtonClick(DialogInterface dialog);

        /**
         * The which argument is dropped, so onButtonClick cannot tell the buttons apart.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onButtonClick(dialog);
        }
    }

    /**
     * Settings are protected fields that CustomDialog and ItemAdapter read directly; each setter
     * overwrites the earlier value and returns the builder for chaining.
     */
    public static class CustomDialogBuilder {
        protected Context context;
        protected CharSequence title;
        protected CharSequence message;
        protected CharSequence positiveText;
        protected CharSequence neutralText;
        protected CharSequence negativeText;
        protected DialogInterface.OnClickListener positiveListener;
        protected DialogInterface.OnClickListener negativeListener;
        protected DialogInterface.OnClickListener neutralListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected View customView;
        protected Map<Integer, Class<? extends AbstractDialogViewHolder>> viewHolderTypes;
        protected List<ItemAdapter.ItemData> items;
        protected RecyclerView.LayoutManager layoutManager;
        /**
         * -1 means no preselected row.
         */
        protected int selectedIndex = -1;
        protected OnItemActionListener itemClickListener;
        /**
         * Cached by build, so repeated build or show calls reuse one dialog.
         */
        protected CustomDialog dialog;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Ids follow registration order from the map size: the first class gets 0, the next 1, and
         * so on; registering one class twice gives it two ids. ItemData must carry a returned id
         * to use that holder.
         */
        public int addViewHolderType(Class<? extends AbstractDialogViewHolder> clazz) {
            if (viewHolderTypes == null)
                viewHolderTypes = new HashMap<>();

            int viewType = viewHolderTypes.size();
            viewHolderTypes.put(viewType, clazz);
            return viewType;
        }

        /**
         * A resource id of 0 is ignored and keeps any earlier title; the other int setters below
         * follow the same rule.
         */
        public CustomDialogBuilder setTitle(int name) {
            if (name != 0)
                setTitle(context.getText(name));
            return this;
        }

        public CustomDialogBuilder setMessage(int message) {
            if (message != 0)
                setMessage(context.getText(message));
            return this;
        }

        public CustomDialogBuilder setTitle(CharSequence name) {
            title = name;
            return this;
        }

        public CustomDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setPositiveText(int positiveText) {
            if (positiveText != 0)
                setPositiveText(context.getText(positiveText));
            return this;
        }

        public CustomDialogBuilder setNegativeText(int negativeText) {
            if (negativeText != 0)
                setNegativeText(context.getText(negativeText));
            return this;
        }

        public CustomDialogBuilder setNeutralText(int neutralText) {
            if (neutralText != 0)
                setNeutralText(context.getText(neutralText));
            return this;
        }

        public CustomDialogBuilder setPositiveText(CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public CustomDialogBuilder setNegativeText(CharSequence message) {
            negativeText = message;
            return this;
        }

        public CustomDialogBuilder setNeutralText(CharSequence message) {
            neutralText = message;
            return this;
        }

        public CustomDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setNeutralListener(DialogInterface.OnClickListener listener) {
            neutralListener = listener;
            return this;
        }

        public CustomDialogBuilder setDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public CustomDialogBuilder setCustomView(View view) {
            customView = view;
            return this;
        }

        public CustomDialogBuilder setItemClickListener(OnItemActionListener listener) {
            itemClickListener = listener;
            return this;
        }

        /**
         * Defaults are registered only when no type exists, giving Empty 0, Text 1, RadioBtn 2 and
         * CheckBox 3; a builder with its own types keeps only those ids.
         */
        public CustomDialogBuilder setItems(List<ItemAdapter.ItemData> items) {
            this.items = items;
            if (viewHolderTypes == null || viewHolderTypes.isEmpty()) {
                addViewHolderType(EmptyViewHolder.class);
                addViewHolderType(TextViewHolder.class);
                addViewHolderType(RadioBtnViewHolder.class);
                addViewHolderType(CheckBoxViewHolder.class);
            }
            return this;
        }

        public CustomDialogBuilder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public Context getContext() {
            return context;
        }

        /**
         * setCanceledOnTouchOutside(false) is applied only when the dialog is first created.
         */
        public CustomDialog build() {
            if (dialog == null) {
                dialog = new CustomDialog(this);
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        }

        /**
         * Returns null without showing when there is no context or the Activity is finishing.
         */
        public CustomDialog show() {
            if (context == null) return null;
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return null;
                }
            }
            if (dialog == null)
                build();
            dialog.show();
            return dialog;
        }
    }
}
