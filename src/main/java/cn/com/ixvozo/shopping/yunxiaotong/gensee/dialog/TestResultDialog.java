/*
 * Shows a read-only, full-screen review of a finished quiz. TestAdapter gives one row per
 * question, and each row holds an inner ListView backed by a new QuestionAdapter. That inner list
 * shows the question's answers, with each checkbox set from the player's recorded choice and a
 * marker on the correct answers. Views are built by init() during onCreate, so setTitle and
 * setVotePlayerQuestionList only work after the dialog has been shown. The single button closes
 * the dialog: it calls the listener's back() and then dismisses.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 试卷对话框
 * 
 */
public class TestResultDialog extends Dialog {

	/**
	 * Context used to inflate the dialog layout and handed to the outer adapter.
	 */
	private Context context;
	private String title;
	private List<VotePlayerQuestion> votePlayerQuestionList;
	private Button btnCommit;
	private ListView lvTest;
	private TestAdapter testAdapter = null;
	/**
	 * Holds one counter per question and is rebuilt with zeros each time a new question list is
	 * set.
	 */
	private int[] number;
	private TextView txtTitle;
	/**
	 * Receives back() when the close button is pressed; it must be non-null, or the click throws.
	 */
	private OnClickListener onClickListener;

	public TestResultDialog(Context context, int theme,
			OnClickListener listener) {
		super(context, theme);
		this.context = context;
		this.onClickListener = listener;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Needs init to have run already, because txtTitle is null until onCreate.
	 */
	public void setTitle(String title) {
		this.title = title;
		txtTitle.setText(title);
	}

	public List<VotePlayerQuestion> getVotePlayerQuestionList() {
		return votePlayerQuestionList;
	}

	/**
	 * The adapter copies the references into its own list, so changes to the caller's list are not
	 * shown until this method is called again. Like setTitle, this needs init to have run first.
	 */
	public void setVotePlayerQuestionList(
			List<VotePlayerQuestion> votePlayerQuestionList) {
		this.votePlayerQuestionList = votePlayerQuestionList;
		testAdapter.loadData(votePlayerQuestionList);
		number = new int[votePlayerQuestionList.size()];
		for (int i = 0; i < votePlayerQuestionList.size(); i++) {
			number[i] = 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Sets the window to MATCH_PARENT in both directions so the dialog fills the screen, whatever
	 * size the theme gives it.
	 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_test,
				null);
		setContentView(view);
		txtTitle = (TextView) findViewById(R.id.vote_title);
		btnCommit = (Button) findViewById(R.id.test_commit);
		// The layout's button is relabelled as a close button; pressing it does not submit
		// anything.
		btnCommit.setText("关  闭");
		btnCommit.setOnClickListener(clickListener);
		lvTest = (ListView) findViewById(R.id.test_listview);

		testAdapter = new TestAdapter(context);
		lvTest.setAdapter(testAdapter);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The listener is notified before the dismiss, so it runs while the dialog is still
			// showing.
			onClickListener.back();
			TestResultDialog.this.dismiss();
		}
	};

	public interface OnClickListener {

		public void back();
	}

	public class TestAdapter extends BaseAdapter {

		private Context mContext;
		private List<VotePlayerQuestion> votePlayerQuestion;
		/**
		 * Scratch value for the score suffix, recomputed for every row before it is used.
		 */
		private String count = "";

		public TestAdapter(Context mContext) {
			this.mContext = mContext;
			votePlayerQuestion = new ArrayList<VotePlayerQuestion>();
		}

		public void loadData(List<VotePlayerQuestion> dataList) {

			votePlayerQuestion.clear();

			votePlayerQuestion.addAll(dataList);
			notifyDataSetChanged();
		}

		public void clear() {

			votePlayerQuestion.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return votePlayerQuestion.size();
		}

		@Override
		public VotePlayerQuestion getItem(int position) {

			return votePlayerQuestion.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, but a new QuestionAdapter is attached on every
		 * bind so a recycled row never keeps the previous question's answers.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_test, null);
				holder = new ViewHolder();
				holder.questionTitle = (TextView) convertView
						.findViewById(R.id.question_title);

				holder.gvItem = (ListView) convertView
						.findViewById(R.id.item_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A score of 0 gives no suffix; a score of 5 gives "[5分]", which is appended to the
			// question text.
			if (votePlayerQuestion.get(position).getM_nScore() == 0) {
				count = "";
			} else {
				count = "["
						+ votePlayerQuestion.get(position).getM_nScore()
						+ "分]";
			}
			holder.questionAdapter = new QuestionAdapter(context);
			holder.gvItem.setAdapter(holder.questionAdapter);
			// Only the exact type "single" gets the single-choice label and drawable; every other
			// type takes the multiple-choice branch.
			if (votePlayerQuestion.get(position).getM_strType().equals("single")) {
				holder.questionTitle.setText("[单选] "
						+ votePlayerQuestion.get(position).getM_strText()
						+ count);
				holder.questionAdapter.loadData(votePlayerQuestion
						.get(position).getM_answers(), true);
			} else{
				holder.questionTitle.setText("[多选] "
						+ votePlayerQuestion.get(position).getM_strText()
						+ count);
				holder.questionAdapter.loadData(votePlayerQuestion
						.get(position).getM_answers(), false);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView questionTitle;
			private ListView gvItem;
			private QuestionAdapter questionAdapter;
		}
	}

	/**
	 * Lists one question's answers for display. The single flag only chooses which checkbox
	 * drawable is used.
	 */
	public class QuestionAdapter extends BaseAdapter {

		private Context mContext;
		private List<VotePlayerAnswer> votePlayerAnswer;
		private boolean isSingle;

		public QuestionAdapter(Context context) {

			this.mContext = context;
			votePlayerAnswer = new ArrayList<VotePlayerAnswer>();
		}

		/**
		 * The mode is stored together with the data so that getView picks the right drawable for
		 * every row.
		 */
		public void loadData(List<VotePlayerAnswer> dataList, boolean single) {
			this.isSingle = single;
			votePlayerAnswer.clear();

			votePlayerAnswer.addAll(dataList);
			notifyDataSetChanged();
		}

		public void clear() {

			votePlayerAnswer.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return votePlayerAnswer.size();
		}

		@Override
		public VotePlayerAnswer getItem(int position) {

			return votePlayerAnswer.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_voteresult, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_vote);
				holder.imgTag = (ImageView) convertView
						.findViewById(R.id.correct_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The checked state comes from the player's recorded choice; this adapter never writes
			// back to the answers.
			if (votePlayerAnswer.get(position).isM_bChoose()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			if (isSingle) {
				holder.checkBox
						.setButtonDrawable(R.drawable.vote_check_state_single);
			} else {
				holder.checkBox
						.setButtonDrawable(R.drawable.vote_check_state_double);
			}
			holder.checkBox.setText(" "
					+ votePlayerAnswer.get(position).getM_strText());
			// INVISIBLE rather than GONE keeps the marker's space, so answer texts stay aligned
			// whether or not an answer is correct.
			if (votePlayerAnswer.get(position).isM_bCorrect()) {
				holder.imgTag.setVisibility(View.VISIBLE);
			} else {
				holder.imgTag.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {

			private CheckBox checkBox;
			private ImageView imgTag;
		}
	}

}
