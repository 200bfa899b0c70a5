/*
 * Shows one activity or friend-circle post in detail, and lets the user like it, comment on it,
 * reply to other commenters, view its images and play its voice clip. initView reads the item id
 * and type from the launching intent and requests the detail. The JSON reply goes to
 * initViewLayout, which binds the views, and then to getData, which fills them and wires the
 * listeners. A successful like or comment calls initView again, so the whole screen is fetched and
 * rebuilt and the MediaPlayer is recreated. Audio playback shares mMediaPlayer and mAudioImageView
 * across doAudioDownLoad, onHttpSuccess, playAudio, stopMusic and onCompletion.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.view.MyListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttach;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTComment;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTFriendCircleInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.FriendCircleCommentAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.FriendCircleImageAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.RefreshListViewHeight;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论页面
 */
public class YXTReplyActivity extends BaseActivityYxt implements MediaPlayer.OnCompletionListener {

    /**
     * gridView对象
     */
    private GridView gridView;

    /**
     * 评论listview
     */
    private MyListView listView;

    /**
     * 头像
     */
    private CircleImageView logo;

    /**
     * 名称
     */
    private TextView txtName;

    /**
     * 时间
     */
    private TextView txtTime;

    /**
     * 点赞
     */
    private ImageButton imgFabulous;

    /**
     * 评论
     */
    private ImageButton imgComment;

    /**
     * 删除图标
     */
    private ImageButton imgDelete;

    /**
     * 点赞数量
     */
    private TextView txtCount;

    /**
     * 内容
     */
    private TextView txtContent;

    /**
     * 点赞人姓名
     */
    private TextView txtFavorUserName;
    /**
     * 评论输入框
     */
    private EditText commentEditText;

    /**
     * Sends the typed comment. Its click listener is replaced on every visiblekeyboard call, so
     * the comment goes to the target of the latest call.
     */
    private Button sendBtn;

    /**
     * 输入框布局
     */
    private RelativeLayout commentLayout;

    /**
     * Outer layout of the detail. A tap on it closes the comment box and hides the soft keyboard.
     */
    private LinearLayout generalLayout;

    /**
     * 活动id
     */
    private int activityId;

    /**
     * 1:活动  其他:朋友圈
     */
    private int activityType;

    /**
     * 用户id
     */
    private String userid;

    /**
     * 图片adapter
     */
    private FriendCircleImageAdapter adapterImg;

    /**图片集合*/
    private List<YXTAttach> picList;

    /**
     * 评论
     */
    private FriendCircleCommentAdapter adapterComment;

    /**
     * 发布的语音的播放控件
     */
    private ImageView mAudioImageView;

    /**
     * Helper that sizes the image grid and the comment list to their children. It is called right
     * after each one is filled.
     */
    private RefreshListViewHeight refreshListViewHeight;

    //语音
    private LinearLayout actionVoiceLinearLayout;

    /**
     * Voice play button. doAudioDownLoad receives it as the view whose icon shows whether the clip
     * is playing.
     */
    private ImageView actionAudioImageView;


    /**
     * Shows the clip length as a space, the attachment size and two single quotes; for example,
     * size 12 shows " 12''".
     */
    private TextView actionAudioTimeTextView;

    /**
     * 下载文件路径
     */
    private final static String DOWNLOAD_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/Yxt/Record/Download/";

    /**
     * Liked-by row. It is hidden when the favor count is 0 and shows the names otherwise.
     */
    private RelativeLayout rlFavorLayout;

    /**
     * 播放音频的实例
     */
    private MediaPlayer mMediaPlayer;

