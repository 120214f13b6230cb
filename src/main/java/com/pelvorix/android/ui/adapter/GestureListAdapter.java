/*
 * Lists the saved gestures held in the static GestureStore, each row with a rendered preview, a
 * display name and delete and rename buttons. No copy of the list is kept: the count and names are
 * read from the store on every call, so changes made by the buttons appear once
 * notifyDataSetChanged runs. Turning the filter flag off makes the list report zero rows.
 */
package com.pelvorix.android.ui.adapter;

import android.widget.Toast;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.GestureNameDialog;
import com.pelvorix.android.ui.guesture.GestureRenderer;
import com.pelvorix.android.ui.guesture.GestureStore;
import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.DensityUtil;

import java.util.List;

public class GestureListAdapter extends BaseAdapter {

	private Context context;
	private boolean filterEnabled = true;

	/**
	 * The store is static and loaded only once, so later adapters reuse the gestures already
	 * loaded.
	 */
	public GestureListAdapter(Context context) {
		super();
		this.context = context;
		if (!GestureStore.isLoaded()) {
			GestureStore.load();
		}
	}
	
	/**
	 * Renders a new bitmap on every getView call, with no caching. The 56-dip size is converted to
	 * pixels and used for both width and height, giving a square preview.
	 */
	private Bitmap renderPreview(Gesture gesture) {
		int viewSize = DensityUtil.dipToPx(context, 56.0f);
		return GestureRenderer.toBitmap(gesture, viewSize, viewSize,
				DensityUtil.dipToPx(context, 4.0f), 0x59009AE2);
	}
	
	/**
	 * position must lie within the store's name list; the cast is needed because the list is raw.
	 */
	public String getGestureName(int position) {
		return (String) GestureStore.getGestureNames().get(position);
	}
	
	public void setFilterEnabled(boolean enabled) {
		this.filterEnabled = enabled;
		notifyDataSetChanged();
	}
	
	public boolean isFilterEnabled() {
		return this.filterEnabled;
	}

	@Override
	public int getCount() {
		List gestureNames = GestureStore.getGestureNames();
		// Three stored names with the filter off give 0 rows, and a missing list also gives 0.
		return (gestureNames == null || !isFilterEnabled()) ? 0 : gestureNames.size();
	}

	@Override
	public Object getItem(int position) {
		return getGestureName(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Reuses convertView when one is given and inflates only when it is null.
		if (view == null) {
			view = InflaterProvider.from(context).inflate(R.layout.gesture_item, null);
		}
		
		String name = getGestureName(position);
		Gesture gesture = GestureStore.getGesture(name);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.gesture_image);
		imageView.setImageBitmap(renderPreview(gesture));
		
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setText(GestureRenderer.getDisplayName(context, name));
		
		Button deleteButton = (Button) view.findViewById(R.id.button1);
		// The name is looked up again at click time by position, so the delete removes whatever
		// name sits at that position then. The list is refreshed whether or not the delete worked.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean success = GestureStore.removeGesture(getGestureName(position));
				if (!success) {
					ToastHelper.showToast(context, context.getString(R.string.msg_fail_to_delete), Toast.LENGTH_SHORT);
				}
				
				notifyDataSetChanged();
			}
		});
		
		Button renameButton = (Button) view.findViewById(R.id.button2);
		// The list refreshes when the dialog is dismissed, whether or not a new name was saved.
		renameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String gname = getGestureName(position);
				GestureNameDialog dialog = new GestureNameDialog(context, gname);
				dialog.setDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						notifyDataSetChanged();
					}
				});
				dialog.showDialog();
			}
		});
		
		return view;
	}

}
