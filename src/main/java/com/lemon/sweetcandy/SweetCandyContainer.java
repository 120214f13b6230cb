/*
 * Hosts a two-page lock-screen pager shown over the keyguard, where page 1 is the lock screen and
 * page 0 an empty page whose selection finishes the activity. Each scroll callback records whether
 * the last offset was at most 0.75, and when the pager starts settling that flag sends it to page
 * 0. onResume takes a screen-bright wake lock for a configured number of seconds and posts its
 * release on a handler, while onPause drops the pending release and releases the lock itself.
 * onCreate must run first because it creates the handler and power manager these steps use.
 */
package com.lemon.sweetcandy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Scroller;

import app.filetask.BaseViewPagerActivity;
import app.filetask.PageInfo;
import app.filetask.LockScreenLog;
import app.filetask.Analytics;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SweetCandyContainer extends BaseViewPagerActivity
{

	/**
	 * Rewritten by every onPageScrolled call and cleared once it has been used to jump to page 0.
	 */
	private boolean returnToFirstPage = false;
	private LockScreenEmptyFragment emptyFragment;
	private PowerManager powerManager;
	private WakeLock wakeLock;
	/**
	 * Guards against acquiring or releasing twice, since the lock is not reference counted and is
	 * shared by the delayed runnable and onPause.
	 */
	private boolean wakeLockHeld;
	private Handler handler;

	/**
	 * Makes every pager scroll animation last 1000 ms whatever duration the pager requests;
	 * replaceViewPagerScroller installs it.
	 */
	public class FixedDurationScroller extends Scroller {
		private int duration = 1000;

		public FixedDurationScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(final int startX, final int startY, final int dx, final int dy) {
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
			// The requested duration parameter is ignored in favour of the field, so programmatic
			// page changes also take 1000 ms.
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}

	/**
	 * Does nothing if the lock is already held or the configured seconds are 0 or less; the lock
	 * object is created once and reused.
	 */
	private void acquireWakeLock()
	{
		if (!this.wakeLockHeld)
		{
			int seconds = SweetCandyConfig.getInstance(this).getWakeLockSeconds();
			if (seconds > 0)
			{
				if (this.wakeLock == null)
					this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, MakingManager.getContext().getPackageName() + ":LockScreen");
				try
				{
					// With reference counting off, one release frees the lock however many
					// acquires ran.
					this.wakeLock.setReferenceCounted(false);
					this.wakeLock.acquire();
					this.wakeLockHeld = true;
				}
				catch (Exception e)
				{
					if (LockScreenLog.enabled)
						LockScreenLog.error("SweetCandy_", "", e);
				}
				if (LockScreenLog.enabled)
					LockScreenLog.debug("SweetCandy_", "acquire WakeLock time == " + seconds);
				// For 30 configured seconds this runs after 30000 ms; it rechecks the flag because
				// onPause may already have released the lock, and if acquire threw the flag stays
				// false and nothing is released.
				this.handler.postDelayed(new Runnable()
				{
					public void run()
					{
						if (LockScreenLog.enabled)
							LockScreenLog.debug("SweetCandy_", "auto release WakeLock time");
						try
						{
							if (SweetCandyContainer.this.wakeLockHeld)
							{
								SweetCandyContainer.this.wakeLock.release();
								SweetCandyContainer.this.wakeLockHeld = false;
							}
						}
						catch (Exception e)
						{
							if (LockScreenLog.enabled)
								LockScreenLog.error("SweetCandy_", "", e);
						}
					}
				}
				, 1000L * seconds);
				return;
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return ResourceIds.LayoutRes.lock_screen_fragment_tab_activity;
	}

	@Override
	protected int addPages(ArrayList<PageInfo> arraylist) {
		// The order fixes the indices used elsewhere: setLockScreenEnabled reads page 0 and
		// onKeyDown casts page 1.
		arraylist.add(new PageInfo(0, "", LockScreenEmptyFragment.class));
		arraylist.add(new PageInfo(1, "", LockScreenFragment.class));
		return 1;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		super.onPageScrollStateChanged(state);
		// When the pager starts settling and the last offset was at most 0.75, jump to page
		// 0, whose selection finishes the activity.
		if ((this.returnToFirstPage) && (state == ViewPager.SCROLL_STATE_SETTLING))
		{
			this.viewPager.setCurrentItem(0);
			this.returnToFirstPage = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		// Dragging from page 1 toward page 0 reports position 0 with the offset falling from 1, so
		// at 0.7 the flag becomes true and at 0.8 false.
		this.returnToFirstPage = positionOffset <= 0.75F;
	}

	void setLockScreenEnabled(boolean enabled)
	{
		// Looked up lazily from page 0 on first use, so the pages must already be built.
		if (this.emptyFragment == null)
			this.emptyFragment = (LockScreenEmptyFragment)this.pages.get(0).getFragment();
		this.emptyFragment.setAdViewsVisible(enabled);
	}

	public ViewPager getViewPager()
	{
		return this.viewPager;
	}

	@Override
	public void onPageSelected(int position)
	{
		super.onPageSelected(position);
		if (position == 0)
			finish();
	}

	/**
	 * Replaces the pager's private mScroller by reflection; if the field is missing or cannot be
	 * set, the exception is swallowed and the default scroller stays.
	 */
	public void replaceViewPagerScroller() {
		try {
			Field mScroller;

			// get the mScroller field inside the ViewPager
			mScroller = ViewPager.class.getDeclaredField("mScroller");

			// set the field to accessible
			mScroller.setAccessible(true);

			// replace the Scroller inside the ViewPager
			mScroller.set(this.viewPager, new FixedDurationScroller(this.viewPager.getContext()));

		} catch (final NoSuchFieldException e1) {

		} catch (final IllegalArgumentException e2) {

		} catch (final IllegalAccessException e3) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets the activity appear above the lock screen and dismiss a non-secure keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		MakingManager.getInstance(getApplication());
		// Needs viewPager, so it must follow super.onCreate.
		replaceViewPagerScroller();
		this.handler = new Handler();
		this.powerManager = ((PowerManager)getSystemService("power"));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MakingManager.getInstance(this).setLockScreenShowing(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		// Back first closes the lock screen's settings when dismissSettings reports it did so;
		// otherwise default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (((LockScreenFragment)this.pages.get(1).getFragment()).dismissSettings()))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removes every pending callback, including the scheduled wake-lock release, before
		// releasing directly.
		this.handler.removeCallbacksAndMessages(null);
		if ((this.wakeLock != null) && (this.wakeLockHeld))
		{
			if (LockScreenLog.enabled)
				LockScreenLog.debug("SweetCandy_", "LockScreen onPause and release WakeLock");
			try
			{
				this.wakeLock.release();
				this.wakeLockHeld = false;
			}
			catch (Exception e)
			{
				if (LockScreenLog.enabled)
					LockScreenLog.error("SweetCandy_", "", e);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The event is reported only while the lock screen page is showing and the screen is on.
		if ((this.viewPager.getCurrentItem() == 1) && (this.powerManager.isScreenOn()))
			Analytics.reportEvent(getApplicationContext(), 3);
		acquireWakeLock();
	}

	/**
	 * Consumes all trackball events so they never reach the pager.
	 */
	public boolean onTrackballEvent(MotionEvent event)
	{
		return true;
	}
}
