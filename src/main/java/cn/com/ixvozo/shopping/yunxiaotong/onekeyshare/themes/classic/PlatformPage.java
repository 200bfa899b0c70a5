/*
 * Base for the share dialog. onCreate asks the subclass for an adapter over the cells, lays them
 * out in a grid with the chosen number of columns, and forwards each tap to OnekeyShareThemeImpl.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.OnekeyShareThemeImpl;

/** 平台方格页面: a dialog with a grid of the platforms and custom logos. */
public abstract class PlatformPage {
	private final OnekeyShareThemeImpl impl;
	/**
	 * Read only in onCreate, so an orientation request must come before that call to change the
	 * column count.
	 */
	private int columns = 4;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	protected void requestPortraitOrientation() {
		columns = 4;
	}

	protected void requestLandscapeOrientation() {
		columns = 6;
	}

	public Context getContext() {
		return impl.getContext();
	}

	public void onCreate() {
		final PlatformPageAdapter adapter = newAdapter(impl.getCells());
		GridView grid = new GridView(getContext());
		grid.setNumColumns(columns);
		grid.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(grid).create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the cell's action runs, so any tap also ends the
				// page.
				dialog.dismiss();
				impl.onCellClick(adapter.getItem(position), view);
			}
		});
		dialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> dataList);
}
