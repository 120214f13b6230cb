/*
 * Shows one open window as a tile in a window switcher. The constructors inflate the tile's
 * layout, then updateItem fills in the snapshot, title and current-window marker from
 * FileExplorerActivity's tab page list, at the index given by setPosition. A click or a finished
 * close animation is sent to the handler set through setHandler as message 1 (select) or 2
 * (close), with arg1 holding the position. setPosition must come before updateItem, and without a
 * handler the messages are not sent.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.facebook.ads.R;

import app.filetask.DensityUtil;
import app.filetask.WindowInfo;

public class PopMultiWindowGrid extends LinearLayout {
	private ImageView closeButton = null;
	private ImageView imageView = null;
	private ImageView currentIndicator = null;
	private TextView titleView = null;
	private Handler handler = null;
	private Context context = null;
	/**
	 * Index into the tab page list; updateItem ignores its own argument and uses this field.
	 */
	private int position;
	
	public PopMultiWindowGrid(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PopMultiWindowGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	@SuppressLint("NewApi")
	public PopMultiWindowGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = InflaterProvider.getInflater(context);
		View bookMarkView = inflater.inflate(R.layout.bookmark_item_v12, null);
		addView(bookMarkView);

		imageView = (ImageView) bookMarkView.findViewById(R.id.bookmark_image);
		titleView = (TextView) bookMarkView.findViewById(R.id.title_text);
		currentIndicator = (ImageView) bookMarkView.findViewById(R.id.current_image);
		if (ThemeManager.getInstance().isDarkTheme()) {
		}
		closeButton = (ImageView) bookMarkView.findViewById(R.id.bookmark_delete_button);
		closeButton.setFocusable(true);
		imageView.setFocusable(true);
		// Focus tints the snapshot: saturation 0.2, with each colour channel's offset set to -77,
		// mutes and darkens it, and losing focus removes the filter.
		imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0.2f);
					float[] matrix = cm.getArray();
					matrix[4] = -77;
					matrix[9] = -77;
					matrix[14] = -77;
					cm.set(matrix);
					imageView.setColorFilter(new ColorMatrixColorFilter(cm));
				}else {
					imageView.clearColorFilter();
				}
			}
		});
	}
	
	/**
	 * A new Message is built for each call; arg1 carries the tile position.
	 */
	private void postMessage(int what, int position) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = position;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	public void updateItem(int position) {
		FileExplorerActivity explorer = FileExplorerActivity.getInstance();
		int count = explorer.getTabPageList().getCount();
		// A position at or past the current count, such as a window closed since, leaves the tile
		// unchanged.
		if (this.position < count) {
			WindowInfo fileEntry = explorer.getTabPageList().getPage(this.position);
			if (explorer != null) {
				Bitmap bitmap = explorer.getWindowSnapshot(this.position);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			
			titleView.setText(fileEntry.getTitle(context));
	
			int padding = DensityUtil.dipToPx(context, 6.0f);
			// Only the tile at the list's current index shows the current-window indicator; the 6
			// dp padding is the same either way.
			if (this.position != explorer.getTabPageList().getCurrentIndex()) {
				imageView.setPadding(padding, padding, padding, padding);
				currentIndicator.setVisibility(View.GONE);
			}else {
				imageView.setPadding(padding, padding, padding, padding);
				currentIndicator.setVisibility(View.VISIBLE);
			}
			

			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					postMessage(1, PopMultiWindowGrid.this.position);
				}
			});

			// The touch tint matches the focus tint: it is applied on DOWN and cleared on UP or
			// CANCEL. Returning false leaves the event free for the click listener to handle.
			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_DOWN:
						ColorMatrix cm = new ColorMatrix();
						cm.setSaturation(0.2f);
						float[] matrix = cm.getArray();
						matrix[4] = -77;
						matrix[9] = -77;
						matrix[14] = -77;
						cm.set(matrix);
						imageView.setColorFilter(new ColorMatrixColorFilter(cm));
						break;
					case MotionEvent.ACTION_CANCEL:
						imageView.clearColorFilter();
						break;
					case MotionEvent.ACTION_UP:
						imageView.clearColorFilter();
					default:
						break;
					}
					return false;
				}
			});
			
			// A close button appears only when more than one window is open, and never for the
			// home page entry (the first window, which holds the home path).
			if (explorer.getTabPageList().getCount() > 1 && this.position != 0) {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tile hides, then scales to zero around its centre over 300 ms. The
						// close message is posted only when the animation ends, so the list
						// changes after the effect.
						setVisibility(View.INVISIBLE);
						ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
						animation.setDuration(300);
						setAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationEnd(Animation animation) {
								// Reads the position field at animation end, so a setPosition call
								// made during the animation changes the index sent.
								postMessage(2, PopMultiWindowGrid.this.position);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {
							}
						});
						animation.start();
					}
				});
			}else {
				closeButton.setVisibility(View.INVISIBLE);
			}

		}
	}
	
	/**
	 * Receives the select and close messages; while it is null, clicks send nothing.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
}
