package cn.com.ixvozo.shopping.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this with the result of a pay request. The result goes out as the broadcast "wxPay.action"
 * (errCode: 0 paid, -1 failed, -2 cancelled) to the screens that wait for it.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ConstantYXT.APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		sendBroadcast(new Intent("wxPay.action").setPackage(getPackageName()).putExtra("errCode", resp.errCode));
		finish();
	}
}
