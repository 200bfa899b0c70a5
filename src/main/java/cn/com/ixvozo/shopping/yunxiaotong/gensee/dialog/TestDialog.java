/*
 * Shows a full-screen quiz dialog with an outer list of questions, each row holding its own inner
 * list of answer check boxes, and a commit button. The int array number keeps one counter per
 * question, and each inner adapter writes to it through the question index it was loaded with.
 * Commit calls back only when every counter is non-zero and otherwise shows a toast. Chosen
 * answers are stored on the VotePlayerAnswer objects themselves through setM_bChoose. The dialog
 * must be created, which runs init, before setTitle or setVotePlayerQuestionList is called, since
 * both use views and the adapter that init builds.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;

import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

public class TestDialog extends Dialog{

    /**
     * One slot per question, sized by setVotePlayerQuestionList; a single-choice question sets its
     * slot to 1, and a multi-choice one counts its ticked options.
     */
    private int[] number;
    private TextView txtTitle;
    private Button btnCommit;
    private ListView lvTest;
    private String title;
    private List<VotePlayerQuestion> votePlayerQuestionList;
	private Context context;
    private OnClickListener onClickListener;
    private TestAdapter testAdapter = null;
    public TestDialog(Context context, int theme,OnClickListener onClickListener) {
        super(context, theme);
        this.context=context;
        this.onClickListener=onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // txtTitle is assigned in init, so calling this before onCreate throws
        // NullPointerException.
        txtTitle.setText(title);
    }

    public List<VotePlayerQuestion> getVotePlayerQuestionList() {
        return votePlayerQuestionList;
    }

    public void setVotePlayerQuestionList(List<VotePlayerQuestion> votePlayerQuestionList) {
        this.votePlayerQuestionList = votePlayerQuestionList;
        // The adapter copies the list's elements into its own list, so later adds or removes on
        // the passed list do not show until this is called again.
        testAdapter.loadData(votePlayerQuestionList);

        // Resets every counter to 0, which commit treats as unanswered.
        number = new int[votePlayerQuestionList.size()];
        for (int i = 0;i < votePlayerQuestionList.size();i++){
            number[i] = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.action_test, null);
        setContentView(view);
        txtTitle = (TextView)findViewById(R.id.vote_title);
        btnCommit = (Button)findViewById(R.id.test_commit);
        btnCommit.setOnClickListener(clickListener);
        lvTest = (ListView)findViewById(R.id.test_listview);
        testAdapter = new TestAdapter(context);
        lvTest.setAdapter(testAdapter);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

	/**
	 * 回调函数
	 */
    public interface OnClickListener{
        public void back();
    }

	/**
	 * 测试adapter
	 */
	public class TestAdapter extends BaseAdapter {
		private List<VotePlayerQuestion> votePlayerQuestion;
		private Context mContext;
		private String count = "";

		public TestAdapter(Context context) {
			mContext = context;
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

		public int getCount() {
			return votePlayerQuestion.size();
		}

		public VotePlayerQuestion getItem(int position) {
			return votePlayerQuestion.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_test, null);
				holder = new ViewHolder();

				holder.questionTitle = (TextView) convertView.findViewById(R.id.question_title);
				holder.gvItem = (ListView)convertView.findViewById(R.id.item_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A score of 5 gives the suffix "[5分]"; a score of 0 adds nothing.
			if (votePlayerQuestion.get(position).getM_nScore() != 0){
				count  = "[" + votePlayerQuestion.get(position).getM_nScore() + "分]";
			}else{
				count = "";
			}
			// A fresh inner adapter is made on each bind, even for a recycled row, so state such
			// as checkedId does not carry over; the chosen answers survive because they live on
			// the answer objects.
			holder.questionAdapter = new QuestionAdapter(context);
			holder.gvItem.setAdapter(holder.questionAdapter);
			// Any type other than "single" is treated as multi-choice, and a null type throws
			// here.
			if (votePlayerQuestion.get(position).getM_strType().equals("single")){
				holder.questionTitle.setText("[单选] " + votePlayerQuestion.get(position).getM_strText() + count);
				// The question's position is passed as count, which the inner adapter uses to
				// index number.
				holder.questionAdapter.loadData(votePlayerQuestion.get(position).getM_answers(),true,position);
			}else{
				holder.questionTitle.setText("[多选] " + votePlayerQuestion.get(position).getM_strText() + count);
				holder.questionAdapter.loadData(votePlayerQuestion.get(position).getM_answers(),false, position);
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
	 * 小问题选项adapter
	 */
	public class QuestionAdapter extends BaseAdapter {
		private List<VotePlayerAnswer> votePlayerAnswer;
		private Context mContext;
		/**
		 * -1 means no option has been tapped yet. Only single-choice clicks change it.
		 */
		private int checkedId = -1;
		private boolean isSingle;
		/**
		 * Index of the owning question in number, not a count of options.
		 */
		private int count;
		public QuestionAdapter(Context context) {
			mContext = context;
			votePlayerAnswer = new ArrayList<VotePlayerAnswer>();
		}

		public void loadData(List<VotePlayerAnswer> dataList,boolean isSingle,int count) {
			this.count = count;
			this.isSingle = isSingle;
			votePlayerAnswer.clear();
			votePlayerAnswer.addAll(dataList);
			notifyDataSetChanged();
		}

		public void clear() {
			votePlayerAnswer.clear();
			notifyDataSetChanged();
		}

		public int getCount() {
			return votePlayerAnswer.size();
		}

		public VotePlayerAnswer getItem(int position) {
			return votePlayerAnswer.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_votetest, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_vote);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The check state comes from the answer's choose flag, so it survives redraws and view
			// recycling.
			if (votePlayerAnswer.get(position).isM_bChoose()) {
				holder.checkBox.setChecked(true);
			}else {
				holder.checkBox.setChecked(false);
			}
			if (isSingle) {
				holder.checkBox.setButtonDrawable(R.drawable.vote_check_state_single);
			}else {
				holder.checkBox.setButtonDrawable(R.drawable.vote_check_state_double);
			}
			holder.checkBox.setText(" "+votePlayerAnswer.get(position).getM_strText());
			final ViewHolder holder1 = holder;
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Single choice clears every option's flag, marks the tapped one and redraws
					// so that the others show unchecked; the question's counter is set to 1
					// however many times options are tapped.
					if (isSingle) {
						for (int i = 0;i < votePlayerAnswer.size();i++){
							votePlayerAnswer.get(i).setM_bChoose(false);
						}
						votePlayerAnswer.get(position).setM_bChoose(true);
						checkedId = position;
						number[count] = 1;
						notifyDataSetChanged();
					}else {
						// By the time onClick runs the CheckBox has already toggled itself, so
						// isChecked gives the new state; ticking adds 1 and unticking subtracts 1,
						// so ticking A, ticking B and then unticking A leaves 1.
						if (holder1.checkBox.isChecked()){
							votePlayerAnswer.get(position).setM_bChoose(true);
							number[count] ++;
						}else {
							votePlayerAnswer.get(position).setM_bChoose(false);
							number[count] --;
						}
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			private CheckBox checkBox;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Walks the questions in order and stops at the first zero counter with a toast; only
			// reaching the last index with every counter non-zero fires the callback and
			// dismisses. With an empty question list the loop never runs, so a tap does nothing.
			for (int i = 0;i < votePlayerQuestionList.size();i++){
				if (number[i] == 0){
					ToastManager.showToast(context,"请先填写答案");
					break;
				}else {
					if (i == votePlayerQuestionList.size() - 1){
						onClickListener.back();
						dismiss();
					}
				}
			}
		}

    };

}
