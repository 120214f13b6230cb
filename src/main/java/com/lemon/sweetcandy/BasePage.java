package com.lemon.sweetcandy;

/**
 * A page that shows stored state, redrawn each time the lock screen resumes.
 */
public abstract class BasePage extends AbstractPager {
    public abstract void refresh();
}
