/*
 * Offers six list layouts as two rows of three cells inside a reused theme-choice layout, and
 * saves the picked one. buildContent hides the parts of that layout not used here. bindRow and
 * bindItem then let ThemePickerAdapter fill each cell by position and attach a click handler. A
 * click translates the cell position into a stored list style through layoutModes, saves it in
 * AppSettings and passes it to the OnChoiceListener.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class LayoutChoiceDialog extends BaseDialog {

	public interface OnChoiceListener {
		void onChoice(int layout);
	}

	private ThemePickerAdapter itemAdapter;
	private OnChoiceListener listener;
	/**
	 * Links cell positions to rows: position = row * columns + cell index, so the second cell of
	 * row 1 is position 4.
	 */
	private final int columns = 3;
	private View rowsContainer;
	private View firstRow;
	private View secondRow;

	// item position -> stored layout style
	static List<Pair<Integer, Integer>> layoutModes = new LinkedList<Pair<Integer, Integer>>();
	static {
		// Position 1 stores style 2 and position 3 stores style 1, so for positions 1 to 4 the
		// cell order and the style values differ.
		layoutModes.add(new Pair<Integer, Integer>(0, 0));
		layoutModes.add(new Pair<Integer, Integer>(1, 2));
		layoutModes.add(new Pair<Integer, Integer>(2, 4));
		layoutModes.add(new Pair<Integer, Integer>(3, 1));
		layoutModes.add(new Pair<Integer, Integer>(4, 3));
		layoutModes.add(new Pair<Integer, Integer>(5, 5));
	}

	public LayoutChoiceDialog(Context context) {
		super(context);
		setTitle(R.string.file_layout);
		buildContent();
	}

	protected void buildContent() {
		LayoutInflater inflater = InflaterProvider.getInflater(mContext);
		View content = inflater.inflate(R.layout.theme_choice_view, null);
		content.findViewById(R.id.items_grid).setVisibility(View.GONE);
		content.findViewById(R.id.other_action_container).setVisibility(
				View.GONE);

		rowsContainer = content.findViewById(R.id.layout_choice_container);
		View imageView = rowsContainer
				.findViewById(R.id.layout_choice_row_top).findViewById(R.id.layout_img);
		imageView.setVisibility(View.GONE);
		imageView = rowsContainer
				.findViewById(R.id.multi_window_row1).findViewById(R.id.layout_img);
		imageView.setVisibility(View.GONE);
		imageView = rowsContainer
				.findViewById(R.id.multi_window_row2).findViewById(R.id.layout_img);
		imageView.setVisibility(View.GONE);

		firstRow = rowsContainer.findViewById(R.id.multi_window_row1);
		secondRow = rowsContainer.findViewById(R.id.multi_window_row2);

		itemAdapter = new ThemePickerAdapter(mContext);

		bindRow(firstRow, 0);
		bindRow(secondRow, 1);

		setContentView(content);
	}

	private void bindRow(View container, int row) {
		bindItem(container.findViewById(R.id.multi_window_cell1), row * columns);
		bindItem(container.findViewById(R.id.multi_window_cell2), row * columns + 1);
		bindItem(container.findViewById(R.id.multi_window_cell3), row * columns + 2);
	}

	private void bindItem(View container, final int position) {
		// The existing cell is passed as convertView, and the click handler is attached to
		// whatever view the adapter returns.
		View view = itemAdapter.getView(position, container, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing, and the style is not saved either.
				if (LayoutChoiceDialog.this.listener == null) {
					return;
				}

				// A position with no entry in layoutModes is ignored; for a match, the style is
				// saved before the listener is told.
				for (Pair<Integer, Integer> layoutMode : layoutModes) {
					if (layoutMode.first == position) {
						AppSettings.getInstance().setListStyle(layoutMode.second);
						LayoutChoiceDialog.this.listener
								.onChoice(layoutMode.second);
						break;
					}
				}
			}
		});
	}

	public void setOnChoiceListener(OnChoiceListener listener) {
		this.listener = listener;
	}
}
