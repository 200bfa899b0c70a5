/*
 * Lists fee items, showing for each its logo, title, student name, amount and end date, and lets
 * the parent pay for one through Alipay or WeChat Pay. Tapping a row's pay button fills the shared
 * dialog with the payment choices for that row. Choosing one builds a one-unit YXTCostOrder from
 * the row and posts it to the matching order endpoint. On the Alipay path the reply becomes an
 * OrderCommitted handed to AlipayManager, whose result comes back through handler; that shows a
 * toast and, on success, opens the paid-record screen. On the WeChat path the reply supplies the
 * signed fields of a PayReq sent through IWXAPI.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.alipay.AlipayManager;
import cn.com.ixvozo.library.alipay.OrderCommitted;
import cn.com.ixvozo.library.alipay.PayResult;
import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPaidRecordActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCostOrder;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCostParamWX;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCostProjectDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderCommitted;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class CostProjectDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<YXTCostProjectDetail> mCostDetailList;
	private LayoutInflater mInflater; 
	private String mParentId;
	private Activity mActivity;
	/**
	 * Replaced by each order request, so it always holds the most recent order built from a row.
	 */
	private YXTCostOrder mCostOrder;
	/**
	 * Created again on each successful WeChat order reply, using the app id taken from that reply.
	 */
	private IWXAPI iwxapi;
	
	private MessageSendReceiver numberReceiver;
	
	/**
	 * True when no order request is in flight. It is set false when an order is requested and set
	 * back to true on a request error or when the Alipay result reaches handler; both also redraw
	 * the rows, so the pay button disabled for the request is enabled again.
	 */
	private boolean mClickFlag = true;
	
	/**
	 * One dialog serves every row; it is cleared and refilled on each tap so that its items act on
	 * the tapped row.
	 */
	protected CustomAlertDialog alertDialog;
	
	public CostProjectDetailAdapter(Context context, List<YXTCostProjectDetail> costProjectDetails, String parentId, Activity activity)
	{
		mContext = context;
		mCostDetailList = costProjectDetails;
		mInflater = LayoutInflater.from(context);
		mParentId = parentId;
		mActivity = activity;
		
		alertDialog = new CustomAlertDialog(mContext);
		
		if (numberReceiver==null) {
			numberReceiver = new MessageSendReceiver();
		}
		// The receiver is registered on the context passed in, so it has to be unregistered from
		// that same context; the owner calls unregisterReceiver when it drops this adapter.
		context.registerReceiver(numberReceiver, new IntentFilter("wxPay.action"));
	}

	public void unregisterReceiver() {
		mContext.unregisterReceiver(numberReceiver);
	}

	@Override
	public int getCount() {
		return mCostDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCostDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		String imgUrl = "";
		
		if (convertView == null)
		{
			// Inflated without a parent, so the item's own root layout params are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.list_item_cost_project, null);
			
			holder = new ViewHolder();
			
			holder.costLogoImageView = (ImageView) convertView.findViewById(R.id.iv_cost_logo);
			holder.costTitleTextView = (TextView) convertView.findViewById(R.id.tv_cost_name);
			holder.costStudentNameTextView = (TextView) convertView.findViewById(R.id.tv_cost_role);
			holder.costAmountTextView = (TextView) convertView.findViewById(R.id.tv_paid_value);
			holder.costEndTimeTextView = (TextView) convertView.findViewById(R.id.tv_end_time);
			holder.costPayTextView = (TextView) convertView.findViewById(R.id.tv_pay);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// With no STS token yet, a YXTOSS is constructed and the OSS path is used. With a token,
		// isOss 0 gives REMOTE_URL plus the logo name and isOss 1 gives the OSS path; any other
		// value leaves imgUrl empty.
		if (YXTOSS.stsToken==null) {
			new YXTOSS(mContext);
			imgUrl = YXTOSS.getImageURL("Resource/Upload/Logo/" + mCostDetailList.get(position).getLogo());
		}else {
			if (YXTOSS.stsToken.getIsOss()==0) {
				imgUrl = ConstantYXT.REMOTE_URL + mCostDetailList.get(position).getLogo();
			}else if (YXTOSS.stsToken.getIsOss()==1) {
				imgUrl = YXTOSS.getImageURL("Resource/Upload/Logo/" + mCostDetailList.get(position).getLogo());
			}		
		}
		BitmapImpl.getInstance().displayYxt(holder.costLogoImageView, imgUrl, R.drawable.logo_null);
		
		holder.costTitleTextView.setText(mCostDetailList.get(position).getTitle());
		holder.costStudentNameTextView.setText(mCostDetailList.get(position).getStudentName());
		holder.costAmountTextView.setText(mCostDetailList.get(position).getAmount());
		// Only the text before the first space is shown, for example "D T" shows "D"; with no
		// space the whole string is kept.
		String[] et = mCostDetailList.get(position).getEndTime().split(" ");
		holder.costEndTimeTextView.setText(et[0]);
		
		// The listener and the enabled state are set again on every bind because recycled rows keep
		// the previous ones. Position and holder are captured for this row.
		holder.costPayTextView.setEnabled(true);
		holder.costPayTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A tap while the dialog is open only closes it, so the button toggles the dialog.
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}else {
					// Without clearing, the items added for earlier taps would stay in the shared
					// dialog and pay for the wrong row.
					alertDialog.clearData();
					String alipayTitle = "支付宝支付";
					String wxpayTitle = "微信支付";
					
					alertDialog.addItem(alipayTitle, new CustomAlertDialog.onSeparateItemClickListener() {
						
						@Override
						public void onClick() {
							// Ignores the choice while another order request is in flight, so two
							// orders cannot be started at once.
							if(mClickFlag){
								holder.costPayTextView.setEnabled(false);
								pullAlipayOrder(position);
							}
						}
					});
					
					// The WeChat item is offered only when the item's enableWxPay value is exactly
					// 1.
					if (mCostDetailList.get(position).getEnableWxPay()==1) {
						alertDialog.addItem(wxpayTitle, new CustomAlertDialog.onSeparateItemClickListener() {					
							@Override
							public void onClick() {
								if(mClickFlag){
									holder.costPayTextView.setEnabled(false);
									pullWxPayOrder(position);
								}
							}
						});
					}
					
					alertDialog.show();
				}
				
			}
			
		});
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView costLogoImageView;
		public TextView costTitleTextView;
		public TextView costStudentNameTextView;
		public TextView costAmountTextView;
		public TextView costEndTimeTextView;
		public TextView costPayTextView;
	}
	
	/**
	 * Receives the message that AlipayManager.payOrder is given; msg.obj is cast to String, so the
	 * message must carry the raw result string.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
					
			// The button is unlocked before the result is read, so every outcome, including
			// failure and cancel, re-enables paying.
			mClickFlag = true;
			notifyDataSetChanged();
			
			@SuppressWarnings("unchecked")
			PayResult payResult = new PayResult((String) msg.obj);
			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			@SuppressWarnings("unused")
			String resultInfo = payResult.getResult();// 同步返回需要验证的信息
			String resultStatus = payResult.getResultStatus();
			
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
				
				// mActivity is used here rather than mContext, so the new screen starts from the
				// activity's task.
				Intent intent = new Intent(mActivity, YXTPaidRecordActivity.class);				
				mActivity.startActivity(intent);
				
			} else {
				// 判断resultStatus 为非"9000"则代表可能支付失败
				// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}	
			
		};
	};
	
	/**
	 * Builds the order from the row (upper-cased student id, item id, count 1, item amount, empty
	 * remark) and posts it to the WeChat order endpoint.
	 */
	private void pullWxPayOrder(final int position) {
		
		mClickFlag = false;
		mCostOrder = new YXTCostOrder();
		mCostOrder.setParentId(mParentId);
		mCostOrder.setStudentId(mCostDetailList.get(position).getStudentId().toUpperCase());
		mCostOrder.setItemId(mCostDetailList.get(position).getId());
		mCostOrder.setCount(1);
		mCostOrder.setAmount(mCostDetailList.get(position).getAmount());
		mCostOrder.setRemark("");
		String postString = NetImplYxt.getInstance().getPostStrWithCostOrder(mCostOrder);
		CloudClientYXT.doHttpRequest(mContext, ConstantYXT.COST_ORDER_WXPAY, postString, null, new JSONResultHandler() {

			@Override
			public void onSuccess(String jsonString) {
				ToastManager.showToast(mContext, "提交订单成功");
				
				YXTCostParamWX wxParam = new YXTCostParamWX();
				// The empty object from the previous line is replaced by the parsed reply.
				wxParam = JSON.parseObject(jsonString, YXTCostParamWX.class);
				
				// The app id is written to the static ConstantYXT.APP_ID, so any other code
				// reading that field sees the value from this reply.
				ConstantYXT.APP_ID = wxParam.getAppid();
				iwxapi = WXAPIFactory.createWXAPI(mContext, ConstantYXT.APP_ID, true); 
				iwxapi.registerApp(ConstantYXT.APP_ID);
				
				PayReq payReq = new PayReq();
				payReq.appId = ConstantYXT.APP_ID;
				payReq.partnerId = wxParam.getMch_Id();
				payReq.prepayId = wxParam.getPrepay_id();
				// "Sign=WXPay" is the fixed package value the WeChat SDK expects for app payments;
				// the other fields must match what the server signed.
				payReq.packageValue = "Sign=WXPay";
				payReq.nonceStr = wxParam.getNonce_str();
				payReq.timeStamp = wxParam.getTimestamp();
				payReq.sign = wxParam.getSign();
				
				iwxapi.sendReq(payReq);
				
			}

			@Override
			public void onError(String errorMessage) {
				ToastManager.showToast(mContext, errorMessage);
				// On error the lock is released and the rows are redrawn so the disabled button
				// comes back.
				mClickFlag = true;
				notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * Builds the same order as the WeChat path from the row, but posts it to the Alipay order
	 * endpoint.
	 */
	private void pullAlipayOrder(final int position) {
		
		mClickFlag = false;
		mCostOrder = new YXTCostOrder();
		mCostOrder.setParentId(mParentId);
		mCostOrder.setStudentId(mCostDetailList.get(position).getStudentId().toUpperCase());
		mCostOrder.setItemId(mCostDetailList.get(position).getId());
		mCostOrder.setCount(1);
		mCostOrder.setAmount(mCostDetailList.get(position).getAmount());
		mCostOrder.setRemark("");
		String postString = NetImplYxt.getInstance().getPostStrWithCostOrder(mCostOrder);
		Log.e("costOrder", postString);
		CloudClientYXT.doHttpRequest(mContext, ConstantYXT.COST_ORDER, postString, null, new JSONResultHandler() {

			@Override
			public void onSuccess(String jsonString) {
				ToastManager.showToast(mContext, "提交订单成功");
				
				YXTOrderCommitted mOrderCommitted = JSON.parseObject(jsonString, YXTOrderCommitted.class);
				
				OrderCommitted aliOrderCommitted = new OrderCommitted();
				aliOrderCommitted.setOrderID(mOrderCommitted.getOrderNo());
				// The order name is the server's numeric ID written as text.
				aliOrderCommitted.setOrderName(String.valueOf(mOrderCommitted.getID()));
				// Formats the amount with two decimals, for example 12.5 gives "12.50"; %.2f needs
				// a floating-point or BigDecimal value, or String.format throws.
				String mmm = String.format("%.2f", mOrderCommitted.getAmount());
				aliOrderCommitted.setFinalPrice(mmm);
				aliOrderCommitted.setNameList("1111");
				// Passing handler routes the payment result back to handleMessage above.
				AlipayManager.payOrder(aliOrderCommitted, "https://www.school-pay.example/Pay/Alipay/notify_url.aspx", mActivity, handler);
				
			}

			@Override
			public void onError(String errorMessage) {
				ToastManager.showToast(mContext, errorMessage);
				mClickFlag = true;
				notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * Handles the "wxPay.action" broadcasts the constructor registers for; the matching branch is
	 * empty, so a received broadcast changes no state here.
	 */
	class MessageSendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wxPay.action")) {
			}
		}
		
	}

}
