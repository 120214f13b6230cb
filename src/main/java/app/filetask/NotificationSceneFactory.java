/*
 * Turns a scene's notification info into a NotificationScene through a lazily created singleton.
 * The first behavior provider that supports the scene action type builds the content, and the
 * first style provider that supports the notification style number builds the look. Scenes are
 * cached by the content's notification id, so a later request for the same id rebinds and returns
 * the existing scene instead of creating one. All lookups and cache access run under the instance
 * lock.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogNotificationSceneProvider;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationSceneFactory {

	private static volatile NotificationSceneFactory instance = null;

	private List<NotificationBehaviorFactory> notificationBehaviorFactories = new ArrayList<NotificationBehaviorFactory>();
	private List<NotificationStyleFactory> notificationStyleFactories = new ArrayList<NotificationStyleFactory>();
	/**
	 * Maps a notification id to its scene. This class only adds or rebinds entries, so one scene
	 * object serves every request with the same id.
	 */
	private final Map<Integer, NotificationScene> notificationCache = new HashMap<Integer, NotificationScene>();

	public static NotificationSceneFactory getInstance() {
		if (instance == null) {
			synchronized (NotificationSceneFactory.class) {
				if (instance == null) {
					instance = new NotificationSceneFactory();
				}
			}
		}
		return instance;
	}

	private NotificationSceneFactory() {
		initBehaviors();
		initStyles();
	}

	private void initBehaviors() {
		// Providers are tried in this order, so an earlier one wins when two support the same
		// action type.
		notificationBehaviorFactories.add(new AnalysisSceneProvider());
		notificationBehaviorFactories.add(new DefaultSceneProvider());
		notificationBehaviorFactories.add(new UnlockSceneProvider());
		notificationBehaviorFactories.add(new MessageBoxSceneProvider());
		notificationBehaviorFactories.add(new LogSceneProvider());
		notificationBehaviorFactories.add(new LogNotificationSceneProvider());
		notificationBehaviorFactories.add(new DailyLogSceneProvider());
	}

	private void initStyles() {
		notificationStyleFactories.add(new NotificationStyle01Provider());
		notificationStyleFactories.add(new NotificationStyle02Provider());
		notificationStyleFactories.add(new NotificationStyle03Provider());
		notificationStyleFactories.add(new NotificationStyle04Provider());
	}

	public NotificationScene createNotification(Context context, InfoShowSceneNotification notification) {
		synchronized (this) {
			if (context == null || notification == null) {
				return null;
			}
			NotificationSceneBase presentation = null;
			for (NotificationBehaviorFactory factory : notificationBehaviorFactories) {
				if (factory.supportsType(notification.sceneActionType)) {
					presentation = factory.createScene(context, notification);
					break;
				}
			}
			if (presentation == null) {
				return null;
			}
			SceneNotificationStyle style = null;
			for (NotificationStyleFactory factory : notificationStyleFactories) {
				if (factory.supportsStyle(notification.notificationStyle)) {
					style = factory.createStyle(context, notification);
					break;
				}
			}
			if (style == null) {
				return null;
			}
			
			// Reuse the cached notification for this id, rebinding it to the new content
			int notificationId = presentation.getNotificationId();
			NotificationScene scene = this.notificationCache.get(notificationId);
			if (scene == null) {
				scene = new NotificationScene(context, presentation, style);
				this.notificationCache.put(notificationId, scene);
			} else {
				// Example: two requests whose content reports the same id get back the same scene
				// object, now bound to the latest context, content and style.
				scene.bind(context, presentation, style);
			}
			return scene;
		}
	}

	/**
	 * 创建通知场景
	 */
	public static NotificationScene createNotificationScene(Context context, InfoShowSceneNotification notification) {
		if (context == null || notification == null) {
			return null;
		}
		// Action type 0 is rejected before touching the singleton, so no instance or factory lists
		// are created for it.
		if (notification.sceneActionType == 0) {
			return null;
		}
		return NotificationSceneFactory.getInstance().createNotification(context, notification);
	}

}
