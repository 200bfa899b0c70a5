/*
 * Shows the signed-in user's course orders in a pull-to-refresh list with two tabs: unpaid (status
 * 0) and paid (status 1). Orders load ten per page from the order-list service. onResume, both tab
 * handlers, a successful cancel, a successful Alipay result and the "wxPay.action" broadcast all
 * call doPullDownRefresh, which restarts at page 1 and replaces the adapter's rows.
 * doPullUpRefresh appends the next page instead. On an unpaid row, the pay button copies that
 * order's Alipay settings into shared static fields and opens a PaywayDialog; the choice either
 * hands the order to AlipayManager, whose result comes back through handler, or fetches WeChat
 * prepay data and sends a PayReq.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.alipay.AlipayManager;
import cn.com.ixvozo.library.alipay.Keys;
import cn.com.ixvozo.library.alipay.OrderCommitted;
import cn.com.ixvozo.library.alipay.PayResult;
import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderBackWX;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderList;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.PaywayDialog;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面
 */
public class YXTOrderListActivity extends BaseActivityYxt {
	private List<YXTOrderList> orderLists;
	private OrderListAdapter orderListAdapter;
	/**
	 * Set to 0 for unpaid orders and 1 for paid ones. It is sent in every list request and read by
	 * getView to hide the row buttons, so it must be set before doPullDownRefresh runs, as the tab
	 * handlers do.
	 */
	private int status = 0;
	/**
	 * One-based number of the last requested page. It is reset to 1 on pull-down, raised before
	 * each pull-up and lowered again if that request fails.
	 */
	private int pageIndex;
	private RelativeLayout title;
	private LinearLayout nullOrderLinearLayout;
	private TextView txtViewButton;
	private ImageView imgNull;
	private TextView txtNoFinish;
	private TextView txtFinish;

