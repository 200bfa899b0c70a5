/*
 * Runs the shopping cart screen's logic: it loads the cart list and the available vouchers,
 * deletes goods, and pays for goods through either Alipay or WeChat Pay. requestData issues two
 * independent server requests. Each success handler updates the view and saves its part into the
 * shared cartCache. A payment first asks the server to create an order, then hands the returned
 * order data to the chosen payment SDK. Alipay reports back through the Handler, and WeChat
 * through a "wxPay.action" broadcast. Every final outcome except Alipay's pending status ends in
 * requestData, so the screen reloads from the server.
 */
package cn.com.ixvozo.shopping.yunxiaotong.shoppingcart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.ixvozo.library.alipay.AlipayManager;
import cn.com.ixvozo.library.alipay.OrderCommitted;
import cn.com.ixvozo.library.alipay.PayResult;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCartCache;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDiscount;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDiscountDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderBack;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTOrderBackWX;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTShoppingCartList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车界面
 */
public class YXTShoppingCartPresenter implements YXTShoppingCartContract.Presenter {

    private final String TAG="---YXTShoppingCartPresenter---";
    private Context mContenxt;
    private String mUserId="";
    private Gson gson;
    private YXTShoppingCartContract.View mView;
    /**
     * Replaced by each successful cart load, and gotoCourseDetail indexes into it, so positions
     * refer to the list from the most recent load.
     */
    private List<YXTShoppingCartList> mCartList = new ArrayList<>();
    private List<YXTDiscount> mDiscountList = new ArrayList<>();
    private YXTDiscountDetail mDiscountDetail = new YXTDiscountDetail();
    /**
     * Holds the last Alipay order response, overwritten by each order.
     */
    private YXTOrderBack content;
    private YXTOrderBackWX contentWX;
    /**
     * Shared by both requestData handlers. Each handler sets its own part and saves the whole
     * object, so the saved cache holds whichever parts have arrived so far.
     */
    private YXTCartCache cartCache = new YXTCartCache();//购物车缓存

    private MessageSendReceiver numberReceiver;
    IWXAPI api;//微信支付

    /**
     * Registers the WeChat result receiver and the WeChat API once per presenter. Each new
     * presenter registers its own receiver, which unregisterReceiver removes when the activity is
     * destroyed.
     */
    public YXTShoppingCartPresenter(Context context, YXTShoppingCartContract.View view) {

        LogUtil.e(TAG,"---Instance---");
        mContenxt = context;
        view.setPresenter(this);
        gson = new Gson();
        mView = view;

        // The upper-cased user id is computed once here and reused as the user argument of every
        // request this presenter sends.
        mUserId = GlobalDatasYxt.getUser(mContenxt).getUserid().toUpperCase();

        /**
         * 接收微信支付回调
         */
        if (null == numberReceiver) {
            numberReceiver = new MessageSendReceiver();
        }
        // The action string must match the one checked in MessageSendReceiver.onReceive, or WeChat
        // results never trigger a reload.
        mContenxt.registerReceiver(numberReceiver, new IntentFilter(
                "wxPay.action"));

        /**
         * 在app注册，使用sdk提供的接口
         */
        api = WXAPIFactory.createWXAPI(mContenxt, ConstantYXT.APP_ID, true);
        // Registration must happen before getAddOrderByWX calls api.sendReq, which is why it is
        // done here in the constructor.
        api.registerApp(ConstantYXT.APP_ID);//微信支付
    }


    /**
     * Must be called exactly once per presenter. Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, for example on a second
     * call.
     */
    public void unregisterReceiver() {
        mContenxt.unregisterReceiver(numberReceiver);
    }

    @Override
    public void start() {
        requestData();
    }

    @Override
    public void requestData() {
        // The cart request and the discount request are independent of each other. Either one can
        // fail without affecting the other.
        mView.startLoading();
        //1.购物车列表
        CloudClientYXT.doHttpRequest(mContenxt, ConstantYXT.GET_CART_LIST, NetImplYxt
                .getInstance().getCartList(mUserId), null, new JSONResultHandler() {

            @Override
            public void onSuccess(String jsonString) {

                mCartList.clear();
                LogUtil.e(TAG, jsonString);
                // parseArray can yield null, for example for an empty response, so the next line
                // checks both null and size.
                mCartList = JSON.parseArray(jsonString, YXTShoppingCartList.class);
                mView.stopLoading();
                if (mCartList == null || mCartList.size() == 0) {
                    mView.showNullCart();
                } else {
                    mView.showResults(mCartList);
                }

                //离线
                cartCache.setCartLists(mCartList);
                GlobalDatasYxt.setShoppingCart(mContenxt, cartCache);
            }

            @Override
            public void onError(String errorMessage) {
                LogUtil.e(TAG, errorMessage);
                // On failure the view shows an empty cart, but cartCache and the saved copy are
                // left as they were.
                mView.showNullCart();
            }
        });

        //2.使用的代金券/教育券
        CloudClientYXT.doHttpRequest(mContenxt, ConstantYXT.GET_DISCOUNT_LIST, NetImplYxt.getInstance()
                .getDiscountList(mUserId), null, new JSONResultHandler() {

            @Override
            public void onSuccess(String jsonString) {
                LogUtil.e(TAG, jsonString);

                // Replaces the previous detail object instead of merging into it, so fields
                // missing from the response are lost.
                mDiscountDetail = JSON.parseObject(jsonString, YXTDiscountDetail.class);
                cartCache.setDiscountDetail(mDiscountDetail);
                GlobalDatasYxt.setShoppingCart(mContenxt, cartCache);

                //设置widget
                mView.setDiscountData(mDiscountDetail);
            }

            @Override
            public void onError(String errorMessage) {
                LogUtil.e(TAG, errorMessage);
            }
        });
        mView.stopLoading();
    }

