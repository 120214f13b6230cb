/*
 * Tracks an ad break's progress and how many more ads it still needs. The static create picks a
 * subclass from the break's type. Callers then report the current ad and played time through
 * setCurrent, and each received unit through addUnit; both hand control to the subclass's update.
 * Each update reads the shared counters and rewrites dependency and isFinished, which the getters
 * expose.
 */
package app.filetask;

import com.elderix.sdk.model.AdUnit;
import com.torrobex.sdk.CEAdBreak;

public abstract class AdBreakState {

	/**
	 * Ads still needed, as computed by the subclass's update; 0 means no more are needed.
	 */
	int dependency = 0;
	int currentAd = 0;
	int unitCount = 0;
	long currentDuration = 0;
	long unitDuration = 0;
	boolean isFinished = false;
	CEAdBreak adBreak = null;

	abstract protected void update();

	public static AdBreakState create(CEAdBreak adBreak) {
		if (adBreak != null) {
			switch (adBreak.getType()) {
				case 1 : {
					return new NonSkippableAdBreakState(adBreak);
				}
				case 2 : {
					return new DurationAdBreakState(adBreak);
				}
				case 3 : {
					return new CountAdBreakState(adBreak);
				}
				case 4 : {
					return new ReplayAdBreakState(adBreak);
				}
			}
		}
		// Also reached for a null break, so callers must handle a null state.
		return null;
	}

	AdBreakState (CEAdBreak adBreak) {
		this.adBreak = adBreak;
	}

	public void setCurrent(int currentAd, long currentDuration) {
		// Negative input changes nothing and skips update.
		if (currentAd < 0 || currentDuration < 0) {
			return;
		}
		this.currentAd = currentAd;
		this.currentDuration = currentDuration;
		this.update();
	}

	/**
	 * Units whose duration is negative are neither counted nor added to the duration. unit must not be
	 * null.
	 */
	public void addUnit(AdUnit unit) {
		if (unit.getDuration() < 0) {
			return;
		}
		++unitCount;
		unitDuration += unit.getDuration();
		this.update();
	}

	public int getDependency() { return dependency; }
	public boolean isFinished() { return isFinished; }
	public int getUnitCount() { return unitCount; }
	public long getUnitDuration() { return unitDuration; }

	@Override
	public String toString() {
		String str = "ISF[" + isFinished + "]DEP[" + dependency + "]CA["
				+ currentAd + "]CD[" + currentDuration + "]UC[" + unitCount
				+ "]UD[" + unitDuration + "]";
		str += (adBreak.getCuePoint() != null) ? adBreak.getCuePoint().toString() : "";
		return str;
	}
}
