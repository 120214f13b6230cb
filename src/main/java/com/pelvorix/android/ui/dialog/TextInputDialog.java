/*
 * Shows a titled dialog wrapped around NameInputHelper's input view, and on OK asks the helper to
 * submit before dismissing. Callers pass a TextInputCallback through setCallback, which forwards
 * it to the helper.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import app.filetask.DensityUtil;

public class TextInputDialog extends BaseDialog {
	NameInputHelper helper = null;
	
	Button confirmButton;	

	public TextInputDialog(Activity activity) {
		super(activity);
		helper = new NameInputHelper(activity, this);
		
		setTitle(activity.getResources().getString(R.string.dialog_input_title));
		
		LinearLayout layout = new LinearLayout(mContext);
		layout.setFocusable(false);
		// 20 dp converted to pixels pads the left and right sides, and half of that pads the top
		// and bottom.
		int p = DensityUtil.dipToPx(mContext, 20.0F);
		layout.setPadding(p, p / 2, p, p / 2);
		
		layout.addView(helper.getInputView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		
		confirmButton = 
		setConfirmButton(activity.getText(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				// The helper submits before the dialog is dismissed.
				helper.submit();
				dialog.dismiss();
			}			
		});		
		
		setCancelButton(activity.getText(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				dialog.dismiss();
			}			
		});		
		
		requestInputMethod();
	}
	
	public void setCallback(TextInputCallback callback){
		helper.setCallback(callback);
	}	
	
	@Override
	public void show(){
		super.show();		
	}		
	
	/**
	 * Callback type that setCallback hands to the NameInputHelper.
	 */
	public interface TextInputCallback {
		public void onTextSubmitted(String text);
	}
}
