/*
 * Base for cards: keeps an integer type set by the subclass or by setType, and uses the shared
 * context captured when the card is built.
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.lemon.sweetcandy.MakingManager;

public abstract class AbstractCard implements Card {

	protected Context context = MakingManager.getContext();
	protected int type;

	@Override
	public void release() {
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	public View getView() {
		return null;
	}

}
