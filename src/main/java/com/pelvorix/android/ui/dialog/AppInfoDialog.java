/*
 * Shows a dialog that describes an APK file entry and offers to install it, open its store page,
 * or browse inside it. The AppInfoDialog constructor first builds an AppInfoView. That view's
 * constructor fills the layout from the archive's PackageInfo, adds installed-version rows and at
 * most one ad when the package is installed, and writes packageName and versionName into the outer
 * fields. The three button listeners set up afterwards read those fields only when clicked, so
 * they see what the view found, or null if the archive could not be read. Callers may attach a
 * dismiss listener and then call show.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.utils.IntentLauncher;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.AdCardView;
import app.filetask.AdFullView;
import app.filetask.AdItem;
import app.filetask.AdManager;
import app.filetask.AdPanelView;
import app.filetask.AdQueryable;
import app.filetask.AdSlot;
import app.filetask.AdSmallView;
import app.filetask.ApkFileItem;
import app.filetask.AppConfig;
import app.filetask.FileThumbnailLoader;

import java.util.List;

public class AppInfoDialog {
	
	/**
	 * The view is built first because its constructor fills packageName and versionName. The
	 * builder then takes the view's root and its context and gets install, launch and cancel
	 * buttons.
	 */
	public AppInfoDialog(Activity activity, FsEntry item) {
		this.activity = activity;
		this.fileItem = item;
		infoView = new AppInfoView(this.activity);
		View layout = infoView.getRootView();

		dialogBuilder = new BaseDialog.Builder(layout.getContext()).setTitle(R.string.app_info_title);
		dialogBuilder.setContentView(layout);
	
		dialogBuilder.setConfirmButton(R.string.app_info_install, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// An ApkFileItem entry is handed over whole along with its path; any other entry
				// type installs by path alone.
				if(fileItem instanceof ApkFileItem){
					com.pelvorix.android.pop.view.utils.ApkInstaller.installApkFile(AppInfoDialog.this.activity, fileItem.getPath(), (ApkFileItem)fileItem);
				} else {
					com.pelvorix.android.pop.view.utils.ApkInstaller.installApk(AppInfoDialog.this.activity, fileItem.getPath());
				}
				// The install is reported even when packageName or versionName is null, which
				// happens when the archive info could not be read.
				com.pelvorix.android.pop.view.utils.ApkInstaller.reportApkAction(".apk", packageName, "install", true, -2L, versionName);
			}
		});
		
		dialogBuilder.setNeutralButton(R.string.action_launch, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A null packageName means the archive gave no package info, so the user gets a
				// not-found toast instead of a store page.
				if (packageName != null){
					try{
						IntentLauncher.openMarket(AppInfoDialog.this.activity, packageName, "pname");
						// Reached only when openMarket returns normally; a missing handler
						// activity throws first, which skips the report and only prints the trace.
						com.pelvorix.android.pop.view.utils.ApkInstaller.reportApkAction(".apk", packageName, "gomarket", true, -2L, versionName);
					}catch (ActivityNotFoundException e){
						e.printStackTrace();
					}
				} else {
					ToastHelper.showMessageIdIn(AppInfoDialog.this.activity, R.string.file_not_found, Toast.LENGTH_SHORT);
				}
			}
		});
	
		dialogBuilder.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private FsEntry fileItem;
	private Activity activity;
	/**
	 * Set by AppInfoView's constructor from the archive; stays null when the archive cannot be
	 * parsed.
	 */
	private String packageName;
	private String versionName;
	private BaseDialog.Builder dialogBuilder;
	private AppInfoView infoView;

	public AppInfoDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialogBuilder.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		dialogBuilder.show();
	}

	/**
	 * Inner class, so its constructor can read fileItem and write the outer packageName,
	 * versionName and dialogBuilder fields.
	 */
	class AppInfoView extends InflatedView {
		public AppInfoView(Activity acitivy) {
			super(acitivy);

			ImageView icon = (ImageView) findView(R.id.app_info_icon);
			TextView appName = (TextView) findView(R.id.app_info_name);
			TextView versionName = (TextView) findView(R.id.app_info_version);
			TextView size = (TextView) findView(R.id.app_info_size);
			TextView packageName = (TextView) findView(R.id.app_info_package);
			FrameLayout adContainer = (FrameLayout)findView(R.id.app_info_ad_container);
			
			FileThumbnailLoader.loadIcon(fileItem.getPath(), icon, fileItem);
			appName.setText(fileItem.getName());

			PackageManager pkgManager = acitivy.getPackageManager();
			PackageInfo app = IntentLauncher.getArchiveInfo(pkgManager, fileItem.getPath());
			// When the archive cannot be parsed, the version, size and package views keep their
			// layout state and packageName stays null.
			if (app != null) {
				AppInfoDialog.this.packageName = app.packageName;
				AppInfoDialog.this.versionName =  app.versionName;
				versionName.setText(app.versionName + "(" + app.versionCode + ")");
				size.setText(SizeFormatter.formatSize(fileItem.getSize()));
				packageName.setText(AppInfoDialog.this.packageName);
			}

			try {
				// When the package is not installed, getPackageInfo throws. The catch below then
				// also skips the ad section.
				app = pkgManager.getPackageInfo(AppInfoDialog.this.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				// The installed-app rows become visible only here; otherwise they keep the
				// visibility the layout gives them.
				if (app != null) {
					findView(R.id.app_info_installed_row).setVisibility(View.VISIBLE);

					TextView label = (TextView) findView(R.id.app_info_installed_label);
					label.setText(getString(R.string.app_info_installed_app) + ":");
					TextView value = (TextView) findView(R.id.app_info_installed_value);
					value.setText(IntentLauncher.getAppLabel(pkgManager, app.applicationInfo));

					findView(R.id.app_info_installed_version_row).setVisibility(View.VISIBLE);

					label = (TextView) findView(R.id.app_info_installed_version_label);
					label.setText(getString(R.string.app_info_installed_version) + ":");
					value = (TextView) findView(R.id.app_info_installed_version_value);
					value.setText(app.versionName + " (" + app.versionCode + ")");
				}
				
				// An ad is shown only when the app is not ad-free and the message box manager
				// returns an ad manager for the APP_INFO slot; ads are looked up by the archive's
				// package name.
				AdManager adManager = null;
				if (!AppConfig.getInstance().isAdFree()){
					adManager = MessageBoxManager.getInstance().getAdManager(AdSlot.APP_INFO);
				}
				
				if (adManager != null){
					List ads = ((AdQueryable) (Object) adManager).getAdsForPackage(AppInfoDialog.this.packageName);
					if (ads != null && ads.size() > 0){
						// The index is Math.random() times (size - 1), rounded. With 3 ads the
						// product lies in [0, 2), so the index is 0, 1 or 2; with one ad it is
						// always 0.
						AdItem topAd = (AdItem)ads.get((int)Math.round(Math.random() * (ads.size() - 1)));
						// The ad's style string picks the view class; an unrecognized style adds
						// nothing and leaves the container's visibility unchanged.
						if ("s01".equals(topAd.style)) {
							AdSmallView adView = new AdSmallView(context);
							adView.setData(topAd);
							adContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
							adContainer.setVisibility(View.VISIBLE);
						} else if ("s02".equals(topAd.style)) {
							AdFullView adView = new AdFullView(context);
							adView.setData(topAd);
							
							// Width is the screen width minus the margin and padding on both
							// sides, e.g. 1080 - 2*24 - 2*16 = 1000 px.
							int width = DeviceUtils.getScreenWidth(getContext()) 
									- DeviceUtils.getDimenPx(getContext(), R.dimen.app_info_ad_margin) * 2
									- DeviceUtils.getDimenPx(getContext(), R.dimen.app_info_ad_padding) * 2;
							// Height is the width scaled by the fixed factor and rounded, so a
							// width of 1000 px gives 530 px.
							adContainer.addView(adView, new FrameLayout.LayoutParams(width, Math.round(0.5303571F * width)));
							adContainer.setVisibility(View.VISIBLE);
						} else if ("s03".equals(topAd.style)) {
							AdCardView adView = new AdCardView(context);
							adView.setData(topAd);
							
							adContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
							adContainer.setVisibility(View.VISIBLE);
						} else if ("s04".equals(topAd.style)) {
							AdPanelView adView = new AdPanelView(context);
							adView.setData(topAd);
							
							adContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
							adContainer.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			final String path = AppInfoDialog.this.fileItem.getPath();
			// The browse button appears only for non-empty paths ending in lowercase ".apk".
			if (! TextUtils.isEmpty(path) && path.endsWith(".apk")) {
				Button btnOpenLocation = (Button) findView(R.id.app_info_open_location);
				btnOpenLocation.setVisibility(View.VISIBLE);
				btnOpenLocation.setText(R.string.app_info_view_package);
				btnOpenLocation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FileExplorerActivity ex = FileExplorerActivity.getInstance();						
						if (null == ex) {
							dialogBuilder.dialog.dismiss();
						} else {
							dialogBuilder.dialog.dismiss();
							ex.openPath("archive://" + path);
							StatisticsManager.getInstance().reportEvent("key_apk_view");
						}
					}
				});
			}
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.app_info_view;
		}
	}
}
