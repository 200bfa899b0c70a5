/*
 * Tells the player whether their answer was right. setVotePlayerAnswerList stores the question
 * type, the answers and the player's answer text, then calls setData. setData builds the correct
 * answer's text from the answers flagged correct, compares it with the player's text, sets the
 * image and message, and closes the dialog after five seconds. Tapping the exit area calls back()
 * and dismisses; the automatic close does not call back(). Needs init to have run before answers
 * are set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import com.gensee.vote.VotePlayerAnswer;

import java.util.List;

/**
 * 
 * 投票结果对话框
 * 
 */
public class VoteResultDialog extends Dialog {

	private Context context;
	private String resultType = "";
	private String chooseContent = "";
	private String correctContent = "";
	private List<VotePlayerAnswer> votePlayerAnswerList;
	RelativeLayout exitRelativeLayout;
	ImageView imgResult;
	TextView txtResult;
	private OnClickListener onClickListener;

	public VoteResultDialog(Context context, int theme,
			OnClickListener listener) {
		super(context, theme);
		this.context = context;
		this.onClickListener = listener;

	}

	public List<VotePlayerAnswer> getVotePlayerAnswerList() {
		return votePlayerAnswerList;
	}

	/**
	 * chooseContent must match the format setData builds: the correct answer's text for "single",
	 * or the texts of all correct answers joined in list order otherwise.
	 */
	public void setVotePlayerAnswerList(String voteType,
			List<VotePlayerAnswer> votePlayerAnswerList, String chooseContent) {
		resultType = voteType;
		this.votePlayerAnswerList = votePlayerAnswerList;
		this.chooseContent = chooseContent;
		setData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_result,
				null);
		setContentView(view);
		exitRelativeLayout = (RelativeLayout) findViewById(R.id.exit_rl);
		imgResult = (ImageView) findViewById(R.id.result_img);
		txtResult = (TextView) findViewById(R.id.result_txt);
		exitRelativeLayout.setOnClickListener(clickListener);

	}

	private void setData() {

		// Only the first answer flagged correct is used for a single-choice question.
		if (resultType.equals("single")) {
			for (int i = 0; i < votePlayerAnswerList.size(); i++) {
				if (votePlayerAnswerList.get(i).isM_bCorrect()) {
					correctContent = votePlayerAnswerList.get(i).getM_strText();
					break;
				}
			}
			if (chooseContent.equals(correctContent)) {
				imgResult.setBackgroundResource(R.drawable.right);
				txtResult.setText("恭喜您答对了!");
			} else {
				imgResult.setBackgroundResource(R.drawable.wrong);
				// For a two-answer question, "A" is shown as √ and "B" as ×; any other text leaves
				// the message unchanged.
				if (votePlayerAnswerList.size() == 2) {
					if (correctContent.equals("A")) {
						txtResult.setText("您答错了,√ 才是正确答案!");
					} else if (correctContent.equals("B")) {
						txtResult.setText("您答错了,× 才是正确答案!");
					}
				} else {
					txtResult.setText("您答错了," + correctContent + " 才是正确答案!");
				}

			}
		} else {
			// With answers A, B, C and D, where B and D are correct, this builds "BD". A player
			// text of "BD" counts as right, but "DB" counts as wrong.
			for (int i = 0; i < votePlayerAnswerList.size(); i++) {
				if (votePlayerAnswerList.get(i).isM_bCorrect()) {
					correctContent += votePlayerAnswerList.get(i).getM_strText();
				}
			}
			if (chooseContent.equals(correctContent)) {
				imgResult.setBackgroundResource(R.drawable.right);
				txtResult.setText("恭喜您答对了!");
			} else {
				imgResult.setBackgroundResource(R.drawable.wrong);
				txtResult.setText("您答错了," + correctContent + " 才是正确答案!");
			}
		}

		// 5秒后自动关闭
		new Handler().postDelayed(new Runnable() {
			// Runs 5000 ms after setData, on the Looper of the thread that called it, because the
			// Handler was created there with no argument.
			public void run() {
				VoteResultDialog.this.dismiss();
			}
		}, 5000);
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only this tap path notifies the listener; the timed close skips back().
			onClickListener.back();
			VoteResultDialog.this.dismiss();
		}
	};

	public interface OnClickListener {

		public void back();
	}

}
