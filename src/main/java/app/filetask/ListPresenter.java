package app.filetask;

import android.view.View;

/**
 * What a BaseListFragment's list shows: a RecyclerView.Adapter over its entries, which tells the
 * fragment of taps and loads its entries again on reset().
 */
public interface ListPresenter {

    interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    void setOnItemClickListener(OnItemClickListener listener);

    void notifyDataSetChanged();

    void reset();
}
