/*
 * Process-wide singleton that drives three lifecycle parts, the guide trigger, the notification
 * list and the refresh runner, and relays what they produce to one listener. attachActivity,
 * resume, pause and detach fan out to each part in list order. pause also sends event 4 and state
 * 2 to the listener. Cards reach the listener through showCard and events through sendEvent.
 * Without a listener both are dropped, except cards of card type 2, which are held until resume.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;

import com.lemon.sweetcandy.MakingManager;

import java.util.ArrayList;
import java.util.List;

public class CardManager {

	private static volatile CardManager instance;
	public interface CardManagerListener {
		void onStateChanged(int newState);
		void onEvent(int eventType, Object extra);
		void onShowCard(Card card);
	}

	private Context context;
	/**
	 * Set by callers and read by ad cards to compute their position; it is separate from the value
	 * notifyState sends.
	 */
	private int state;
	private List<CardLifecycle> cards = new ArrayList<CardLifecycle>();
	private CardManagerListener listener;
	private Card cachedCard;
	private Activity activity;

	private CardManager(Context context) {
		this.context = context;
		cards.add(new NotiGuideTrigger());
		cards.add(new NotiListCard());
		cards.add(new RefreshCard());
	}

	/**
	 * Double-checked locking on the volatile field creates one instance with the shared context.
	 */
	public static CardManager getInstance() {
		if (instance == null) {
			synchronized (CardManager.class) {
				if (instance == null) {
					instance = new CardManager(MakingManager.getContext());
				}
			}
		}
		return instance;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void sendEvent(int type, Object extra) {
		if (listener != null) {
			listener.onEvent(type, extra);
		}
	}

	public void attachActivity(Activity activity) {
		this.activity = activity;
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).onAttach();
		}
	}

	/**
	 * Only one card is held: a second type-2 card arriving without a listener replaces the first.
	 */
	public void showCard(Card card) {
		if (listener != null) {
			listener.onShowCard(card);
		} else if (card.getCardType() == 2) {
			// kept until resume() can hand it to a listener
			cachedCard = card;
		}
	}

	public void setListener(CardManagerListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public void notifyState(int newState) {
		if (listener != null) {
			listener.onStateChanged(newState);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void resume() {
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).onResume();
		}
		// If no listener is set yet, showCard caches the card again and it stays kept.
		if (cachedCard != null) {
			Card card = cachedCard;
			cachedCard = null;
			showCard(card);
		}
	}

	public void pause() {
		sendEvent(4, null);
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).onPause();
		}
		notifyState(2);
	}

	public void detach() {
		activity = null;
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).onDetach();
		}
	}
}