	/**
	 * Registered in initView and unregistered in onDestroy; reloads the list when a "wxPay.action"
	 * broadcast arrives.
	 */
	private MessageSendReceiver numberReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ViewUtils.inject(this);
		initView();
		initBack();

	}

	@Override
	protected void initView() {
		orderLists = new ArrayList<YXTOrderList>();
		title = (RelativeLayout) findViewById(R.id.identity_title);
		title.setVisibility(View.VISIBLE);
		txtNoFinish = (TextView) findViewById(R.id.teacher_identity);
		txtNoFinish.setText("待支付");
		txtFinish = (TextView) findViewById(R.id.parent_identity);
		txtFinish.setText("已支付");
		nullOrderLinearLayout = (LinearLayout) findViewById(R.id.null_order);
		txtViewButton = (TextView) findViewById(R.id.view_button);
		imgNull = (ImageView) findViewById(R.id.null_image);
		imgNull.setBackgroundResource(R.drawable.orders);

		initPullRefreshView(true);

		// The null check keeps a single instance, and onDestroy unregisters that same object, so
		// it must not be replaced between the two calls.
		if (numberReceiver == null) {
			numberReceiver = new MessageSendReceiver();
		}
		registerReceiver(numberReceiver, new IntentFilter("wxPay.action"));
	}

	@Override
	protected void doPullDownRefresh() {
		// A pull-down always starts again at page 1 with an empty cache, then asks for 10 orders
		// of the current status for the upper-cased user id.
		pageIndex = 1;
		orderLists.clear();
		String userId = GlobalDatasYxt.getUser(YXTOrderListActivity.this).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetMyOrderList, NetImplYxt.getInstance()
				.getOrderList(userId, status, pageIndex, 10), null,
				new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {

						nullOrderLinearLayout.setVisibility(View.GONE);

						// A new adapter is attached on every successful refresh, so rows from
						// earlier pages are dropped before loadData fills in the new page.
						orderListAdapter = new OrderListAdapter();
						mListView.setAdapter(orderListAdapter);

						// orderLists is replaced by the parsed page and stays index-aligned with
						// the adapter, which getAddOrderByWX depends on when it looks an order up
						// by row position.
						orderLists = JSON.parseArray(response, YXTOrderList.class);
						orderListAdapter.loadData(orderLists);
						finishRefresh();

					}

					@Override
					public void onError(String errorMessage) {
						ToastManager.showToast(YXTOrderListActivity.this, errorMessage);
						finishRefresh();
						// On failure the empty-state layout is shown, and its button opens the
						// course list.
						nullOrderLinearLayout.setVisibility(View.VISIBLE);
						txtViewButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent();
								intent.setClass(getContext(), YXTCourseListActivity.class);
								startActivity(intent);
							}
						});
						// 首次加载失败时适配器尚未创建
						if (orderListAdapter == null) {
							orderListAdapter = new OrderListAdapter();
							mListView.setAdapter(orderListAdapter);
						}
						// orderLists was cleared at the start of this refresh, so this empties the
						// visible list rather than leaving rows from the previous status or page.
						orderListAdapter.loadData(orderLists);
					}
				});
	}

	@Override
	protected void doPullUpRefresh() {
		// The page number is raised before the request, so after a refresh (page 1) the next
		// pull-up asks for page 2.
		pageIndex++;
		String userId = GlobalDatasYxt.getUser(YXTOrderListActivity.this).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetMyOrderList, NetImplYxt.getInstance()
				.getOrderList(userId, status, pageIndex, 10), null,
				new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						List<YXTOrderList> pullUpList = JSON.parseArray(response, YXTOrderList.class);
						// The page is appended to both orderLists and the adapter to keep them
						// index-aligned. This relies on orderListAdapter having been created by an
						// earlier pull-down.
						orderLists.addAll(pullUpList);
						orderListAdapter.loadMore(pullUpList);
						finishRefresh();

					}

					@Override
					public void onError(String errorMessage) {
						// Undoes the increment so the same page is retried: if page 3 fails,
						// pageIndex returns to 2 and the next pull-up asks for page 3 again.
						pageIndex--;
						ToastManager.showToast(YXTOrderListActivity.this, errorMessage);
						finishRefresh();
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets "all" as the NIM chatting account while this screen is in front; onPause resets it
		// to MSG_CHATTING_ACCOUNT_NONE.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
		// The list is reloaded from page 1 on every resume, including when the user comes back
		// from a payment or course screen.
		doPullDownRefresh();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(numberReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
				SessionTypeEnum.None);
	}

	/**
	 * Handler for the unpaid tab: it restyles both tab labels, switches status to 0 and reloads.
	 */
	public void teacherIdentity(View view) {
		txtNoFinish.setBackgroundResource(R.drawable.shape);
		txtFinish.setBackgroundResource(R.drawable.shape_r);
		txtNoFinish.setTextColor(0xff3e9eef);
		txtFinish.setTextColor(0xffffffff);
		status = 0;
		doPullDownRefresh();
	}

	/**
	 * Handler for the paid tab: it restyles both labels, makes the list visible, switches status
	 * to 1 and reloads.
	 */
	public void parentIdentity(View view) {
		txtNoFinish.setBackgroundResource(R.drawable.shape_left_f);
		txtFinish.setBackgroundResource(R.drawable.shape_right_t);
		txtNoFinish.setTextColor(0xffffffff);
		txtFinish.setTextColor(0xff3e9eef);
		mListView.setVisibility(View.VISIBLE);
		status = 1;
		doPullDownRefresh();
	}

	/**
	 * Keeps its own copy of the rows. loadData replaces that copy and loadMore appends to it, and
	 * both notify the ListView.
	 */
	final class OrderListAdapter extends BaseAdapter {
		private List<YXTOrderList> orderList = new ArrayList<YXTOrderList>();

		public OrderListAdapter() {
		}

		public void loadData(List<YXTOrderList> dataList) {
			orderList.clear();
			orderList.addAll(dataList);
			notifyDataSetChanged();
		}

		public void loadMore(List<YXTOrderList> dataList) {
			orderList.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every text, nested adapter, listener and button
			// visibility below is set again for the current position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_order, null);
			}
			TextView txtNumber = (TextView) convertView.findViewById(R.id.order_number);
			ListView myListView = (ListView) convertView.findViewById(R.id.order_info);
			TextView txtPrice = (TextView) convertView.findViewById(R.id.order_price);
			TextView txtTime = (TextView) convertView.findViewById(R.id.order_time);
			Button btnBuy = (Button) convertView.findViewById(R.id.order_button);
			Button btnCancel = (Button) convertView.findViewById(R.id.order_cancel);

			txtNumber.setText(orderList.get(position).getOrderNo());
			txtPrice.setText("¥" + orderList.get(position).getAmount());
			// Only the text before the first space of createTime is shown; if the string has no
			// space, all of it is shown.
			String time = orderList.get(position).getCreateTime().split(" ")[0];
			txtTime.setText(time);

			btnBuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// This order's notify URL, partner, seller account and key pair go into shared
					// static fields, so those fields hold the settings of whichever order was
					// tapped last.
					ConstantYXT.NetSchool_ALIPAY_NOTIFY_URL = orderList.get(position).getAliPayNotifyurl();
					Keys.DEFAULT_PARTNER = orderList.get(position).getAlipayPartner();
					Keys.DEFAULT_SELLER = orderList.get(position).getAlipayAccount(); 

					Keys.PRIVATE = orderList.get(position).getAlipayPrivateKey();
					Keys.PUBLIC = orderList.get(position).getAlipayPublicKey();
					final PaywayDialog paywayDialog = new PaywayDialog(YXTOrderListActivity.this,
							R.style.PaywayDialog, new PaywayDialog.OnClickListener() {

								@Override
								public void back(int payway) {
									// A payway of 0 pays through Alipay; any other value goes
									// through the WeChat path.
									if (payway == 0) {
										OrderCommitted result = new OrderCommitted();
										result.setOrderID(orderList.get(position).getOrderNo());
										String name = null;
										// Course names are joined with commas, so courses named
										// "A" and "B" give "A,B"; an order with no courses leaves
										// name null.
										for (int i = 0; i < orderList.get(position).getOrderList().size(); i++) {
											if (i == 0){
												name = orderList.get(position).getOrderList().get(i).getName();
											}else{
												name = name + "," + orderList.get(position).getOrderList().get(i).getName();
											}
										}
										result.setOrderName(name);
										// %.2f gives two decimal places, so an amount of 99.5
										// becomes "99.50".
										String mmm = String.format("%.2f", orderList.get(position).getAmount());
										result.setFinalPrice(mmm);
										result.setNameList("111");
										// The Alipay result comes back to handler as a String in
										// msg.obj.
										AlipayManager.payOrder(result,ConstantYXT.NetSchool_ALIPAY_NOTIFY_URL,YXTOrderListActivity.this,handler);
									} else {
										
										getAddOrderByWX(position);
									}
								}
							});
					paywayDialog.init();
					paywayDialog.show();
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancels by upper-cased user id and order number. On success it shows the
					// server's response text and reloads page 1 so the list reflects the change;
					// on failure it only shows a toast.
					String userid = GlobalDatasYxt.getUser(YXTOrderListActivity.this).getUserid().toUpperCase();
					String orderNo = orderList.get(position).getOrderNo().toUpperCase();
					CloudClientYXT.doHttpRequest(YXTOrderListActivity.this, ConstantYXT.CancelOrder, NetImplYxt
							.getInstance().cancelOrder(userid, orderNo), null, new JSONResultHandler() {

						@Override
						public void onSuccess(String response) {
							ToastManager.showToast(YXTOrderListActivity.this, response);
							doPullDownRefresh();
						}

						@Override
						public void onError(String errorMessage) {
							ToastManager.showToast(YXTOrderListActivity.this, errorMessage);
						}
					});
				}
			});
			// ListView适配器
			OrderInfoAdapter orderInfoAdapter = new OrderInfoAdapter();
			// Each getView call attaches a new nested adapter that lists this order's courses
			// inside the row.
			myListView.setAdapter(orderInfoAdapter);
			orderInfoAdapter.loadData(orderList.get(position).getOrderList());

			// Both visibilities are set either way because recycled rows may carry the previous
			// state.
			if (status == 1) {
				btnBuy.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
			} else {
				btnBuy.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Lists the courses of one order. Tapping a course opens YXTCourseDetailActivity with its id
	 * under "courseId".
	 */
	public class OrderInfoAdapter extends BaseAdapter {
		private List<YXTCourseInfo> courseInfo = new ArrayList<YXTCourseInfo>();

		public void loadData(List<YXTCourseInfo> dataList) {
			courseInfo.clear();
			courseInfo.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return courseInfo.size();
		}

		@Override
		public YXTCourseInfo getItem(int position) {
			return courseInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_order_info, null);
			}
			LinearLayout item = (LinearLayout) convertView.findViewById(R.id.item);
			ImageView img = (ImageView) convertView.findViewById(R.id.order_img);
			TextView txtName = (TextView) convertView.findViewById(R.id.order_name);
			TextView txtTeacher = (TextView) convertView.findViewById(R.id.order_teacher);
			TextView txtPrice = (TextView) convertView.findViewById(R.id.order_price);

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("courseId", courseInfo.get(position).getId());
					Intent intent = new Intent();
					intent.setClass(YXTOrderListActivity.this, YXTCourseDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// The image URL is chosen by STS token state. With no token, YXTOSS is constructed and
			// builds the URL from the TitleImage path. With a token, isOss 0 prefixes
			// TITLE_IMAGE_URL, 1 uses YXTOSS, and any other value leaves imgURL empty.
			String imgURL = "";
			if (YXTOSS.stsToken == null) {
				new YXTOSS(getContext());
				imgURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + courseInfo.get(position).getImageUrl());
			} else {
				if (YXTOSS.stsToken.getIsOss() == 0) {
					imgURL = ConstantYXT.TITLE_IMAGE_URL + courseInfo.get(position).getImageUrl();
				} else if (YXTOSS.stsToken.getIsOss() == 1) {
					imgURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + courseInfo.get(position).getImageUrl());
				}
			}
			// default_img is passed along with the URL to BitmapImpl.
			BitmapImpl.getInstance().displayYxt(img, imgURL, R.drawable.default_img);
			txtName.setText(courseInfo.get(position).getName());
			txtTeacher.setText(courseInfo.get(position).getTeacher());
			txtPrice.setText("¥" + courseInfo.get(position).getNewPrice());

			return convertView;
		}

	}

	class MessageSendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "wxPay.action" action triggers a reload.
			if (intent.getAction().equals("wxPay.action")) {
				doPullDownRefresh();
			}
		}
	}

	/**
	 * The Handler is created with the looper of the thread that builds the activity, and it turns
	 * the Alipay result string into a PayResult.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((String) msg.obj);
			// 支付宝返回此次支付结果及加签
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(YXTOrderListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				// Only a successful payment reloads the list; the "8000" and failure branches just
				// show a toast.
				doPullDownRefresh();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(YXTOrderListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				// 其余状态均视为支付失败
				Toast.makeText(YXTOrderListActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}

		};
	};

	/**
	 * Starts a WeChat payment for the order at a row position in orderLists. Course ids are joined
	 * with commas (ids 3 and 7 give "3,7") and sent with the order number, the amount, an empty
	 * string and "android". On success the returned prepay fields fill a PayReq sent through the
	 * WeChat API.
	 */
	private void getAddOrderByWX(final int position){
		
		String userid = GlobalDatasYxt.getUser(YXTOrderListActivity.this).getUserid().toUpperCase();
		String courseid = null;
		for (int i = 0; i < orderLists.get(position).getOrderList().size(); i++) {
			if (i == 0) {
				courseid = "" + orderLists.get(position).getOrderList().get(i).getId();
			} else {
				courseid = courseid + "," + orderLists.get(position).getOrderList().get(i).getId();
			}
		}

		String courseno = orderLists.get(position).getOrderNo();
		// Unlike the Alipay path, the amount is sent as String.valueOf without two-decimal
		// formatting.
		String price = String.valueOf(orderLists.get(position).getAmount());

		CloudClientYXT.doHttpRequest(
				YXTOrderListActivity.this,
				ConstantYXT.AddCartOrder_WX,
				NetImplYxt.getInstance().addOrderCartWX(userid, courseid, courseno, price, "", "android"),
				null, new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						YXTOrderBackWX contentWX = JSON.parseObject(response, YXTOrderBackWX.class);
						
						// The returned app id is stored in the shared ConstantYXT.APP_ID and used
						// both to create and register the API and in the request.
						ConstantYXT.APP_ID = contentWX.getAppId();

						IWXAPI api = WXAPIFactory.createWXAPI(YXTOrderListActivity.this, ConstantYXT.APP_ID, true);
						api.registerApp(ConstantYXT.APP_ID);
						PayReq request = new PayReq();
						request.appId = ConstantYXT.APP_ID;
						request.partnerId = contentWX.getMch_Id();
						request.prepayId = contentWX.getPrepay_id();
						// "Sign=WXPay" is the fixed package value that WeChat app payment expects.
						request.packageValue = "Sign=WXPay";
						request.nonceStr = contentWX.getNonce_str();
						request.timeStamp = contentWX.getTimestamp();
						request.sign = contentWX.getSign();
						api.sendReq(request);

					}

					@Override
					public void onError(String errorMessage) {
						ToastManager.showToast(YXTOrderListActivity.this, errorMessage);
					}
				});

	}
}