    @Override
    public void requestDeleteGoods(String ids, final boolean singleGoods) {

        mView.startLoading();
        CloudClientYXT.doHttpRequest(mContenxt, ConstantYXT.DELETE_CART, NetImplYxt.getInstance()
                .deleteCart(mUserId, ids), null, new JSONResultHandler() {

            @Override
            public void onSuccess(String jsonString) {
                mView.stopLoading();
                LogUtil.e(TAG, jsonString);
                // The raw server response is shown to the user as the toast text.
                ToastManager.showToast(mContenxt, jsonString);
                if(singleGoods){
                    mView.deleteSingleGoodsStatus(true);
                }else{
                    mView.deleteGoodsStatus(true);
                }
            }

            @Override
            public void onError(String errorMessage) {
                mView.stopLoading();
                LogUtil.e(TAG, errorMessage);
                if(singleGoods){
                    mView.deleteSingleGoodsStatus(false);
                }else{
                    mView.deleteGoodsStatus(false);
                }
            }
        });
    }

    @Override
    public void payGoods(String way, final String ids, final String price) {

        // Only the exact string "alipay" selects Alipay. Any other value goes to WeChat, and a
        // null way throws a NullPointerException.
        if (way.equals("alipay")) {
            getAddOrderByAlipay(ids, price);
        } else {//微信
            getAddOrderByWX(ids, price);
        }
    }

    @Override
    public void gotoCourseDetail(int position) {

        Bundle bundle = new Bundle();
        // position must be valid for the list from the last load, otherwise get throws
        // IndexOutOfBoundsException. The cast on the next line requires mContenxt to be an
        // Activity.
        bundle.putInt("courseId", mCartList.get(position).getId());
        Intent intent = new Intent(mContenxt, YXTCourseDetailActivity.class);
        intent.putExtras(bundle);
        ((Activity) mContenxt).startActivity(intent);
    }

    //支付宝回调
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((String) msg.obj);
            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
            payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(mContenxt, "支付成功", Toast.LENGTH_SHORT).show();
                requestData();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(mContenxt, "支付结果确认中", Toast.LENGTH_SHORT).show();
            } else {
                // 该笔订单是否真实支付，需要依赖服务端的异步通知。
                Toast.makeText(mContenxt, "支付失败", Toast.LENGTH_SHORT).show();
                requestData();
            }
        }
    };


    //1.支付宝下单
    private void getAddOrderByAlipay(String courseId, final String price) {

        // The last two order arguments are passed as "" and "android".
        CloudClientYXT.doHttpRequest(mContenxt, ConstantYXT.AddCartOrder, NetImplYxt.getInstance()
                .addOrder(mUserId, courseId, price,"","android"), null, new
                JSONResultHandler() {
                    @Override
                    public void onSuccess(String response) {
                        content = JSON.parseObject(response, YXTOrderBack.class);
                        OrderCommitted result = new OrderCommitted();
                        result.setOrderID(content.getOrderNo());
                        result.setOrderName("课程订单");
                        // The charged amount comes from the server's order response, not from the
                        // price argument. For example, an amount of 12.5 becomes "12.50". %.2f
                        // needs a floating-point or decimal value, or format throws.
                        String mmm = String.format("%.2f", content.getAmount());
                        result.setFinalPrice(mmm);
                        result.setNameList("111");
                        // The Alipay result arrives later as a Message on handler, not as a return
                        // value.
                        AlipayManager.payOrder(result, ConstantYXT.NetSchool_ALIPAY_NOTIFY_URL,
                                (Activity) mContenxt, handler);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A failed order creation shows the server's error text and reloads the
                        // cart.
                        ToastManager.showToast(mContenxt, errorMessage);
                        requestData();
                    }
                });
    }

    //2.微信下单
    private void getAddOrderByWX(String courseId, final String price) {
        CloudClientYXT.doHttpRequest(mContenxt, ConstantYXT.AddCartOrder_WX, NetImplYxt.getInstance()
                .addOrderCartWX(mUserId, courseId,"",price,"","android"), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                contentWX = JSON.parseObject(response, YXTOrderBackWX.class);

                // Every signing field comes from the server's prepay response. "Sign=WXPay" is the
                // fixed package value the WeChat SDK expects for app payments.
                PayReq request = new PayReq();
                request.appId = ConstantYXT.APP_ID;
                request.partnerId = contentWX.getMch_Id();
                request.prepayId = contentWX.getPrepay_id();
                request.packageValue = "Sign=WXPay";
                request.nonceStr = contentWX.getNonce_str();
                request.timeStamp = contentWX.getTimestamp();
                request.sign = contentWX.getSign();
                // sendReq only hands the request to WeChat. This presenter learns the outcome only
                // through the "wxPay.action" broadcast, which reloads the cart.
                api.sendReq(request);
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(mContenxt, errorMessage);
                requestData();
            }
        });
    }

    // 4、微信支付,接收通知
    class MessageSendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction can be null, in which case this equals call throws.
            if (action.equals("wxPay.action")) {
                requestData();
            }
        }
    }
}
