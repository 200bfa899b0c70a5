/*
 * Shows a dialog pinned to the bottom of the screen and as wide as the screen, with two tappable
 * rows. A tap on a row reports a pay type code to the callback given at construction and then
 * closes the dialog: the first row sends 0 and the second sends 1. The layout and row listeners
 * are built in init, which onCreate runs, so nothing is wired up until the dialog is first
 * created.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.ixvozo.shopping.R;

/**
 * 支付选择dialog
 */
public class PaywayDialog extends Dialog{

	private Context context;
	private OnClickListener onClickListener;
	LinearLayout lyAlipay;
	LinearLayout lyWepay;
	/**
	 * 构造函数
	 * @param context
	 * @param theme
	 * @param onClickListener
     */
    public PaywayDialog(Context context, int theme,OnClickListener onClickListener) {
        super(context, theme);
        this.context=context;
        this.onClickListener=onClickListener;
    }

    /**
     * 创建dialog
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 自定义dialog
     */
    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.action_payway, null);
        setContentView(view);
        lyAlipay = (LinearLayout)view.findViewById(R.id.alipay_ly);
        lyWepay = (LinearLayout)view.findViewById(R.id.wepay_ly);
        lyAlipay.setOnClickListener(alipayClickListener);
        lyWepay.setOnClickListener(wepayClickListener);

        Window dialogWindow =getWindow();
        // The context must be an Activity, because this cast fails for any other Context and the
        // constructor does not check it.
        WindowManager m = ((Activity) context).getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM);

        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        // Only the width is changed; the height keeps whatever the window attributes already hold.
        p.width = d.getWidth() ; // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
    }

	/**
	 * 回调接口
	 */
    public interface OnClickListener{
        public void back(int payType);
    }

	private View.OnClickListener alipayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reports 0 and then dismisses; the callback from the constructor must be non-null or
			// this throws NullPointerException.
			onClickListener.back(0);
			dismiss();
		}
	};

	private View.OnClickListener wepayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onClickListener.back(1);
			dismiss();
		}
	};
}
