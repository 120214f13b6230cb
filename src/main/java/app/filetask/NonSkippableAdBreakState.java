/*
 * Needs exactly one ad. dependency stays 1 until a unit is added or a current ad is reported, and
 * the first unit finishes the break.
 */
package app.filetask;

import com.torrobex.sdk.CEAdBreak;

public class NonSkippableAdBreakState extends AdBreakState {

	NonSkippableAdBreakState(CEAdBreak adBreak) {
		super(adBreak);
		dependency = 1;
	}

	@Override
	protected void update() {
		isFinished = (unitCount > 0);
		if (isFinished || currentAd > 0) { dependency = 0; return; }
		dependency = 1;
	}

	@Override
	public String toString() {
		return "type[" + adBreak.getType() + "], DNSKIP["
				+ adBreak.getDefaultNonSkippableTime() + "], LNSKIP["
				+ adBreak.getLatestNonSkippableTime() + "]" + super.toString();
	}
}
