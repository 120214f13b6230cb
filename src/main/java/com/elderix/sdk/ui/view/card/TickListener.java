/*
 * Receives periodic ticks and can be paused, resumed or stopped.
 */
package com.elderix.sdk.ui.view.card;

public interface TickListener
{
    public void tick(int millis);
    public void pause();
    public void resume();
    public void stop();
}
