package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

/**
 * The app's dialog: a title, a message, a content view or a list of items, and up to three
 * buttons (left or cancel, middle, right or confirm), laid out by {@link DialogRootLayout}. A
 * button with no listener dismisses the dialog; a listener decides itself.
 */
public class BaseDialog extends Dialog {
    protected Context mContext;
    // The view given to setContentView, inside mBodyView.
    protected View mContentView;
    // The padded frame that holds the content.
    protected ViewGroup mBodyView;
    protected Button button_ok;
    // Alert-style dialogs close after any button.
    protected boolean dismissOnClick = false;
    private final TextView titleView;
    private final TextView messageView;
    private final View contentPanel;
    private final Button leftButton;
    private final Button middleButton;
    private final Button rightButton;
    // The button of setSingleButton: the buttons set after it take its place.
    private Button singleButton;
    private ListView itemList;
    private boolean selectable;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_base);
        this.titleView = (TextView) this.findViewById(R.id.title_container);
        this.messageView = (TextView) this.findViewById(android.R.id.message);
        this.contentPanel = this.findViewById(R.id.contentPanel);
        this.mBodyView = (ViewGroup) this.findViewById(R.id.dialog_body);
        this.leftButton = (Button) this.findViewById(R.id.buttonNegative);
        this.middleButton = (Button) this.findViewById(R.id.buttonNeutral);
        this.rightButton = (Button) this.findViewById(R.id.buttonPositive);
        this.button_ok = this.rightButton;
    }

    public String getString(int resId) {
        return this.mContext.getString(resId);
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        this.setTitle(this.mContext.getText(titleId));
    }

    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
        this.messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view) {
        this.mBodyView.removeAllViews();
        this.mBodyView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.mContentView = view;
        this.contentPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutResId) {
        this.setContentView(InflaterProvider.from(this.mContext).inflate(layoutResId, this.mBodyView, false));
    }

    // Opens the soft keyboard with the dialog, for dialogs that ask for text.
    public void requestInputMethod() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private Button bindButton(final Button button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        if (this.singleButton != null) {
            this.singleButton.setVisibility(View.GONE);
            this.singleButton = null;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                }
                if (listener == null || BaseDialog.this.dismissOnClick) {
                    BaseDialog.this.dismiss();
                }
            }
        });
        return button;
    }

    public Button setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return this.bindButton(this.rightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public Button setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return this.bindButton(this.leftButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public Button setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return this.setCancelButton(text, listener);
    }

    public Button setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return this.bindButton(this.middleButton, text, listener, DialogInterface.BUTTON_NEUTRAL);
    }

    public Button setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return this.setConfirmButton(text, listener);
    }

    // The only button: the others are removed.
    public Button setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.leftButton.setVisibility(View.GONE);
        this.rightButton.setVisibility(View.GONE);
        return this.singleButton = this.setMiddleButton(text, listener);
    }

    // which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
    public Button setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            return this.setConfirmButton(text, listener);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            return this.setCancelButton(text, listener);
        }
        return this.setMiddleButton(text, listener);
    }

    public Button getConfirmButton() {
        return this.rightButton;
    }

    // Items set afterwards show a check box each.
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Lists the labels (with the icons when given) as the content. A tap reports the item's
     * position; on a selectable dialog it also toggles the item's check box, checked holding the
     * starting states.
     */
    public void setItems(final Drawable[] icons, CharSequence[] labels, boolean[] checked, final DialogInterface.OnClickListener listener) {
        this.showItems(icons, labels, this.selectable ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE, listener);
        for (int i = 0; checked != null && i < checked.length; i++) {
            this.itemList.setItemChecked(i, checked[i]);
        }
    }

    // Lists the labels with one of them marked (-1: none); a tap reports the item's position.
    public void setSingleChoiceItems(CharSequence[] labels, int checkedItem, DialogInterface.OnClickListener listener) {
        this.showItems(null, labels, ListView.CHOICE_MODE_SINGLE, listener);
        if (checkedItem >= 0) {
            this.itemList.setItemChecked(checkedItem, true);
            this.itemList.setSelection(checkedItem);
        }
    }

    private void showItems(final Drawable[] icons, CharSequence[] labels, int choiceMode, final DialogInterface.OnClickListener listener) {
        int row = choiceMode == ListView.CHOICE_MODE_MULTIPLE ? android.R.layout.simple_list_item_multiple_choice
                : choiceMode == ListView.CHOICE_MODE_SINGLE ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1;
        this.itemList = new ListView(this.mContext);
        this.itemList.setChoiceMode(choiceMode);
        this.itemList.setAdapter(new ArrayAdapter<CharSequence>(this.mContext, row, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (icons != null && position < icons.length && icons[position] != null) {
                    Drawable icon = icons[position];
                    int size = (int) (view.getTextSize() * 2);
                    icon.setBounds(0, 0, size, size);
                    view.setCompoundDrawables(icon, null, null, null);
                    view.setCompoundDrawablePadding(size / 2);
                }
                return view;
            }
        });
        this.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(BaseDialog.this, position);
                }
            }
        });
        this.setContentView(this.itemList);
    }

    public void setItemsEnable(boolean enabled) {
        if (this.itemList != null) {
            this.itemList.setEnabled(enabled);
        }
    }

    /**
     * Builds a BaseDialog step by step; each call goes straight to the dialog, which is created
     * with the builder.
     */
    public static class Builder {
        public BaseDialog dialog;
        protected Context context;

        public Builder(Context context) {
            this.context = context;
            this.dialog = this.createDialog(context);
        }

        protected BaseDialog createDialog(Context context) {
            return new BaseDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            this.dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            return this.setTitle(this.context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            return this.setMessage(this.context.getText(messageId));
        }

        public Builder setContentView(View view) {
            this.dialog.setContentView(view);
            return this;
        }

        public Builder setView(View view) {
            return this.setContentView(view);
        }

        public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.dialog.setConfirmButton(text, listener);
            return this;
        }

        public Builder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setConfirmButton(this.context.getText(textId), listener);
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.dialog.setCancelButton(text, listener);
            return this;
        }

        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setCancelButton(this.context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return this.setConfirmButton(text, listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setConfirmButton(textId, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return this.setCancelButton(text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setCancelButton(textId, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setMiddleButton(textId, listener);
        }

        public Builder setLeftButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setCancelButton(textId, listener);
        }

        public Builder setMiddleButton(int textId, DialogInterface.OnClickListener listener) {
            this.dialog.setMiddleButton(this.context.getText(textId), listener);
            return this;
        }

        public Builder setSingleButton(int textId, DialogInterface.OnClickListener listener) {
            this.dialog.setSingleButton(this.context.getText(textId), listener);
            return this;
        }

        public Builder setRightButton(int textId, DialogInterface.OnClickListener listener) {
            return this.setConfirmButton(textId, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] labels, int checkedItem, DialogInterface.OnClickListener listener) {
            this.dialog.setSingleChoiceItems(labels, checkedItem, listener);
            return this;
        }

        // The list starts scrolled to the given position.
        public Builder setItems(Drawable[] icons, CharSequence[] labels, int position, DialogInterface.OnClickListener listener) {
            this.dialog.setItems(icons, labels, null, listener);
            this.dialog.itemList.setSelection(position);
            return this;
        }

        public Builder setItemsEnable(boolean enabled) {
            this.dialog.setItemsEnable(enabled);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dialog.setOnDismissListener(listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.dialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.dialog.setCancelable(cancelable);
            return this;
        }

        // Gives a content view set through the builder the dialog's standard margins.
        public Builder applyDefaultStyle() {
            int margin = this.context.getResources().getDimensionPixelSize(R.dimen.dialog_body_padding);
            this.dialog.mBodyView.setPadding(margin, margin, margin, margin);
            return this;
        }

        public BaseDialog create() {
            return this.dialog;
        }

        public BaseDialog show() {
            this.dialog.show();
            return this.dialog;
        }
    }
}
