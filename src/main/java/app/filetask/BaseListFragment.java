package app.filetask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a file-pick screen: one list whose presenter the subclass makes in initView. The
 * activity hosting it is its Listener.
 */
public abstract class BaseListFragment extends Fragment implements ListPresenter.OnItemClickListener {

    public interface Listener {
        void onSelectionChanged();

        void updateConfirmText(int checkedCount);
    }

    protected ListPresenter presenter;
    protected RecyclerView recyclerView;

    /** The page's picture. */
    protected abstract int getLayoutId();

    protected abstract void initView(Bundle bundle, PresenterCallback callback);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.recyclerView = new RecyclerView(getActivity());
        initView(savedInstanceState, new PresenterCallback() {
            public void onSelectionChanged() {
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onSelectionChanged();
                }
            }

            public void updateConfirmText(int checkedCount) {
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).updateConfirmText(checkedCount);
                }
            }
        });
        return this.recyclerView;
    }

    /** The list's presenter; null until the view is made. */
    public ListPresenter getContentHolder() {
        return this.presenter;
    }

    /** The page came into view: its entries are loaded again. */
    public void onShown() {
        if (this.presenter != null) {
            this.presenter.reset();
        }
    }
}
