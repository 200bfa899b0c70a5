/*
 * Shows an answer card for one live question and records the player's choice. setTitle switches
 * between single-choice and multiple-choice mode. setVotePlayerAnswerList sets the grid's column
 * count and loads the answers. VoteAdapter's click handlers write the selection straight into the
 * VotePlayerAnswer objects, which are the same objects the caller passed in. The commit button
 * only proceeds when at least one answer is chosen: it then calls back() and dismisses. Both
 * setters need init, and so onCreate, to have run first.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;

import com.gensee.vote.VotePlayerAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 答题面板
 * 
 */
public class VoteDialog extends Dialog {

	private Context context;
	private String title;
	private List<VotePlayerAnswer> votePlayerAnswerList;
	private boolean isSingle;
	/**
	 * Position picked in single-choice mode, with -1 meaning none. In that mode it, not
	 * isM_bChoose, decides which box is shown as checked.
	 */
	private int checkedId = -1;
	Button btnCommit;
	/**
	 * True when there are exactly two answers; they are then labelled √ and × instead of showing
	 * their text.
	 */
	private boolean isJudge = false;
	private GridView gvVote;
	private VoteAdapter voteAdapter = null;

	TextView txtTitle;
	private OnClickListener onClickListener;

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stops at the first chosen answer, then notifies and dismisses. The toast appears
			// only when the last index is reached without a choice. With an empty list, neither
			// happens.
			for (int i = 0; i < votePlayerAnswerList.size(); i++) {
				if (votePlayerAnswerList.get(i).isM_bChoose() == true) {
					onClickListener.back();
					VoteDialog.this.dismiss();
					break;
				} else {
					if (i == (votePlayerAnswerList.size() - 1)) {
						ToastManager.showToast(context, "请先填写答案");
					}
				}
			}

		}
	};

	public VoteDialog(Context context, int theme, OnClickListener listener) {
		super(context, theme);
		this.context = context;
		this.onClickListener = listener;

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Only the exact string "single" selects single-choice mode; any other value means
		// multiple choice.
		if (title.equals("single")) {
			isSingle = true;
			txtTitle.setText("答题卡(单选)");
		} else {
			isSingle = false;
			txtTitle.setText("答题卡(多选)");
		}
	}

	public List<VotePlayerAnswer> getVotePlayerAnswerList() {
		return votePlayerAnswerList;
	}

	public void setVotePlayerAnswerList(
			List<VotePlayerAnswer> votePlayerAnswerList) {

		this.votePlayerAnswerList = votePlayerAnswerList;

		// Two answers give two √/× columns. Otherwise each answer gets its own column, so four
		// answers make one row of four.
		if (votePlayerAnswerList.size() == 2) {
			isJudge = true;
			gvVote.setNumColumns(2);
		} else {
			isJudge = false;
			gvVote.setNumColumns(votePlayerAnswerList.size());
		}
		voteAdapter.loadData(votePlayerAnswerList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_vote,
				null);
		setContentView(view);
		txtTitle = (TextView) findViewById(R.id.vote_title);
		btnCommit = (Button) findViewById(R.id.vote_commit);
		btnCommit.setOnClickListener(clickListener);
		gvVote = (GridView) findViewById(R.id.vote_gridView);
		voteAdapter = new VoteAdapter(context);
		gvVote.setAdapter(voteAdapter);
	}

	public interface OnClickListener {

		public void back();
	}

	public class VoteAdapter extends BaseAdapter {

		private Context mContext;
		private List<VotePlayerAnswer> votePlayerAnswer;

		public VoteAdapter(Context context) {

			this.mContext = context;
			votePlayerAnswer = new ArrayList<VotePlayerAnswer>();
		}

		public void loadData(List<VotePlayerAnswer> dataList) {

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
						R.layout.list_item_vote, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_vote);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In single mode, choices already set in the data still show unchecked until the
			// player taps an answer, because checkedId starts at -1.
			if (isSingle ? checkedId == position : votePlayerAnswer.get(position).isM_bChoose()) {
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
			// For true/false questions only positions 0 and 1 get labels, and the answers' own
			// text is not used.
			if (isJudge) {
				if (position == 0) {
					holder.checkBox.setText(" √");
				} else if (position == 1) {
					holder.checkBox.setText(" ×");
				}
			} else {
				holder.checkBox.setText(" "
						+ votePlayerAnswer.get(position).getM_strText());
			}

			
			// A final copy is needed so the anonymous listener can read this row's checkbox.
			final ViewHolder clickHolder = holder;
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Clears every choice, marks the tapped answer, records its position, and
					// redraws so the other boxes show unchecked.
					if (isSingle) {// 单选
						for (int i = 0; i < votePlayerAnswer.size(); i++) {
							votePlayerAnswer.get(i).setM_bChoose(false);
						}
						votePlayerAnswer.get(position).setM_bChoose(true);
						checkedId = position;
						notifyDataSetChanged();
					} else {// 多选
						// CheckBox toggles itself before the click listener runs, so isChecked is
						// already the new state. It is copied into the model, and no redraw is
						// needed.
						if (clickHolder.checkBox.isChecked()) {
							votePlayerAnswer.get(position).setM_bChoose(true);
						} else {
							votePlayerAnswer.get(position).setM_bChoose(false);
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

}
