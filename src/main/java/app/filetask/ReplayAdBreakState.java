/*
 * Asks for two ads until setCurrent reports an index of 2 or more; isFinished is never set here.
 */
package app.filetask;

import com.torrobex.sdk.CEAdBreak;

public class ReplayAdBreakState extends AdBreakState {

	ReplayAdBreakState(CEAdBreak adBreak) {
		super(adBreak);
		dependency = 2;
	}

	@Override
	protected void update() {
		if (currentAd >= 2) { dependency = 0; return; }
		dependency = 2;
	}

	@Override
	public String toString() {
		return "type[" + adBreak.getType() + "]" + super.toString();
	}
}
