/*
 * Shows a course's picture, name and price taken from the launching intent and lets the user pay
 * for it through Alipay or WeChat Pay. Both payment buttons send the same add-order request, each
 * to its own endpoint. The server reply supplies the merchant settings, which are written into
 * shared static fields before the matching SDK is called. The Alipay outcome comes back as a
 * message to the handler field, while the WeChat path ends when a "wxPay.action" broadcast reaches
 * the inner receiver. The receiver registered in initView is unregistered in onDestroy.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderBack;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderBackWX;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class YXTPaymentActivity extends BaseActivityYxt{
	private ImageView imgBackground;
	private TextView txtName;
	private TextView txtPrice;
	
	private LinearLayout rlAlipay;
	private LinearLayout rlWepay;
	
	/**
	 * Filled from intent extras by getData; courseId and price go into every order request, and
	 * name labels the Alipay order.
	 */
	private String courseId;
	private String imageUrl;
	private String name;
	private String price;
	
	/**
	 * Parsed server replies for the latest order of each payment kind, overwritten on every
	 * successful request.
	 */
	private YXTOrderBack content;
	private YXTOrderBackWX contentWX;
	/**
	 * Created anew for each WeChat order, using the app id returned by the server.
	 */
	IWXAPI api;
	
	/**
	 * Created lazily in initView so only one instance is registered.
	 */
	private MessageSendReceiver numberReceiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		ViewUtils.inject(this);
		initView();
		initBack();
		initTitle("支付订单");
	}

	@Override
	protected void initView() {
		imgBackground=(ImageView) findViewById(R.id.payment_background);
		ViewGroup.LayoutParams para = imgBackground.getLayoutParams();
		WindowManager wm = this.getWindowManager();
		int width =wm.getDefaultDisplay().getWidth();
		// The banner keeps a 3:2 shape, so a screen 1080 px wide gives a 720 px tall image.
		para.height =width*2/3;
		imgBackground.setLayoutParams(para);
		txtName=(TextView) findViewById(R.id.payment_name);
		txtPrice=(TextView) findViewById(R.id.payment_price);
		
		rlAlipay=(LinearLayout) findViewById(R.id.alipay_ly);
		rlAlipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAddOrderByAlipay();
				
			}
		});
		rlWepay=(LinearLayout) findViewById(R.id.wepay_ly);
		rlWepay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAddOrderByWX();
			}
		});
		// Must run after the views are looked up, because getData writes into imgBackground,
		// txtName and txtPrice.
		getData();
		if (numberReceiver == null) {
			numberReceiver = new MessageSendReceiver();
		}
		// The receiver reacts only to this action string, and onDestroy undoes this registration.
		IntentFilter filter = new IntentFilter("wxPay.action");
		registerReceiver(numberReceiver, filter);
	}
	
	private void getAddOrderByWX() {
		// The user id is upper-cased before sending, the same as in the Alipay path.
		String userID =GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.AddCourseOrder_WX,
				NetImplYxt.getInstance().addOrder(userID,courseId,price,"","android"), null, new JSONResultHandler() {
					
					@Override
					public void onSuccess(String result) {
						contentWX=JSON.parseObject(result, YXTOrderBackWX.class);
						
						// The shared static app id is replaced with the server's value, which is
						// then used both to register the API and to fill the request.
						ConstantYXT.APP_ID = contentWX.getAppId();
						api = WXAPIFactory.createWXAPI(getContext(), ConstantYXT.APP_ID, true);
						api.registerApp(ConstantYXT.APP_ID);
						PayReq request = new PayReq();
						request.appId = ConstantYXT.APP_ID;
						request.partnerId = contentWX.getMch_Id();
						request.prepayId= contentWX.getPrepay_id();
						// The package value is a fixed literal, while every other field is copied
						// from the server reply.
						request.packageValue = "Sign=WXPay";
						request.nonceStr= contentWX.getNonce_str();
						request.timeStamp= contentWX.getTimestamp();
						request.sign= contentWX.getSign();
						// Nothing here waits for the payment result; in this class the screen
						// closes only when the wxPay.action broadcast arrives.
						api.sendReq(request);
					}
					
					@Override
					public void onError(String errorMessage) {
						ToastManager.showToast(YXTPaymentActivity.this, errorMessage);
					}
				});
	}
	
	private void getAddOrderByAlipay() {
		String userID =GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.AddCourseOrder,
				NetImplYxt.getInstance().addOrder(userID,courseId,price,"","android"), null, new JSONResultHandler() {
					
					@Override
					public void onSuccess(String result) {
						content=JSON.parseObject(result, YXTOrderBack.class);
						
						   // The notify URL and Alipay keys are static fields shared across the
						   // app, overwritten with this order's values before payOrder is called.
						   ConstantYXT.NetSchool_ALIPAY_NOTIFY_URL=content.getAliPayNotifyurl();
						   Keys.DEFAULT_PARTNER= content.getAlipayPartner();
						   Keys.DEFAULT_SELLER=content.getAlipayAccount();
						   Keys.PRIVATE=content.getAlipayPrivateKey();
						   Keys.PUBLIC=content.getAlipayPublicKey();
						    OrderCommitted result1 = new OrderCommitted();
					        result1.setOrderID(content.getOrderNo());
					        result1.setOrderName(name);
					        // Rounds the server amount to two decimals, so "12.5" becomes "12.50";
					        // a null or non-numeric amount makes Double.valueOf throw.
					        String mmm = String.format("%.2f", Double.valueOf(content.getAmount()));
					        result1.setFinalPrice(mmm);
					        result1.setNameList("111");
							// Passing the handler makes the payment result come back as a Message
							// handled below.
							AlipayManager.payOrder(result1,
									ConstantYXT.NetSchool_ALIPAY_NOTIFY_URL, YXTPaymentActivity.this,handler);
					}
					
					@Override
					public void onError(String errorMessage) {
						ToastManager.showToast(YXTPaymentActivity.this, errorMessage);
					}
				});
	}
	
	private void getData(){
		Intent intent=getIntent();
		courseId=intent.getStringExtra("courseId");
		imageUrl=intent.getStringExtra("imageUrl");
		name=intent.getStringExtra("name");
		price=intent.getStringExtra("price");
		// The full URL is the TITLE_IMAGE_URL prefix plus the imageUrl extra, with img_error given
		// as the fallback drawable.
		BitmapImpl.getInstance().displayYxt(imgBackground, ConstantYXT.TITLE_IMAGE_URL+imageUrl, R.drawable.img_error);
		txtName.setText(name);
		// Prefixes the raw price string with the yuan sign, so "99" is shown as "¥99".
		txtPrice.setText("¥"+price);
	}
	
	   @Override
	    protected Context getContext() {
	        return this;
	    }
	   

	    // 处理支付宝支付结果
	    Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            // msg.obj is cast to String, so the sender must post the raw result text.
	            PayResult payResult = new PayResult((String) msg.obj);
	            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
	            payResult.getResult();// 同步返回需要验证的信息  
	            String resultStatus = payResult.getResultStatus();  
	            // 判断resultStatus 为9000则代表支付成功  
	            if (TextUtils.equals(resultStatus, "9000")) {  
	                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知  
	                Toast.makeText(YXTPaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();  
	                // Only status 9000 closes the screen; for every other status the user stays
	                // here and can try again.
	                finish();
	            } else if (TextUtils.equals(resultStatus, "8000")) {  
	                // 该笔订单真实的支付结果，需要依赖服务端的异步通知  
	                Toast.makeText(YXTPaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();  
	  
	            } else {  
	                // 该笔订单真实的支付结果，需要依赖服务端的异步通知
	            	Toast.makeText(YXTPaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
	            }  
	        };  
	    }; 
	    
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView and runs before the superclass teardown.
		unregisterReceiver(numberReceiver);
		super.onDestroy();
	}

	    // 收到微信支付完成的广播后关闭页面
	    class MessageSendReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Repeats the filter's action check, so any other action is ignored.
				if (intent.getAction().equals("wxPay.action")) {
					
					finish();
				}
			}
		}
}
