/*
 * Ad unlock action fixed to the "lock_summer_theme" lock, which bind can still replace when the
 * config names another lock; its checks and display are those of the base class.
 */
package app.filetask;

public class SummerThemeUnlockAction extends AdUnlockAction {

    public SummerThemeUnlockAction(int sceneCode, int sceneId) {
        super(sceneCode, sceneId);
        this.lockId = "lock_summer_theme";
    }

    @Override
    public boolean canShow() {
        if (super.canShow()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void showAd() {
        super.showAd();
    }

}
