package app.filetask;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the recommendation widget SDK's view. The widget's recommendation server is not
 * bundled, so a fetch (c) reports that no recommendations could be loaded.
 */
public class bfn extends FrameLayout {
    private bfo listener;
    private String mediation;
    private final Map<String, String> parameters = new HashMap<>();

    public bfn(Context context) {
        super(context);
    }

    public void a(bfo listener) {
        this.listener = listener;
    }

    public void a(String mediation) {
        this.mediation = mediation;
    }

    public void a(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
    }

    public void c() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad("no recommendation service for " + mediation);
                }
            }
        });
    }
}
