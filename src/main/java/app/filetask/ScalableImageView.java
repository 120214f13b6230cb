/*
 * Gives an ImageView a measured size that always equals its stored fixed width and height,
 * ignoring measure specs and image content. The sizes come from the constructor and are replaced
 * by setSize, which scales the RelativeLayout params and copies the new width and height into the
 * fixed sizes before applying them. The ticker and playback methods pause, resume, stop and tick
 * do nothing.
 */
package app.filetask;
import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.ui.view.card.DisplayController;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScalableImageView extends ImageView implements TickListener, DisplayController {

    private int fixedWidth = 0;
    private int fixedHeight = 0;
    private DisplayController.DisplayMode mode = DisplayController.DisplayMode.NORMAL;

    public ScalableImageView(Context context, int fixedWidth, int fixedHeight) {
        super(context);
        this.fixedHeight = fixedHeight;
        this.fixedWidth = fixedWidth;
    }

    public ScalableImageView(Context context, int fixedWidth, int fixedHeight, DisplayController.DisplayMode mode) {
        this(context, fixedWidth, fixedHeight);
        this.mode = mode;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public DisplayController.DisplayMode getMode() {
        return mode;
    }

    @Override
    public void setSize(double scaleX, double scaleY) {
        // Requires RelativeLayout params. Example: width 200 and scaleX 0.5 give 100, and a left
        // margin of 0 stays 0; nonzero margins are scaled and floored.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width  = (int)Math.floor(params.width  * scaleX);
        params.height = (int)Math.floor(params.height * scaleY);
        params.leftMargin   = (params.leftMargin   != 0 ? (int)Math.floor(params.leftMargin   * scaleX) : 0);
        params.topMargin    = (params.topMargin    != 0 ? (int)Math.floor(params.topMargin    * scaleY) : 0);
        params.rightMargin  = (params.rightMargin  != 0 ? (int)Math.floor(params.rightMargin  * scaleX) : 0);
        params.bottomMargin = (params.bottomMargin != 0 ? (int)Math.floor(params.bottomMargin * scaleY) : 0);
        // Fixed sizes are updated before setLayoutParams, so the re-layout it causes measures with
        // the scaled values.
        setFixedWidth(params.width);
        setFixedHeight(params.height);
        setLayoutParams(params);
    }

    @Override
    public void tick(int t) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured dimension directly fulfils the measure contract without calling
        // super.
        setMeasuredDimension(fixedWidth, fixedHeight);
    }

    public void setFixedWidth(final int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public void setFixedHeight(final int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }
}
