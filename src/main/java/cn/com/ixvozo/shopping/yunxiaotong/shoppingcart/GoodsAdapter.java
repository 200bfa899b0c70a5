/*
 * Binds cart items to list rows and keeps the selection state on the items themselves, so the
 * checkboxes, settlement totals and delete ids all read the same isChecked flags. Row clicks write
 * those flags. Then either the settlement is recomputed from the cached discount tiers or, in edit
 * mode, the delete-all checkbox is checked again; results flow back through the contract view.
 * Edit mode is a single flag that changes both the row layout and what a checkbox click
 * recomputes. Deletions are applied here only after the view reports success, and an emptied list
 * is handed to the view's empty-cart state instead of being redrawn.
 */
package cn.com.ixvozo.shopping.yunxiaotong.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCartCache;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDiscount;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDiscountDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTShoppingCartList;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 购物车商品列表适配器
 */
public class GoodsAdapter extends BaseAdapter{
	private static final String TAG = "---GoodsAdapter---";
	private Context mContext;
	private LayoutInflater mInfater;
	/**
	 * The constructor replaces this with the caller's list rather than a copy, so removals made
	 * here also change that list.
	 */
	private List<YXTShoppingCartList> goodsList = new ArrayList<>();
	/**
	 * Reloaded from the global cart cache on every settlement pass, together with the two discount
	 * fields below.
	 */
	private YXTCartCache mCartCache = new YXTCartCache();
	private List<YXTDiscount> mDiscount = new ArrayList<>();
	private YXTDiscountDetail mDiscountDetail = new YXTDiscountDetail();
	private boolean isAllChose;
	/**
	 * True while the cart is in edit mode: rows show their delete control, and checkbox clicks
	 * update the delete-all checkbox rather than the totals.
	 */
	private boolean isEdit = false;
	/**
	 * Receives every callback: settlement totals, checkbox states, the empty-cart display and
	 * single deletes.
	 */
	private YXTShoppingCartContract.View mView;
	
	public GoodsAdapter(Context context, List<YXTShoppingCartList> goodsLists, YXTShoppingCartContract.View view){
		this.mContext = context;
		this.mInfater = LayoutInflater.from(context);
		this.goodsList = goodsLists;
		this.mView = view;
	}

	//获取需要购买的商品ID
	public String getOrderIds(){
		// Joins the ids of checked items with commas and strips the trailing one, so checked ids 3
		// and 7 give "3,7".
		StringBuilder builder = new StringBuilder();
		
		for(int i = 0; i < goodsList.size(); i++){
			if(goodsList.get(i).isChecked()){
				builder.append(goodsList.get(i).getId());
				builder.append(",");
			}
		}
		
		LogUtil.e(TAG, builder.substring(0, builder.lastIndexOf(",")).toString());
		
		return builder.substring(0, builder.lastIndexOf(",")).toString();
	}


	
	/**	 单个购物车删除后都要刷新页面	 */
	public void deleteSingleGoodsFlag(int position, boolean goodsStatus){
		// Nothing changes unless the deletion succeeded; position must still match the row that
		// was bound when delete was clicked.
		if(goodsStatus){
			goodsList.remove(position);
			
			// An emptied cart switches the view to its empty state instead of redrawing the list.
			if(goodsList==null||goodsList.size()==0){
				mView.showNullCart();
			}else{
				notifyDataSetChanged();
			}
		}
	}
	
	/**	 整体删除后都要刷新页面	 */
	public void deleteGoodsFlag(boolean goodsStatus){
		if(goodsStatus){
			for(int i = 0; i < goodsList.size(); i++){
				if(goodsList.get(i).isChecked()){
					goodsList.remove(i);
					// Steps back after a removal, because the next item has shifted into index i
					// and would otherwise be skipped; for example, checked items at 1 and 2 are
					// both removed.
					i--;
				}
			}
			
			if(goodsList==null||goodsList.size()==0){
				mView.showNullCart();
			}else{
				notifyDataSetChanged();
			}
		}
	}
	

