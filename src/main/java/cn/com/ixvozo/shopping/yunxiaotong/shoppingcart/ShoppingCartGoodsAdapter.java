/*
 * Shows a fixed list of ten merchant-group rows, each with a checkbox driven by one shared
 * select-all flag. allChose only sets that flag; rows pick it up the next time getView binds them,
 * so a caller must refresh the list for the visible rows to change.
 */
package cn.com.ixvozo.shopping.yunxiaotong.shoppingcart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import java.util.ArrayList;

public class ShoppingCartGoodsAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> mGoodsList = new ArrayList<String>();
	private boolean isAllChose;
	
	public ShoppingCartGoodsAdapter(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		
		// These ten entries fix getCount at 10; getView reads none of them.
		for (int i = 0; i < 10; i++) {
			list.add("sample");
		}
		
		for (int i = 0; i < 4; i++) {
			mGoodsList.add("sample");
		}
	}
	
	//改变商家全选checkbox的状态
	public void allChose(boolean value){	
		// Only stores the flag; nothing is redrawn here.
		if(value){
			isAllChose = true;
		}else{
			isAllChose = false;
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		 
		if(convertView == null){
			// Inflated once per row, with its views cached in the tag; after that only the
			// merchant checkbox is bound on each call.
			convertView = mInflater.inflate(R.layout.item_shopping_cart, null);
			
			viewHolder = new ViewHolder();
			viewHolder.chooseMerchantCheckBox = (CheckBox) convertView.findViewById(R.id.cb_grade_goods);
			viewHolder.merchantTextView = (TextView) convertView.findViewById(R.id.tv_grade_name);
			viewHolder.getCouponTextView = (TextView) convertView.findViewById(R.id.tv_coupon);
			viewHolder.editGoodsTextView = (TextView) convertView.findViewById(R.id.tv_edit);
			viewHolder.goodsListView = (ListView) convertView.findViewById(R.id.lv_goods);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The checkbox always follows the flag, so recycled rows do not keep their old state.
		viewHolder.chooseMerchantCheckBox.setChecked(isAllChose);
		return convertView;
	}

	/**
	 * Holds the row's child views, so lookups run once per inflated row.
	 */
	class ViewHolder{
		private CheckBox chooseMerchantCheckBox;
		private TextView merchantTextView;
		private TextView getCouponTextView;
		private TextView editGoodsTextView;
		private ListView goodsListView;
	}

}