    /**
     * setContentView must run first so that the views looked up later by initViewLayout exist once
     * the detail arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        // Frees the player's native resources. Setting the field to null keeps stopMusic's null
        // check and a later initMediaplayer from touching a released player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        initTitle("详情回复");
        initBack();
        // initView runs again after every successful like or comment, so each reload starts with a
        // new player, and the completion listener must be set on it again.
        initMediaplayer();
        mMediaPlayer.setOnCompletionListener(this);
        refreshListViewHeight = new RefreshListViewHeight();
        picList = new ArrayList<YXTAttach>();
        Intent intent = getIntent();
        // Both extras must be decimal integer strings. A missing or non-numeric value makes
        // Integer.valueOf throw.
        activityId = Integer.valueOf(intent.getStringExtra("activityid"));
        activityType = Integer.valueOf(intent.getStringExtra("activitytype"));
        // The upper-cased user id is sent with the detail, like and comment requests.
        userid = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        // Requests the detail for this user, type and id. On success the raw JSON text goes to
        // initViewLayout, which binds the views and fills them.
        CloudClientYXT.doHttpRequest(this, ConstantYXT.GetDetailByTypeAndId,
                NetImplYxt.getInstance().getDetail(userid, activityType, activityId), null,
                new JSONResultHandler() {
                    @Override
                    public void onSuccess(String response) {
                        initViewLayout(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastManager.showToast(YXTReplyActivity.this.getContext(), errorMessage);
                        // On failure the user is taken to the matching list instead: type 1 goes
                        // to the action list and any other type to the friend-circle list. This
                        // screen then closes.
                        if(activityType == 1){
                            Intent intent =new Intent();
                            intent.setClass(YXTReplyActivity.this, YXTActionListActivity.class);
                            YXTReplyActivity.this.startActivity(intent);
                        }else{
                            Intent intent =new Intent();
                            intent.setClass(YXTReplyActivity.this, YXTFriendCircleActivity.class);
                            YXTReplyActivity.this.startActivity(intent);
                        }
                        YXTReplyActivity.this.finish();
                    }
                });
    }

    /**
     * [界面布局]
     * @param response
     */
    private void initViewLayout(String response){
        // Views are bound only after the detail arrives. On a reload the same ids resolve to the
        // same views, and getData sets their listeners again.
        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        sendBtn = (Button)findViewById(R.id.send);
        commentEditText = (EditText) findViewById(R.id.comment_edit);
        generalLayout = (LinearLayout) findViewById(R.id.general_layout);
        txtName = (TextView) findViewById(R.id.name);
        logo = (CircleImageView) findViewById(R.id.user_in_image);
        txtContent = (TextView) findViewById(R.id.content);
        txtTime = (TextView) findViewById(R.id.time);
        imgFabulous = (ImageButton) findViewById(R.id.fabulous);
        imgComment = (ImageButton) findViewById(R.id.comment_img);
        txtCount = (TextView) findViewById(R.id.question_count);
        txtFavorUserName = (TextView) findViewById(R.id.favor_user);
        gridView = (GridView) findViewById(R.id.gridView);
        rlFavorLayout = (RelativeLayout) findViewById(R.id.favor_layout);
        listView = (MyListView) findViewById(R.id.list);
        imgDelete = (ImageButton) findViewById(R.id.delete);

        actionVoiceLinearLayout=(LinearLayout)findViewById(R.id.ll_action_detail_voice);
        actionAudioImageView=(ImageView)findViewById(R.id.iv_action_voice);
        actionAudioTimeTextView=(TextView)findViewById(R.id.tv_action_time);

        //屏蔽评论框的弹出
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the input box and dismisses the keyboard, using the window token of the
                // tapped layout.
                commentLayout.setVisibility(View.GONE);
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

        getData(response);
    }

