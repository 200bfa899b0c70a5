/*
 * Wraps one shared async HTTP client with a 60-second timeout. doPost sends form parameters and
 * unpacks the server's JSON envelope: Content goes to onSuccess when Status is 1, and Message or a
 * fixed text goes to onError otherwise. Both outcomes close the progress dialog before the
 * callback runs. whetherSuccessResult is a separate prefix check on raw response text.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YXTHttpClient {

	// 服务端返回消息
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	private static final int SO_TIMEOUT = 60 * 1000;
	/**
	 * Static and shared by every doPost call; the static block below sets its timeout once, at
	 * class load.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 设置超时时间（单位毫秒）
		client.setTimeout(SO_TIMEOUT);
	}

	/**
	 * Returns false only for text starting with ERR:. JSON objects, arrays and any other text all
	 * count as success, and a null argument throws NullPointerException.
	 */
	public static boolean whetherSuccessResult(String responseString) {
		boolean isSuccess = true;
		if (responseString.startsWith("ERR:")) {
			isSuccess = false;
		} else if (responseString.startsWith("{")) {
			
		} else if (responseString.startsWith("[")) {
			
		}
		return isSuccess;
	}

	public static void doPost(RequestParams params, String url,
			final JSONResultHandler resultHandler) {
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				DialogUtil.cancelProgressDialog();
				resultHandler.onError(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The progress dialog is cancelled on this path and in onFailure.
				DialogUtil.cancelProgressDialog();
				try {
					JSONObject resultJSON = new JSONObject(responseString);
					// Example: {"Status":1,"Content":"x"} yields onSuccess("x"). A missing Status,
					// Content or Message key, or non-JSON text, throws JSONException and ends in
					// the fixed error text.
					if (resultJSON.getInt("Status") == 1) {
						resultHandler.onSuccess(resultJSON
								.getString("Content"));
					} else {
						resultHandler.onError(resultJSON
								.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultHandler.onError("数据异常，请稍后重试");
				}
			}
		});
	}
}
