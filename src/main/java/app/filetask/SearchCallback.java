package app.filetask;

import android.widget.TextView;

import java.util.List;

/**
 * Receives the term views of a SearchController, or the code of its failure.
 */
public interface SearchCallback {
	void onSuccess(List<TextView> views);

	void onError(int errorCode);
}
