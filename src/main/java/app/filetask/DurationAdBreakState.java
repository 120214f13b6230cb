/*
 * Finishes a break once the added units fill its duration. Until then, it estimates how many ads
 * are still needed from the average length played so far.
 */
package app.filetask;

import com.torrobex.sdk.CEAdBreak;

public class DurationAdBreakState extends AdBreakState {

	private long duration = 0;

	DurationAdBreakState(CEAdBreak adBreak) {
		super(adBreak);
		duration = adBreak.getDuration();
		dependency = 1;
	}

	@Override
	protected void update() {
		if (isFinished) { dependency = 0; return; }
		isFinished = (unitDuration >= duration);
		long remained = duration - unitDuration;
		if (isFinished || currentDuration >= remained) { dependency = 0; return; }

		if (currentAd == 0) {
			dependency = 1;
			return;
		}

		// estimate how many more ads of the current average length fill the remaining time
		long adDuration = currentDuration / currentAd;
		// Example: 25000 left and 10000 played over 2 ads give 5000 per ad and a dependency of 5.
		dependency = (int) Math.ceil((double) remained / adDuration);
	}

	@Override
	public String toString() {
		long remained = duration - unitDuration;
		// Units longer than the break would give a negative remainder, so it is shown as 0.
		if (remained < 0) { remained = 0; }
		return "type[" + adBreak.getType() + "], FT[" + adBreak.getDuration() + "],RM["
				+ remained + "]" + super.toString();
	}
}
