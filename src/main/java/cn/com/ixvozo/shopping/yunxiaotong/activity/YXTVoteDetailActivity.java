/*
 * Shows the details of one vote, lets the current user pick options, and submits the choice.
 * onCreate reads the vote, user and notification ids from the intent, binds the views, requests
 * the vote detail and attaches the vote button handler. When the response arrives it is stored in
 * mVoteDetail, and setData uses the role and end time to show either read-only results or
 * selectable options. Choices arrive through choseClicked from the image adapter or through
 * ChooseReceiver broadcasts for text options. Both record into mSingleOptionId or mIsMultiplelist
 * and set mOnItemClicked, and the button handler turns that state into a comma-separated id string
 * and posts it.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.view.KGridView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadVoteDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteItem;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTImageVoteoptionAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTParticipantListAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTVoteDetailOptionAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTVoteOptionResultAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.RefreshListViewHeight;
import cn.com.ixvozo.shopping.yunxiaotong.util.VoteImageClickListener;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YXTVoteDetailActivity extends BaseActivityYxt implements VoteImageClickListener {

    /**
     * setData compares the detail's vote type only against this value, so any other type string is
     * handled by the image branches.
     */
    public static final String VOTE_TYPE_TEXT = "TEXT";
    public static final String VOTE_TYPE_IMAGE = "IMAGE";

    /**
     * Stays null until the vote-detail request succeeds; the broadcast receiver returns early
     * while it is null.
     */
    private YXTUploadVoteDetail mVoteDetail;

    private String mVoteId;
    private String mUserId;
    private String mNotifyId;

    /**
     * Width in pixels of the default display, handed to the image option adapters.
     */
    private int mScreenWidth;

    private TextView mVoteStateTextView;
    private TextView mVoteStartTimeTextView;
    private TextView mVoteOriginatorTextView;
    private TextView mVoteTitleTextView;
    private TextView mVoteContentTextView;
    private TextView mVoteMultipleTextView;
    private TextView mVoteEndTimeTextView;
    private TextView mVoteparticipantTextView;
    private RefreshListViewHeight refreshListViewHeight;
    private ImageView mVoteHeadImageView;
    private KGridView mVoteImageOptionGridView;
    private ListView mVoteTextOptionListView;
    private ListView mVoteParticipantListView;
    private Button mImmediateVoteButton;

    private YXTVoteDetailOptionAdapter mVoteTextOptionAdapter;
    private YXTVoteOptionResultAdapter mVoteOptionResultAdapter;
    private YXTImageVoteoptionAdapter mVoteImageOptionAdapter;
    private YXTParticipantListAdapter mVoteParticipantAdapter;
    private List<YXTVoteItem> mVoteItemList;

    /**
     * Selection markers returned by an adapter for multi-choice votes. getItemId treats index i as
     * option i of the item list and counts it as chosen when the entry equals "CHOSE".
     */
    private ArrayList<String> mIsMultiplelist = new ArrayList<>();

    /**
     * Id of the chosen option for single-choice votes, kept as a string; empty until an option is
     * picked.
     */
    private String mSingleOptionId = "";
    /**
     * Set by every option selection, from either adapter; the vote button does nothing but show a
     * toast until it is true.
     */
    private boolean mOnItemClicked = false;
    /**
     * Built by getItemId and posted as the vote; empty means nothing is selected.
     */
    private String mItemId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);

        // An empty notifyId means there is no notification status to update.
        mVoteId = getIntent().getStringExtra("voteId");
        mUserId = getIntent().getStringExtra("userId");
        mNotifyId = getIntent().getStringExtra("notifyId");

        Display display = getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();

        // The notification status is updated only when a non-empty notification id was passed in.
        if (!mNotifyId.equals("")) {
            refreshNotifyState();
        }

        // Views must be bound before initData and sendVote, because sendVote attaches its listener
        // to mImmediateVoteButton and setData writes into the bound views.
        initView();

        initData();

        sendVote();

        // Registered once here and unregistered in onDestroy, so the two calls stay paired over
        // the activity's lifetime.
        chooseReceiver = new ChooseReceiver();
        registerReceiver(chooseReceiver, new IntentFilter("choose.action") );

    }

    /**
     * Posts status 1 for the upper-cased notification id and the user. Both callbacks are empty,
     * so neither success nor failure changes the screen.
     */
    private void refreshNotifyState() {
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.change_status, NetImplYxt.getInstance().setStatus(mNotifyId.toUpperCase(), mUserId, 1)
                , null, new JSONResultHandler() {

                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
    }

    /**
     * The click handler disables the button before it builds and sends the request. It re-enables
     * the button on every path that does not close the activity, so only one vote request is in
     * flight at a time.
     */
    private void sendVote() {
        mImmediateVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnItemClicked) {
                    // 设置点击后不能再次点击
                    mImmediateVoteButton.setClickable(false);
                    // Rebuilds mItemId from the current single or multiple selection state before
                    // it is checked.
                    getItemId();

                    // mOnItemClicked only means some option was tapped. In a multi-choice vote
                    // every option may have been tapped off again, which leaves an empty id
                    // string, so the button is made clickable again here.
                    if (mItemId.equals("")) {

                        ToastManager.showToast(getContext(), "至少选择一项");
                        mImmediateVoteButton.setClickable(true);

                    }else {

                        // The id string is posted as built, for example "7,9" for two chosen
                        // options in a multi-choice vote.
                        String posString = NetImplYxt.getInstance().getPostStrWithSendVote(mUserId, mVoteDetail.getId(), mItemId);

                        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.SEND_VOTE, posString, "发送", new JSONResultHandler() {
                            @Override
                            public void onSuccess(String response) {
                                // A successful vote closes the screen. The error path instead
                                // shows the server message and re-enables the button for another
                                // try.
                                ToastManager.showToast(getContext(), "投票成功");
                                finish();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                ToastManager.showToast(getContext(), errorMessage);
                                mImmediateVoteButton.setClickable(true);
                            }
                        });

                    }

                }else {
                    // Reached when no option has been tapped since the screen opened.
                    ToastManager.showToast(getContext(), "至少选择一项");
                }


            }
        });
    }

    /**
     * For single choice the stored id is copied as is. For multiple choice the markers are walked
     * by index and the ids of the "CHOSE" entries are joined with commas. For example, markers
     * ["CHOSE", other, "CHOSE"] over items with ids 7, 8 and 9 give "7,9".
     */
    protected void getItemId() {

        if (mVoteDetail.getIsMultiple() == 0) {

            mItemId = mSingleOptionId;

        }else {
            // Cleared first so a repeated click rebuilds the list instead of appending to the
            // previous result.
            mItemId = "";
            for (int i = 0; i < mIsMultiplelist.size(); i++) {

                if (mIsMultiplelist.get(i).equals("CHOSE")) {

                    String itemId = String.valueOf(mVoteDetail.getItemList().get(i).getID());

                    if (mItemId.equals("")) {

                        mItemId = itemId;

                    }else{

                        mItemId = mItemId + "," + itemId;
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        initTitle("投票详情");
        initBack();

        // Helper used after each ListView adapter is set, to size that list from its children.
        refreshListViewHeight = new RefreshListViewHeight();

        mVoteStateTextView = (TextView) findViewById(R.id.tv_vote_state);
        mVoteHeadImageView = (ImageView) findViewById(R.id.iv_originator_head);
        mVoteOriginatorTextView = (TextView) findViewById(R.id.tv_vote_originator);
        mVoteStartTimeTextView = (TextView) findViewById(R.id.tv_vote_start_time);
        mVoteTitleTextView = (TextView) findViewById(R.id.tv_vote_title);
        mVoteContentTextView = (TextView) findViewById(R.id.tv_vote_content);
        mVoteMultipleTextView = (TextView) findViewById(R.id.tv_vote_multiple);
        mVoteImageOptionGridView = (KGridView) findViewById(R.id.gv_vote_image_option);
        mVoteEndTimeTextView = (TextView) findViewById(R.id.tv_vote_end_time);
        mVoteParticipantListView = (ListView) findViewById(R.id.lv_vote_participant);
        mImmediateVoteButton = (Button) findViewById(R.id.btn_put_vote);
        mVoteTextOptionListView = (ListView) findViewById(R.id.lv_vote_text_option);
        mVoteparticipantTextView = (TextView) findViewById(R.id.tv_vote_people);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Requests the detail for mVoteId and mUserId. On success fastjson parses the response into
     * mVoteDetail and setData fills the screen, so all content and option lists depend on this
     * call.
     */
    private void initData() {

        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.VOTE_DETAIL, NetImplYxt.getInstance().getPostStrWithVoteDetail(mVoteId, mUserId)
                , null, new JSONResultHandler() {
                    @Override
                    public void onSuccess(String response) {

                        mVoteDetail = new YXTUploadVoteDetail();

                        mVoteDetail = JSON.parseObject(response, YXTUploadVoteDetail.class);

                        //设置投票内容
                        setData();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastManager.showToast(getContext(), "获取投票信息失败");
                    }
                });
    }

    private void setData() {

        mVoteItemList = mVoteDetail.getItemList();

        boolean isOver = false;

        // The current time is formatted and parsed back with the same pattern as the end time, so
        // both dates compare at whole-second precision.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 获取当前时间,进行格式化
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());

        // Any parse failure is swallowed. isOver then stays false, no state text is set here, and
        // the vote is treated as still open.
        try {
            Date d1 = df.parse(date);
            Date d2 = df.parse(mVoteDetail.getEndTime());
            // A diff of zero or more means the end time has been reached. An end time equal to the
            // current second gives 0 and already counts as ended.
            long diff = d1.getTime() - d2.getTime();

            if (diff >= 0) {
                isOver = true;

                mVoteStateTextView.setText("已结束");
                mVoteStateTextView.setBackgroundResource(R.drawable.vote_state_end);
                mImmediateVoteButton.setVisibility(View.GONE);

            }else{
                isOver = false;
                mVoteStateTextView.setText("进行中");
            }

        } catch (Exception ex) {

        }


        // An isMultiple of 0 means single choice and any other value means multiple choice,
        // matching getItemId, choseClicked and the receiver.
        if (mVoteDetail.getIsMultiple() == 0) {

            mVoteMultipleTextView.setText("单选");

        }else {

            mVoteMultipleTextView.setText("多选");

        }

        // 已投票
        if (mVoteDetail.getRole() == 1) {

            // The role checks come before isOver. Role 1 or role 2 therefore shows results whether
            // or not the vote has ended, and only other roles fall through to the end-time check.
            mImmediateVoteButton.setText("已投票");
            mImmediateVoteButton.setClickable(false);
            mVoteparticipantTextView.setVisibility(View.VISIBLE);
            mImmediateVoteButton.setVisibility(View.GONE);
            mVoteParticipantListView.setVisibility(View.VISIBLE);

            // Role 1, role 2 and an ended vote all show the participant list and a read-only
            // result adapter. Only the final branch installs selectable adapters.
            mVoteParticipantAdapter = new YXTParticipantListAdapter(getContext(), mVoteDetail.getParticipant());
            mVoteParticipantListView.setAdapter(mVoteParticipantAdapter);
            refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteParticipantListView);

            //文本选项
            if (mVoteDetail.getVoteType().equals(VOTE_TYPE_TEXT)) {

                mVoteOptionResultAdapter = new YXTVoteOptionResultAdapter(getContext(), mVoteDetail.getItemList());
                mVoteTextOptionListView.setAdapter(mVoteOptionResultAdapter);
                refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteTextOptionListView);

                //图片选项
            }else {

                mVoteImageOptionGridView.setVisibility(View.VISIBLE);
                mVoteTextOptionListView.setVisibility(View.GONE);

                // The results adapter receives the item list twice and the caller's role.
                mVoteImageOptionAdapter = new YXTImageVoteoptionAdapter(getContext(), mVoteItemList, mVoteItemList, mScreenWidth, mVoteDetail.getRole());
                mVoteImageOptionGridView.setAdapter(mVoteImageOptionAdapter);

            }

        }else if (mVoteDetail.getRole() == 2){

            mVoteparticipantTextView.setVisibility(View.VISIBLE);
            mImmediateVoteButton.setVisibility(View.GONE);
            mVoteParticipantListView.setVisibility(View.VISIBLE);

            mVoteParticipantAdapter = new YXTParticipantListAdapter(getContext(), mVoteDetail.getParticipant());
            mVoteParticipantListView.setAdapter(mVoteParticipantAdapter);
            refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteParticipantListView);

            //文本选项
            if (mVoteDetail.getVoteType().equals(VOTE_TYPE_TEXT)) {

                mVoteOptionResultAdapter = new YXTVoteOptionResultAdapter(getContext(), mVoteDetail.getItemList());
                mVoteTextOptionListView.setAdapter(mVoteOptionResultAdapter);
                refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteTextOptionListView);

                //图片选项
            }else {

                mVoteImageOptionGridView.setVisibility(View.VISIBLE);
                mVoteTextOptionListView.setVisibility(View.GONE);

                mVoteImageOptionAdapter = new YXTImageVoteoptionAdapter(getContext(), mVoteItemList, mVoteItemList, mScreenWidth, mVoteDetail.getRole());
                mVoteImageOptionGridView.setAdapter(mVoteImageOptionAdapter);
            }

        }else if (isOver == true) {

            mVoteparticipantTextView.setVisibility(View.VISIBLE);
            mImmediateVoteButton.setVisibility(View.GONE);
            mVoteParticipantListView.setVisibility(View.VISIBLE);

            mVoteParticipantAdapter = new YXTParticipantListAdapter(getContext(), mVoteDetail.getParticipant());
            mVoteParticipantListView.setAdapter(mVoteParticipantAdapter);
            refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteParticipantListView);

            //文本选项
            if (mVoteDetail.getVoteType().equals(VOTE_TYPE_TEXT)) {

                mVoteOptionResultAdapter = new YXTVoteOptionResultAdapter(getContext(), mVoteDetail.getItemList());
                mVoteTextOptionListView.setAdapter(mVoteOptionResultAdapter);
                refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteTextOptionListView);

                //图片选项
            }else {

                mVoteImageOptionGridView.setVisibility(View.VISIBLE);
                mVoteTextOptionListView.setVisibility(View.GONE);

                // Passes 1 instead of the real role, so an ended vote's image results are built
                // the same way as for role 1.
                mVoteImageOptionAdapter = new YXTImageVoteoptionAdapter(getContext(), mVoteItemList, mVoteItemList, mScreenWidth, 1);
                mVoteImageOptionGridView.setAdapter(mVoteImageOptionAdapter);
            }

        }else {
            // An open vote that the user may still vote on: the vote button stays visible, and the
            // participant list is shown as well.
            mVoteparticipantTextView.setVisibility(View.VISIBLE);
            mVoteParticipantListView.setVisibility(View.VISIBLE);

            mVoteParticipantAdapter = new YXTParticipantListAdapter(getContext(), mVoteDetail.getParticipant());
            mVoteParticipantListView.setAdapter(mVoteParticipantAdapter);
            refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteParticipantListView);

            //文本选项
            if (mVoteDetail.getVoteType().equals(VOTE_TYPE_TEXT)) {

                mVoteImageOptionGridView.setVisibility(View.GONE);
                mVoteTextOptionListView.setVisibility(View.VISIBLE);

                // Text choices reach this activity as "choose.action" broadcasts handled by
                // ChooseReceiver, which uses this adapter to refresh the marks.
                mVoteTextOptionAdapter = new YXTVoteDetailOptionAdapter(getContext(), mVoteItemList, mVoteDetail.getVoteType(), mVoteDetail.getIsMultiple());
                mVoteTextOptionListView.setAdapter(mVoteTextOptionAdapter);
                refreshListViewHeight.setListViewHeightBasedOnChildren(mVoteTextOptionListView);

                //图片选项
            }else {

                mVoteImageOptionGridView.setVisibility(View.VISIBLE);
                mVoteTextOptionListView.setVisibility(View.GONE);

                // This constructor takes the multiplicity instead of a role. chooseImageOption
                // then registers this activity to receive image option clicks.
                mVoteImageOptionAdapter = new YXTImageVoteoptionAdapter(getContext(), mVoteItemList, mVoteDetail.getIsMultiple(), mScreenWidth);
                mVoteImageOptionGridView.setAdapter(mVoteImageOptionAdapter);

                chooseImageOption();
            }

        }

        mVoteTitleTextView.setText(mVoteDetail.getTitle());
        // Long-pressing the title copies its trimmed text. Returning false leaves the long click
        // unconsumed.
        mVoteTitleTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastManager.copyText(YXTVoteDetailActivity.this, mVoteTitleTextView.getText().toString().trim());
                return false;
            }
        });

        mVoteContentTextView.setText(mVoteDetail.getDetail());
        mVoteContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastManager.copyText(YXTVoteDetailActivity.this, mVoteContentTextView.getText().toString().trim());
                return false;
            }
        });

        mVoteStartTimeTextView.setText(mVoteDetail.getStartTime());
        mVoteEndTimeTextView.setText("截止时间：   " + mVoteDetail.getEndTime());
        mVoteOriginatorTextView.setText(mVoteDetail.getName());

        // Reassigns the same list taken from mVoteDetail at the top of setData.
        mVoteItemList = mVoteDetail.getItemList();

        String mVoteHeadImageViewURL = "";

        // The avatar is loaded only for a non-empty logo name.
        if (mVoteDetail.getLogo() != null && !mVoteDetail.getLogo().equals("")) {

            // Without an STS token, a YXTOSS is created with this activity and the URL is built
            // through YXTOSS. With a token, isOss 0 uses the fixed remote head-logo base and 1
            // uses the OSS path. Any other value leaves the URL empty, which is still passed on
            // with R.drawable.y_you.
            if (YXTOSS.stsToken == null) {
                new YXTOSS(this);
                mVoteHeadImageViewURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+mVoteDetail.getLogo());

            }else {

                if (YXTOSS.stsToken.getIsOss() == 0) {
                    mVoteHeadImageViewURL = ConstantYXT.REMOTE_HEADLOGO_URL + mVoteDetail.getLogo();

                }else if (YXTOSS.stsToken.getIsOss() == 1) {
                    mVoteHeadImageViewURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+mVoteDetail.getLogo());

                }
            }

            BitmapImpl.getInstance().displayYxt(mVoteHeadImageView, mVoteHeadImageViewURL, R.drawable.y_you);
        }


    }

    /**
     * voteImageClick is called on the adapter class, not on mVoteImageOptionAdapter, and registers
     * this activity as the VoteImageClickListener.
     */
    private void chooseImageOption() {
        mVoteImageOptionAdapter.notifyDataSetChanged();
        YXTImageVoteoptionAdapter.voteImageClick(this);
    }

    /**
     * position indexes the detail's item list. Single choice stores that item's id and asks the
     * adapter to mark only that position. Multiple choice replaces mIsMultiplelist with the marker
     * list the adapter returns.
     */
    @Override
    public void choseClicked(int position) {

        mOnItemClicked = true;
        if (mVoteDetail.getIsMultiple() == 0) {

            mSingleOptionId = String.valueOf(mVoteDetail.getItemList().get(position).getID());
            mVoteImageOptionAdapter.refreshAdapter(position);
            mVoteImageOptionAdapter.notifyDataSetChanged();

        }else {
            mIsMultiplelist = mVoteImageOptionAdapter.refreshIsMultipleAdapter(position);
            mVoteImageOptionAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes "all" as the chatting account while this screen is in front, and onPause resets
        // it to MSG_CHATTING_ACCOUNT_NONE.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(chooseReceiver);
        super.onDestroy();
    }

    private ChooseReceiver chooseReceiver;
    private int imageIndex;

    /**
     * 响应选择文本选项的广播
     *
     */
    class ChooseReceiver extends BroadcastReceiver {

        /**
         * Expects an "id" extra holding an option index as a decimal string, so "2" selects the
         * third item. The broadcast is ignored until the detail has loaded and the text selection
         * adapter exists, which happens only in the open text-vote layout.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("choose.action".equals(intent.getAction()) ) {
                Bundle extras = intent.getExtras();
                if (extras == null || mVoteDetail == null || mVoteTextOptionAdapter == null) {
                    return;
                }
                String id = extras.getString("id");
                int choseOption;
                try {
                    choseOption = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    return;
                }
                List<YXTVoteItem> itemList = mVoteDetail.getItemList();
                // Drops indexes outside the item list before any state changes, so mOnItemClicked
                // is set only for a valid option.
                if (itemList == null || choseOption < 0 || choseOption >= itemList.size()) {
                    return;
                }
                mOnItemClicked = true;
                if (mVoteDetail.getIsMultiple() == 0) {

                    mSingleOptionId = String.valueOf(mVoteDetail.getItemList().get(choseOption).getID());
                    mVoteTextOptionAdapter.refreshAdapter(choseOption);
                    mVoteTextOptionAdapter.notifyDataSetChanged();

                }else {

                    // As in choseClicked, the adapter's returned marker list replaces the old one,
                    // and getItemId reads it by index.
                    mIsMultiplelist = mVoteTextOptionAdapter.refreshIsMultipleAdapter(choseOption);
                    mVoteTextOptionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
