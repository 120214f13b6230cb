package app.filetask;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * Base class for sources of search terms shown as text views. Results are delivered through
 * callback.
 */
public abstract class SearchController {
    protected Context context;
    protected String typeTag;
    /**
     * Default listener that ignores results, so callback is non-null unless setListener is passed
     * null.
     */
    SearchCallback emptyCallback =  new SearchCallback(){
        @Override
        public void onSuccess(List<TextView> views) {

        }

        @Override
        public void onError(int errorCode) {

        }
    };
    public SearchCallback callback = emptyCallback;
    public SearchController(Context context, String typeTag){
        super();
        this.context = context;
        this.typeTag = typeTag;
    }

    public abstract void load();

    /**
     * Sets the callback to the controller.
     * Once the request has returned, the results are returned back to the
     * caller with this callback.
     */
    public void setListener(SearchCallback cb) {
        this.callback = cb;
    }

    /**
     * Creates the term views to display to the user.
     */
    public abstract List<TextView> createViews();

    /**
     * Sets the type tag used for the requests and the timing reports.
     */
    public void setTypeTag(String typeTag) {
        this.typeTag = typeTag;
    }

    /**
     * Gets the current number of items that are stored.
     */
    public abstract int getCount();

    /**
     * Does nothing by default; subclasses drop their in-memory terms here.
     */
    public void clear(){};

    public abstract void reset();
}
