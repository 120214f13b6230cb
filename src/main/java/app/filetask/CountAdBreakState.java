/*
 * Finishes a break after its maxAd units, with dependency counting down as units arrive.
 */
package app.filetask;

import com.torrobex.sdk.CEAdBreak;

public class CountAdBreakState extends AdBreakState {

	private int maxAd = 0;

	CountAdBreakState(CEAdBreak adBreak) {
		super(adBreak);
		maxAd = adBreak.getMaxAd();
		dependency = maxAd;
	}

	@Override
	protected void update() {
		if (!isFinished) {
			if (unitCount >= maxAd) {
				isFinished = true;
				dependency = 0;
			} else {
				// Example: maxAd 3 and 1 unit give 2; a third unit finishes the break and gives 0.
				dependency = maxAd - unitCount;
			}
		} else {
			dependency = 0;
		}
	}

	@Override
	public String toString() {
		return "type[" + adBreak.getType() + "], maxAd[" + adBreak.getMaxAd()
			+ "]," + super.toString();
	}
}
