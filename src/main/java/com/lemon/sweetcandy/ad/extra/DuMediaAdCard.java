/*
 * Builds a lock-screen card for an f ad with a title, an icon, a button and a large area that
 * holds either a DuMediaView or a rounded image. The constructor calls bindAd, which runs
 * inflateViews once to inflate a single layout and size the large area. bindAd then uses the media
 * view when c() is 2 and an image load otherwise. registerView has a separate path for c() 2 under
 * ad click mode 5 and otherwise defers to the base class.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.DuMediaView;
import com.dcmobile.d;
import com.dcmobile.f;
import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.ResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.filetask.NetUtils;

public class DuMediaAdCard extends BaseAdCard {

	private View adView;
	private ImageView bigImageBg;
	private ImageView applockBigAdImage;
	private ImageView morpubAdImage;
	private View bigImageLayout;
	private RoundedImageView bigImage;
	private DuMediaView mediaView;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Given to the media view. When its a() fires and mediaView.a() returns false, it clicks
	 * iconView, so the event runs through whatever click handling is attached to the icon.
	 */
	private d mediaCallback = new d(){
		@Override
		public void a() {
			if (iconView != null && !mediaView.a()) {
				iconView.performClick();
			}
		}
	};

	public DuMediaAdCard(Context context, f nativeAd) {
		this(context, nativeAd, false);
	}

	/**
	 * Binds inside the constructor, so views exist and are filled as soon as the card is created.
	 */
	public DuMediaAdCard(Context context, f nativeAd, boolean inViewPager) {
		super(context, nativeAd, inViewPager);
		bindAd();
	}

	@Override
	protected void inflateViews() {
		// Stops a repeat bindAd from inflating the layout into this card a second time.
		if (inflated) {
			return;
		}
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes.screenlock_samll_icon_default).showImageForEmptyUri
				(ResourceIds.DrawableRes.screenlock_samll_icon_default).showImageOnFail(ResourceIds.DrawableRes.screenlock_samll_icon_default).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
		iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes.screenlock_big_img_bg).showImageForEmptyUri(ResourceIds.DrawableRes.screenlock_big_img_bg).showImageOnFail(ResourceIds.DrawableRes.screenlock_big_img_bg).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
		// Same width rule and 1.9:1 height as the other cards (for example 1032 px wide gives 543
		// px high), but only the height is applied, to bigImageLayout.
		imageWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources()
				.getDimensionPixelSize(ResourceIds.DimenRes.sl_big_ad_margin) * 2;
		imageHeight = (int) (imageWidth / 1.9);

		adView = inflate(context, ResourceIds.LayoutRes.view_screenlock_big, this);
		titleView = (TextView) adView.findViewById(ResourceIds.IdRes.tv_ad_title);
		iconView = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_small);
		applockBigAdImage = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_applock_big_ad);
		morpubAdImage = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_morpub_ad);
		// The extra image is shown only when c() is 5 and hidden for every other value.
		morpubAdImage.setVisibility(5 == nativeAd.c() ? VISIBLE :
				GONE);
		bigImageBg = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image_bg);
		ctaView = (TextView) adView.findViewById(ResourceIds.IdRes.btn_click);

		// Looked up from the card itself rather than from adView.
		mediaView = (DuMediaView) findViewById(ResourceIds.IdRes.card_media_view);
		bigImage = (RoundedImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image);

		bigImageLayout = adView.findViewById(ResourceIds.IdRes.big_image_layout);
		ViewGroup.LayoutParams params = bigImageLayout.getLayoutParams();
		params.height = imageHeight;
		bigImageLayout.setLayoutParams(params);
		// Hidden here and made visible again in bindAd, so it is hidden only between inflation and
		// binding.
		bigImageLayout.setVisibility(GONE);

		inflated = true;
		cardType = 1;

	}

	@Override
	protected void onCardClicked(View v) {
	}

	@Override
	protected void bindAd() {
		inflateViews();
		titleView.setText(nativeAd.h());
		ctaView.setText(nativeAd.f());
		bigImageLayout.setVisibility(VISIBLE);

		imageLoader.displayImage(nativeAd.e(), iconView, displayOptions);

		// A c() of 2 hides the image and shows the media view, with autoplay and the callback
		// above. Any other value hides the media view and loads d() into bigImage instead.
		if(nativeAd.c() == 2) {
			bigImage.setVisibility(View.GONE);
			mediaView.setVisibility(View.VISIBLE);
			mediaView.setDuAdData(nativeAd);
			mediaView.setAutoplay(true);
			mediaView.setIsSkipTouchCancel(true);
			mediaView.setDuMediaCallBack(mediaCallback);
		} else {
			bigImage.setVisibility(View.VISIBLE);
			mediaView.setVisibility(View.GONE);

			imageLoader.displayImage(nativeAd.d(), bigImage, iconOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					// The background placeholder appears when loading starts. Only a non-null
					// bitmap hides it, so it stays visible on failure or cancel.
					bigImageBg.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					if (bitmap != null) {
						bigImageBg.setVisibility(View.GONE);
						bigImage.setRoundedBitmap(bitmap, NetUtils.dpToPx(context, 3f),
								12);
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
		}
	}

	@Override
	public void registerView(){
		// Only when c() is 2 and the click mode is 5 are touches on the media view intercepted and
		// ctaView passed to a() before the base click handler is registered. Every other case uses
		// the base registration.
		if(nativeAd.c() == 2 && LockScreenConfig.getInstance(context).getAdClickMode() == 5) {
			mediaView.setInterceptTouchEvent(true);
			nativeAd.a(ctaView);
			registerClickHandler();
		} else {
			super.registerView();
		}
	}
}
