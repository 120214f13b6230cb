/*
 * Shows the release notes as an expandable list whose groups stay open, with a close image and an
 * OK button that both dismiss. Setup inflates the layout and fills the list from newline-separated
 * string resources. It also registers an unlock listener that refreshes the list when one named
 * theme is unlocked, and the dismiss listener removes it again. showAfterUpdate decides at
 * start-up whether the notes are due, showIfNeeded records the version and shows, and show then
 * sets the window height by orientation and device type.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import app.filetask.Theme;
import app.filetask.ThemeManager;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.app.unlock.UnlockManager.LockThemeListener;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.adapter.GroupItem;
import com.pelvorix.android.ui.adapter.ThemeExpandableAdapter;
import com.pelvorix.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhatsNewDialog extends Dialog {
	
	private Context context;
	
	private ImageView closeImage;
	
	private Button okButton;
	
	private ExpandableListView listView;
	
	private ThemeExpandableAdapter adapter;
	
	private LockThemeListener themeListener;
	
	public WhatsNewDialog(Context context) {
		super(context, R.style.whatsnew_dialog_style);
		this.context = context;
		
		setup();
	}
	
	/**
	 * Splits a string resource on line breaks, so "a\nb" gives ["a", "b"]; the list has a fixed
	 * size and cannot be added to.
	 */
	private List<String> getLines(int resId) {
		String string = context.getString(resId);
		return Arrays.asList(string.split("\n"));
	}
	
	private void setup() {
		inflateView();
		
		// The back key closes the dialog but a touch outside does not.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		
		registerListener();
		
		// Removes the unlock listener whenever the dialog closes, whichever control closed it.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				unregisterListener();
			}
		});
	}
	
	private void registerListener(){
		// Creates and registers the listener only while the field is null, so repeated calls add
		// it once.
		if (themeListener == null) {
			themeListener = new LockThemeListener() {

				@Override
				public void onLockChanged(String themeName) {
					// Only the named theme matters, compared ignoring case, and only once it is
					// unlocked and the adapter exists.
					if("lock_summer_theme".equalsIgnoreCase(themeName)){
						Theme theme = ThemeManager.getInstance().getTheme(themeName);
						if(theme != null && theme.isUnlocked() && adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
			};	
			UnlockManager.getInstance().addListener(themeListener);
		}
	}
	
	private void unregisterListener(){
		if(themeListener != null){
			UnlockManager.getInstance().removeListener(themeListener);
		}
	}
	
	private void inflateView() {
		View whatsnew = InflaterProvider.from(context).inflate(R.layout.layout_whatsnew, null);
		
		super.setContentView(whatsnew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		closeImage = (ImageView) whatsnew.findViewById(R.id.close);
		okButton = (Button) whatsnew.findViewById(R.id.whatsnew_ok_button);
		listView = (ExpandableListView) whatsnew.findViewById(R.id.whatnew_list);
		
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		fillList();
	}
	
	private void fillList() {
		GroupItem theme = new GroupItem(R.string.theme, R.drawable.et_whatsnew_theme);
		GroupItem ux = new GroupItem(R.string.ux, R.drawable.et_whatsnew_ux);
		GroupItem fix = new GroupItem(R.string.fix, R.drawable.et_whatsnew_fix);
		
		List<GroupItem> _groupList = new ArrayList<GroupItem>();
		List<List<String>> _childList = new ArrayList<List<String>>();
		
		List<String> themeList = getLines(R.string.whats_new_theme_content);
		List<String> fixList = getLines(R.string.whats_new_fix_content);
		
		_groupList.add(theme);
		_groupList.add(ux);
		_groupList.add(fix);
		
		_childList.add(themeList);
		_childList.add(fixList);
		
		adapter = new ThemeExpandableAdapter(context, true, _groupList, _childList);
		listView.setAdapter(adapter);
		
		// Opens every group once the adapter is set.
		for (int i = 0; i < adapter.getGroupCount(); i++) {  
			listView.expandGroup(i);  
	    }
			
		// Returning true consumes group clicks, so a group can never be collapsed.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition,
					long id) {
				return true;
			}
		});
	}
	
	public void resizeWindow() {
		// Window attributes are changed only while showing, which is why show() calls this after
		// super.show().
		if(!isShowing())
			return;
		
		Window w = this.getWindow();
		
		WindowManager.LayoutParams params = w.getAttributes();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		params = w.getAttributes();
		
		boolean tablet = DeviceUtils.isTablet(context);
		boolean portrait = DeviceUtils.isPortrait(context);
		// Height is a share of the display: a display 1000 pixels high gives 400 on a portrait
		// tablet, 600 on a portrait phone and 700 in landscape; width is left as it is.
		if (portrait) {
			if(tablet) params.height = (int) (display.getHeight() * 0.4);
			else params.height = (int) (display.getHeight() * 0.6);
		} else {
			params.height = (int) (display.getHeight() * 0.7);
		}

		w.setAttributes(params);
	}

	/**
	 * The main window's start: after an update (not the first install) the notes show once for the
	 * new version.
	 */
	public static void showAfterUpdate(android.app.Activity activity) {
		try {
			android.content.pm.PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// Needs an update since install, a stored version different from the installed
			// versionCode, and a live activity.
			if (info.lastUpdateTime > info.firstInstallTime && AppState.getInstance().getWhatsNewVersion() != info.versionCode
					&& StringUtils.isContextAlive(activity)) {
				new WhatsNewDialog(activity).showIfNeeded(activity, info.versionName);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
	}

	public void showIfNeeded(Context context, String key) {
		if (context != null && StringUtils.isContextAlive(context)) {
			// Stores the key and version before showing, so showAfterUpdate skips the notes while
			// the stored version equals the installed versionCode.
			AppState.getInstance().setWhatsNewKey(key);
			AppState.getInstance().setWhatsNewVersion(com.pelvorix.android.pop.AppConstants.getVersionCode());
			show();
			StatisticsManager.getInstance().logEvent("whatsnew_show", "show");
		}
	}
	
	@Override
	public void show() {
		super.show();
		resizeWindow();
	}
}
