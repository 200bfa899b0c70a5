/*
 * Runs a live-class player screen: it joins a room through the Gensee Player with data read from
 * the launching Intent, then shows video, a document board and chat as fragments in an upper
 * container and a lower container. Player and vote callbacks reach the views only through
 * mHandler, hander or runOnUiThread. Button clicks and local broadcasts swap which fragment fills
 * the upper container, tracked by isChange, and change the requested orientation, which
 * onConfigurationChanged turns into the full-screen or normal layout. Votes, roll calls and
 * microphone invitations open dialogs whose answers go back through the player, and
 * SharedPreferences keeps a submitted vote from opening again. onDestroy unregisters the
 * receivers, stops the log service and releases the player.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.playerdemo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.RollcallDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.TestDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.TestResultDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.VoteDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.VoteResultDialog;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement.ChatFragment;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement.DocFragment;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement.QaFragment;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement.ViedoFragment;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器 module集成演示
 */
public class PlayerDemoActivity extends FragmentActivity implements OnPlayListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "PlayerDemoActivity";

    // 一个文档、一个问答、一个聊天。点击item的时候，修改界面的高度，且只显示一个界面
    private LinearLayout top4_rl; // 白板、问答、聊天内容布局
    /**
     * Lower-container board; processDocFragment replaces it with a new instance on every call, so
     * this reference changes each time the doc tab is shown.
     */
    private DocFragment mDocFragment; // 白板module
    private QaFragment mQaFragment; // 问答module
    private ChatFragment mChatFragment; // 聊天module
    /**
     * Lives in the upper container fragement_update; processVideoFragment creates it once and
     * afterwards only shows it.
     */
    private ViedoFragment mViedoFragment; // 视频module
    /**
     * Board shown in the upper container in place of the video while isChange is true;
     * processdocFragment recreates it on every call.
     */
    private DocFragment docFragment;// 视频区域显示的文档
    /**
     * Both manager fields are set from getSupportFragmentManager in initWidget; the code mostly
     * uses this one for the lower container and fragmentManager for the upper one.
     */
    private FragmentManager mFragmentManager; // 管理Fragment
    private FragmentManager fragmentManager;// 备份
    /**
     * Created in initWidget before initModule runs, because every fragment constructor is given
     * this instance.
     */
    private Player mPlayer; // 播放器，通过播放器设置相应回调，获取相应数据进行界面展示
    /**
     * Microphone-invitation dialog, built on the first invitation and reused with a new message
     * for later ones.
     */
    private AlertDialog dialog;
    private boolean bJoinSuccess = false; // 加入结果，true为加入成功
    private boolean bRestoreJoin = false; // true when onRestoreInstanceState joins instead of initModule

    private LinearLayout lyTop2; // 整体视频按钮布局，全屏时隐藏
    private RelativeLayout lyTop3; // 退出，全屏时隐藏
    private RelativeLayout lyTitle; // 标题，全屏时隐藏
    private TextView txtTitle;// 标题
    private ImageView imgFinish; // 退出，全屏时隐藏
    private ImageView imgBack; // 返回，全屏时隐藏

    /**
     * Overlay for progress text such as joining, buffering and reconnecting; showTip shows or
     * hides it from any thread.
     */
    private RelativeLayout relTip;
    private TextView txtTip;
    private Button mBtnDoc; // 文档module 按钮
    private Button mBtnPublicChat; // 聊天module按钮
    private TextView docLine, chatLine;// 下划线
    /**
     * Hidden once the join succeeds, in the SUCCESSJOIN branch of mHandler.
     */
    private ProgressBar mProgressBar;

    /**
     * Read once in initWidget and not updated on rotation; videoFullScreen uses width as the panel
     * height and the rotate button uses height.
     */
    private int width, height; // 初始宽高

    /****************************** 控制栏控件 ******************************/
    private RelativeLayout relTool; // 按钮布局
    private Button btnChange;// 切换
    private Button btnHand;// 举手
    private TextView txtCount;// 计时
    private Button btnEnlarge;// 大小屏显示
    private Button btnRotate;// 旋转屏幕

    /**
     * Keys used: voteId for the last submitted vote, chooseContent for the answer text of the last
     * card vote, and publish_card_id for the last card result shown.
     */
    private SharedPreferences voteIdSP; // 问卷保存本地Id
    /**
     * Countdown started by the hand button; it reschedules itself on txtCount every second and
     * lowers the hand when it runs out.
     */
    private Runnable handRun = null;

    /**
     * Mirrors whether relTool is visible; taps on top4_rl and enlarge broadcasts with other
     * messages toggle it.
     */
    private boolean isToolShow = false;
    private boolean isChange = false;// 全屏切换（视频文档切换）
    /**
     * Set when the rotate button turned full screen to orientation 7; while true,
     * onConfigurationChanged keeps the enlarged panel in portrait and the title stays hidden when
     * the tool bar appears.
     */
    private boolean isRotate = false;
    /**
     * True after a vote result is published; voteCommit then refuses to submit. Each new vote
     * publish sets it back to false.
     */
    private boolean isVoteFinish;
    /**
     * True while the teacher shares a screen (onScreenStatus); videoFullScreen then hides the
     * change, rotate and enlarge buttons.
     */
    private boolean isScreenStatus = false;
    /**
     * Kept from the latest invitation so that onMicNotify can send the same type back in
     * inviteAck.
     */
    private int inviteMediaType;// 开麦类型
    /**
     * initWidget overwrites it with TRAINING, and onRestoreInstanceState can replace that with the
     * saved type before rejoining.
     */
    private ServiceType serviceType = ServiceType.WEBCAST;
    private Intent serviceIntent;
    /**
     * numberReceiver listens for enlarge.action and stopReceiver for stopZS.action.
     */
    private MessageSendReceiver numberReceiver;
    private MessageSendReceiver stopReceiver;

    /**
     * Saves whether the room was joined, whether full screen was requested, and, only after a
     * join, the service type as a string. onRestoreInstanceState reads these keys back, and
     * onCreate reads PARAMS_JOINSUCCESS so that the rejoin happens only once.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("PARAMS_JOINSUCCESS", bJoinSuccess);
        // Requested orientation 6 is the value the enlarge and rotate buttons set for full screen,
        // so it is saved as the full-screen flag.
        boolean bFullScreen = getRequestedOrientation() == 6;
        outState.putBoolean("PARAMS_VIDEO_FULLSCREEN", bFullScreen);

        // The type is saved only after a join, because onRestoreInstanceState reads it only when
        // PARAMS_JOINSUCCESS is true.
        if (bJoinSuccess) {
            if (serviceType == ServiceType.WEBCAST) {
                outState.putString("PARAMS_TYPE", "WEBCAST");
            } else if (serviceType == ServiceType.TRAINING) {
                outState.putString("PARAMS_TYPE", "TRAINING");
            }
        }
    }

    /**
     * Restores the layout and, when the saved state says the join had succeeded, joins again with
     * the saved service type. It runs after onCreate, so the views that videoFullScreen changes
     * already exist.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This local shadows the field; the field stays false until the new join reports success
        // through mHandler.
        boolean bJoinSuccess = savedInstanceState.getBoolean("PARAMS_JOINSUCCESS");
        boolean bFullScreen = savedInstanceState.getBoolean("PARAMS_VIDEO_FULLSCREEN");

        if (bFullScreen) {
            videoFullScreen();
        }
        if (bJoinSuccess) {
            String type = (String) savedInstanceState.get("PARAMS_TYPE");
            if (type.equals("WEBCAST")) {
                serviceType = ServiceType.WEBCAST;
            } else if (type.equals("TRAINING")) {
                serviceType = ServiceType.TRAINING;
            }
            // Reads the launching Intent again, so the rejoin uses the same domain, number and
            // join password.
            initInitParam();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the class plays; requestWindowFeature has to come before
        // setContentView to take effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_demo_layout);

        // Start-up order: the log service starts, then initWidget builds the views and fragments,
        // and initModule ends by calling initInitParam, which joins the room. When the saved state
        // says the join succeeded, onRestoreInstanceState joins instead, so the player joins once.
        bRestoreJoin = null != savedInstanceState && savedInstanceState.getBoolean("PARAMS_JOINSUCCESS");
        startLogService();

        initWidget();
    }

    /**
     * Returns true when s parses as a long and false when parsing throws; for example "12345678"
     * gives true and "1234567a" gives false, with the stack trace printed.
     */
    private boolean isNumber(String s) {
        boolean bNum = false;

        try {
            Long.parseLong(s);
            bNum = true;
        } catch (Exception e) {
            e.printStackTrace();
            bNum = false;
        }
        return bNum;
    }

    /*********************************
     * 其中domain、number、nickName为必填项，其他可选填
     ***********************************/
    public void initInitParam() {
        // Reads the room data from the launching Intent and the user from GlobalDatasYxt, builds
        // an InitParam and joins through initPlayer. The result arrives later in onJoin or onErr,
        // and both of them hide the tip shown here.
        Intent recData = getIntent();
        String name = recData.getStringExtra("name");
        this.txtTitle.setText(name);

        String domain = recData.getStringExtra("domain");
        String number = recData.getStringExtra("number"); // 编号和liveid总保存一个
        // Account, password and k are always empty, so the join rests on domain, room number or
        // live id, nickname, join password and user id.
        String loginAccount = "";
        String loginPwd = "";
        String nickName = GlobalDatasYxt.getUser(this).getName();
        String joinPwd = recData.getStringExtra("joinPwd");

        String k = "";

        // 非空判断
        if ("".equals(domain) || "".equals(number) || "".equals(nickName)) {
            // An empty domain, number or nickname stops here before any join starts, so the
            // joining tip is never shown.
            toastMsg("域名/编号/昵称 都不能为空");
            return;
        }
        // 初始化播放器InitParam
        InitParam param = new InitParam();
        param.setDomain(domain); // 域名
        // An eight-character numeric value counts as a room number and anything else as a live id;
        // for example "87654321" goes to setNumber, while "8765432" or "ab654321" goes to
        // setLiveId.
        if (number.length() == 8 && isNumber(number)) {
            param.setNumber(number); // 房间号
        } else {
            String liveId = number;
            param.setLiveId(liveId);
        }

        param.setLoginAccount(loginAccount); // 登录帐号
        param.setLoginPwd(loginPwd); // 登陆密码
        param.setNickName(nickName); // 昵称
        param.setJoinPwd(joinPwd); // 进入直播密码
        // This is TRAINING after initWidget, unless onRestoreInstanceState set the saved type
        // first.
        param.setServiceType(serviceType);
        param.setK(k);
        param.setUserId(GlobalDatasYxt.getUser(this).getUid());// 用户的id

        // The tip stays up until onJoin or onErr calls showTip(false, ...).
        showTip(true, "正在玩命加入...");
        // 初始化播放器
        initPlayer(param);
    }

    /**
     * Measures the screen, registers the local receivers, finds the views, creates the player and
     * its vote listener, wires the click handlers and ends with initModule. The player has to
     * exist before initModule, because every fragment is built with mPlayer.
     */
    public void initWidget() {

        WindowManager wm = this.getWindowManager();
        // These are the display sizes at start-up; the fields are not refreshed later.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        voteIdSP = getSharedPreferences("vote", 0);

        // 功能：动态注册广播接收器
        if (numberReceiver == null) {
            numberReceiver = new MessageSendReceiver();
        }
        if (stopReceiver == null) {
            stopReceiver = new MessageSendReceiver();
        }
        // The two receivers are the same class. Each one handles both actions in onReceive, but is
        // registered for only one of them. Both are local broadcasts of this app (DocFragment and
        // the IM kick-out send them), and onDestroy unregisters them.
        LocalBroadcastManager.getInstance(this).registerReceiver(numberReceiver, new IntentFilter("enlarge.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("stopZS.action"));
        lyTop2 = (LinearLayout) findViewById(R.id.top2_ly); // 整体视频按钮布局

        lyTop3 = (RelativeLayout) findViewById(R.id.top3_rl);
        lyTitle = (RelativeLayout) findViewById(R.id.title); // 标题
        txtTitle = (TextView) findViewById(R.id.player_title); // 标题

        List<String> mList = new ArrayList<String>();
        mList.add(getString(R.string.webcast_type));
        mList.add(getString(R.string.training_type));
        // Every session joins as TRAINING unless a restored state overrides it.
        serviceType = ServiceType.TRAINING;

        relTip = (RelativeLayout) findViewById(R.id.rl_tip);
        txtTip = (TextView) findViewById(R.id.tv_tip);

        imgBack = (ImageView) findViewById(R.id.v_back); // 返回，全屏时隐藏
        imgFinish = (ImageView) findViewById(R.id.v_finish); // 退出，全屏时隐藏
        mBtnDoc = (Button) findViewById(R.id.bnt_doc); // 文档module，本配置
        mBtnPublicChat = (Button) findViewById(R.id.bnt_public_chat); // 聊天module，本配置
        docLine = (TextView) findViewById(R.id.doc_line);
        chatLine = (TextView) findViewById(R.id.chat_line);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        top4_rl = (LinearLayout) findViewById(R.id.top4_rl); // 白板、问答、聊天内容布局
        relTool = (RelativeLayout) findViewById(R.id.tool);
        btnChange = (Button) findViewById(R.id.change);
        btnHand = (Button) findViewById(R.id.hand);
        txtCount = (TextView) findViewById(R.id.question_count);
        btnEnlarge = (Button) findViewById(R.id.enlarge);
        btnEnlarge.setBackgroundResource(R.drawable.bigscreen);
        btnRotate = (Button) findViewById(R.id.rotate);

        mPlayer = new Player(); // 初始化播放器
        // Each vote callback is posted to mHandler, so the dialogs and the SharedPreferences
        // updates run on the main thread.
        mPlayer.setOnVoteListener(new OnVoteListener() {
            @Override
            public void onVotePublish(final VotePlayerGroup votePlayerGroup) {
                mHandler.post(new Runnable() {
                    public void run() {
                        isVoteFinish = false;

                        // A vote whose id equals the last submitted id is not shown again; the
                        // user only gets a toast saying it was already answered.
                        String voteId = voteIdSP.getString("voteId", "");
                        if (!votePlayerGroup.getM_strId().equals(voteId)) {
                            // Type question opens a TestDialog over all questions, publish_card
                            // opens a VoteDialog over the first question's answers, and any other
                            // type opens nothing.
                            if (votePlayerGroup.getVoteType().equals("question")) {
                                TestDialog dialog = new TestDialog(PlayerDemoActivity.this, R.style.VoteDialog,
                                        new TestDialog.OnClickListener() {
                                            @Override
                                            public void back() {
                                                // Submits, then shows the correct answers three
                                                // seconds later through a new Handler.
                                                voteCommit();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        // 执行的任务
                                                        showResult();
                                                    }
                                                }, 3000);
                                            }
                                        });
                                dialog.init();
                                dialog.setCancelable(false);
                                dialog.show();
                                dialog.setTitle(votePlayerGroup.getM_strText());
                                dialog.setVotePlayerQuestionList(votePlayerGroup.getM_questions());
                            } else if (votePlayerGroup.getVoteType().equals("publish_card")) {
                                Editor editor = voteIdSP.edit();
                                // Clears the previous card answer, so the result dialog for this
                                // card shows an empty choice unless the user answers it.
                                editor.putString("chooseContent", "");
                                editor.commit();
                                VoteDialog dialog = new VoteDialog(PlayerDemoActivity.this, R.style.VoteDialog,
                                        new VoteDialog.OnClickListener() {
                                            @Override
                                            public void back() {
                                                // Submits first, then records the chosen text even
                                                // when voteCommit refused the submit as expired.
                                                voteCommit();
                                                String choose = "";
                                                // For single choice, the first selected answer's
                                                // text is kept; otherwise all selected texts are
                                                // joined with no separator, for example selected A
                                                // and C give "AC". With nothing selected the value
                                                // stays empty.
                                                if (votePlayerGroup.getM_questions().get(0).getM_strType().equals("single")) {
                                                    for (int i = 0; i < votePlayerGroup.getM_questions().get(0).getM_answers()
                                                            .size(); i++) {
                                                        if (votePlayerGroup.getM_questions().get(0).getM_answers().get(i)
                                                                .isM_bChoose()) {
                                                            choose = votePlayerGroup.getM_questions().get(0).getM_answers().get(i)
                                                                    .getM_strText();
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    for (int i = 0; i < votePlayerGroup.getM_questions().get(0).getM_answers()
                                                            .size(); i++) {
                                                        if (votePlayerGroup.getM_questions().get(0).getM_answers().get(i)
                                                                .isM_bChoose()) {
                                                            choose += votePlayerGroup.getM_questions().get(0).getM_answers().get(i)
                                                                    .getM_strText();
                                                        }
                                                    }
                                                }
                                                Editor editor = voteIdSP.edit();
                                                editor.putString("chooseContent", choose);
                                                editor.commit();
                                            }
                                        });
                                dialog.init();
                                dialog.setCancelable(false);
                                dialog.show();
                                dialog.setTitle(votePlayerGroup.getM_questions().get(0).getM_strType());
                                dialog.setVotePlayerAnswerList(votePlayerGroup.getM_questions().get(0).getM_answers());
                            }
                        } else {
                            ToastManager.showToast(PlayerDemoActivity.this, "已经作答");
                        }
                    }

                    // Finds the first answer marked correct in any question and, if there is one,
                    // opens a single TestResultDialog over all questions. Both loops stop after
                    // that, and with no correct answer no dialog appears.
                    private void showResult() {
                        for (int i = 0; i < votePlayerGroup.getM_questions().size(); i++) {
                            boolean isShowResult = false;
                            for (int j = 0; j < votePlayerGroup.getM_questions().get(i).getM_answers().size(); j++) {
                                if (votePlayerGroup.getM_questions().get(i).getM_answers().get(j).isM_bCorrect()) {
                                    isShowResult = true;
                                    TestResultDialog dialog = new TestResultDialog(PlayerDemoActivity.this, R.style.VoteDialog,
                                            new TestResultDialog.OnClickListener() {
                                                @Override
                                                public void back() {
                                                }
                                            });
                                    dialog.init();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    dialog.setTitle(votePlayerGroup.getM_strText());
                                    dialog.setVotePlayerQuestionList(votePlayerGroup.getM_questions());
                                    break;
                                }
                            }
                            if (isShowResult)
                                break;
                        }
                    }

                    // After a result has been published the submit is refused and no id is stored.
                    // Otherwise it submits through the player, reports success at once without
                    // waiting for onVoteSubmitRet, and stores the id that onVotePublish checks.
                    private void voteCommit() {
                        if (isVoteFinish) {
                            ToastManager.showToast(PlayerDemoActivity.this, "答题已过期，提交失败");
                        } else {
                            mPlayer.voteSubmit(votePlayerGroup);
                            ToastManager.showToast(PlayerDemoActivity.this, "提交成功");
                            Editor editor = voteIdSP.edit();
                            editor.putString("voteId", votePlayerGroup.getM_strId());
                            editor.commit();
                        }
                    }
                });
            }

            @Override
            public void onVotePublishResult(final VotePlayerGroup votePlayerGroup) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // Marks the current vote as closed, so a dialog that is still open refuses
                        // to submit.
                        isVoteFinish = true;

                        // publish_card_id holds the last result shown, so each card result opens
                        // at most once; only type publish_cardresult opens a dialog.
                        String resultId = voteIdSP.getString("publish_card_id", "");
                        if (!votePlayerGroup.getM_strId().equals(resultId)) {
                            if (votePlayerGroup.getVoteType().equals("publish_cardresult")) {

                                // This is the text stored by the VoteDialog callback; it is empty
                                // if the user did not answer this card.
                                String chooseContent = voteIdSP.getString("chooseContent", "");

                                VoteResultDialog dialog = new VoteResultDialog(PlayerDemoActivity.this, R.style.VoteDialog,
                                        new VoteResultDialog.OnClickListener() {
                                            @Override
                                            public void back() {

                                            }
                                        });
                                dialog.init();
                                dialog.setCancelable(false);
                                dialog.show();
                                dialog.setVotePlayerAnswerList(votePlayerGroup.getM_questions().get(0).getM_strType(), votePlayerGroup
                                        .getM_questions().get(0).getM_answers(), chooseContent);
                                Editor editor = voteIdSP.edit();
                                editor.putString("publish_card_id", votePlayerGroup.getM_strId());
                                editor.commit();
                            }
                        }
                    }
                });
            }

            @Override
            public void onVoteSubmitRet(int arg0) {
            }

            @Override
            public void onVotePostUrl(String arg0, long arg1) {
            }
        });

        mFragmentManager = getSupportFragmentManager(); // 获取fragment管理器
        fragmentManager = getSupportFragmentManager();

        // Every clickable view goes to onClick, which switches on the view id.
        mBtnDoc.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgFinish.setOnClickListener(this);
        mBtnPublicChat.setOnClickListener(this);
        top4_rl.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        btnHand.setOnClickListener(this);
        btnEnlarge.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        initModule();

    }

    /**
     * The join is asynchronous; the player reports back to this activity, which is passed as the
     * OnPlayListener.
     */
    public void initPlayer(InitParam param) {
        // 加入直播间
        mPlayer.join(getApplicationContext(), param, this);
    }

    /**
     * Puts the video into the upper container. Then, in one transaction, it adds chat, hides it
     * and adds the board, so the doc tab shows first while chat already exists but is hidden. The
     * join starts last unless a restore will do it.
     */
    private void initModule() {

        // 初始化一个视频module用于展示画面
        FragmentTransaction transaction2 = fragmentManager.beginTransaction(); // 开启事务
        processVideoFragment(transaction2); // 处理视频模块
        transaction2.commit(); // 提交操作

        FragmentTransaction transaction = mFragmentManager.beginTransaction(); // 开启事务
        processChatFragment(transaction); // 处理聊天模块
        hideFragment(transaction);
        processDocFragment(transaction); // 处理文档模块

        transaction.commit(); // 提交操作

        if (!bRestoreJoin) {
            initInitParam();
        }
    }

    /**
     * Posts to the UI thread so that callbacks can call it from anywhere; when isShow is false the
     * overlay is hidden and tip is ignored.
     */
    private void showTip(final boolean isShow, final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    if (relTip.getVisibility() != View.VISIBLE)
                        relTip.setVisibility(View.VISIBLE);
                    txtTip.setText(tip);
                } else
                    relTip.setVisibility(View.GONE);
            };
        });

    }

    /**
     * Only result 6 marks the join as done, by sending SUCCESSJOIN to mHandler. Every result hides
     * the tip and toasts a message, and unknown codes show the code itself, for example 9 gives
     * the generic join error followed by 9.
     */
    @Override
    public void onJoin(int result) {
        String msg;
        GenseeLog.d(TAG, "onJoin result = " + result);
        Log.i(TAG, "onJoin result = " + result);
        switch (result) {
        case 6:
            msg = "加入成功";
            mHandler.sendEmptyMessage(HANDlER.SUCCESSJOIN);
            break;
        case 7:
            msg = "正在加入";
            break;
        case 8:
            msg = "连接失败";
            break;
        case 10:
            msg = "连接服务器失败";
            break;
        case 11:
            msg = "直播还未开始";
            break;
        case 12:
            msg = "人数已满";
            break;

        default:
            msg = ("加入返回错误" + result);
            break;
        }
        showTip(false, "");
        toastMsg(msg);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        Message mesMessage = mHandler.obtainMessage(HANDlER.USERINCREASE, userInfo);
        mHandler.sendMessage(mesMessage);
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        Message mesMessage = mHandler.obtainMessage(HANDlER.USERDECREASE, userInfo);
        mHandler.sendMessage(mesMessage);
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {
        Message mesMessage = mHandler.obtainMessage(HANDlER.USERUPDATE, userInfo);
        mHandler.sendMessage(mesMessage);
    }

    @Override
    public void onReconnecting() {
        GenseeLog.d(TAG, "onReconnecting");
        mHandler.sendEmptyMessage(HANDlER.RECONNECTING);
    }

    /**
     * Reason 2 sends SUCCESSLEAVE, which opens the kicked-out dialog, and also opens the error
     * dialog; confirming either one finishes the activity. Reasons not listed leave msg null, so
     * nothing is shown and the activity stays.
     */
    @Override
    public void onLeave(int reason) {
        String msg = null;
        switch (reason) {
        case 1:
            msg = "您已经退出直播间";
            break;
        case 2:
            msg = "您已被踢出直播间";
            mHandler.sendEmptyMessage(HANDlER.SUCCESSLEAVE);
            break;
        case 3:
            msg = "连接超时，您已经退出直播间";
            break;
        case 4:
            msg = "直播已经停止";
            break;
        case 5:
            msg = "您已退出直播间，请检查网络、直播间等状态";
            break;
        case 14:
            msg = "被踢出直播间（相同用户在其他设备上加入）";
            break;

        default:
            break;
        }
        if (null != msg) {
            showErrorMsg(msg);
        }
    }

    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, "onCaching isCaching = " + isCaching);
    }

    @Override
    public void onDocSwitch(int docId, String docName) {
    }

    @Override
    public void onVideoBegin() {
        GenseeLog.d(TAG, "onVideoBegin");
        toastMsg("视频开始");
    }

    @Override
    public void onVideoEnd() {
        GenseeLog.d(TAG, "onVideoEnd");
        toastMsg("视频已停止");
    }

    @Override
    public void onAudioLevel(int level) {
    }

    /**
     * Every branch sets a message, and unknown codes show the raw code, for example -105 gives the
     * generic error with -105. The joining tip is hidden first.
     */
    @Override
    public void onErr(int errCode) {
        String msg;
        switch (errCode) {
        case 5:
            msg = "站点登录帐号或登录密码错误";
            break;
        case 4:
            msg = "口令错误";
            break;
        case -100:// domain不正确
            msg = "域名domain不正确";
            break;
        case -107:
            msg = "initparam参数不全";
            break;
        case -103:
            msg = "站点不可用，请联系客服或相关人员";
            break;
        case -104:
            msg = "网络不可用，请检查网络连接正常后再试";
            break;
        case -101:
            msg = "请求超时，稍后重试";
            break;
        case -106:
            msg = "service  错误，请确认是webcast还是training";
            break;
        case -108:// 第三方认证失败
            msg = "第三方认证失败";
            break;
        case 0:
            msg = "编号不存在";
            break;

        default:
            msg = "错误：errCode = " + errCode;
            break;
        }
        showTip(false, "");
        if (null != msg) {
            toastMsg(msg);
        }

    }

    /**
     * Dispatches by view id. In this class orientation 6 means full screen, 7 means the normal
     * view, and -1, not yet requested, also counts as normal. Upper-container changes go through
     * fragmentManager and the lower tabs through mFragmentManager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rotate: {
            FragmentTransaction transactionss;
            int orientationsss = this.getRequestedOrientation();
            // From full screen, rotate switches to 7 but keeps the panel enlarged: the panel takes
            // the start-up height, for example 1920 when the screen measured 1080 by 1920 at
            // start.
            if (orientationsss == 6) {
                isRotate = true;
                orientationsss = 7;
                lyTitle.setVisibility(View.GONE);
                ViewGroup.LayoutParams pp = top4_rl.getLayoutParams();
                pp = top4_rl.getLayoutParams();
                pp.height = height;
                top4_rl.setLayoutParams(pp);

                // Re-adds whichever view fills the upper container so it lays out at the new size;
                // when that is the board, processdocFragment builds a fresh one.
                transactionss = fragmentManager.beginTransaction(); // 开启事务
                if (isChange) {

                    processdocFragment(transactionss); // 处理文档白板
                } else {
                    processVideoFragment(transactionss); // 处理视频模块
                }
                transactionss.commit(); // 提交操作

            } else {
                // From any other value, rotate requests full screen and clears isRotate, so a
                // later return to portrait restores the normal layout.
                isRotate = false;
                lyTitle.setVisibility(View.VISIBLE);
                orientationsss = 6;
            }
            setRequestedOrientation(orientationsss);
            break;
        }
        case R.id.enlarge: {
            int orientations = this.getRequestedOrientation();
            // 7 or -1 means the normal view, so enlarge goes to full screen with the video in the
            // upper container and a rebuilt board in the lower one.
            if (orientations == 7 || orientations == -1) {
                orientations = 6;

                // 全屏切换transaction
                FragmentTransaction transactionfl = fragmentManager.beginTransaction(); // 开启事务
                // processdocFragment hides the video view and processVideoFragment shows it again,
                // so this order leaves the video visible and the fresh upper board hidden.
                processdocFragment(transactionfl); // 处理文档白板
                transactionfl.hide(docFragment);
                processVideoFragment(transactionfl); // 处理视频模块
                transactionfl.commit(); // 提交操作

                FragmentTransaction transactionfls = mFragmentManager.beginTransaction(); // 开启事务
                hideFragment(transactionfls);
                processDocFragment(transactionfls); // 处理文档白板
                transactionfls.commit(); // 提交操作
            } else {
                // Leaving full screen: if the board had replaced the video, the video goes back
                // and isChange is cleared.
                orientations = 7;

                isRotate = false;
                if (isChange) {
                    // 全屏transaction
                    FragmentTransaction transactionfl = fragmentManager.beginTransaction(); // 开启事务
                    processdocFragment(transactionfl); // 处理文档白板
                    transactionfl.hide(docFragment);
                    processVideoFragment(transactionfl); // 处理视频模块
                    transactionfl.commit(); // 提交操作

                    // 正常transaction
                    FragmentTransaction transactionfls = mFragmentManager.beginTransaction(); // 开启事务
                    hideFragment(transactionfls);
                    processDocFragment(transactionfls); // 处理文档白板
                    transactionfls.commit(); // 提交操作

                    isChange = false;

                }
            }

            setRequestedOrientation(orientations);

            break;
        }
        // A tap on the panel toggles the tool bar. In full screen the title hides along with it,
        // and when the bar appears the title stays hidden while isRotate is set.
        case R.id.top4_rl: {
            if (isToolShow) {
                relTool.setVisibility(View.GONE);
                isToolShow = false;
                int orientations = this.getRequestedOrientation();
                if (orientations == 6) {
                    lyTitle.setVisibility(View.GONE);
                }
            } else {
                relTool.setVisibility(View.VISIBLE);
                isToolShow = true;
                if (isRotate) {
                    lyTitle.setVisibility(View.GONE);
                } else {
                    lyTitle.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
        // Back always requests 7 and undoes a swap of the video for the board.
        case R.id.v_back: {
            int orientation = 7;
            setRequestedOrientation(orientation);

            if (isChange) {
                // 全屏transaction
                FragmentTransaction transactionfl = fragmentManager.beginTransaction(); // 开启事务
                processdocFragment(transactionfl); // 处理文档白板
                transactionfl.hide(docFragment);
                processVideoFragment(transactionfl); // 处理视频模块
                transactionfl.commit(); // 提交操作

                FragmentTransaction transactionfls = mFragmentManager.beginTransaction(); // 开启事务
                hideFragment(transactionfls);
                processDocFragment(transactionfls); // 处理文档白板
                transactionfls.commit(); // 提交操作

                isChange = false;

            }

            break;
        }
        // Once the room is joined, leaving asks for confirmation first; before that it finishes at
        // once.
        case R.id.v_finish:
            if (bJoinSuccess) {
                dialogLeave();
            } else {
                finish();
            }

            break;
        // The lower board is rebuilt each time, not just shown, and the underline moves to the doc
        // tab.
        case R.id.bnt_doc: {

            FragmentTransaction transactionfls = mFragmentManager.beginTransaction(); // 开启事务
            hideFragment(transactionfls);
            processDocFragment(transactionfls); // 处理文档白板
            transactionfls.commit(); // 提交操作

            docLine.setVisibility(View.VISIBLE);
            chatLine.setVisibility(View.GONE);
            break;
        }
        // Chat is kept and only shown, so its content is kept when switching tabs.
        case R.id.bnt_public_chat: {
            FragmentTransaction ftChat = mFragmentManager.beginTransaction(); // 开启事务
            hideFragment(ftChat);
            processChatFragment(ftChat); // 处理聊天模块
            ftChat.commit(); // 提交操作

            chatLine.setVisibility(View.VISIBLE);
            docLine.setVisibility(View.GONE);
            break;
        }
        // Toggles which view fills the upper container. Swapping in the board removes the lower
        // board and hides the video; swapping back restores the video and adds a new lower board.
        case R.id.change: {
            boolean flags = isChange;
            FragmentTransaction transactionfl;
            if (flags) {
                transactionfl = fragmentManager.beginTransaction(); // 开启事务
                processdocFragment(transactionfl); // 处理文档白板
                transactionfl.hide(docFragment);
                processVideoFragment(transactionfl); // 处理视频模块
                transactionfl.commit(); // 提交操作
                FragmentTransaction transactionfls = mFragmentManager.beginTransaction(); // 开启事务
                processDocFragment(transactionfls); // 处理文档白板
                transactionfls.commit(); // 提交操作

                isChange = false;
            } else {

                // 正常transaction
                FragmentTransaction transactionfls = mFragmentManager.beginTransaction(); // 开启事务
                transactionfls.remove(mDocFragment);
                transactionfls.commit();

                // 全屏transaction
                FragmentTransaction ft = fragmentManager.beginTransaction();// 开启事务
                ft.hide(mViedoFragment);
                processdocFragment(ft); // 处理文档白板
                ft.commit(); // 提交操作

                isChange = true;
            }
            break;
        }
        case R.id.hand:
            // A raised hand cannot be raised again until handDown clears the selection, so only
            // one countdown runs at a time.
            if (!v.isSelected()) {
                mPlayer.handUp(true, null);
                btnHand.setSelected(true);

                // 举手倒计时60秒，结束后自动放下
                handRun = new Runnable() {
                    private int time = 60;

                    @Override
                    public void run() {
                        btnHand.setBackgroundResource(R.drawable.hand_black);
                        txtCount.setText("" + time);
                        time--;
                        if (time < 0) {
                            handDown();
                        } else {
                            txtCount.postDelayed(this, 1000);
                        }
                    }
                };
                txtCount.post(handRun);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Restores the idle icon, clears the count, tells the player the hand is down and makes the
     * button usable again.
     */
    private void handDown() {
        btnHand.setBackgroundResource(R.drawable.hand);
        txtCount.setText("");
        mPlayer.handUp(false, null);
        btnHand.setSelected(false);
    }

    /**
     * Adds the video on first use and only shows it after that. In both cases its video view is
     * made visible right away, not at commit.
     */
    private void processVideoFragment(FragmentTransaction ft) {
        if (mViedoFragment == null) {
            mViedoFragment = new ViedoFragment(mPlayer);
            ft.add(R.id.fragement_update, mViedoFragment); // 加载fragment到指定视图层
        } else {
            ft.show(mViedoFragment);
        }
        if (null != mViedoFragment) {
            mViedoFragment.setVideoViewVisible(true);
        }
    }

    /**
     * Same show-or-add pattern as chat, in the lower container.
     */
    private void processQaFragment(FragmentTransaction ft) {
        if (mQaFragment == null) {
            mQaFragment = new QaFragment(mPlayer);
            ft.add(R.id.fragement_update_down, mQaFragment); // 加载fragment到指定视图层
        } else {
            ft.show(mQaFragment);
        }
    }

    /**
     * Unlike chat and video, an existing board is removed and replaced by a new DocFragment in the
     * same transaction, so the old one's state is lost.
     */
    private void processDocFragment(FragmentTransaction ft) {
        if (mDocFragment == null) {
            mDocFragment = new DocFragment(mPlayer);
            ft.add(R.id.fragement_update_down, mDocFragment); // 加载fragment到指定视图层
        } else {

            ft.remove(mDocFragment);
            mDocFragment = new DocFragment(mPlayer);
            ft.add(R.id.fragement_update_down, mDocFragment);

        }
    }

    /**
     * Upper-container counterpart of processDocFragment: it always installs a new board and hides
     * the video view right away. For that reason, callers that want the video visible call
     * processVideoFragment after it.
     */
    private void processdocFragment(FragmentTransaction ft) {
        if (docFragment == null) { // 判断docFragment是否为空
            docFragment = new DocFragment(mPlayer); // 实例化文档对象
            ft.add(R.id.fragement_update, docFragment); // 加载fragment到指定视图层
        } else {
            ft.remove(docFragment);
            docFragment = new DocFragment(mPlayer);
            ft.add(R.id.fragement_update, docFragment);
        }
        if (null != mViedoFragment) {
            mViedoFragment.setVideoViewVisible(false);
        }
    }

    /**
     * Creates chat once and afterwards only shows it, so the same instance serves every tab
     * switch.
     */
    private void processChatFragment(FragmentTransaction ft) {
        if (mChatFragment == null) {
            mChatFragment = new ChatFragment(mPlayer);
            ft.add(R.id.fragement_update_down, mChatFragment); // 加载fragment到指定视图层
        } else {
            ft.show(mChatFragment);
        }
    }

    /**
     * Hides each lower-container fragment that exists, so the process call that follows decides
     * what shows; null fields are skipped.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mChatFragment != null) {
            ft.hide(mChatFragment);
        }
        if (mQaFragment != null) {
            ft.hide(mQaFragment);
        }
        if (mDocFragment != null) {
            ft.hide(mDocFragment);
        }
    }

    /**
     * Shows chat alone; if it does not exist yet, it is added to the upper container, not the
     * lower one that processChatFragment uses.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        FragmentTransaction ft = mFragmentManager.beginTransaction(); // 开启事务
        hideFragment(ft);

        if (mChatFragment == null) {
            mChatFragment = new ChatFragment(mPlayer);
            ft.add(R.id.fragement_update, mChatFragment); // 加载fragment到指定视图层
        } else {
            ft.show(mChatFragment);
        }

        ft.commit(); // 提交操作
    }

    /**
     * Sends the user to the home screen with a new-task intent; the activity itself is not
     * finished.
     */
    public void exit() {
        Intent mHomeIntent = new Intent("android.intent.action.MAIN");
        mHomeIntent.addCategory("android.intent.category.HOME");
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(mHomeIntent);
    }

    /**
     * Kicked-out notice; confirming finishes the activity, and a touch outside the dialog does not
     * close it.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你已经被踢出");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Leave confirmation used by the finish button and the back key once the room is joined; only
     * the positive button finishes the activity.
     */
    public void dialogLeave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定离开");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Before a join succeeds, back behaves as usual and closes the screen without asking.
     */
    @Override
    public void onBackPressed() {
        if (bJoinSuccess) {
            dialogLeave();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unregisters both receivers from initWidget, then stops the log service and leaves and
     * releases the player before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(numberReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        stopLogService();

        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        // The player leaves and is released whether the join succeeded, is still pending or
        // failed. leave comes before release.
        if (null != mPlayer) {
            mPlayer.leave();
            mPlayer.release(this);
            bJoinSuccess = false;
        }
    }

    /**
     * Builds the dialog on the UI thread because onLeave calls this from a player callback;
     * confirming finishes the activity.
     */
    private void showErrorMsg(final String sMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerDemoActivity.this);
                builder.setTitle("提示");
                builder.setMessage(sMsg);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlayerDemoActivity.this.finish();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Null messages are ignored; the toast uses the application context and is posted to the UI
     * thread.
     */
    private void toastMsg(final String msg) {
        if (null != msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Started in onCreate; the intent is kept so that stopLogService can stop the same service in
     * onDestroy.
     */
    private void startLogService() {
        serviceIntent = new Intent(PlayerDemoActivity.this, LogCatService.class);
        startService(serviceIntent);
    }

    private void stopLogService() {
        if (null != serviceIntent) {
            stopService(serviceIntent);
        }
    }

    /**
     * Landscape always applies the full-screen layout; any other orientation restores the normal
     * layout unless the rotate button set isRotate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoFullScreen();
        } else {
            if (!isRotate) {
                videoNormalScreen();
            }
        }
    }

    /**
     * Hides the title, tool bar and surrounding chrome, shows the back arrow and makes the panel
     * as tall as the start-up width, for example 1080 when the screen measured 1080 by 1920.
     */
    private void videoFullScreen() {

        lyTitle.setVisibility(View.GONE);
        relTool.setVisibility(View.GONE);
        lyTop2.setVisibility(View.GONE);
        lyTop3.setVisibility(View.GONE);
        imgFinish.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        // 屏幕共享时不显示切换按钮
        if (isScreenStatus) {
            btnChange.setVisibility(View.GONE);
            btnRotate.setVisibility(View.GONE);
            btnEnlarge.setVisibility(View.GONE);
        } else {
            btnChange.setVisibility(View.VISIBLE);
            btnRotate.setVisibility(View.VISIBLE);
            btnEnlarge.setVisibility(View.VISIBLE);
        }
        btnEnlarge.setBackgroundResource(R.drawable.smallscreen);

        ViewGroup.LayoutParams pp = top4_rl.getLayoutParams();
        pp = top4_rl.getLayoutParams();
        pp.height = width;
        top4_rl.setLayoutParams(pp);
    }

    /**
     * Restores the chrome and picks a fixed panel height by start-up width: 480 gives 240, 720
     * gives 500, and 1080 or any other width gives 700.
     */
    private void videoNormalScreen() {

        lyTitle.setVisibility(View.VISIBLE);
        relTool.setVisibility(View.VISIBLE);
        lyTop2.setVisibility(View.VISIBLE);
        lyTop3.setVisibility(View.VISIBLE);
        imgFinish.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.GONE);
        // 显示全屏按钮，隐藏切换按钮
        btnChange.setVisibility(View.GONE);
        btnRotate.setVisibility(View.GONE);
        btnEnlarge.setVisibility(View.VISIBLE);
        btnEnlarge.setBackgroundResource(R.drawable.bigscreen);

        ViewGroup.LayoutParams pp = top4_rl.getLayoutParams();
        pp = top4_rl.getLayoutParams();
        if (width == 480) {
            pp.height = 240;
        } else if (width == 720) {
            pp.height = 500;
        } else if (width == 1080) {
            pp.height = 700;
        } else {
            pp.height = 700;
        }
        top4_rl.setLayoutParams(pp);
    }

    /************************* Player Interface *************************/

    @Override
    public void onPublish(boolean isOn) {
        String s = isOn ? "直播（上课）中" : "直播暂停（下课）";
        toastMsg(s);
    }

    @Override
    public void onPageSize(int pos, int w, int h) {
    }

    @Override
    public void onVideoDataNotify() {

    }

    @Override
    public void onSubject(String subject) {
        GenseeLog.d(TAG, "onSubject subject = " + subject);

    }

    @Override
    public void onRosterTotal(int total) {
        GenseeLog.d(TAG, "onRosterTotal total = " + total);

    }

    @Override
    public void onPublicMsg(long utimes, String msg) {
        GenseeLog.d(TAG, "广播消息：" + msg);
        toastMsg("广播消息：" + msg);
    }

    /**
     * Posts to the UI thread because postInvite builds and shows a dialog.
     */
    @Override
    public void onInvite(final int type, final boolean isInvite) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postInvite(type, isInvite);
            }
        });
    }

    /**
     * Type 1 asks for audio, 2 for video and any other value for both. A withdrawn invitation
     * closes the dialog if it is showing and turns the microphone off.
     */
    private void postInvite(int type, boolean isInvite) {
        if (isInvite) {
            inviteMediaType = type;
            String media = "音视频";
            if (type == 1) {
                media = "音频";
            } else if (type == 2) {
                media = "视频";
            }
            if (null == dialog) {
                dialog = new AlertDialog.Builder(this).setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accept(true);
                    }
                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accept(false);
                    }
                }).create();
            }
            dialog.setMessage("老师邀请你打开" + media);
            dialog.show();
        } else {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            accept(false);
        }
    }

    /**
     * Opens or closes the microphone; the outcome comes back in onMicNotify, which acknowledges
     * the invitation.
     */
    private void accept(boolean isAccept) {
        mPlayer.openMic(this, isAccept, null);
    }

    /**
     * 1 (opened) and 2 (closed) update the video fragment on the UI thread and acknowledge with
     * true or false. 3 (failed) toasts, closes the microphone and acknowledges false. Other values
     * are only logged.
     */
    @Override
    public void onMicNotify(int notify) {
        GenseeLog.d(TAG, "onMicNotify notify = " + notify);
        switch (notify) {
        case 2:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViedoFragment.onMicColesed();
                }
            });
            mPlayer.inviteAck(inviteMediaType, false, null);
            break;

        case 1:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViedoFragment.onMicOpened(inviteMediaType);
                }
            });
            mPlayer.inviteAck(inviteMediaType, true, null);
            break;

        case 3:
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    toastMsg("麦克风打开失败，请重试并允许程序打开麦克风");
                }
            });
            mPlayer.openMic(this, false, null);
            mPlayer.inviteAck(inviteMediaType, false, null);
            break;
        }
    }

    @Override
    public void onCameraNotify(int notify) {
    }

    @Override
    public void onLiveText(String lang, String text) {
        toastMsg("文字直播" + "\n语言：" + lang + "\n内容：" + text);
    }

    /**
     * cmd 1 shows start, 2 shows end, and any other value shows cancel.
     */
    @Override
    public void onLottery(int cmd, String luckys) {

        String strCmd = "";

        if (1 == cmd)
            strCmd = "开始";
        else if (2 == cmd)
            strCmd = "结束";
        else
            strCmd = "取消";

        toastMsg("抽奖" + "\n指令：" + strCmd + "\n结果：" + luckys);
    }

    /**
     * Each call gets its own Runnable that holds its dialog and countdown. The first run creates
     * the dialog, and each run shows the remaining seconds and reschedules itself one second
     * later; for example maxTime 3 shows 3, 2, 1, 0 and then closes with a negative ack.
     * Confirming early acks true and removes the pending run.
     */
    @Override
    public void onRollcall(final int maxTime) {
        mHandler.post(new Runnable() {
            private RollcallDialog rollcallDialog = null;
            private int itimeOut;

            @Override
            public void run() {
                if (null == rollcallDialog) {
                    itimeOut = maxTime;
                    rollcallDialog = new RollcallDialog(PlayerDemoActivity.this, R.style.RollcallDialog,
                            new RollcallDialog.OnClickListener() {
                                @Override
                                public void back() {
                                    rollcallAck(true);
                                }
                            });
                    rollcallDialog.init();
                    rollcallDialog.setCancelable(false);
                    rollcallDialog.show();
                }
                rollcallDialog.setTime(itimeOut);
                itimeOut--;
                if (itimeOut < 0) {
                    rollcallDialog.dismiss();
                    rollcallAck(false);
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }

            private void rollcallAck(final boolean isOk) {
                mHandler.removeCallbacks(this);
                mPlayer.rollCallAck(isOk, new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean arg0, int arg1, String arg2) {
                        // arg0 is taken as the success flag; on success the toast tells apart a
                        // sign-in from a missed one.
                        toastMsg(arg0 ? (isOk ? "本次签到成功" : "您本次未签到") : "操作失败");
                    }
                });
            }
        });
    }

    @Override
    public void onFileShare(int cmd, String fileName, String fileUrl) {
    }

    @Override
    public void onFileShareDl(int result, String srcPath, String dstPath) {
    }

    @Override
    public void onVideoSize(int width, int height, boolean isAs) {
        GenseeLog.d(TAG, "onVideoSize");
    }

    @Override
    public void onModuleFocus(int moduleId) {
    }

    /**
     * When sharing starts in full screen, a posted click on change swaps the board out if needed,
     * and the switch buttons are hidden. In the normal view it either posts clicks on rotate and
     * then change, or requests full screen with the video shown. When sharing ends it returns to 7
     * with the video and a new lower board.
     */
    @Override
    public void onScreenStatus(boolean isAs) {
        int orientations = this.getRequestedOrientation();
        FragmentTransaction fts;
        if (isAs) {
            isScreenStatus = true;
            isRotate = false;
            if (orientations != 7 && orientations != -1) {
                if (isChange) {
                    hander.sendEmptyMessage(0);
                } else
                    hander.sendEmptyMessage(1);
            } else {
                if (isChange) {
                    hander.sendEmptyMessage(2);
                } else {
                    orientations = 6;
                    fts = mFragmentManager.beginTransaction();
                    fts.hide(mViedoFragment);
                    hideFragment(fts);
                    processVideoFragment(fts); // 处理视频模块
                    fts.commit(); // 提交操作
                }
            }
        } else {
            isScreenStatus = false;
            orientations = 7;
            fts = mFragmentManager.beginTransaction();
            fts.hide(mViedoFragment);
            hideFragment(fts);
            processVideoFragment(fts); // 处理视频模块
            processDocFragment(fts);
            fts.commit(); // 提交操作

        }

        setRequestedOrientation(orientations);

    }

    /**
     * Message codes for mHandler; player callbacks send these instead of touching views directly.
     */
    interface HANDlER {
        int USERINCREASE = 1;
        int USERDECREASE = 2;
        int USERUPDATE = 3;
        int SUCCESSJOIN = 4;
        int SUCCESSLEAVE = 5;
        int CACHING = 6;
        int CACHING_END = 7;
        int RECONNECTING = 8;
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * the join, kicked-out, buffering and reconnecting messages update the UI.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // bJoinSuccess is set only here, on the main thread. It controls confirmation on leave.
            case HANDlER.SUCCESSJOIN:
                // The back and finish views are enabled, the progress bar is hidden and the video
                // fragment is told the join result.
                imgBack.setEnabled(true);
                imgFinish.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                bJoinSuccess = true;

                if (null != mViedoFragment) {
                    mViedoFragment.onJoin(bJoinSuccess);
                }
                break;
            case HANDlER.SUCCESSLEAVE:
                dialog();
                break;
            case HANDlER.CACHING:
                showTip(true, "正在缓冲...");
                relTip.setVisibility(View.VISIBLE);
                break;
            case HANDlER.CACHING_END:
                showTip(false, "");
                break;
            case HANDlER.RECONNECTING:
                showTip(true, "正在重连...");
                break;

            default:
                break;
            }

            super.handleMessage(msg);
        }

    };
    /**
     * Messages from onScreenStatus. Code 0 clicks change and then falls through into code 1, which
     * hides the change, rotate and enlarge buttons. Code 2 clicks rotate, which from the normal
     * view requests full screen, and then clicks change.
     */
    private Handler hander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                btnChange.performClick();
            case 1:
                btnChange.setVisibility(View.GONE);
                btnRotate.setVisibility(View.GONE);
                btnEnlarge.setVisibility(View.GONE);
                break;
            case 2:
                btnRotate.performClick();
                btnChange.performClick();
                break;
            }

        };
    };

    @Override
    public void onIdcList(List<PingEntity> idcList) {
        // Forwards the server list to the video fragment.
        mViedoFragment.onIdcList(idcList);
    }

    @Override
    public void onLiveInfo(LiveInfo info) {
    }

    @Override
    public void onThirdVote(String uuid) {
    }

    @Override
    public void onRewordEnable(boolean showReward, boolean showRedBag) {
    }

    @Override
    public void onRedBagTip(RewardResult result) {
    }

    @Override
    public void onGetUserInfo(UserInfo[] arg0) {

    }

    /**
     * Handles both local actions. enlarge with "1" moves the board into the upper container in
     * full screen unless isRotate is set. "0" returns to 7 with the video and a new lower board.
     * Any other value toggles the tool bar like a tap on the panel. stopZS finishes the activity.
     */
    class MessageSendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentTransaction transaction = null;
            FragmentTransaction transaction2;
            int orientationss;
            if (intent.getAction().equals("enlarge.action")) {
                String message = intent.getStringExtra("enlarge");

                if (message.equals("1")) {
                    if (!isRotate) {
                        transaction = mFragmentManager.beginTransaction(); // 开启事务
                        // The lower board is removed before a fresh one goes into the upper
                        // container, so only the upper board remains visible.
                        transaction.remove(mDocFragment);
                        transaction.commit();
                        orientationss = 6;
                        setRequestedOrientation(orientationss);
                        transaction2 = fragmentManager.beginTransaction();// 开启事务
                        transaction2.hide(mViedoFragment);
                        processdocFragment(transaction2); // 处理文档白板
                        transaction2.commit(); // 提交操作
                        relTool.setVisibility(View.VISIBLE);
                        isToolShow = true;
                        isChange = true;
                    }
                } else if (message.equals("0")) {
                    orientationss = 7;
                    setRequestedOrientation(orientationss);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    processdocFragment(ft); // 处理文档白板
                    ft.hide(docFragment);
                    processVideoFragment(ft); // 处理视频模块
                    ft.commit(); // 提交操作

                    FragmentTransaction ftdoc = mFragmentManager.beginTransaction();
                    processDocFragment(ftdoc); // 处理文档白板
                    ftdoc.commit(); // 提交操作

                    relTool.setVisibility(View.GONE);
                    isToolShow = false;
                    isChange = false;
                } else {

                    orientationss = getRequestedOrientation();
                    if (isToolShow) {
                        lyTitle.setVisibility(View.GONE);
                        isToolShow = false;
                        relTool.setVisibility(View.GONE);
                    } else {
                        if (isRotate) {
                            lyTitle.setVisibility(View.GONE);
                        } else {

                            lyTitle.setVisibility(View.VISIBLE);
                        }
                        isToolShow = true;
                        relTool.setVisibility(View.VISIBLE);
                    }
                }
            } else if (intent.getAction().equals("stopZS.action")) {
                finish();
            }
        }
    }

    @Override
    public void onGotoPay(PayInfo arg0) {
    }
}
