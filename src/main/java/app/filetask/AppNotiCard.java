/*
 * Presents one captured notification as a card of card type 1, taking title, text and package tag
 * from its NotificationInfo. The type passed in marks new entries (1) or updated ones (2), as
 * NotiListCard creates them. A click first sends event 1 with the tag, then launches the
 * notification and reports it.
 */
package app.filetask;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lemon.sweetcandy.LockScreenActions;
import com.lemon.sweetcandy.MakingManager;

public class AppNotiCard extends AbstractCard {

	private NotificationInfo notiInfo;
	private PackageManager packageManager;

	public AppNotiCard(NotificationInfo info, int type) {
		this.notiInfo = info;
		this.type = type;
		packageManager = MakingManager.getContext().getPackageManager();
	}

	@Override
	public int getCardType() {
		return 1;
	}

	@Override
	public void onClick() {
		CardManager.getInstance().sendEvent(1, notiInfo.tag);
		notiInfo.launch(context);
		Analytics.reportAppEvent(context, "ls_nmc", notiInfo.tag);
		LockScreenActions.onCardClicked(context);
	}

	@Override
	public Object getExtra() {
		return notiInfo.tag;
	}

	@Override
	public void onShow() {
		Analytics.reportAppEvent(context, "ls_nms", notiInfo.tag);
	}

	@Override
	public CharSequence getTitle() {
		return notiInfo.title;
	}

	@Override
	public CharSequence getContent() {
		return notiInfo.text;
	}

	/**
	 * Falls back to the platform default app icon when the tag names no installed package.
	 */
	@Override
	public Drawable getIcon() {
		Drawable d;
		try {
			d = packageManager.getApplicationIcon(notiInfo.tag);
			return d;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
	}

	@Override
	public void onClose() {
	}

}
