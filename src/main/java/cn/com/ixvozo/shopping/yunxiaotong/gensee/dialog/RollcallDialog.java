package cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

/**
 * 签到对话框: shows the seconds left of a roll call; the sign-in button calls back and closes it.
 */
public class RollcallDialog extends Dialog {

	private Context context;
	private TextView txtTime;
	private OnClickListener onClickListener;

	public RollcallDialog(Context context, int theme, OnClickListener listener) {
		super(context, theme);
		this.context = context;
		this.onClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(LayoutInflater.from(context).inflate(R.layout.action_rollcall, null));
		txtTime = (TextView) findViewById(R.id.rollcall_time);
		Button btnCommit = (Button) findViewById(R.id.rollcall_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.back();
				dismiss();
			}
		});
	}

	/** Shows the seconds left to sign in. Call after init(). */
	public void setTime(int seconds) {
		txtTime.setText(context.getString(R.string.live_rollcall_time, seconds));
	}

	public interface OnClickListener {

		public void back();
	}
}
