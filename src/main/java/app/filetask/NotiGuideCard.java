/*
 * Card of card type 3 that asks the user to let the app take over notifications, and counts each
 * time it is shown. A click turns take-over on through NotificationMgr, which may open the system
 * guide. When the listener service is already enabled and no guide was started, the card shows a
 * success toast and sends an event with card type 3. It then returns without the usual card-click
 * action.
 */
package app.filetask;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.lemon.sweetcandy.LockScreenActions;
import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.R;

import java.util.Locale;

public class NotiGuideCard extends AbstractCard {

	public NotiGuideCard() {
        this.type = 1;
    }

    @Override
    public int getCardType() {
        return 3;
    }

    @Override
    public void onClick() {
    	if(LockScreenLog.DEBUG) {
    		LockScreenLog.info("NotiGuideCard", "noti guide card onClick");
    	}
		Analytics.reportEvent(context, "ls_nfk", "ls_ngoc");
    	// setNotiTakeOver returns true only when it launched a guide, and in that case the click
    	// goes on to the card-click action.
    	boolean startGuide = NotificationMgr.setNotiTakeOver(CardManager.getInstance().getActivity(), true);
		if (NotificationListenerChecker.isNotificationListenerEnabled(context)) {
			Analytics.reportEvent(context, "ls_nfk", "ls_ngost");
			if(!startGuide) {
				Toast.makeText(context, R.string.lock_screen_notif_access_success_msg, Toast.LENGTH_SHORT).show();
				CardManager.getInstance().sendEvent(getCardType(), getExtra());
				return;
			}
        }
		LockScreenActions.onCardClicked(context);
    }

    @Override
    public void onShow() {
        if(LockScreenLog.DEBUG) {
        	LockScreenLog.info("NotiGuideCard", "noti guide card onShow");
        }
    	LockScreenConfig config = LockScreenConfig.getInstance(context);
    	// Show count and last show time feed the limit and interval checks in NotiGuideTrigger;
    	// for example, a stored count of 2 becomes 3.
    	int set = config.getNotiGuideShowCount() + 1;
    	config.setNotiGuideShowCount(set);
    	config.setNotiGuideLastShowTime(System.currentTimeMillis());

		Analytics.reportEvent(context, "ls_nfk", "ls_ngs");
    	
    	if(LockScreenLog.DEBUG) {
    		LockScreenLog.debug("NotiGuideCard", "noti guide card show count:" + set);
    	}
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
    	// Chinese locales join title and content with no space; every other locale, or a null
    	// locale, uses one space.
    	Locale locale = Locale.getDefault();
    	String nick = " ";
    	if (locale != null) {
    		String chinese = "zh";
    		String language = locale.getLanguage();
    		if (chinese.equals(language)) {
    			nick = "";
    		}
    	}
        return context.getString(R.string.lock_screen_noti_guide_title)+ nick + context.getString(R.string.lock_screen_noti_guide_content);
    }

    @Override
    public CharSequence getContent() {
        return context.getString(R.string.lock_screen_noti_guide_content);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.lockscreen_noti_gudie_icon);
    }

    @Override
    public void onClose() {
    }

}
