/*
 * Keeps a two-dimensional grid of views, and focusTaggedViews prepares each non-null view and
 * gives focus to the ones that carry a tag.
 */
package com.obnoro.kangxi.business.tv.focus;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnoro.kangxi.business.utils.CommonUtils;

public class FocusHelper {

	public interface RecyclerBinder{
		public void bind(RecyclerView recyclerView);
	}


	private final int columnCount = 2;

	private int selectedRow = -1;
	private int selectedColumn = -1;

	private int defaultRow = 0;
	private int defaultColumn = 0;


	private View[][] views;

	private View focusedView;

	// Prepares every view in the grid and moves focus to the tagged ones
	public void focusTaggedViews() {
		// Only the first row is checked. A null grid, no rows, a null first row or an empty first
		// row returns with nothing done.
		if (views != null && views.length != 0 && views[0] != null) {
			if (views[0].length == 0) {
				return;
			}
			for (int i = 0; i < views.length; i++) {
				for (int j = 0; j < views[i].length; j++) {
					if (views[i][j] != null) {
						CommonUtils.requestFocusIfNeeded(views[i][j]);
						// Views are visited row by row, so with several tagged views the last one
						// visited is left in focusedView.
						if (views[i][j].getTag() != null) {
							focusedView = views[i][j];
							views[i][j].requestFocus();
						}
					}
				}
			}
		}
	}
}
