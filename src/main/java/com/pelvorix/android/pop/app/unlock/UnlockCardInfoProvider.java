package com.pelvorix.android.pop.app.unlock;

import android.content.res.Resources;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;

/**
 * The unlock cards' texts by lock; a lock without its own title shows its id.
 */
public class UnlockCardInfoProvider {

    public static InfoUnlockCard getCardInfo(String lockId) {
        Resources res = FexApplication.getInstance().getResources();
        InfoUnlockCard info = new InfoUnlockCard();
        info.title = lockId;
        if ("lock_theme".equals(lockId)) {
            info.title = res.getString(R.string.unlock_card_dark_theme);
        } else if ("lock_summer_theme".equals(lockId)) {
            info.title = res.getString(R.string.unlock_card_summer_theme);
        } else if ("lock_dawn_theme".equals(lockId)) {
            info.title = res.getString(R.string.unlock_card_dawn_theme);
        } else if ("lock_SMB2".equals(lockId)) {
            info.title = res.getString(R.string.unlock_card_smb2);
        } else if ("lock_nomedia".equals(lockId)) {
            info.title = res.getString(R.string.unlock_card_nomedia);
        }
        info.msg = res.getString(R.string.unlock_card_msg);
        info.iconId = R.mipmap.ic_launcher;
        return info;
    }
}
