/*
 * Inflates a lock screen layout and keeps two of its views, a gradient and a cover, so that code
 * in the same package can show or hide both of them together.
 */
package com.lemon.sweetcandy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.sweetcandy.ResourceIds.IdRes;
import com.lemon.sweetcandy.ResourceIds.LayoutRes;

import app.filetask.BaseFragment;

public class LockScreenEmptyFragment extends BaseFragment {

    private View gradientView;
    private View coverView;

    /**
     * Toggles both views as a pair between VISIBLE and GONE. Before onCreateView has run, the
     * fields are null and the call does nothing.
     */
    void setAdViewsVisible(boolean visibility) {
        if (gradientView != null && coverView != null) {
            if (visibility) {
                gradientView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
            } else {
                gradientView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.lock_screen_empty_layout, container, false);
        gradientView = view.findViewById(IdRes.screen_lock_ad_gradient);
        coverView = view.findViewById(IdRes.screen_lock_ad_cover);
        return view;
    }
}
