/*
 * Builds a lock-screen card for a Google native ad held in an f object, choosing between an
 * app-install layout and a content layout depending on whether o() or p() is true. The constructor
 * calls bindAd, which first runs inflateViews to inflate the matching layout once, size the large
 * image to the screen width and register the asset views with the Google ad view. bindAd then
 * fills the texts, starts the icon and image loads, and attaches q() to whichever ad view was
 * created. registerView passes null to a() and then leaves click wiring to the base class.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dcmobile.f;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lemon.sweetcandy.ResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.filetask.SilentLog;
import app.filetask.NetUtils;

public class AdMobAdCard extends BaseAdCard {

	/**
	 * At most one of installAdView and contentAdView is assigned, by the o() or p() branch of
	 * inflateViews; the other stays null.
	 */
	private NativeAppInstallAdView installAdView;
	private NativeContentAdView contentAdView;
	private View adRootView;
	private ImageView labelImage;
	private boolean viewReady = false;

	public AdMobAdCard(Context context, f nativeAd) {
		this(context, nativeAd, false);
	}

	/**
	 * The whole bind runs inside the constructor, so the card is populated as soon as it exists;
	 * viewPager is only passed on to the base class.
	 */
	public AdMobAdCard(Context context, f nativeAd, boolean viewPager) {
		super(context, nativeAd, viewPager);
		viewReady = false;
		bindAd();
	}

	@Override
	protected void inflateViews() {
		// This is logged before the inflated check, so every call writes it, repeat calls
		// included.
		SilentLog.logInfo("View", "CardType:" + nativeAd.l() + ", iconUrl:" + nativeAd.e() + ", ImgUrl:" + nativeAd.d());
		// Keeps a second call from inflating the layout into this card again. The flag is only set
		// inside the o() and p() branches, so if neither is true the next call tries again.
		if (inflated) {
			return;
		}
		// Uses the small default drawable while loading, for an empty URI and on failure. RGB_565
		// decodes at two bytes per pixel with no alpha, and images are cached on disk but not in
		// memory.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes
				.screenlock_samll_icon_default).showImageForEmptyUri(ResourceIds
				.DrawableRes.screenlock_samll_icon_default).showImageOnFail(ResourceIds.DrawableRes.screenlock_samll_icon_default)
				.bitmapConfig(Bitmap.Config.RGB_565) .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true)
				.build();
		// Same settings for the large image, but with the large background drawable as the
		// placeholder.
		iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes
				.screenlock_big_img_bg).showImageForEmptyUri(ResourceIds
				.DrawableRes.screenlock_big_img_bg).showImageOnFail(ResourceIds.DrawableRes.screenlock_big_img_bg)
				.bitmapConfig(Bitmap.Config.RGB_565) .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true)
				.build();
		int adType = nativeAd.l();

		// Width is the screen width minus the margin on both sides, and height keeps a 1.9 to 1
		// ratio. For example, a 1080 px screen with a 24 px margin gives 1032 by 543, the int cast
		// truncating 543.157.
		int width = context.getResources().getDisplayMetrics().widthPixels - context.getResources()
				.getDimensionPixelSize(ResourceIds.DimenRes.sl_big_ad_margin) * 2;
		int height = (int) (width / 1.9);

		// Install variant: handing each child view to NativeAppInstallAdView lets the Google SDK
		// tie it to its asset. cardType 1 marks this variant.
		if (nativeAd.o()) {
			adRootView = inflate(context, ResourceIds.LayoutRes.lock_screen_admob_install_trigger_layout, this);
			installAdView = (NativeAppInstallAdView) adRootView.findViewById(ResourceIds.IdRes.google_ad);
			titleView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_name);
			iconView = (ImageView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_icon);
			descView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_des);
			ctaView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_free_btn);
			imageView = (RoundedImageView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_list_item_image);
			labelImage = (ImageView) adRootView.findViewById(ResourceIds.IdRes.label_ad);

			// The image's parent must be a RelativeLayout, because the params are cast to that
			// type.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			p.width = width;
			p.height = height;
			imageView.setLayoutParams(p);

			installAdView.setHeadlineView(titleView);
			installAdView.setIconView(iconView);
			installAdView.setBodyView(descView);
			installAdView.setImageView(imageView);
			installAdView.setCallToActionView(ctaView);

			inflated = true;
			cardType = 1;

		} else if (nativeAd.p()) {
			adRootView = inflate(context, ResourceIds.LayoutRes.lock_screen_admob_content_trigger_layout, this);
			contentAdView = (NativeContentAdView) adRootView.findViewById(ResourceIds.IdRes.google_ad);
			titleView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_name);
			iconView = (ImageView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_icon);
			descView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_des);
			ctaView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_free_btn);
			labelImage = (ImageView) adRootView.findViewById(ResourceIds.IdRes.label_ad);
			imageView = (RoundedImageView) adRootView.findViewById(ResourceIds.IdRes
					.toolbox_normal_list_item_image);

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			p.width = width;
			p.height = height;
			imageView.setLayoutParams(p);

			contentAdView.setHeadlineView(titleView);
			contentAdView.setLogoView(iconView);
			contentAdView.setBodyView(descView);
			contentAdView.setCallToActionView(ctaView);
			contentAdView.setImageView(imageView);

			inflated = true;
			cardType = 0;
		}
		SilentLog.logInfo("View", "inflate View : viewType = " + cardType + ", adType = " + adType);
	}

	@Override
	protected void onCardClicked(View v) {
	}

	@Override
	protected void bindAd() {
		// inflateViews must run first, because every view used below is looked up there. On a
		// repeat call it returns at once and the existing views are refilled.
		inflateViews();
		titleView.setText(nativeAd.h());
		descView.setText(nativeAd.g());
		ctaView.setText(nativeAd.f());
		// The icon is loaded from e() with the small-placeholder options.
		imageLoader.displayImage(nativeAd.e(), iconView, displayOptions);
		// When d() is null the large image load is skipped, and imageView keeps what it already
		// shows.
		if (nativeAd.d() != null ) {
			imageLoader.displayImage(nativeAd.d(), imageView, iconOptions, new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        // A bitmap taller than it is wide switches to FIT_CENTER so the whole
                        // image fits the 1.9:1 frame. Landscape bitmaps keep the scale type set by
                        // the layout.
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        ((RoundedImageView) imageView).setRoundedBitmap(bitmap, NetUtils.dpToPx(context, 3f), 3);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
		}

		// Binds q() to the ad view from the same o()/p() branch. The null checks skip binding when
		// that view was never created.
		if (nativeAd.o()) {
			if (installAdView != null) {
				installAdView.setNativeAd(nativeAd.q());
			}
		} else if (nativeAd.p()) {
			if (contentAdView != null) {
				contentAdView.setNativeAd(nativeAd.q());
			}
		}
	}

	@Override
	public void registerView(){
		// Passes null to a() instead of a view, then lets registerClickHandler in the base class
		// wire clicks.
		nativeAd.a((View) null);
		registerClickHandler();
	}
}
