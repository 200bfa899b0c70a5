package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a list or grid that sits inside a scrolling page the full height of its rows, so it shows
 * every row instead of scrolling on its own.
 */
public class RefreshListViewHeight {

	/** Height = the measured rows plus the dividers between them (and the list's padding). */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 1) {
			height += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		setHeight(listView, height + listView.getPaddingTop() + listView.getPaddingBottom());
	}

	/** Height = for each row of cells the tallest cell, plus the vertical spacing between rows. */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int count = adapter.getCount();
		int rows = (count + columns - 1) / columns;
		int height = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(0, 0);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			height += rowHeight;
		}
		if (rows > 1) {
			height += gridView.getVerticalSpacing() * (rows - 1);
		}
		setHeight(gridView, height + gridView.getPaddingTop() + gridView.getPaddingBottom());
	}

	private void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
