package app.filetask;

import android.content.Context;

import com.lemon.sweetcandy.MakingManager;

/**
 * Base for the cards that follow the lock screen's lifecycle and show other cards.
 */
public abstract class LifecycleCard implements CardLifecycle {
    protected Context context = MakingManager.getContext();
}
