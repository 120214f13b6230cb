/*
 * Builds a menu popup whose items always appear in an ItemButtonPanel, anchored to the top-right
 * of a transparent window that is shifted down by the visible frame's top. It replaces the
 * superclass layout step, which the MenuPopup constructor runs, so the panel exists once
 * construction finishes. Showing, key handling and dismissal are all inherited from MenuPopup.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.DeviceUtils;

/**
 * Corner menu popup.
 *
 */
public abstract class CornerMenuPopup extends MenuPopup {

    public CornerMenuPopup(Context context, boolean scrollable) {
        super(context, scrollable);
    }

    @Override
    protected void buildLayout() {
        container = new LinearLayout(context) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back and menu keys go to the shared MenuPopup handling; any key it does not
                // consume gets normal dispatch.
                if (!handleKey(event)) {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            }

        };
        Rect vRect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(vRect);
        int statusHeight = vRect.top;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        // The window spans the screen minus the visible frame's top and starts at that offset; for
        // example, a 1920 px screen with a 72 px frame top gives a 1848 px window at y 72.
        layoutParams.height = DeviceUtils.getScreenHeight(context) - statusHeight;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.y = statusHeight;
        container.setVisibility(View.GONE);
        container.setBackgroundDrawable(null);
        // A tap that lands on the transparent container, rather than on the panel, dismisses the
        // popup.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        content = new ItemButtonPanel(context, columnCount) {
            @Override
            public void onItemClick(int rank, ListMenuItem item) {
                dismiss();
            }
        };
        container.setGravity(Gravity.RIGHT | Gravity.TOP);
        if (context instanceof ContentRectProvider) {
            Rect rect = ((ContentRectProvider) context).getContentRect();
            if (rect != null) {
                params.topMargin = context.getResources()
                    .getDimensionPixelSize(R.dimen.raw_item_height);
                // The panel height is the content rect's height minus this top margin and minus
                // the top bar height; for example, 1600 - 96 - 120 gives 1384 px. Without a
                // content rect, the panel only wraps its content.
                params.height = rect.height()
                    - params.topMargin
                    - context.getResources()
                    .getDimensionPixelSize(R.dimen.gs_top_bar_height);
                params.rightMargin = context.getResources()
                    .getDimensionPixelSize(R.dimen.corner_menu_margin_right);
            }
        }

        container.addView(content.getView(), params);
    }
}