	//改变全选与全部选择checkbox的状态
	public void allChose(boolean isAllChose, String type){
		// Counts rows forced unchecked because their status is 0; setSettlement adds this count to
		// the checked count, so the select-all box still reads as full when only those rows are
		// left out.
		int mCount = 0;
		
		// "choose" selects only status-1 rows, the ones getView gives a visible checkbox; "delete"
		// sets every row, including status-0 rows whose checkbox is hidden; any other type leaves
		// the flags untouched but still refreshes the totals.
		if(type.equals("choose")){
			for(int i = 0; i < goodsList.size(); i++){
				if(isAllChose){
					if(goodsList.get(i).getStatus() == 0){
						goodsList.get(i).setChecked(false);
						mCount++;
					}else if(goodsList.get(i).getStatus() == 1){
						goodsList.get(i).setChecked(true);
					}
				}else{
					goodsList.get(i).setChecked(false);
					
				}
			}
		}else if(type.equals("delete")){
			for(int i = 0; i < goodsList.size(); i++){
				if(isAllChose){
					goodsList.get(i).setChecked(true);
				}else{
					goodsList.get(i).setChecked(false);
				}
			}
		}
		
		// For example, five rows, two with status 0, select all: three are checked, keepCount is
		// 2, and 3 + 2 = 5, so the select-all checkbox stays on.
		setSettlement(mCount);
		notifyDataSetChanged();
	}
	
	//点击编辑改变ui
	public void goodsEdit(boolean edit){
		// Clears every selection, so choices made for checkout do not carry over into delete mode,
		// or back the other way.
		for(int i = 0; i < goodsList.size(); i++){
			goodsList.get(i).setChecked(false);
		}
		
		isEdit = edit;
		
		notifyDataSetChanged();
	}
	
	//获取需要删除商品的ID
	public String getDeleteIds(){
		// deleteNum decides the trimming below: with nothing checked there is no comma to strip,
		// and the result is an empty string.
		int deleteNum = 0;
		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < goodsList.size(); i++){
			if(goodsList.get(i).isChecked()){
				deleteNum++;
				builder.append(goodsList.get(i).getId());
				builder.append(",");
			}
		}
		
		String goodsIds = "";
		if(deleteNum == 0){
			goodsIds = "";
		}else{
			LogUtil.e(TAG, builder.substring(0, builder.lastIndexOf(",")).toString());
			goodsIds = builder.substring(0, builder.lastIndexOf(",")).toString();
		}
		
