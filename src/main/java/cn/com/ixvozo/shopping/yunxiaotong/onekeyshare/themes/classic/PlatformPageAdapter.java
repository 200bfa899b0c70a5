/*
 * Builds every grid cell afresh in code, without reusing convertView: a vertical box with an
 * optional logo above a two-line white label. Platforms show only their name; custom logos show
 * their bitmap and label.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.CustomerLogo;
import cn.sharesdk.framework.Platform;

/** 方格的适配器: one cell per platform (its name) or custom logo (its picture and label). */
public class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> cells;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells) {
		this.page = page;
		this.cells = cells;
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = new LinearLayout(page.getContext());
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		// Padding is 8 dp in pixels. At density 2 it is 16 px, the logo is 4×16 = 64 px square,
		// and the minimum height is 96 px plus two label lines.
		int pad = (int) (8 * page.getContext().getResources().getDisplayMetrics().density);
		cell.setPadding(pad, pad, pad, pad);
		TextView label = new TextView(page.getContext());
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);
		// Two fixed lines keep cells with short and long names the same height.
		label.setLines(2);
		// the grid takes its rows' height from the first cell: every cell is as tall as one with a logo
		cell.setMinimumHeight(6 * pad + 2 * label.getLineHeight());
		Object item = cells.get(position);
		if (item instanceof CustomerLogo) {
			ImageView logo = new ImageView(page.getContext());
			logo.setImageBitmap(((CustomerLogo) item).logo);
			cell.addView(logo, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
			label.setText(((CustomerLogo) item).label);
		} else {
			label.setText(((Platform) item).getName());
		}
		cell.addView(label);
		return cell;
	}
}
