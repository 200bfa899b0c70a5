/*
 * Base callback for dialog buttons and list items; every hook is an empty no-op, so subclasses
 * override only the ones they need.
 */
package cn.com.ixvozo.library.utils;

public abstract class DialogCallback {

    public void onOk() {
    }

    public void onLeft() {
    }

    public void onRight() {
    }

    public void onItemClick(int position) {
    }

}
