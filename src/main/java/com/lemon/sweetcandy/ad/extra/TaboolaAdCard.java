/*
 * Builds a lock-screen card for an f ad that shows an optional text logo, a title and a rounded
 * large image, with no icon, body or button. The constructor calls bindAd, which runs inflateViews
 * once to inflate the layout and set the large area's height from the screen width. bindAd then
 * fills the logo and title and loads the large image. registerView simply defers to the base
 * class.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.f;
import com.lemon.sweetcandy.ResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.filetask.NetUtils;

public class TaboolaAdCard extends BaseAdCard {

	private View adView;
	private ImageView bigImageBg;
	private View bigImageLayout;
	private RoundedImageView bigImage;
	private int imageWidth;
	private int imageHeight;
	private TextView logoText;

	/**
	 * Same as the three-argument constructor with inViewPager false.
	 */
	public TaboolaAdCard(Context context, f nativeAd) {
		this(context, nativeAd, false);
	}

    public TaboolaAdCard(Context context, f nativeAd, boolean inViewPager) {
        super(context, nativeAd, inViewPager);
        bindAd();
    }

	@Override
	protected void inflateViews() {
		// Stops a repeat bindAd from inflating the layout into this card a second time.
		if (inflated) {
			return;
		}
		// Only the large-image options are built, because this card loads no icon and
		// displayOptions is never set here.
		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceIds.DrawableRes.screenlock_big_img_bg)
				.showImageForEmptyUri(ResourceIds.DrawableRes.screenlock_big_img_bg)
				.showImageOnFail(ResourceIds.DrawableRes.screenlock_big_img_bg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new BitmapFactory.Options())
				.cacheInMemory(false).cacheOnDisk(true).build();
        imageWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources()
                .getDimensionPixelSize(ResourceIds.DimenRes.sl_big_ad_margin) * 2;
		// Uses a 1.8:1 ratio instead of the 1.9 of the other cards: 1032 px wide gives 573 px
		// high, truncated from 573.33.
		imageHeight = (int) (imageWidth / 1.8);

		adView = inflate(context, ResourceIds.LayoutRes.sweet_candy_big_ad_taboola, this);
		logoText = (TextView) adView.findViewById(ResourceIds.IdRes.sweet_candy_taboola_left_logo);
		titleView = (TextView) adView.findViewById(ResourceIds.IdRes.tv_ad_title);
		bigImageBg = (ImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image_bg);

		bigImage = (RoundedImageView) adView.findViewById(ResourceIds.IdRes.ic_big_image);

		bigImageLayout = adView.findViewById(ResourceIds.IdRes.big_image_layout);
		ViewGroup.LayoutParams params = bigImageLayout.getLayoutParams();
		params.height = imageHeight;
		// Unlike the other cards, the large area is never hidden, so it keeps its height while the
		// image loads.
		bigImageLayout.setLayoutParams(params);
		inflated = true;
		cardType = 1;

	}

	@Override
	protected void onCardClicked(View v) {
	}

	@Override
	protected void bindAd() {
		inflateViews();
		String logoString = nativeAd.n();
		// TextUtils.isEmpty treats null and "" alike, so the logo text is hidden when n() gives
		// either and shown with its text otherwise.
		if (TextUtils.isEmpty(logoString)) {
			logoText.setVisibility(View.GONE);
		} else {
			logoText.setText(logoString);
			logoText.setVisibility(View.VISIBLE);
		}
        titleView.setText(nativeAd.h());
		// The large image loads from d(). The background placeholder is shown at start and hidden
		// only once a non-null bitmap arrives.
		imageLoader.displayImage(nativeAd.d(), bigImage, iconOptions, new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String s, View view) {
				bigImageBg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (bitmap != null) {
					bigImageBg.setVisibility(View.GONE);
					bigImage.setRoundedBitmap(bitmap, NetUtils.dpToPx(context, 3f), 12);
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});

	}

	@Override
	public void registerView(){
		// Adds nothing to the base registration.
		super.registerView();
	}
}
