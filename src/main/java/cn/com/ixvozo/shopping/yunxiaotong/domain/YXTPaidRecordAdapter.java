/*
 * Binds a list of paid records to list rows. Each row shows a logo image, title, student name,
 * amount to two decimals, order number, date-only pay time and a payment-method icon. getView
 * reuses recycled rows through a ViewHolder stored as the view tag. It rebuilds the logo URL from
 * the current YXTOSS token state each time a row is bound. The list is held by reference, so its
 * size and contents drive getCount and getItem directly.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import java.util.List;

public class YXTPaidRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<YXTPaidRecord> mPaidRecords;

	/**
	 * Pay-way codes are matched against getPayWay() in getView. Codes 0 to 3 each select a
	 * drawable; any other value sets no icon.
	 */
	private static final int PAY_ALIPAY = 0;
	private static final int PAY_WECHAT = 1;
	private static final int PAY_UNION = 2;
	private static final int PAY_OFFLINE = 3;

	private Context mContext;

	public YXTPaidRecordAdapter(Context context, List<YXTPaidRecord> PayRecords) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mPaidRecords = PayRecords;
	}

	@Override
	public int getCount() {
		return mPaidRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaidRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// On first use of a row, the layout is inflated without attaching it to the parent and
		// each child view is cached in a holder, so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_paid_record,
					null);
			viewHolder.PaidLogo = (ImageView) convertView
					.findViewById(R.id.iv_cost_logo);
			viewHolder.PaidTitle = (TextView) convertView
					.findViewById(R.id.tv_cost_name);
			viewHolder.PaidStudentName = (TextView) convertView
					.findViewById(R.id.tv_cost_role);
			viewHolder.PaidAmount = (TextView) convertView
					.findViewById(R.id.tv_paid_value);
			viewHolder.PaidOrderNo = (TextView) convertView
					.findViewById(R.id.tv_payment_num);
			viewHolder.PaidTime = (TextView) convertView
					.findViewById(R.id.tv_paid_time);
			viewHolder.PaidWay = (ImageView) convertView
					.findViewById(R.id.iv_pay_way);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = "";
		// With no STS token yet, a YXTOSS is created with the context and the OSS path under
		// Resource/Upload/Logo/ is used without checking isOss.
		if (YXTOSS.stsToken == null) {
			new YXTOSS(mContext);
			imgUrl = YXTOSS.getImageURL("Resource/Upload/Logo/"
					+ mPaidRecords.get(position).getLogo());
		} else {
			// isOss 0 prefixes the raw logo name with REMOTE_URL, and 1 builds an OSS URL under
			// Resource/Upload/Logo/. Any other value leaves imgUrl as the empty string passed to
			// displayYxt.
			if (YXTOSS.stsToken.getIsOss() == 0) {
				imgUrl = ConstantYXT.REMOTE_URL
						+ mPaidRecords.get(position).getLogo();
			} else if (YXTOSS.stsToken.getIsOss() == 1) {
				imgUrl = YXTOSS.getImageURL("Resource/Upload/Logo/"
						+ mPaidRecords.get(position).getLogo());
			}
		}

		BitmapImpl.getInstance().displayYxt(viewHolder.PaidLogo, imgUrl,
				R.drawable.logo_null);

		switch (mPaidRecords.get(position).getPayWay()) {
		case PAY_ALIPAY:
			viewHolder.PaidWay.setImageResource(R.drawable.pay_alipay);
			break;
		case PAY_WECHAT:
			viewHolder.PaidWay.setImageResource(R.drawable.pay_wechat);
			break;
		case PAY_UNION:
			viewHolder.PaidWay.setImageResource(R.drawable.pay_union);
			break;
		case PAY_OFFLINE:
			viewHolder.PaidWay.setImageResource(R.drawable.pay_down);
			break;
		default:
			break;
		}

		viewHolder.PaidTitle.setText(mPaidRecords.get(position).getTitle());
		viewHolder.PaidStudentName.setText(mPaidRecords.get(position).getName());
		// Always two decimals; for example, an amount of 12.5 shows as 12.50.
		String amount = String.format("%.2f", mPaidRecords.get(position)
				.getAmount());
		viewHolder.PaidAmount.setText(amount);
		viewHolder.PaidOrderNo.setText(mPaidRecords.get(position).getOrderNo());

		// Only the text before the first space is kept, so a pay time written as date, space, time
		// shows the date alone. A value without spaces is shown whole.
		String[] et = mPaidRecords.get(position).getPayTime().split(" ");
		viewHolder.PaidTime.setText(et[0]);

		return convertView;
	}

	/**
	 * Cache of one inflated row's child views, kept in that row's tag.
	 */
	public class ViewHolder {
		public ImageView PaidLogo;
		public TextView PaidTitle;
		public TextView PaidStudentName;
		public TextView PaidAmount;
		public TextView PaidOrderNo;
		public TextView PaidTime;
		public ImageView PaidWay;
	}

}
