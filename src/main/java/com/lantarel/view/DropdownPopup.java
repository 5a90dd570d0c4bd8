/*
 * Wraps ListPopupWindow as a modal list of strings anchored to a view, and reports each click with
 * the anchor view, the item's text and its position. Call initWithAnchorView and setAdapter first:
 * refreshAdapter reuses the adapter that setAdapter builds, and the click listener hands back the
 * anchor stored by initWithAnchorView.
 */
package com.lantarel.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropdownPopup extends ListPopupWindow {
	public interface OnItemClickListener {
		public void onItemClick(View view, String item, int position);
	}

	private List<String> mItems;
	private ArrayAdapter mArrayAdapter;
	private View mAnchorView;

	public DropdownPopup(@NonNull Context context) {
		super(context);
	}

	public void initWithAnchorView(View anchorView) {
		setAnchorView(anchorView);
		setModal(true);
		setPromptPosition(POSITION_PROMPT_ABOVE);
		mAnchorView = anchorView;
	}

	public void setAdapter(Context context, int layoutId, List<String> items) {
		mItems = items;
		// One layout id serves as both the item layout and the dropdown layout.
		mArrayAdapter = new ArrayAdapter(context, layoutId, mItems);
		mArrayAdapter.setDropDownViewResource(layoutId);
		setAdapter(mArrayAdapter);
	}

	public void refreshAdapter(List<String> items) {
		this.mItems = items;
		// The adapter holds the list it was made with: it is refilled from a copy of the new items,
		// which may be that same list.
		List<String> copy = new ArrayList<String>(items);
		mArrayAdapter.clear();
		mArrayAdapter.addAll(copy);
		mArrayAdapter.notifyDataSetChanged();
	}

	public void setOnClickListener(final OnItemClickListener itemClickListener) {
		// A null listener is rejected here instead of failing later, inside a click callback.
		if (itemClickListener == null)
			throw new RuntimeException("OnItemClickListener can't be null");
		setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup closes before the listener runs, so a listener that shows it again
				// leaves it open.
				DropdownPopup.this.dismiss();
				// String.valueOf turns a null item into the text "null" instead of throwing.
				itemClickListener.onItemClick(mAnchorView,
						String.valueOf(parent.getItemAtPosition(position)),
						position);
			}
		});
	}
}
