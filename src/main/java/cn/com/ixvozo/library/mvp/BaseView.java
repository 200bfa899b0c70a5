/*
 * View side of the MVP pair: it receives its presenter and binds widgets from a root View.
 */
package cn.com.ixvozo.library.mvp;

import android.view.View;

public interface BaseView<T> {
    void setPresenter(T presenter);

    void initViews(View v);
}
