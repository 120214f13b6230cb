/*
 * Keeps the lock screen's notification cards in step with NotificationMgr while attached. On
 * attach it registers as a listener and stamps the time. Each change callback compares the new
 * snapshot with the entries already shown. It sends event 1 for entries that are gone, re-shows
 * changed ones as type-2 cards, and shows the rest as new type-1 cards. Detach unregisters and
 * forgets the shown entries.
 */
package app.filetask;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.sweetcandy.MakingManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NotiListCard extends LifecycleCard implements NotificationMgr.NotificationChangedListener {

	private NotificationMgr notiManager;
	private List<NotificationInfo> shownList = new LinkedList<NotificationInfo>();
	private Context context;
	private long attachTime;

	public NotiListCard() {
		context = MakingManager.getContext();
		notiManager = NotificationMgr.getInstance(context);
	}

	@Override
	public void onAttach() {
		notiManager.addListener(this);
		attachTime = System.currentTimeMillis();
	}

	@Override
	public void onNotificationsChanged(List<NotificationInfo> notiList) {
		if (LockScreenLog.DEBUG) {
			LockScreenLog.debug("NotiGuideCard", "***** old1 *****");
			for (NotificationInfo info : shownList) {
				LockScreenLog.debug("NotiGuideCard", "" + info);
			}
			LockScreenLog.debug("NotiGuideCard", "***** old2 *****");

			LockScreenLog.debug("NotiGuideCard", "***** new1 *****");
			for (NotificationInfo info : notiList) {
				LockScreenLog.debug("NotiGuideCard", "" + info);
			}
			LockScreenLog.debug("NotiGuideCard", "***** new2 *****");
		}
		// Entries posted before attach are dropped only when the snapshot holds more than one; a
		// lone older notification is still shown.
		if (notiList.size() > 1) {
			Iterator<NotificationInfo> iterator = notiList.iterator();
			NotificationInfo info;
			while (iterator.hasNext()) {
				info = iterator.next();
				if (info.postTime < attachTime){
					iterator.remove();
				}
			}
		}
		
		Iterator<NotificationInfo> shownIter = shownList.iterator();
		synchronized (shownList) {
			NotificationInfo shownInfo, newInfo;
			while (shownIter.hasNext()) {
				shownInfo = shownIter.next();
				boolean hasFound = false;
				Iterator<NotificationInfo> newIter = notiList.iterator();
				while (newIter.hasNext()) {
					newInfo = newIter.next();
					LockScreenLog.debug("NotiGuideCard", "compare:" + shownInfo + ", " + newInfo);
					// Same object, or same tag and post time, means unchanged; same tag with
					// another post time means updated in place. Matched entries are taken out of
					// the new list, so whatever remains afterwards is new.
					if (newInfo == shownInfo ||
							(TextUtils.equals(newInfo.tag, shownInfo.tag) && newInfo.postTime == shownInfo.postTime)) {
						LockScreenLog.debug("NotiGuideCard", "already have, content not changed");
						hasFound = true;
						newIter.remove();
						break;
					} else if (TextUtils.equals(newInfo.tag, shownInfo.tag)) {
						LockScreenLog.debug("NotiGuideCard", "already have, content changed");
						hasFound = true;
						newIter.remove();
						shownInfo.title = newInfo.title;
						shownInfo.text = newInfo.text;
						shownInfo.postTime = newInfo.postTime;
						CardManager.getInstance().showCard(new AppNotiCard(shownInfo, 2));
						break;
					}
				}
				// A shown entry with no match is gone, and event 1 with its tag lets the listener
				// drop its card.
				if (!hasFound) {
					CardManager.getInstance().sendEvent(1, shownInfo.tag);
					shownIter.remove();
				}
			}
		}
		
		// Each leftover is added to the shown list so later callbacks compare against it.
		for (NotificationInfo newInfo : notiList) {
			shownList.add(newInfo);
			CardManager.getInstance().showCard(new AppNotiCard(newInfo, 1));
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDetach() {
		
		notiManager.removeListener(this);
		shownList.clear();
	}

}
