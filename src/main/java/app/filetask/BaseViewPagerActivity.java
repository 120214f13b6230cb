package app.filetask;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Activity whose layout holds a ViewPager (id pager) with one BaseFragment page per PageInfo.
 */
public abstract class BaseViewPagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    protected ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    protected ViewPager viewPager;

    protected abstract int getLayoutResId();

    /** Adds the pages and returns the index of the page shown first. */
    protected abstract int addPages(ArrayList<PageInfo> pages);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        viewPager = (ViewPager) findViewById(R.id.pager);
        int first = addPages(pages);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                return pages.get(position).getFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fragment restored by the fragment manager replaces the one PageInfo made.
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                pages.get(position).fragment = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(first, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < pages.size(); i++) {
            PageInfo page = pages.get(i);
            page.selected = i == position;
            if (page.fragment != null) {
                if (page.selected) {
                    page.fragment.becomeVisible();
                } else {
                    page.fragment.becomeHidden();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
