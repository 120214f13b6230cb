/*
 * Shows a grid of cloud storage services and sends the chosen one to its sign-in flow. The
 * constructor inflates the picker layout, fills the grid from CloudServiceAdapter and builds the
 * BaseDialog. A tap first reports a "cloud" statistics event tagged with a short per-service code,
 * then opens the matching flow and dismisses the picker. The pcs service goes either straight to a
 * SocialLoginDialog or through an options dialog, depending on region. Other types go to an OAuth
 * activity, to Google Drive sign-in or to an account-entry dialog.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dianxinos.DXStatService.stat.TokenManager;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ActivityStack;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.NetworkPolicy;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.adapter.ChoiceListAdapter;
import com.pelvorix.android.ui.adapter.CloudServiceAdapter;
import com.pelvorix.android.ui.pcs.SocialLoginDialog;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.PcsThirdPartOAuth;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;

import app.filetask.GoogleDriveAuth;
import app.filetask.TokenStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServicePickerDialog  {
	/**
	 * Used to inflate views, build dialogs and start activities; openPcsOAuth casts it to
	 * Activity, so it must be one whenever that path can be reached.
	 */
	private Context context;
	/**
	 * Picker dialog, created at the end of the constructor; the grid listener dismisses it, which
	 * works because taps can only arrive once the dialog exists and is showing.
	 */
	public BaseDialog dialog;
	private View contentView;
	public CloudServicePickerDialog(Context context) {
		this.context = context;
		
		contentView = (LinearLayout) InflaterProvider.from(this.context).inflate(
				R.layout.cloud_drive_service_picker, null);
		GridView gridview = (GridView) contentView.findViewById(R.id.gridview);
		gridview.setAdapter(new CloudServiceAdapter(context));
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Name, icon and type all come from the adapter by position; type selects both the
				// statistics tag and the flow below.
				CloudServiceAdapter adapter = (CloudServiceAdapter) parent.getAdapter();
				String name = adapter.getName(position);
				int icon = adapter.getIcon(position);
				String type = adapter.getType(position);
				
				// One JSON object is reused, and the type checks below compare against distinct
				// strings, so at most one matches and the object carries a single "cloud" key when
				// reported. A type with no entry here, such as "googledrive", reports nothing.
				JSONObject extras = new JSONObject();
				
				if(type.equals("onedrive")){
					try {
						extras.put("cloud","one");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (type.equals("megacloud")) {
					try {
						extras.put("cloud","mega");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("gdrive")){
					try {
						extras.put("cloud","G");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("yandex")){
					try {
						extras.put("cloud","Yan");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("dropbox")){
					try {
						extras.put("cloud","Drop");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("s3")){
					try {
						extras.put("cloud","amazon");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("box")){
					try {
						extras.put("cloud","box");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("sugarsync")){
					try {
						extras.put("cloud","sugarsync");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("pcs")){
					try {
						extras.put("cloud","baidunet");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(type.equals("mediafire")){
					try {
						extras.put("cloud","mediafire");
						StatisticsManager.getInstance().reportEvent("cloud", extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// pcs is checked first: global editions and the TW and HK regions get the social
				// login directly, while any other region first chooses between OAuth and that
				// login in showPcsOptions.
				if(type.equals("pcs")){
					String countryCode = NetworkPolicy.getRegion();
					if (NetworkPolicy.isGlobalEdition() || "TW".equalsIgnoreCase(countryCode) || "HK".equalsIgnoreCase(countryCode)) {
						runPcsTask(icon, name);
					} else {
						showPcsOptions(icon, name);
					}
				}else if(type.equals("megacloud")){
					// megacloud is handled in this branch and gets the ProVersionDialog plus a
					// separate "cloud_mega" event instead of a sign-in flow.
					ProVersionDialog pro=new ProVersionDialog(context);
					pro.show();	
					try {
						StatisticsManager.getInstance().reportEvent("cloud_mega");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(type.equals("box") || type.equals("onedrive") || type.equals("gdrive") || type.equals("dropbox") || type.equals("kuaipan") || type.equals("megacloud") || type.equals("vdisk")){
					// Types in this group sign in through the CreateOAuthNetDisk activity, which
					// is told the service through the "nettype" extra.
					Intent intent = new Intent(context, CreateOAuthNetDisk.class);
					intent.putExtra("nettype", type);
					context.startActivity(intent);
				}else if (type.equals("googledrive")) {
					// Google Drive uses its own sign-in helper on the activity at the top of
					// ActivityStack rather than on this dialog's context.
					GoogleDriveAuth.getInstance().signIn(ActivityStack.getTopActivity(), 2);
				}else if(type.equals("pcs")){

					String deviceId = TokenManager.getToken(context);
					Map oldTokenMap = (Map) TokenStore.getTokenMap(deviceId, "pcs");
					Map lastTokenMap;
					if (oldTokenMap != null) {
						lastTokenMap = oldTokenMap;
						String rskey = (String) oldTokenMap.get("force_reg_token");
						if (rskey != null) {
							lastTokenMap = (Map) TokenStore.getTokenMap(deviceId, rskey, "pcs");
						}

						String tokenData = lastTokenMap.get("bduss") + "\n" + lastTokenMap.get("device_token") + "\n" + lastTokenMap.get("uid") + "\n" + lastTokenMap.get("device_token");
						if (tokenData != null) {
							saveLoginToken("pcs", "quikreg:" + StringUtils.encode(tokenData));
						}
					}
				}else{
					// Any type not matched above, for example yandex or s3, opens the
					// account-entry dialog for that name and type.
					new NetDiskAccountDialog(context).setNetDisk(name, type).show();
				}
				// Runs after whichever branch was taken, so the picker closes once any service has
				// been picked.
				dialog.dismiss();
			}

		});
		dialog = new BaseDialog.Builder(context).setTitle(R.string.select_cloud)
			.setContentView(contentView).create();
	}
	
	/**
	 * Lets the user choose pcs sign-in by OAuth at position 0 or by the social login at any other
	 * position.
	 */
	private void showPcsOptions(final int icon, final String name) {
		View view = InflaterProvider.from(context).inflate(R.layout.connection_options_list, null);
		// This local dialog shadows the picker field and is shown at once; the row listener below
		// dismisses only this options dialog.
		final BaseDialog dialog = new BaseDialog.Builder(context)
		.setTitle(name).setContentView(view).show();
		ListView listView = (ListView) view
		.findViewById(R.id.connection_options_list);

		String[] items = new String[] {context.getString(R.string.create_cloud_net_disk_options_pcs_1),
				context.getString(R.string.create_cloud_net_disk_options_pcs_2)};
		listView.setAdapter(new ChoiceListAdapter(context, null, items, 0,
				false));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					openPcsOAuth();
				} else {
					runPcsTask(icon, name);
				}
				dialog.dismiss();
			}

		});
	}
	
	/**
	 * Registers the token under the type; when TokenStore returns a key, a net path built from the
	 * type and that key is added to AppSettings and true is returned. A null token or a null key
	 * returns false.
	 */
	private boolean saveLoginToken(String type,String token){
		if (token != null) {
			String rskey = TokenStore.registerToken(type, token);
			if (rskey != null) {
				String path = FileUtils.buildPath(type, rskey, "fake", "/");
				AppSettings.getInstance().addNetPath(path, rskey);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opens a SocialLoginDialog titled with the service's icon and name; its callback logs a "pcs"
	 * event whose action is "suc" or "fail" according to the login result.
	 */
	private void runPcsTask(int icon, String name){
		SocialLoginDialog.ResultCallback callback = new SocialLoginDialog.ResultCallback() {
			@Override
			public void onResult(boolean ok, String errType, String message) {
				String category  = "pcs";
				String action = ok ? "suc" : "fail";
				Analytics.logEvent(category, action );
			}
		};
		
		SocialLoginDialog socialLogin = new SocialLoginDialog(context, true, null, true);
		socialLogin.setCallback(callback);
		socialLogin.updateTitle(icon, name);
		socialLogin.reloadAndShow(true);
	}
	
	/**
	 * Starts PcsThirdPartOAuth for a result with nettype pcs, ostype qq and editServer set; the
	 * result returns to the activity's onActivityResult under request code 4125, so context must
	 * be an Activity here.
	 */
	private void openPcsOAuth() {
		Intent intent = new Intent(context, PcsThirdPartOAuth.class);
		Bundle bundle = new Bundle();
		bundle.putString("nettype", "pcs");
		bundle.putString("ostype", "qq");
		bundle.putBoolean("editServer", true);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent,4125);
	}
	
	/**
	 * False if the dialog was never created or is not currently on screen.
	 */
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}
	
	public void show() {
		dialog.show();
	}
	
}
