/*
 * Two-outcome callback whose subclasses must handle both a success message and an error message.
 */
package cn.com.ixvozo.library.utils;

public abstract class JSONResultHandler {
    public abstract void onSuccess(String msg);

    public abstract void onError(String msg);
}
