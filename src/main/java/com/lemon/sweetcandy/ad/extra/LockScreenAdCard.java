package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dcmobile.f;
import com.lemon.sweetcandy.ResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Card of the trigger-ad page for every channel but AdMob: icon, title, description, button and a
 * big image at the 1.9:1 ratio of the other cards.
 */
public class LockScreenAdCard extends BaseAdCard {

	public LockScreenAdCard(Context context, f nativeAd) {
		super(context, nativeAd, false);
		bindAd();
	}

	@Override
	protected void inflateViews() {
		if (inflated) {
			return;
		}
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes.screenlock_samll_icon_default)
				.showImageForEmptyUri(ResourceIds.DrawableRes.screenlock_samll_icon_default).showImageOnFail(ResourceIds.DrawableRes.screenlock_samll_icon_default)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
		iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceIds.DrawableRes.screenlock_big_img_bg)
				.showImageForEmptyUri(ResourceIds.DrawableRes.screenlock_big_img_bg).showImageOnFail(ResourceIds.DrawableRes.screenlock_big_img_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
		int width = context.getResources().getDisplayMetrics().widthPixels - context.getResources()
				.getDimensionPixelSize(ResourceIds.DimenRes.sl_big_ad_margin) * 2;

		View adRootView = inflate(context, ResourceIds.LayoutRes.lock_screen_v2_toolbox_trigger_card, this);
		titleView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_name);
		iconView = (ImageView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_icon);
		descView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_des);
		ctaView = (TextView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_listitem_free_btn);
		imageView = (RoundedImageView) adRootView.findViewById(ResourceIds.IdRes.toolbox_normal_list_item_image);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		p.width = width;
		p.height = (int) (width / 1.9);
		imageView.setLayoutParams(p);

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
		descView.setText(nativeAd.g());
		ctaView.setText(nativeAd.f());
		imageLoader.displayImage(nativeAd.e(), iconView, displayOptions);
		imageLoader.displayImage(nativeAd.d(), imageView, iconOptions);
	}
}