		return goodsIds;
	}
	
	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id; the position is used instead.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		 
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
		// reuse them, so every property below must be set on each call.
		if(convertView == null){
			convertView = mInfater.inflate(R.layout.item_goods_v2, null);
			
			viewHolder = new ViewHolder();
			viewHolder.chooseSingleCourseCheckBox = (CheckBox) convertView.findViewById(R.id.cb_single_chose);
			viewHolder.goodsIconImageView = (ImageView) convertView.findViewById(R.id.iv_goods_icon);
			viewHolder.goodsTitleTextView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.goodsAttrTextView = (TextView) convertView.findViewById(R.id.tv_teacher);
			viewHolder.goodsDateTextView = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.goodsPriceTextview = (TextView) convertView.findViewById(R.id.tv_goods_price);
			viewHolder.goodsOriginPriceTextView = (TextView) convertView.findViewById(R.id.tv_goods_origin_price);
			viewHolder.goodsEditTextView = (TextView) convertView.findViewById(R.id.tv_delete_goods);
			viewHolder.goodsFailureImageView = (ImageView) convertView.findViewById(R.id.iv_failure);
			viewHolder.goodsFailureTextView = (TextView) convertView.findViewById(R.id.tv_failure);
			viewHolder.goodsAllImageView = (ImageView) convertView.findViewById(R.id.iv_all);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are reattached on every bind because a recycled row would otherwise keep the
		// position of the item it showed before.
		viewHolder.goodsAllImageView.setOnClickListener(new View.OnClickListener() {//点击整个条目跳往课程详情页面
			@Override
			public void onClick(View v) {
				gotoCourseDetail(position);
			}
		});
		
		// Status 0 shows the failure marker and hides the checkbox, so such rows cannot be picked
		// by hand; status 1 restores the checkbox.
		if(goodsList.get(position).getStatus() == 0){//商品下架
			viewHolder.goodsFailureImageView.setVisibility(View.VISIBLE);
			viewHolder.goodsFailureTextView.setVisibility(View.GONE);
			viewHolder.chooseSingleCourseCheckBox.setVisibility(View.GONE);
		}else if(goodsList.get(position).getStatus() == 1){//商品正常
			viewHolder.goodsFailureImageView.setVisibility(View.GONE);
			viewHolder.goodsFailureTextView.setVisibility(View.GONE);
			viewHolder.chooseSingleCourseCheckBox.setVisibility(View.VISIBLE);
		}

		
		// The checkbox mirrors the item's flag, not the reverse, so a recycled row never shows a
		// stale check.
		if(goodsList.get(position).isChecked()){ //通过判断goodsList的值来改变checkbox状体
			viewHolder.chooseSingleCourseCheckBox.setChecked(true);
		}else{
			viewHolder.chooseSingleCourseCheckBox.setChecked(false);
		}
		
		final ViewHolder holder = viewHolder;
		// A click listener rather than a check-change listener, so the setChecked call above does
		// not write back to the model.
		viewHolder.chooseSingleCourseCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.chooseSingleCourseCheckBox.isChecked()){
					goodsList.get(position).setChecked(true);
				}else{
					goodsList.get(position).setChecked(false);
				}
				
				// In edit mode a click only affects the delete-all checkbox; otherwise the totals
				// and the select-all box are recomputed with keepCount 0.
				if(isEdit){
					checkAllChose();
				}else{
					setSettlement(0);
				}
			}
		});
		viewHolder.goodsTitleTextView.setText(goodsList.get(position).getName());
		viewHolder.goodsTitleTextView.setOnClickListener(new View.OnClickListener() {//点击标题跳往课程详情页面
			@Override
			public void onClick(View v) {
				gotoCourseDetail(position);
			}
		});
		
		new AsyncLoaderImage();
		String goodsIconImageViewURL = "";
		// Without an STS token, a YXTOSS is constructed with the context before it is asked for
		// the OSS URL; with a token, its isOss flag picks the plain TITLE_IMAGE_URL prefix (0) or
		// the OSS path (1).
		if(YXTOSS.stsToken == null){
			new YXTOSS(mContext);
			goodsIconImageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + goodsList.get(position).getImageUrl());
		}else {
			if(YXTOSS.stsToken.getIsOss() == 0){
				goodsIconImageViewURL = ConstantYXT.TITLE_IMAGE_URL + goodsList.get(position).getImageUrl();
			}else if(YXTOSS.stsToken.getIsOss() == 1){
				goodsIconImageViewURL =YXTOSS.getImageURL( "Resource/Upload/TitleImage/" + goodsList.get(position).getImageUrl());
			}
		}
		BitmapImpl.getInstance().displayYxt(viewHolder.goodsIconImageView, goodsIconImageViewURL, R.drawable.img_error);
		viewHolder.goodsIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCourseDetail(position);
			}
		});;
		viewHolder.goodsAttrTextView.setText(goodsList.get(position).getTeacher());
		viewHolder.goodsAttrTextView.setOnClickListener(new View.OnClickListener() {//点击教师跳往课程详情页面
			@Override
			public void onClick(View v) {
				gotoCourseDetail(position);
			}
		});
		viewHolder.goodsDateTextView.setText("");
		viewHolder.goodsOriginPriceTextView.setText("¥"+String.valueOf(goodsList.get(position).getPrice()));
		// ORs in the strike-through flag, so the crossed-out original price keeps the paint's
		// other flags.
		viewHolder.goodsOriginPriceTextView.getPaint().setFlags(viewHolder.goodsOriginPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
		viewHolder.goodsOriginPriceTextView.setOnClickListener(new View.OnClickListener() {//点击课程原价跳往课程详情页面
			@Override
			public void onClick(View v) {
				gotoCourseDetail(position);
			}
		});
		// The "¥ " prefix is two characters long, which is why the enlarged span starts at index
		// 2.
		viewHolder.goodsPriceTextview.setText(changePriceStringSpannable(String.valueOf("¥ "+goodsList.get(position).getNewPrice())));
		viewHolder.goodsPriceTextview.setOnClickListener(new View.OnClickListener() {//点击课程现价跳往课程详情页面
			@Override
			public void onClick(View v) {
				gotoCourseDetail(position);
			}
		});
		
		// In edit mode the per-row delete control slides in; outside it, the control is hidden and
		// its animation cleared.
		if(isEdit){
			viewHolder.goodsEditTextView.setVisibility(View.VISIBLE);
			viewHolder.goodsEditTextView.setAnimation(AnimationUtils.makeInAnimation(mContext, false));
		}else{
			viewHolder.goodsEditTextView.setVisibility(View.GONE);
			viewHolder.goodsEditTextView.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
			viewHolder.goodsEditTextView.clearAnimation();
		}
		viewHolder.goodsEditTextView.setOnClickListener(new View.OnClickListener() {//点击单个课程的删除
			@Override
			public void onClick(View v) {
				
				// Only asks the view to delete; this adapter removes nothing at this point.
				mView.deleteSingleGoods(position, String.valueOf(goodsList.get(position).getId()));
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views, so findViewById runs once per inflated row.
	 */
	class ViewHolder{
		private CheckBox chooseSingleCourseCheckBox;
		private ImageView goodsIconImageView;
		private TextView goodsTitleTextView;
		private TextView goodsAttrTextView;
		private TextView goodsDateTextView;
		private TextView goodsPriceTextview;
		private TextView goodsOriginPriceTextView;
		private TextView goodsEditTextView;
		private ImageView goodsFailureImageView;
		private TextView goodsFailureTextView;
		private ImageView goodsAllImageView;
	}
	
	/**
	 * Opens the course detail screen, passing the item's id under "courseId".
	 */
	private void gotoCourseDetail(int position) {
		Bundle mBundle = new Bundle();
        mBundle.putInt("courseId", goodsList.get(position).getId());
        Intent intent = new Intent();
        intent.setClass(mContext, YXTCourseDetailActivity.class);
        intent.putExtras(mBundle);
        mContext.startActivity(intent);
	}
	
	/** * 判断时间是否过期  */
	private boolean checkDateOut(String goodsParticipateEndTime) {
		boolean dataOut = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
        // Today is formatted and parsed back with the same pattern to drop the time of day, so an
        // end date equal to today is not out of date; the result is true only when today is later,
        // and an unparsable date leaves it false.
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd");
        String    date    =    sDateFormat.format(new    java.util.Date());
        
        try {
			Date d1 = df.parse(date);
			Date d2 = df.parse(goodsParticipateEndTime);  
			if(d1.getTime() > d2.getTime()){
				dataOut = true;
			}else{
				dataOut = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return dataOut;
	}
	
	/**
	 * Public entry for checking the delete-all checkbox again from outside the adapter.
	 */
	public void checkDeleteChose(){
		checkAllChose();
	}
	
	private void checkAllChose(){
		// Reports true only when every row is checked; an empty list also reports true, since zero
		// equals its size.
		int mCount = 0;
		for (YXTShoppingCartList cart : goodsList){
			if(cart.isChecked()){
				mCount++;
			}
		}
		
		if(mCount == goodsList.size()){
			mView.refreshDeleteCheckBox(true);
		}else{
			mView.refreshDeleteCheckBox(false);
		}
	}
	
	/**
	 * 刷新结算状态
	 */
	public void refreshSettlement(){
		// Recomputes totals with keepCount 0, so the select-all checkbox counts only checked rows.
		setSettlement(0);
	}
	
	
	
	/**
	 * keepCount is the number of rows left unchecked on purpose (status 0 during select-all) that
	 * should still count toward a full selection.
	 */
	private void setSettlement(int keepCount){
		int normalCount = 0;
		// normalCount and moneySum cover ordinary items, the only ones matched against discount
		// tiers; groupSum collects type-1 items, which are totalled apart and never discounted.
		float moneySum = 0, discountPrice = 0, groupSum = 0;
		// Tiers are reread from the global cart cache on every call, so changes stored there apply
		// on the next pass.
		mCartCache = GlobalDatasYxt.getShoppingCart(mContext);
		mDiscountDetail = mCartCache.getDiscountDetail();
		mDiscount = mDiscountDetail.getDiscountList();
		
		//计算出结算课程的数量以及课程的金额
		if(goodsList.size() != 0){
			int chooseNum = 0;
			
			for(YXTShoppingCartList list : goodsList){
				if(list.isChecked()){
					chooseNum++;
					
					if((list.getType()) == 1){
						groupSum += list.getNewPrice();
					}else{
						normalCount++;
						moneySum += list.getNewPrice();
					}
					
				}
			}
			
			// The payable total is the sum times the rate of the highest tier not above the count.
			// With tiers 2→0.9 and 3→0.8, three items totalling 300 give 240 payable and 60 saved,
			// and four items totalling 400 give 320 and 80. The view may be refreshed more than
			// once with the same values; with no tiers the full sum is payable and the saving is 0.
			if(mDiscount.size() == 0){
				mView.refreshSettlement(chooseNum, moneySum, discountPrice, groupSum);
			}
			// The loop relies on tiers sorted by ascending count. When a discount applies, the
			// first amount passed is the payable sum, not the original. With a single tier at 2
			// and one ordinary item checked, the first iteration takes the lower branch and shows
			// the full sum.
			for(int i = 0; i < mDiscount.size(); i++){
				if(normalCount > mDiscount.get(i).getCount()){
					if(i == mDiscount.size() - 1){
						discountPrice = (moneySum * mDiscount.get(i).getDiscount());
						mView.refreshSettlement(chooseNum, discountPrice, (moneySum-discountPrice), groupSum);
					}
				}else if(normalCount == mDiscount.get(i).getCount()){
						discountPrice = (moneySum * mDiscount.get(i).getDiscount());
						mView.refreshSettlement(chooseNum, discountPrice, (moneySum-discountPrice), groupSum);
				}else if(normalCount < mDiscount.get(i).getCount()){
					if(i == 0){
						mView.refreshSettlement(chooseNum, moneySum, discountPrice, groupSum);
						break;
					}else{
						discountPrice = (moneySum * mDiscount.get(i-1).getDiscount());
						mView.refreshSettlement(chooseNum, discountPrice, (moneySum-discountPrice), groupSum);
						break;
					}
				}
			}
			
			// The select-all box is on when checked rows plus keepCount cover the whole list; a
			// lone checked row in a one-row cart also counts.
			if(chooseNum == 1 && goodsList.size() == 1){
				mView.refreshChooseCheckBox(true);
			}else if((chooseNum + keepCount) == goodsList.size()){
				mView.refreshChooseCheckBox(true);
			}else{
				mView.refreshChooseCheckBox(false);
			}
			
		}else{
			// An empty cart reports zero items and zero amounts, with the select-all box off.
			mView.refreshChooseCheckBox(false);
			mView.refreshSettlement(0, 0, 0, groupSum);
		}
	}
	
	/**
	 * Enlarges the integer part of a string such as "¥ 12.50" to 16dip: the span runs from index
	 * 2, past the prefix, up to the first dot, so "12" is enlarged.
	 */
	private SpannableStringBuilder changePriceStringSpannable(String priceString) {
		SpannableStringBuilder priceSpannableStringBuilder = new SpannableStringBuilder(priceString);
		int endIndex = priceString.indexOf(".");
		priceSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true),2,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return priceSpannableStringBuilder;
	}
	
}
