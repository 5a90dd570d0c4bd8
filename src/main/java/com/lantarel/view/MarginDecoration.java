/*
 * Gives every item of the RecyclerView the same inset on all four sides, the grid_margin dimension
 * in pixels.
 */
package com.lantarel.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantarel.startup.R;

/**
 * The same margin around every cell of a grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

	private final int margin;

	public MarginDecoration(Context context) {
		margin = context.getResources().getDimensionPixelSize(R.dimen.grid_margin);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring cells are thus spaced by twice the margin, the outer edges by one.
		outRect.set(margin, margin, margin, margin);
	}
}
