package app.filetask;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * A drawable resource shown in place of text, centred on the text's baseline.
 */
public class IconSpan extends ImageSpan {
    public IconSpan(Context context, int drawableRes) {
        super(context, drawableRes, ImageSpan.ALIGN_BASELINE);
    }
}
