/*
 * Shows details for one Wi-Fi access point and, when it is not connected and has a PSK type, lets
 * the user enter a password and connect. onCreate inflates the layout, adds info rows, and picks
 * either connect plus cancel or a single cancel button. The password field is wired lazily by
 * updatePasswordVisibility. The current securityType starts from the access point and can change
 * through onItemSelected. It decides whether the password fields show, whether connect is enabled,
 * and how buildConfiguration builds the WifiConfiguration passed to WifiUtil.connect.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.R;

import app.filetask.WifiUtil;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;

public class WifiConnectDialog extends BaseDialog implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {
	private final WifiUtil.AccessPoint accessPoint;
	private TextView passwordInput;
	private Button confirmButton = null;
	/**
	 * Starts as the access point's security value and is replaced by a selected position; 0, 2 and
	 * other values take different paths below.
	 */
	private int securityType;
	private ThemeManager theme;
	private WifiUtil wifiManager;
	private View contentView;

	public WifiConnectDialog(Context context, WifiUtil wifiManager, WifiUtil.AccessPoint accessPoint) {
		super(context);

		this.theme = ThemeManager.getInstance();
		this.wifiManager = wifiManager;
		this.accessPoint = accessPoint;
		this.securityType = accessPoint.getSecurity();
	}	

	/**
	 * Returns null for any type other than 0 and 2, which the connect handler reports as
	 * unsupported instead of connecting.
	 */
	private WifiConfiguration buildConfiguration() {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = WifiUtil.AccessPoint.toConfigSsid(accessPoint.getSsid());
		
		switch (securityType) {	
			case 0:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				return config;
				
			case 1:
				return null;
				
			case 2:
				// An empty password returns this config with no key set.
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				if(passwordInput.length() == 0){
					return config;
				}
				String password = this.passwordInput.getText().toString();
				// 64 hex digits are taken as a raw key, anything else as a quoted passphrase
				if (password.matches("[0-9A-Fa-f]{64}")) {
					config.preSharedKey = password;
					return config;
				}				
				config.preSharedKey = ('"' + password + '"');
				return config;
				
			default:				
				return null;
		}
	}

	/**
	 * Inflates one label/value row without attaching it, then adds it to parent, so rows appear in
	 * call order.
	 */
	private void addInfoRow(ViewGroup parent, int labelResId, String text) {
		LayoutInflater inflater = InflaterProvider.from(this.mContext);
		View v = inflater.inflate(R.layout.wifi_info_row, parent, false);
		TextView labelView = (TextView) v.findViewById(R.id.wifi_info_label);
		labelView.setText(labelResId);
		TextView valueTextView = (TextView) v.findViewById(R.id.wifi_info_value);
		valueTextView.setText(text);
		parent.addView(v);
	}
	
	private void updateConfirmButton() {
		// Connect stays disabled only for type 2 with fewer than 8 characters: 7 typed characters
		// disable it, 8 enable it. Other types never read passwordInput, which stays unset while
		// the type is 0.
		if (this.securityType != 2 || this.passwordInput.length() >= 8) {
			this.confirmButton.setEnabled(true);
		} else {
			this.confirmButton.setEnabled(false);
		}
	}

	private void updatePasswordVisibility() {
		if (this.securityType == 0) {
			this.contentView.findViewById(R.id.wifi_password_fields).setVisibility(View.GONE);
		} else {
			this.contentView.findViewById(R.id.wifi_password_fields).setVisibility(View.VISIBLE);
			
			// passwordInput is looked up and given its listeners only once, the first time a
			// non-zero type shows the fields.
			if (this.passwordInput == null) {
				this.passwordInput = (TextView) this.contentView.findViewById(R.id.wifi_password);
				this.passwordInput.addTextChangedListener(this);
				CheckBox checkBox = (CheckBox) this.contentView.findViewById(R.id.wifi_show_password);
				checkBox.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Every edit of the password re-evaluates the connect button.
	 */
	public void afterTextChanged(Editable s) {
		updateConfirmButton();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onClick(View view) {
		TextView txtView = this.passwordInput;
		int i;
		// visible password or hidden password, both as text input
		if (((CheckBox) view).isChecked()) {
			i = 144;
		} else {
			i = 128;
		}
		// 128 and 144 are InputType's password and visible-password variations; OR-ing in
		// TYPE_CLASS_TEXT (1) gives 129 or 145.
		txtView.setInputType(i | 0x1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = InflaterProvider.from(this.mContext);
		this.contentView = inflater.inflate(R.layout.wifi_connect_dialog, null);
		setContentView(contentView);

		Context context = getContext();
		Resources resources = context.getResources();
		setTitle(WifiUtil.toDisplaySsid(this.accessPoint.getSsid()));

		ViewGroup group = (ViewGroup) this.contentView.findViewById(R.id.info);
		NetworkInfo.DetailedState state = this.accessPoint.getState();
		// The status row appears only when the access point reports a state.
		if (state != null) {
			addInfoRow(group, R.string.wifi_status_label, WifiUtil.WifiStateText.getText(getContext(), state));
		}

		String[] securityNames = resources.getStringArray(R.array.wifi_security);
		// The security and PSK names are indexed by the raw values, so those values must fall
		// within the string arrays.
		addInfoRow(group, R.string.wifi_security_label, securityNames[this.accessPoint.getSecurity()]);

		int pskKeyAtCapabilities = this.accessPoint.getPskType();
		// -1 means no PSK type, which means no PSK row here and no connect button further down.
		if (pskKeyAtCapabilities != -1) {
			String[] pskTypeNames = resources.getStringArray(R.array.wifi_psk_type);
			addInfoRow(group, R.string.wifi_psk_label, pskTypeNames[pskKeyAtCapabilities]);
		}
		
		WifiInfo wifiInfo = this.accessPoint.getWifiInfo();
		if (wifiInfo != null) {
			addInfoRow(group, R.string.wifi_speed_label, wifiInfo.getLinkSpeed() + "Mbps");
			int ipAddress = wifiInfo.getIpAddress();
			// An address of 0 is skipped; any other is formatted with Formatter.formatIpAddress.
			if (ipAddress != 0) {
				addInfoRow(group, R.string.wifi_ip_label, Formatter.formatIpAddress(ipAddress));
			}
		}

		// Connect is offered only when the access point is not connected and has a PSK type.
		// updatePasswordVisibility runs first, so passwordInput is set before updateConfirmButton
		// reads it for non-zero types.
		if ((NetworkInfo.DetailedState.CONNECTED != state) && (pskKeyAtCapabilities != -1)) {
			updatePasswordVisibility();
			this.confirmButton = setConfirmButton(context.getString(R.string.wifi_connect), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					WifiConfiguration config = buildConfiguration();					
					// Both branches dismiss; a null configuration shows an unsupported-security
					// toast instead of connecting.
					if (config == null) {
						dismiss();
						ToastHelper.showMessageIdIn(mContext, R.string.wifi_security_unsupported, Toast.LENGTH_LONG);
					} else {
						dismiss();
						wifiManager.connect(config);
					}
				}
			});
		}

		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				WifiConnectDialog.this.dismiss();								
			}
		}; 
		
		// Without a connect button, cancel is the only button.
		if(this.confirmButton == null) {
			setSingleButton(context.getString(R.string.cancel), onCancel);
		} else {
			setCancelButton(context.getString(R.string.cancel), onCancel);
		}

		super.onCreate(savedInstanceState);
		// The initial enabled state is computed after super.onCreate, from the password field's
		// current length.
		if (this.confirmButton != null) {
			updateConfirmButton();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Switches securityType to the chosen position, then refreshes the password fields and the
		// connect button.
		this.securityType = position;
		updatePasswordVisibility();
		updateConfirmButton();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


}
