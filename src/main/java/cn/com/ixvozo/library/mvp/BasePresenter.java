/*
 * Minimal presenter contract for the MVP pair, with one start hook.
 */
package cn.com.ixvozo.library.mvp;

public interface BasePresenter {
    void start();
}
