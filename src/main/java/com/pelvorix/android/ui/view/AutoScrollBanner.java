/*
 * Builds a banner from the auto_scroll_banner layout: a ViewPager, a title line and a row of dot
 * indicators, with a Handler advancing one page every 6000 ms. The page-change listener and
 * ScrollHandler share state. The listener stops the timer while the user drags and restarts it
 * when the pager comes to rest. It also reports each inner page it lands on, so the handler's
 * counter continues from there. Pages 0 and count - 1 are treated as edge pages that jump to an
 * inner page, and dot i marks pager page i + 1.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import com.pelvorix.android.pop.R;

public class AutoScrollBanner {

	private static final String TAG = AutoScrollBanner.class.getSimpleName();
	
	// scroll handler message codes
	private static final int MESSAGE_AUTO_SCROLL = 1;
	private static final int MESSAGE_STOP_SCROLL = 2;
	private static final int MESSAGE_START_SCROLL = 3;
	private static final int MESSAGE_UPDATE_NEW_POSITION = 4;
	
	private ScrollHandler scrollHandler = null;
	
	private LayoutInflater inflater = null;
	private ViewPager viewPager = null;
	private TextView titleView = null;
	private LinearLayout dotsContainer = null;
	
	private View rootView = null;
	private ViewListPagerAdapter pagerAdapter = null;
	private Context context = null;
	/**
	 * Index in dotsContainer of the dot currently drawn as selected; it is unselected before the
	 * next one is marked.
	 */
	private int currentDot = 0;
	
	public AutoScrollBanner(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		scrollHandler = new ScrollHandler(new WeakReference<Context>(context));
		// initViews must run before the adapter is set, because it is what assigns viewPager.
		initViews();
		
		pagerAdapter = new ViewListPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
	}
	
	
	
	/**
	 * A null dot, which getChildAt returns for an index outside the container, is ignored.
	 */
	private void setDotSelected(View dot, boolean select) {
		if (dot != null) {
			if (select)
				dot.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.banner_dot_selected));
			else
				dot.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.banner_dot_normal));
		}
	}

	private void initViews(){
		
		try{
			View view = inflater.inflate(R.layout.auto_scroll_banner, null);
			if (view != null) {
				viewPager = (ViewPager)view.findViewById(R.id.banner_pager);
				titleView = (TextView)view.findViewById(R.id.banner_title);
				dotsContainer = (LinearLayout)view.findViewById(R.id.banner_dots);
				
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageScrollStateChanged(int position) {
						switch (position) {
						case ViewPager.SCROLL_STATE_IDLE:
							// Each time the pager comes to rest, the next automatic advance is
							// queued 6000 ms out.
							scrollHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLL, 6000);
							break;

						case ViewPager.SCROLL_STATE_DRAGGING:
							// A drag cancels any queued advance so the page does not move under
							// the user's finger.
							scrollHandler.sendEmptyMessage(MESSAGE_STOP_SCROLL);
							break;

						case ViewPager.SCROLL_STATE_SETTLING:
							break;
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						
						if(pagerAdapter.getCount() == 0)
							return;
						
						// With count 5 (pages 1 to 3 inner), landing on 0 jumps to 3 and landing
						// on 4 jumps to 1; pages 1 to 3 update the dots and the handler counter
						// directly.
						int newPosition = 1;
						//reset position
						if (position == 0 ){
							newPosition = pagerAdapter.getCount() - 2;
						}
						else if (position != pagerAdapter.getCount() - 2 + 1) {
							// Keeps the auto-scroll counter in step with manual swipes, so the
							// next tick moves on from this page.
							scrollHandler.sendMessage(Message.obtain(scrollHandler, MESSAGE_UPDATE_NEW_POSITION,  position, 0));
							
							// Dot indices are one less than pager positions because page 0 is an
							// edge page.
							int dotIndex = position - 1;
							
							View dot = dotsContainer.getChildAt(currentDot);
							setDotSelected(dot, false);
							dot = dotsContainer.getChildAt(dotIndex);
							setDotSelected(dot, true);
							currentDot = dotIndex; 
							newPosition = position;
						}
							
						// Only the edge branches change newPosition, so setCurrentItem is called
						// just for the wraparound jump.
						if (newPosition != position)
						{
							viewPager.setCurrentItem(newPosition);
						}
					}
				});
				
				
			}
			
			rootView = view;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public View getRootView()
	{
		return rootView;
	}
	
	/**
	 * Inner class, so it reads the banner's pager and adapter directly while keeping its own page
	 * counter.
	 */
	private class ScrollHandler extends Handler {
		/**
		 * Messages are acted on only while the referenced context is still reachable; otherwise
		 * they are dropped.
		 */
		private WeakReference<Context> contextRef;
		private int currentPage = 0;

		protected ScrollHandler(WeakReference<Context> context) {
			contextRef = context;
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			try{
			Context context = contextRef.get();
			if (context != null) {
				switch (message.what) {

				case MESSAGE_AUTO_SCROLL:
					// Removing pending copies leaves a single advance queued after each tick, even
					// if several idle events queued extra ones.
					if(scrollHandler.hasMessages(MESSAGE_AUTO_SCROLL)){
						scrollHandler.removeMessages(MESSAGE_AUTO_SCROLL);
					}
					if(pagerAdapter.getCount() != 0){
						currentPage++;
						// The counter wraps modulo the page count, e.g. with 5 pages it goes 3, 4,
						// then 0.
						currentPage = currentPage % pagerAdapter.getCount();
						viewPager.setCurrentItem(currentPage);
					}
					scrollHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLL, 6000);
					break;
				
				case MESSAGE_STOP_SCROLL:
					if(scrollHandler.hasMessages(MESSAGE_AUTO_SCROLL)){
						scrollHandler.removeMessages(MESSAGE_AUTO_SCROLL);
					}
					break;
					
				case MESSAGE_START_SCROLL:
					if(scrollHandler.hasMessages(MESSAGE_AUTO_SCROLL)){
						scrollHandler.removeMessages(MESSAGE_AUTO_SCROLL);
					}
					scrollHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLL, 6000);
					break;
					
				case MESSAGE_UPDATE_NEW_POSITION:
					currentPage = message.arg1;
					break;
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes only the queued advance; the pager's next idle state schedules a new one.
	 */
	public void stopAutoScroll() {
		scrollHandler.removeMessages(MESSAGE_AUTO_SCROLL);
	}
	
	public void resetBanner() {
		pagerAdapter.refreshViews();
		viewPager.setAdapter(pagerAdapter);
		// Page 1 is the first inner page.
		viewPager.setCurrentItem(1);
	}
}
