/*
 * Callback pair: onSuccess gets a result object, onFailure an error message string.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

public abstract class ResultHandler {
	public abstract void onSuccess(Object result);

	public abstract void onFailure(String errorMessage);
}
