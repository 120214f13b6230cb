/*
 * Builds a lock-screen card for a Google native ad in an f object, inflating an app-install layout
 * when o() is true and a content layout when p() is true. Both layouts share a title, an icon, a
 * button and a large image area sized to the screen width. The constructor calls bindAd, which
 * inflates once, fills the texts, loads the icon and large image, and attaches q() to the ad view
 * only when c() is 4 or 13. For c() 4 install ads that carry video, the large image is swapped for
 * a MediaView. registerView asks for focus on the card's root before delegating click wiring to
 * the base class.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.f;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lemon.sweetcandy.ResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.filetask.SilentLog;
import app.filetask.NetUtils;

public class GoogleAdCard extends BaseAdCard {

	private NativeAppInstallAdView installAdView;
	private NativeContentAdView contentAdView;
	private ImageView bigImageBg;
	private View bigImageLayout;
	private RoundedImageView bigImage;
	private MediaView mediaView;
	private View adView;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Same as the three-argument constructor with viewPager false.
	 */
	public GoogleAdCard(Context context, f nativeAd) {
		this(context, nativeAd, false);
	}

	public GoogleAdCard(Context context, f nativeAd, boolean viewPager) {
		super(context, nativeAd, viewPager);
		bindAd();
	}

	/**
	 * Returns true only for a NativeAppInstallAd whose VideoController exists and reports video
	 * content. Content ads, other NativeAd types and null all give false, because the instanceof
	 * test fails.
	 */
	public static boolean hasVideoContent(NativeAd nativeAppInstallAd) {
		boolean hasVideoContent = false;
		if (nativeAppInstallAd instanceof NativeAppInstallAd) {
			VideoController videoController = ((NativeAppInstallAd) nativeAppInstallAd).getVideoController();
			if (videoController != null && videoController.hasVideoContent()) {
				hasVideoContent = true;
			}
		}
		return hasVideoContent;
	}

	@Override
	protected void inflateViews() {
		// Stops a repeat bindAd from inflating the layout into this card again. The flag is set
		// only inside the o() or p() branch.
		if (inflated) {
			return;
		}
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes.screenlock_samll_icon_default).showImageForEmptyUri(ResourceIds.DrawableRes.screenlock_samll_icon_default).showImageOnFail(ResourceIds.DrawableRes.screenlock_samll_icon_default).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
		iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes.screenlock_big_img_bg).showImageForEmptyUri(ResourceIds.DrawableRes.screenlock_big_img_bg).showImageOnFail(ResourceIds.DrawableRes.screenlock_big_img_bg).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
		// Screen width minus twice the margin, with a 1.9:1 height: 1032 px wide gives 543 px
		// high.
		imageWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.sl_big_ad_margin) * 2;
		imageHeight = (int) (imageWidth / 1.9);
		nativeAd.l();

		// Install variant: child views are registered with the NativeAppInstallAdView so the
		// Google SDK can tie each one to its asset. The large area is hidden until bindAd makes it
		// visible.
		if (nativeAd.o()) {
			adView = inflate(context, ResourceIds.LayoutRes.lock_screen_view_am_screenlock_install_big, this);
			installAdView = (NativeAppInstallAdView) adView.findViewById(ResourceIds.IdRes.google_ad);
			titleView = (TextView) adView.findViewById(ResourceIds.IdRes.tv_ad_title);
			iconView = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_small);
			bigImageBg = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image_bg);
			ctaView = (TextView) adView.findViewById(ResourceIds.IdRes.btn_click);
			bigImage = (RoundedImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image);
			bigImageLayout = adView.findViewById(ResourceIds.IdRes.big_image_layout);

			ViewGroup.LayoutParams params = bigImageLayout.getLayoutParams();
			params.height = imageHeight;
			bigImageLayout.setLayoutParams(params);
			bigImageLayout.setVisibility(GONE);

			installAdView.setHeadlineView(titleView);
			installAdView.setIconView(iconView);
			installAdView.setBodyView(descView);
			installAdView.setImageView(bigImage);
			installAdView.setCallToActionView(ctaView);
			// Focus is requested both plainly and from touch mode, so the ad view can hold focus
			// even when the device is in touch mode.
			installAdView.requestFocus();
			installAdView.requestFocusFromTouch();

			// Only present in the install layout. It stays hidden unless bindAd finds video
			// content for a c() 4 ad.
			mediaView = (MediaView) adView.findViewById(ResourceIds.IdRes.ad_media);
			mediaView.setVisibility(GONE);

			inflated = true;
			cardType = 1;
		} else if (nativeAd.p()) {
			// Content variant: the icon is registered as the logo, and cardType is 1 as in the
			// install branch.
			adView = inflate(context, ResourceIds.LayoutRes.lock_screen_view_am_screenlock_content_big, this);
			contentAdView = (NativeContentAdView) adView.findViewById(ResourceIds.IdRes.google_ad);
			titleView = (TextView) adView.findViewById(ResourceIds.IdRes.tv_ad_title);
			iconView = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_small);
			bigImageBg = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image_bg);
			ctaView = (TextView) adView.findViewById(ResourceIds.IdRes.btn_click);
			bigImage = (RoundedImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image);
			bigImageLayout = adView.findViewById(ResourceIds.IdRes.big_image_layout);
			ViewGroup.LayoutParams params = bigImageLayout.getLayoutParams();
			params.height = imageHeight;
			bigImageLayout.setLayoutParams(params);
			bigImageLayout.setVisibility(GONE);

			contentAdView.setHeadlineView(titleView);
			contentAdView.setLogoView(iconView);
			contentAdView.setBodyView(descView);
			contentAdView.setImageView(bigImage);
			contentAdView.setCallToActionView(ctaView);
			contentAdView.requestFocus();
			contentAdView.requestFocusFromTouch();
			inflated = true;
			cardType = 1;
		}
	}

	@Override
	protected void onCardClicked(View v) {
	}

	@Override
	protected void bindAd() {
		// Views come from inflateViews, so it must run before any of the calls below.
		inflateViews();
		titleView.setText(nativeAd.h());
		ctaView.setText(nativeAd.f());

		bigImageLayout.setVisibility(VISIBLE);

		imageLoader.displayImage(nativeAd.e(), iconView, displayOptions);
		// The large image falls back to the e() string when d() is null, so the large area is
		// never left without a load.
		imageLoader.displayImage(nativeAd.d() == null ? nativeAd.e() : nativeAd.d(), bigImage, iconOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
				// The placeholder is shown when loading starts. It is hidden only for a landscape
				// or square bitmap below, so a portrait image shows on top of it.
				bigImageBg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (bitmap != null) {
					// A bitmap that is not taller than it is wide is rounded and fills the
					// fixed-height area.
					if (bitmap.getHeight() <= bitmap.getWidth()) {
						bigImageBg.setVisibility(View.GONE);
						bigImage.setRoundedBitmap(bitmap, NetUtils.dpToPx(context, 3f), 12);
					} else {
						// portrait image: fixed height, width scaled to keep the aspect ratio
						int bitmapWidth = bitmap.getWidth() * NetUtils.dpToPx(getContext(), 162f) / bitmap.getHeight();
						// With integer math, multiplying before dividing keeps precision. For
						// example, if dpToPx(162f) gives 486, a 600x900 bitmap gets a width of
						// 600*486/900 = 324. The params are FrameLayout ones, centred
						// horizontally, and this bitmap is set directly without rounding.
						ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(bitmapWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
						bigImage.setLayoutParams(params);
						bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						bigImage.setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		if (nativeAd == null) {
			return;
		}
		// Only c() values 4 and 13 attach q() to an ad view. For any other value the card shows
		// the loaded texts and images with no native ad bound.
		if (nativeAd.c() == 4) {
			if (nativeAd.o()) {
				if (installAdView != null) {
					try {
						installAdView.setNativeAd(nativeAd.q());
					} catch (Exception e) {
						// If binding throws, all child views are removed, so the card shows
						// nothing rather than a partly bound ad.
						GoogleAdCard.this.removeAllViews();
					}
					// For an install ad with video, the static image is hidden and the MediaView
					// is shown and registered in its place.
					if (hasVideoContent(nativeAd.q()) && mediaView != null && bigImage != null) {
						bigImage.setVisibility(View.GONE);
						mediaView.setVisibility(View.VISIBLE);
						installAdView.setMediaView(mediaView);
					}
				}
			} else if (nativeAd.p()) {
				if (contentAdView != null) {
					try {
						contentAdView.setNativeAd(nativeAd.q());
					} catch (Exception e) {
						GoogleAdCard.this.removeAllViews();
					}
				}
			}
		} else if (nativeAd.c() == 13) {
			if (nativeAd.o()) {
				if (installAdView != null) {
					try {
						installAdView.setNativeAd(nativeAd.q());
					} catch (Exception e) {
						GoogleAdCard.this.removeAllViews();
					}
				}
			} else if (nativeAd.p()) {
				if (contentAdView != null) {
					try {
						contentAdView.setNativeAd(nativeAd.q());
					} catch (Exception e) {
						GoogleAdCard.this.removeAllViews();
					}
				}
			}
		}
	}

	@Override
	public void registerView() {
		// Passes null to a(), logs whether the root has focus, and requests focus from touch on it
		// before the base class wires clicks.
		nativeAd.a((View) null);
		SilentLog.logInfo("toolbox", "sbam touch1 =" + adView.isFocused());
		if (adView != null) {
			adView.requestFocusFromTouch();
		}
		registerClickHandler();
	}
}