    protected void getData(String response){
        // Parses the whole detail JSON into one object. Every field shown below, including the
        // attachments and the comments, is read from it.
        YXTFriendCircleInfo date = JSON.parseObject(response, YXTFriendCircleInfo.class);
        final int Id = date.getId();
        String userName = date.getUserName();
        String headlogo = date.getLogo();
        String contents = null;
        try {
            // The content arrives URL-encoded as UTF-8; URLDecoder also turns + into a space. If
            // decoding throws, contents stays null and the text view is set to null.
            contents = URLDecoder.decode(date.getContent(),"utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String createTime = date.getCreateTime();
        // Captured as final, so the like listener decides its action from the state at load time.
        // 0 means not liked and 1 means liked.
        final int isFavor = date.getIsFavor();
        String favorUser = date.getFavorUser();
        int favorCount = date.getFavorCount();
        // For the head-logo URL: with no stsToken yet, a YXTOSS is built from the context and
        // getImageURL is used. With a token, isOss 0 uses REMOTE_HEADLOGO_URL plus the logo name
        // and isOss 1 uses getImageURL. Any other value leaves the URL empty.
        String logoURL = "";
        if(YXTOSS.stsToken == null){
            new YXTOSS(getContext());
            logoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + headlogo);
        }else{
            if(YXTOSS.stsToken.getIsOss() == 0){
                logoURL = ConstantYXT.REMOTE_HEADLOGO_URL + headlogo;
            }else if(YXTOSS.stsToken.getIsOss() == 1){
                logoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + headlogo);
            }
        }
        // y_you is the placeholder drawable passed to displayYxt for the avatar.
        BitmapImpl.getInstance().displayYxt(logo, logoURL, R.drawable.y_you);
        txtName.setText(userName);
        txtContent.setText(contents);
        txtTime.setText(createTime);
        // The delete button is hidden on this screen in every case.
        imgDelete.setVisibility(View.GONE);
        //判断是否点赞
        if(isFavor == 0){
            imgFabulous.setImageDrawable(getResources().getDrawable(R.drawable.action_detail_unlike));
        }else if(isFavor == 1){
            imgFabulous.setImageDrawable(getResources().getDrawable(R.drawable.like_icon_big));
        }
        //点赞
        imgFabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int action;
                // The action sent is the opposite of the loaded state: isFavor 0 sends 1 (like),
                // and 1 or any other value sends 0 (unlike).
                if(isFavor == 0){
                    action = 1;
                }else{
                    action = 0;
                }
                setProgressBarVisibility(View.VISIBLE);
                String url;
                // Type 1 posts to the action-reply favor endpoint; any other type posts to the
                // friend-circle favor endpoint.
                if(activityType == 1){
                    url = ConstantYXT.ADD_ACTION_REPLY_FAVOR;
                }else{
                    url = ConstantYXT.ADD_FRIENDCIRCLEFAVOR;
                }
                CloudClientYXT.doHttpRequest(YXTReplyActivity.this, url,
                        NetImplYxt.getInstance().addFriendCircleFavor(Id, userid, action), null,
                        new JSONResultHandler() {
                            @Override
                            public void onSuccess(String response) {
                                setProgressBarVisibility(View.GONE);
                                // Rebuilds the screen by fetching the detail again, so the new
                                // icon, count and names come from the server's reply.
                                initView();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                setProgressBarVisibility(View.GONE);
                                ToastManager.showToast(YXTReplyActivity.this.getContext(), errorMessage);
                            }
                        });
            }
        });
        //评论
        imgComment.setBackgroundDrawable(getResources().getDrawable(R.drawable.fc_comment));
        imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal "button" marks a comment on the post itself. visiblekeyboard turns
                // it into an empty toUserId.
                String commtentMode ="button";
                visiblekeyboard(Id,"", commtentMode, "评论内容");
            }
        });
        // For example, 3 favors shows "(3)".
        txtCount.setText("("+favorCount+")");
        List<YXTAttach> attach = date.getAttachList();
        picList = date.getAttachList();
        // The grid and the voice row start hidden. Each is shown only when an attachment of its
        // type is found below.
        gridView.setVisibility(View.GONE);
        actionVoiceLinearLayout.setVisibility(View.GONE);
        if(attach != null){
            for (int i = 0; i < attach.size(); i ++) {
                // For each image entry, the grid is made visible, given a new adapter loaded with
                // picList and resized to its children.
                if (attach.get(i).getType().equals(ConstantYXT.MESSAGE_FLAG_IMAGE)) {
                    gridView.setVisibility(View.VISIBLE);
                    adapterImg = new FriendCircleImageAdapter(getContext());
                    gridView.setAdapter(adapterImg);
                    gridView.setSelector(new ColorDrawable(0));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            commentLayout.setVisibility(View.GONE);
                            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
                            //点击图片放大
                            Intent intent = new Intent(YXTReplyActivity.this, YXTShowPictureActivity.class);
                            // Opens the picture screen in "watch" mode with the tapped image's
                            // file name.
                            intent.putExtra("bitmap", adapterImg.getItem(position).getFileName());
                            intent.putExtra("type", "watch");
                            startActivity(intent);
                        }
                    });
                    adapterImg.loadData(picList);
                    refreshListViewHeight.setGridViewHeightBasedOnChildren(gridView);
                } else if (attach.get(i).getType().equals(ConstantYXT.MESSAGE_FLAG_AUDIO)) {
                    actionVoiceLinearLayout.setVisibility(View.VISIBLE);

                    actionAudioTimeTextView.setText(" "+attach.get(i).getSize()+ "''");
                    final String  fileName = attach.get(i).getFileName();
                    // The captured fileName is used to play the clip, or to download it first if
                    // it is not stored locally.
                    actionAudioImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doAudioDownLoad(actionAudioImageView, fileName);
                        }
                    });
                    // Audio entries are removed from picList so the grid gets images only.
                    // Stepping i back means that, when picList and attach are the same list, the
                    // entry that moves into slot i is still checked.
                    picList.remove(i);
                    i--;
                } else if(attach.get(i).getType().equals(ConstantYXT.MESSAGE_FLAG_VIDEO)){
                    //展示算了，不然太乱
                }
            }
        }

        // With no favors the liked-by row is hidden; otherwise favorUser is shown after five
        // leading spaces.
        if(favorCount == 0){
            rlFavorLayout.setVisibility(View.GONE);
        }else {
            rlFavorLayout.setVisibility(View.VISIBLE);
            String favorName = "     "+favorUser;
            txtFavorUserName.setText(favorName);
        }

        List<YXTComment> comment = date.getCommentList();
        if(comment != null){
            adapterComment = new FriendCircleCommentAdapter(getContext(),comment);
            listView.setAdapter(adapterComment);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int number, long id) {
                    //操作非自己时执行评论
                    String commtentMode=adapterComment.getItem(number).getFromUserId();
                    // The check uses the raw stored user id, so tapping one's own comment does
                    // nothing. For another user, the upper-cased id becomes the reply target and
                    // the hint reads 回复 followed by the commenter's name.
                    if(!commtentMode.equals(GlobalDatasYxt.getUser(getContext()).getUserid())){
                        commtentMode = commtentMode.toUpperCase();
                        String userName = adapterComment.getItem(number).getFromUser();
                        String string="回复"+userName;
                        visiblekeyboard(Id, userName,commtentMode,string);
                    }
                }
            });
            // Resized after the adapter is set so the list's height fits every comment.
            refreshListViewHeight.setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * 软键盘的弹出监听
     *
     * @param Id
     *            父级id
     * @param userName
     *            父级所属用户
     * @param commtentMode
     *            userId
     * @param string
     *            提示
     */
    protected void visiblekeyboard(final int Id, final String userName, final String commtentMode, String string) {
        // Shows the input box with the given hint and focuses the field. toggleSoftInput then
        // brings up the keyboard.
        commentLayout.setVisibility(View.VISIBLE);
        commentEditText.setHint(string);
        commentEditText.requestFocus();
        // 点击回车提交
        commentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Any earlier listener is replaced, so the Id and commtentMode of this call decide where
        // the comment is posted.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String encodeStr=null;
                try {
                    // The text is URL-encoded as UTF-8 before the length check, and it is sent in
                    // that form.
                    encodeStr = URLEncoder.encode(commentEditText.getText().toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String msg = encodeStr;
                // The limit applies to the encoded length. A CJK character encodes to three %XX
                // groups, which is 9 characters, so about 500 of them fit, while a plain ASCII
                // letter counts as 1.
                if(msg.length() > 4500){
                    ToastManager.showToast(getContext(), "评论内容过长");
                }else{
                    String toUserId;
                    // "button" gives an empty toUserId, which means a comment on the post.
                    // Otherwise commtentMode is the upper-cased id of the user being replied to.
                    if(commtentMode.equals("button")){
                        toUserId = "";
                    }else{
                        toUserId = commtentMode;
                    }
                    // Empty input sends no request, but the box is still cleared and closed below.
                    if(!msg.equals("")){
                        // The raw, unencoded text is kept so that onError can put it back into the
                        // field.
                        final String inputText = commentEditText.getText().toString();
                        setProgressBarVisibility(View.VISIBLE);
                        String url;
                        // Type 1 posts to the action-reply comment endpoint; any other type posts
                        // to the friend-circle comment endpoint.
                        if(activityType == 1){
                            url = ConstantYXT.ADD_ACTION_REPLY_COMMENT;
                        }else{
                            url = ConstantYXT.ADD_FRIENDCIRCLECOMMENT;
                        }
                        CloudClientYXT.doHttpRequest(YXTReplyActivity.this, url,
                                NetImplYxt.getInstance().addFriendCircleComment(Id, userid, toUserId, msg),
                                null, new JSONResultHandler() {
                                    @Override
                                    public void onSuccess(String response) {
                                        setProgressBarVisibility(View.GONE);
                                        // Reloads the detail so the new comment appears in the
                                        // list.
                                        initView();
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        setProgressBarVisibility(View.GONE);
                                        ToastManager.showToast(YXTReplyActivity.this.getContext(), errorMessage);
                                        // The field is cleared right after the request is issued.
                                        // This puts the text back so the user can send it again.
                                        commentEditText.setText(inputText);
                                    }
                                });
                    }
                    commentEditText.setText("");
                    commentLayout.setVisibility(View.GONE);
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(),0);
                }

            }
        });
    }

    /**
     * 初始化MediaPlayer，主要用于播放声音用
     */
    private void initMediaplayer() {
        // Any existing player is reset and released before a new one replaces it, so reloads do
        // not pile up players.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
    }


    /**************音频播放开始*************/

    /**
     * 音频的下载和播放
     *
     * @param fileName
     */
    public void doAudioDownLoad(ImageView view, String fileName) {
        // Resets the icon of any earlier clip's button, and stops that clip if it is playing,
        // before this view takes over as the playing one.
        if (mAudioImageView != null) {
            stopMusic();
        }
        mAudioImageView = view;

        String filepath = DOWNLOAD_PATH + fileName;
        // A name whose resolved path falls outside the download directory is dropped, with no
        // message.
        if (!isInsideDownloadPath(new File(filepath))) {
            return;
        }
        // A stored file plays at once. Otherwise it is downloaded from FILE_HOST to the same path
        // with flag 0, and onHttpSuccess then plays it.
        if (new File(filepath).exists()) {
            playAudio(filepath);
        } else {
            String voiceURL = ConstantYXT.FILE_HOST + fileName;
            doDownloadHttpRequest(0, voiceURL, DOWNLOAD_PATH + fileName, "播放..", true);
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." and links, and requires the target to
     * start with the base plus a separator. So the base itself fails, and so does a sibling such
     * as Download2. An IOException counts as outside.
     */
    private static boolean isInsideDownloadPath(File file) {
        try {
            String base = new File(DOWNLOAD_PATH).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onHttpSuccess(int flag, File response) {
        // Flag 0 is the audio download started by doAudioDownLoad; any other flag is ignored.
        switch (flag) {
            case 0:
                String path = response.getPath();
                playAudio(path);
                break;
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudio(String path) {


        try {
            // The icon switches to playing before setup. If any step throws an IOException, it
            // returns to idle and a toast reports that playback failed.
            mAudioImageView.setImageResource(R.drawable.action_detail_play_voice);
            // reset returns the shared player to its idle state, so a new source can be set after
            // an earlier clip.
            mMediaPlayer.reset();
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            // The stream is closed in finally whether setDataSource succeeds or throws. prepare
            // then runs synchronously before start.
            try {
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }

            mMediaPlayer.prepare();
            mMediaPlayer.start();
            //不循环
            mMediaPlayer.setLooping(false);
        } catch (IOException e) {
            e.printStackTrace();
            mAudioImageView.setImageResource(R.drawable.action_detail_voice);
            ToastManager.showToast(getContext(), "播放失败");
        }
    }

    /**
     * 停止播放音频文件
     */
    private void stopMusic() {
        // Needs mAudioImageView to be set. The icon is always reset, but stop is called only while
        // the player is playing.
        mAudioImageView.setImageResource(R.drawable.action_detail_voice);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }


    /**************音频播放停止*************/


    @Override
    protected Context getContext() {
        // The activity itself serves as the context for toasts, requests and user lookups.
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 播放完成时停止
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs when a clip reaches its end, returning the play button to its idle icon.
        stopMusic();
    }
}
