/*
 * Runs a one-to-one chat screen with the contact given by the launching intent's "userId", over a
 * Smack XMPP connection, and shows up to the last 30 stored messages through the inner adapter.
 * Text is sent directly as a JSON body. Recorded audio and pictures are uploaded over HTTP first;
 * the onHttpSuccess callbacks wrap the returned content name in a JSON body, send it, append it to
 * listMsg, store it, and broadcast "newMessageSend.action". Four MainReceiver instances feed in
 * incoming messages, finished recordings, connection changes and receipts, and either post to the
 * handler or reload the list. The "sender" flag hides the text bar and skips the recorder, media
 * player and audio receiver.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTHeadLogo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.smack.SendReadStatus;
import cn.com.ixvozo.shopping.yunxiaotong.smack.TimeRender;
import cn.com.ixvozo.shopping.yunxiaotong.smack.XmppConnectionTool;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;
import cn.com.ixvozo.shopping.yunxiaotong.util.AudioRecorder;
import cn.com.ixvozo.shopping.yunxiaotong.util.BitmapCompress;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.RecordButton;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTOpenFireLoginManager;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;

/**
 *
 * 描 述： 绑定用户通讯程序
 *
 */

public class YxtClientActivity extends BaseActivityYxt implements OnCompletionListener {

    /**
     * Set in onCreate to the part of userId before the first "@", for example "abc@host" gives
     * "abc". It is static, so every instance of this activity shares it and the one created last
     * sets it.
     */
    private static String chatRecordId = null;
    /**
     * Per-contact directory under external storage, always ending in "/", for example
     * ".../Yxt/chatRecord/abc/". Pictures written before upload go here, recordings are renamed
     * into it after upload, and outgoing audio rows play from PATH plus the stored content name.
     */
    private static String PATH = null;

    /**
     * Computed once when the class loads. Incoming audio is looked up here by its message content
     * and downloaded here when absent, and isInDownloadPath uses the canonical form of this
     * directory as its boundary.
     */
    private final static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Yxt/Record/Download/";// 下载文件存放路径


    private EditText msgEditText;
    private ListView listview;
    private MyAdapter adapter;

    /**
     * Created by initMediaplayer only when the flag is not "sender". playAudio resets it before
     * each file, and onDestroy releases it.
     */
    private MediaPlayer mMediaPlayer;

    private ChatManager chatManager;


    /**
     * Smack chat addressed to userId, built by initNewChat. It is rebuilt when the connection
     * broadcast arrives, so later sends go through the ChatManager of the current connection.
     */
    private Chat newChat;
    /**
     * Each of the four fields holds its own MainReceiver registered for one action. They share a
     * single class whose onReceive branches on the intent action.
     */
    private MainReceiver mainReceiver;
    private MainReceiver audioReceiver;
    private MainReceiver xmppReceiver;
    private MainReceiver receiptReceiver;

    /**
     * Own id from the "USERID" extra. It is stored as each outgoing message's myname and is the
     * first key of the database queries.
     */
    private String userId;
    /**
     * Contact id from the "userId" extra. It is the chat target, the filter for incoming
     * broadcasts, and the source of chatRecordId.
     */
    private String senderId;
    private String userName;
    /**
     * Stanza id of the most recent send, replaced by a fresh UUID for each text, audio or image
     * message.
     */
    private String messageId;
    /**
     * Static map from a file path to a soft reference to the decoded thumbnail. It is created
     * lazily in initViewAndData and read by getDiskBitmap, so the adapter must not draw an
     * outgoing image before initViewAndData has run.
     */
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache;

    /**
     * Replaced in onCreate by the "flag" extra, which may be null. Every check writes
     * "sender".equals(msgKindFlag), so a null value is treated like any flag other than "sender".
     */
    private String msgKindFlag = "";

    /**
     * Backing list of the adapter. query appends to it, so callers clear it before reloading.
     * Sends append outgoing rows, and handler case 1 appends incoming ones.
     */
    private List<YxtMessage> listMsg = new ArrayList<YxtMessage>();

    //语音文件
    private File audioFile;
    /**
     * Set from the "audio.action" broadcast extras. Upload callback flag 0 reads audioTime as the
     * "length" and tip of the message and renames audioFile into PATH.
     */
    private String audioFilename;
    private String audioTime;

    //图片文件
    private File picFile;
    /**
     * Filled from the "_data" column of the row the gallery picker returns.
     */
    private String localPicPath; //从本地选取的图片文件路径

    /**
     * Tracks whether bottom_menu is showing. The attach button toggles it, and tapping the text
     * field resets it to hidden.
     */
    private boolean btnFlag = false;

    /**
     * Extensions passed to the upload parameter builder. extPicture is also the suffix of every
     * picture file written under PATH.
     */
    private String extAudio = "amr";
    private String extPicture = "jpg";

    /**
     * myHead is the user's own head-logo name, filled after the profile request succeeds.
     * linkmanHead comes from the "yourhead" extra. Both are appended to REMOTE_HEADLOGO_URL when
     * rows are drawn.
     */
    private String myHead = "";
    private String linkmanHead = "";

    /**
     * Read back from saved instance state. When it is non-empty, after a restore or after a camera
     * result with request code 0, the picture at this path is compressed and uploaded.
     */
    private String capturePath = "";    //拍照的图片路径
    /**
     * Fetched from the system service on the first copy and reused after that.
     */
    private ClipboardManager mClipboard = null;    //定义剪贴板管理

    /**
     * Cleared on the first handler refresh, so sendReadStatus runs at most once per instance,
     * after the history first loads.
     */
    private boolean isfirst = true;
    /**
     * Comma-joined ids of unread incoming messages built by sendReadStatus. It is non-empty only
     * when there is at least one receipt to send.
     */
    private String messageIds = "";


    /**
     * When recreated from saved state, this first asks the login manager to log in again and
     * resends a pending camera picture. It then reads the extras, derives the per-contact paths,
     * and prepares recording and playback unless the flag is "sender". Next it opens the chat,
     * starts the profile request that loads the history, and wires up the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
            YXTOpenFireLoginManager.getInstance(getContext()).loginOpenfire(true);
            if (capturePath != null && !capturePath.equalsIgnoreCase("")) {
                uploadImageAndSend(capturePath);
            }
        }
        // The "userId" extra must be present, because the split below dereferences it.
        senderId = getIntent().getStringExtra("USERID");
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        linkmanHead = getIntent().getStringExtra("yourhead");
        msgKindFlag = getIntent().getStringExtra("flag");
        setContentView(R.layout.y_formclient);
        // split without an "@" returns the whole string, so a bare id is used as is.
        chatRecordId = userId.split("@")[0];//用来保存聊天记录id
        PATH = Environment.getExternalStorageDirectory()
                .getPath() + "/Yxt/chatRecord/" + chatRecordId + "/";
        LogUtil.e("yxtClientActivity", "聊天记录ID= " + PATH);

        // The probe records briefly on a throwaway recorder. Any exception shows the toast asking
        // the user to grant recording permission, and the press-to-talk button is then left
        // without a recorder, because setAudioRecord sits inside the same try.
        if (!"sender".equals(msgKindFlag)) {
            //录音检测
            try {
                AudioRecorder audioRecorder = new AudioRecorder();
                audioRecorder.ready();
                audioRecorder.start();
                audioRecorder.stop();
                RecordButton btn = (RecordButton) findViewById(R.id.press_sound);
                // The button gets a fresh recorder, not the probed one, which has already been
                // stopped.
                btn.setAudioRecord(new AudioRecorder());
            } catch (Exception e) {
                ToastManager.showToast(this, "请在权限管理中打开录音权限");
            }
            GlobalDatasYxt.setCLIENT(true);
            initMediaplayer();
            // On completion, stopMusic runs so isPlaying is false before the next tap.
            mMediaPlayer.setOnCompletionListener(YxtClientActivity.this);// 播放完毕监听
        }
        listview = (ListView) findViewById(R.id.formclient_listview);

        // The chat must exist before any send, and the connection is read from XmppConnectionTool
        // at this moment.
        initNewChat();

        // History is loaded from this request's onSuccess, so myHead is set before rows are drawn.
        // If the request fails, the list stays empty until a connection or receipt broadcast
        // reloads it.
        getMyHeadLogo();

        YXTDBManager.getInstance(YxtClientActivity.this).C_upData2(userId);

        initViewAndData();

    }

    /**
     * Posts GET_USERINFO with the user's upper-cased id. On success it stores the returned head
     * logo in the cached user under "key_user", copies it into myHead, then clears and reloads
     * listMsg. Nothing happens when no user is cached or the request fails.
     */
    private void getMyHeadLogo() {
        YxtUser yxtuser = GlobalDatasYxt.getUser(YxtClientActivity.this);
        if (yxtuser != null) {
            String userID = yxtuser.getUserid().toUpperCase();
            CloudClientYXT.doHttpRequest(YxtClientActivity.this, ConstantYXT.GET_USERINFO,
                    NetImplYxt.getInstance().getPostStrWithGetUser(userID), null, new JSONResultHandler() {

                        @Override
                        public void onSuccess(String response) {
                            YXTUserInfo info = JSON.parseObject(response, YXTUserInfo.class);
                            if (info != null) {
                                String headlogo = info.getHeadlogo();
                                // The cached user is fetched again here and written back with the
                                // new logo, so later getUser calls see it.
                                YxtUser yxtuser = GlobalDatasYxt.getUser(YxtClientActivity.this);
                                yxtuser.setHeadlogo(headlogo);
                                GlobalDatasYxt.getCache(YxtClientActivity.this).put("key_user", yxtuser);
                                myHead = GlobalDatasYxt.getUser(YxtClientActivity.this).getHeadlogo();
                                // query only appends, so the list is cleared first. Without the
                                // clear, rows already loaded by a broadcast would appear twice.
                                listMsg.clear();
                                query(senderId, userId);
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        }
    }

    /**
     * Sets the title, installs every click listener, registers the four receivers and builds a new
     * adapter. The connection broadcast calls it again after unregistering the receivers, so each
     * call creates fresh receiver objects. Title rule: a non-empty memo name wins, an empty memo
     * name falls back to the stored user name, and a null memo or no stored row falls back to the
     * intent's userName.
     */
    private void initViewAndData() {
        List<YXTHeadLogo> msg_list = YXTDBManager.getInstance(getContext()).U_query(GlobalDatasYxt.getUser(getContext()).getMobile(), userId);
        if (msg_list.size() == 0) {
            initTitle(userName);
        } else {
            if (msg_list.get(0).getMemoName() != null) {
                if (msg_list.get(0).getMemoName().equals("")) {
                    initTitle(msg_list.get(0).getUserName());
                } else {
                    initTitle(msg_list.get(0).getMemoName());
                }
            } else {
                initTitle(userName);
            }
        }

        //返回键监听
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        // Resets the unread badge for this contact to 0 and refreshes the tab badge before
        // leaving. It also hides the keyboard if a window is attached.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YXTBadgeManager.getInstance().updateCount(userId, 0);
                YXTTabActivity.updateBadge();
                //隐藏软键盘
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });
        // Receivers are created anew on every call, because the connection branch unregisters the
        // old ones and then calls this method again.
        mainReceiver = new MainReceiver();
        audioReceiver = new MainReceiver();
        xmppReceiver = new MainReceiver();
        receiptReceiver = new MainReceiver();
        //注册广播
        registerReceiver(mainReceiver, new IntentFilter(
                "newMessage.action"));
        if (!"sender".equals(msgKindFlag)) {
            // The audio receiver is local to the process and is registered only outside "sender"
            // mode. onDestroy and the connection branch unregister it under the same condition and
            // through the same manager.
            LocalBroadcastManager.getInstance(this).registerReceiver(audioReceiver, new IntentFilter(
                    "audio.action"));
        }
        registerReceiver(xmppReceiver, new IntentFilter(
                "XMPPconnection.action"));
        registerReceiver(receiptReceiver, new IntentFilter(
                "receipt.action"));
        // 定义一个缓存所有开启的bitmap对象的集合
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        // In "sender" mode the text input bar is hidden, so no text can be typed.
        if ("sender".equals(msgKindFlag)) {
            RelativeLayout tlayout = (RelativeLayout) findViewById(R.id.send_text);
            tlayout.setVisibility(View.GONE);
        }
        // With ALWAYS_SCROLL, the list jumps to the last row on every notifyDataSetChanged, so new
        // messages stay in view.
        listview.setTranscriptMode(listview.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MyAdapter(this);
        listview.setAdapter(adapter);
        // With an empty list, this passes -1.
        listview.setSelection(listview.getAdapter().getCount() - 1);
        // Tapping any row only hides the soft keyboard.
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                View v = getWindow().peekDecorView();
                if (v != null) {
                    InputMethodManager inputmanger =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        msgEditText = (EditText) findViewById(R.id.formclient_text);
        // Tapping the text field closes the attachment menu and keeps btnFlag in step.
        msgEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout r = (LinearLayout) findViewById(R.id.bottom_menu);
                r.setVisibility(View.GONE);
                btnFlag = false;


            }
        });
        //附件按钮
        Button btattach = (Button) findViewById(R.id.formclient_btattach);

        // Shows or hides the attachment menu on alternate taps, based on btnFlag.
        btattach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LinearLayout r = (LinearLayout) findViewById(R.id.bottom_menu);
                if (!btnFlag) {
                    r.setVisibility(View.VISIBLE);
                    btnFlag = true;
                } else {
                    r.setVisibility(View.GONE);
                    btnFlag = false;
                }
            }
        });
        //相机拍摄
        LinearLayout takePhoto = (LinearLayout) findViewById(R.id.take_photo);
        // Opens the in-app camera with request code 0 only when external storage is mounted. The
        // result comes back either as RESULT_OK, which uses capturePath, or as result code 512
        // with a "localPicPath" extra.
        takePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(YxtClientActivity.this, MyCameraActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    showToast("SD卡无效");
                }
            }
        });

        //从相册获取图片
        LinearLayout getPhoto = (LinearLayout) findViewById(R.id.get_photo);
        // Request code 1. onActivityResult resolves the picked image through its "_data" column.
        getPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });

        //语音按钮
        Button sound = (Button) findViewById(R.id.formclient_sound_button);
        // Switches the input bar to press-to-talk and hides the soft keyboard.
        sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RelativeLayout tlayout = (RelativeLayout) findViewById(R.id.send_text);
                LinearLayout slayout = (LinearLayout) findViewById(R.id.send_sound);
                tlayout.setVisibility(View.GONE);
                slayout.setVisibility(View.VISIBLE);

                //隐藏软键盘
                View v = getWindow().peekDecorView();
                if (v != null) {
                    InputMethodManager inputmanger =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        //文字按钮
        Button text = (Button) findViewById(R.id.formclient_text_button);
        // Switches back to text input, focuses the field and toggles the soft keyboard.
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RelativeLayout tlayout = (RelativeLayout) findViewById(R.id.send_text);
                LinearLayout slayout = (LinearLayout) findViewById(R.id.send_sound);
                tlayout.setVisibility(View.VISIBLE);
                slayout.setVisibility(View.GONE);
                msgEditText.requestFocus();
                InputMethodManager inputmanger =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Only IME_ACTION_SEND triggers a send, but returning true consumes every editor action.
        msgEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String msg = msgEditText.getText().toString();
                    if (msg.length() > 0) {
                        // The body is a JSON object with "type" and "content" keys. Receivers
                        // branch on the type, as getView does.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("type", "TEXT");
                        map.put("content", msg);
                        String jason = StringUtil.hashMapToJson(map);
                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setBody(jason);
                        // The same UUID goes on the stanza and the stored row, so later delivery
                        // and read receipts can match the row by id.
                        messageId = UUID.randomUUID().toString();//获取消息id
                        message.setStanzaId(messageId);
                        // The nested ifs have no braces. With no network nothing happens, and with
                        // a network but no live connection the else below runs. In both cases the
                        // text stays in the box and no row is added.
                        if (NetUtil.checkNet(getContext()))//检测网络
                            if (XmppConnectionTool.getConnection().isConnected()) {
                                try {
                                    // The local row, the database records and the broadcast come
                                    // only after sendMessage returns. A NotConnectedException
                                    // skips all of them and shows the send-failed toast.
                                    newChat.sendMessage(message);
                                    msgEditText.setText("");
                                    YxtMessage m = new YxtMessage();
                                    m.setMyname(senderId);
                                    m.setUserid(userId);
                                    m.setUserName(userName);
                                    m.setMsg(msg);
                                    m.setType("TEXT");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date now = new Date(System.currentTimeMillis());
                                    String newtime = sdf.format(now);
                                    m.setDate(newtime);
                                    m.setFrom("OUT");
                                    m.setHeadlogo(linkmanHead);
                                    m.setMessageId(messageId);
                                    // A status of "false" shows the "sent" label. Receipts later
                                    // change it to "ok" (delivered) or "reading" (read), as mapped
                                    // at the end of getView.
                                    m.setStatus("false");
                                    m.chatItemState = "";
                                    listMsg.add(m);
                                    adapter.notifyDataSetChanged();

                                    // Stores the message, then updates the conversation summary
                                    // when one already exists for this pair, or inserts a new
                                    // YxtChatView otherwise.
                                    YXTDBManager.getInstance(YxtClientActivity.this).M_add(m);
                                    if (YXTDBManager.getInstance(getContext()).C_groupInfo(senderId, userId).size() != 0) {
                                        YXTDBManager.getInstance(getContext()).C_upMessageData(userId, userName, null, msg, newtime, "TEXT", linkmanHead, "");
                                    } else {
                                        YxtChatView messages = new YxtChatView();
                                        messages.myname = senderId;
                                        messages.userid = userId;
                                        messages.userName = userName;
                                        messages.msg = msg;
                                        messages.date = newtime;
                                        messages.type = "TEXT";
                                        messages.headlogo = linkmanHead;
                                        messages.chatItemState = "";
                                        YXTDBManager.getInstance(getContext()).C_add(messages);
                                    }
                                    //发送消息广播
                                    Intent intent = new Intent(
                                            "newMessageSend.action");
                                    Bundle b = new Bundle();
                                    b.putSerializable("message", m);
                                    intent.putExtras(b);
                                    sendBroadcast(intent);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                    showToast("发送失败..");
                                }
                            } else {
                                //判断是否需要自动登录
                                boolean isFirst = GlobalDatasYxt.isUserQuit();
                                if (!isFirst)
                                    YXTOpenFireLoginManager.getInstance(YxtClientActivity.this).loginOpenfire(true);
                            }
                    } else {
                        Toast.makeText(YxtClientActivity.this, "请输入信息", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                return true;
            }
        });

    }

    /**
     * createChat builds a new Chat object on each call, bound to whichever connection
     * XmppConnectionTool returns now.
     */
    private void initNewChat() {
        chatManager = ChatManager.getInstanceFor(XmppConnectionTool.getConnection());
        newChat = chatManager.createChat(userId);
    }

    /**
     * Appends at most the 30 newest stored messages to listMsg. For example, 45 rows give a start
     * index of 15, so rows 15 to 44 are added. Stacking from the bottom depends on the full row
     * count, so more than 8 stored rows anchor the list at the bottom. The adapter refresh goes
     * through handler message 0, which also sends read receipts the first time.
     */
    public void query(String senderid, String userid) {
        List<YxtMessage> msgs = YXTDBManager.getInstance(this).M_query(senderid, userid);
        if (msgs.size() > 30) {
            int size = msgs.size() - 30;
            for (int i = size; i < msgs.size(); i++) {
                listMsg.add(msgs.get(i));
            }
        } else {
            for (int i = 0; i < msgs.size(); i++) {
                listMsg.add(msgs.get(i));
            }
        }
        if (msgs.size() > 8) {
            listview.setStackFromBottom(true);
        } else {
            listview.setStackFromBottom(false);
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * RESULT_OK with code 0 uploads the camera picture from capturePath through uploadImageAndSend
     * (flag 1). Code 1 copies the gallery picture into PATH and uploads it with flag 2. Any other
     * result code is checked against 512, where the camera activity returns its own file path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (capturePath != null && !capturePath.equalsIgnoreCase("")) {
                        uploadImageAndSend(capturePath);
                    } else {
                        ToastManager.showToast(YxtClientActivity.this, "照片保存出错，请重新拍摄");
                    }
                    break;
                case 1:
                    // The gallery result's first row gives the file path in its "_data" column.
                    Uri uri = data.getData();

                    Cursor c = getContentResolver().query(uri, null, null, null, null);

                    c.moveToFirst();

                    localPicPath = c.getString(c.getColumnIndex("_data"));
                    c.close();
                    if (localPicPath != null && !localPicPath.equalsIgnoreCase("")) {
                        Bitmap bm = null;
                        try {
                            // An OutOfMemoryError leaves bm null, which leads to the "image too
                            // large" toast below.
                            bm = BitmapFactory.decodeFile(localPicPath);
                        } catch (OutOfMemoryError e) {
                            LogUtil.e("BITMAP", "内存溢出");
                        }
                        if (bm != null) {
                            // The compressed bitmap is written as a JPEG at quality 100 under a
                            // random UUID name in PATH, and that file is what gets uploaded.
                            bm = BitmapCompress.comp(bm);
                            picFile = new File(PATH, UUID.randomUUID().toString() + "." + extPicture);
                            BufferedOutputStream bos = null;
                            try {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    // 没有目录先创建目录
                                    if (!picFile.getParentFile().exists())
                                        picFile.getParentFile().mkdirs();
                                    bos = new BufferedOutputStream(new FileOutputStream(picFile));
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                                    bos.flush();
                                    bos.close();
                                    // Flag 2 routes the server reply to case 2 of
                                    // onHttpSuccess(int, String), which reads picFile for the
                                    // local row.
                                    doUploadHttpRequest(2, ConstantYXT.UPLOAD_URL,
                                            NetImplYxt.getInstance().getPostStrWithUploadYxt(extPicture),
                                            picFile, "正在发送..", true);
                                } else {
                                    showToast("保存失败，SD卡无效");
                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastManager.showToast(getContext(), "图片过大");
                        }

                    } else {
                        // Reached when the cursor gave a null or empty path.
                        ToastManager.showToast(YxtClientActivity.this, "保存失败，SD卡无效");
                    }
                    break;
            }
        } else if (resultCode == 512 && data != null) {
            uploadImageAndSend(data.getStringExtra("localPicPath"));
        }
    }

    /*创建处理消息的Handler对象*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    if (isfirst) {
                        isfirst = false;
                        sendReadStatus();
                    }
                    break;
                case 1:
                    YxtMessage m = (YxtMessage) msg.obj;
                    if (userId.equals(m.getUserid())) {
                        listMsg.add(m);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    //下载文件
    private void doDownLoad(final String id) throws IOException {
        System.out.println(id);
        if (!isInDownloadPath(new File(DOWNLOAD_PATH + id))) {
            throw new IOException("Invalid file name: " + id);
        }
        doDownloadHttpRequest(0,
                ConstantYXT.FILE_HOST + id, DOWNLOAD_PATH + id, "播放..", true);
    }

    /**
     * Compares canonical paths, which resolve "..", ".", and symbolic links. The separator
     * appended to the base means the directory itself and a sibling such as "Download2" do not
     * match. Any IOException while resolving returns false.
     */
    private static boolean isInDownloadPath(File file) {
        try {
            String base = new File(DOWNLOAD_PATH).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks every incoming row. A row with a null status is marked read locally with no receipt. A
     * row with status "unread" is marked read and its id is added to messageIds, so ids a and b
     * give "a,b". One receipt carrying all collected ids then goes to the user id of the first row
     * in listMsg.
     */
    protected void sendReadStatus() {
        boolean isFirst = true;
        for (int i = 0; i < listMsg.size(); i++) {
            if (listMsg.get(i).getFrom().equals("IN")) {
                if (listMsg.get(i).getStatus() == null) {
                    YXTDBManager.getInstance(getContext()).M_upMessageData(listMsg.get(i).getMessageId(), "read");
                } else if (listMsg.get(i).getStatus().equals("unread")) {
                    if (isFirst) {
                        messageIds = listMsg.get(i).getMessageId();
                        isFirst = false;
                    } else {
                        messageIds = messageIds + "," + listMsg.get(i).getMessageId();
                    }
                    YXTDBManager.getInstance(getContext()).M_upMessageData(listMsg.get(i).getMessageId(), "read");
                }
            }
        }
        if (!messageIds.equals("")) {
            sendStatus(messageIds, listMsg.get(0).getUserid());
        }
    }

    /**
     * Sends a bare stanza addressed to userid, carrying the SendReadStatus extension with the
     * comma-joined ids. A NotConnectedException is only printed, so the local read marks stay set
     * even if no receipt leaves.
     */
    private void sendStatus(String messageid, String userid) {
        SendReadStatus status = new SendReadStatus();
        status.setIds(messageid);
        org.jivesoftware.smack.packet.Message receiptMessage = new org.jivesoftware.smack.packet.Message();
        receiptMessage.setTo(userid);
        receiptMessage.addExtension(status);
        try {
            XmppConnectionTool.getConnection().sendStanza(receiptMessage);
        } catch (NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 0 is the audio download started by doDownLoad. The saved file is played as soon as it
     * arrives.
     */
    @Override
    protected void onHttpSuccess(int flag, File response) {
        switch (flag) {
            case 0:
                String path = response.getPath();
                playAudio(path);
                break;
        }
    }


    // 初始化播放器
    private void initMediaplayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Invoked by MediaPlayer when a file finishes, because onCreate registered this activity as
     * the listener.
     */
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        stopMusic(); // 停止播放
    }

    // 播放语音文件
    private void playAudio(String path) {
        FileInputStream fis = null;
        try {
            mMediaPlayer.reset();
            File file = new File(path);
            fis = new FileInputStream(file);
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setLooping(false);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops only a player that is actually playing. stop on a player that has already completed is
     * skipped this way.
     */
    private void stopMusic() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Handles upload replies by flag. 0 is a recording from the audio broadcast, 1 is a picture
     * from uploadImageAndSend, and 2 is a gallery picture. Each parses a YXTUploadResult, and only
     * status 1 leads to sending a JSON body that carries the server's content name. After a
     * successful send, the row is appended, stored and broadcast just as for text.
     */
    @Override
    protected void onHttpSuccess(int flag, String response) {
        switch (flag) {
            case 0:
                YXTUploadResult result = JSON.parseObject(response, YXTUploadResult.class);
                if (result != null) {
                    if (result.getStatus() == 1) {
                        HashMap<String, Object> map = new HashMap<String, Object>();//保存数据


                        map.put("type", "AUDIO");
                        map.put("content", result.getContent());
                        // "length" carries the recording time string from the broadcast. getView
                        // later parses the same value as an int.
                        map.put("length", audioTime);
                        String jason = StringUtil.hashMapToJson(map);

                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setBody(jason);
                        messageId = UUID.randomUUID().toString();
                        message.setStanzaId(messageId);
                        if (NetUtil.checkNet(getContext()))//检测网络
                            if (XmppConnectionTool.getConnection().isConnected()) {
                                try {
                                    newChat.sendMessage(message);
                                    YxtMessage m = new YxtMessage();
                                    m.setMyname(senderId);
                                    m.setUserid(userId);
                                    m.setUserName(userName);
                                    // The audio row stores the server content name. The rename
                                    // below moves the local recording to PATH plus that name,
                                    // which is where outgoing audio rows play from.
                                    m.setMsg(result.getContent());
                                    m.setType("AUDIO");
                                    m.setTip(audioTime);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date now = new Date(System.currentTimeMillis());
                                    String newtime = sdf.format(now);
                                    m.setDate(newtime);
                                    m.setFrom("OUT");
                                    m.setHeadlogo(linkmanHead);
                                    m.setMessageId(messageId);
                                    m.setStatus("false");
                                    m.chatItemState = "";
                                    listMsg.add(m);
                                    adapter.notifyDataSetChanged();

                                    YXTDBManager.getInstance(this).M_add(m);
                                    if (YXTDBManager.getInstance(getContext()).C_groupInfo(senderId, userId).size() != 0) {
                                        YXTDBManager.getInstance(getContext()).C_upMessageData(userId, userName, null, result.getContent(), newtime, "AUDIO", linkmanHead, "");
                                    } else {
                                        YxtChatView messages = new YxtChatView();
                                        messages.myname = senderId;
                                        messages.userid = userId;
                                        messages.userName = userName;
                                        messages.msg = result.getContent();
                                        messages.date = newtime;
                                        messages.type = "AUDIO";
                                        messages.headlogo = linkmanHead;
                                        messages.chatItemState = "";
                                        YXTDBManager.getInstance(getContext()).C_add(messages);
                                    }
                                    //发送消息广播
                                    Intent intent = new Intent(
                                            "newMessageSend.action");
                                    Bundle b = new Bundle();
                                    b.putSerializable("message", m);
                                    intent.putExtras(b);
                                    sendBroadcast(intent);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //判断是否需要自动登录
                                boolean isFirst = GlobalDatasYxt.isUserQuit();
                                if (!isFirst)
                                    YXTOpenFireLoginManager.getInstance(this).loginOpenfire(true);
                            }
                    } else {
                        showToast("发送失败..");
                    }
                    //重命名文件
                    audioFile.renameTo(new File(PATH + result.getContent()));
                }
                break;

            case 1:
                YXTUploadResult imageResult = JSON.parseObject(response, YXTUploadResult.class);
                if (imageResult != null) {
                    if (imageResult.getStatus() == 1) {
                        HashMap<String, Object> map = new HashMap<String, Object>();//保存数据
                        map.put("type", "IMAGE");
                        map.put("content", imageResult.getContent());
                        String jason = StringUtil.hashMapToJson(map);
                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setBody(jason);
                        messageId = UUID.randomUUID().toString();
                        message.setStanzaId(messageId);
                        if (NetUtil.checkNet(getContext()))//检测网络
                            if (XmppConnectionTool.getConnection().isConnected()) {
                                try {
                                    newChat.sendMessage(message);
                                    YxtMessage m = new YxtMessage();
                                    m.setMyname(senderId);
                                    m.setUserid(userId);
                                    m.setUserName(userName);
                                    // Image rows store the local picFile path rather than the
                                    // server name, so outgoing pictures are redrawn from disk by
                                    // getDiskBitmap. The JSON body still carries the server name
                                    // for the receiver.
                                    m.setMsg(picFile.getPath());
                                    m.setType("IMAGE");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date now = new Date(System.currentTimeMillis());
                                    String newtime = sdf.format(now);
                                    m.setDate(newtime);
                                    m.setFrom("OUT");
                                    m.setHeadlogo(linkmanHead);
                                    m.setMessageId(messageId);
                                    m.setStatus("false");
                                    m.chatItemState = "";
                                    listMsg.add(m);
                                    adapter.notifyDataSetChanged();

                                    YXTDBManager.getInstance(this).M_add(m);
                                    if (YXTDBManager.getInstance(getContext()).C_groupInfo(senderId, userId).size() != 0) {
                                        YXTDBManager.getInstance(getContext()).C_upMessageData(userId, userName, null, picFile.getPath(), newtime, "IMAGE", linkmanHead, "");
                                    } else {
                                        YxtChatView messages = new YxtChatView();
                                        messages.myname = senderId;
                                        messages.userid = userId;
                                        messages.userName = userName;
                                        messages.msg = picFile.getPath();
                                        messages.date = newtime;
                                        messages.type = "IMAGE";
                                        messages.headlogo = linkmanHead;
                                        messages.chatItemState = "";
                                        YXTDBManager.getInstance(getContext()).C_add(messages);
                                    }
                                    //发送消息广播
                                    Intent intent = new Intent(
                                            "newMessageSend.action");
                                    Bundle b = new Bundle();
                                    b.putSerializable("message", m);
                                    intent.putExtras(b);
                                    sendBroadcast(intent);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //判断是否需要自动登录
                                boolean isFirst = GlobalDatasYxt.isUserQuit();
                                if (!isFirst)
                                    YXTOpenFireLoginManager.getInstance(this).loginOpenfire(true);
                            }
                    } else {
                        showToast("发送失败..");
                    }
                }
                break;
            case 2:
                // Same steps as case 1. picFile here was set by the gallery branch of
                // onActivityResult just before the upload.
                YXTUploadResult upload_result = JSON.parseObject(response, YXTUploadResult.class);
                if (upload_result != null) {
                    if (upload_result.getStatus() == 1) {
                        HashMap<String, Object> map = new HashMap<String, Object>();//保存数据
                        map.put("type", "IMAGE");
                        map.put("content", upload_result.getContent());
                        String jason = StringUtil.hashMapToJson(map);
                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setBody(jason);
                        messageId = UUID.randomUUID().toString();
                        message.setStanzaId(messageId);
                        if (NetUtil.checkNet(getContext()))//检测网络
                            if (XmppConnectionTool.getConnection().isConnected()) {
                                try {
                                    newChat.sendMessage(message);
                                    YxtMessage m = new YxtMessage();
                                    m.setMyname(senderId);
                                    m.setUserid(userId);
                                    m.setUserName(userName);
                                    m.setMsg(picFile.getPath());
                                    m.setType("IMAGE");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date now = new Date(System.currentTimeMillis());
                                    String newtime = sdf.format(now);
                                    m.setDate(newtime);
                                    m.setFrom("OUT");
                                    m.setHeadlogo(linkmanHead);
                                    m.setMessageId(messageId);
                                    m.setStatus("false");
                                    m.chatItemState = "";
                                    listMsg.add(m);
                                    adapter.notifyDataSetChanged();

                                    YXTDBManager.getInstance(this).M_add(m);
                                    if (YXTDBManager.getInstance(getContext()).C_groupInfo(senderId, userId).size() != 0) {
                                        YXTDBManager.getInstance(getContext()).C_upMessageData(userId, userName, null, picFile.getPath(), newtime, "IMAGE", linkmanHead, "");
                                    } else {
                                        YxtChatView messages = new YxtChatView();
                                        messages.myname = senderId;
                                        messages.userid = userId;
                                        messages.userName = userName;
                                        messages.msg = picFile.getPath();
                                        messages.date = newtime;
                                        messages.type = "IMAGE";
                                        messages.headlogo = linkmanHead;
                                        messages.chatItemState = "";
                                        YXTDBManager.getInstance(getContext()).C_add(messages);
                                    }
                                    //发送消息广播
                                    Intent intent = new Intent(
                                            "newMessageSend.action");
                                    Bundle b = new Bundle();
                                    b.putSerializable("message", m);
                                    intent.putExtras(b);
                                    sendBroadcast(intent);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //判断是否需要自动登录
                                boolean isFirst = GlobalDatasYxt.isUserQuit();
                                if (!isFirst)
                                    YXTOpenFireLoginManager.getInstance(this).loginOpenfire(true);
                            }
                    } else {
                        showToast("发送失败..");
                    }
                }
                break;
        }
    }


    //读取缓存bitmap
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        if (bitmapCache.containsKey(pathString)) {
            SoftReference<Bitmap> softReference = bitmapCache.get(pathString);
            System.out.println("从软引用中加载：" + pathString);
            bitmap = softReference.get();

            if (bitmap != null) {
                return bitmap;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;  //只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(pathString, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        float hh = 400f;
        float ww = 240f;
        int be = 1;
        // When the bounds decode fails, both sizes are -1, so the sample stays 1.
        if (h > hh || w > ww) {
            if (w > h)
                be = Math.round(h / hh);
            else
                be = Math.round(w / ww);
        }
        // A tall narrow image such as 100x500 gives round(100/240)=0, which would be an invalid
        // sample size, so it is raised to 1.
        if (be <= 0)
            be = 1;
        opts.inSampleSize = be;
        opts.inJustDecodeBounds = false;
        // These two flags only affect older platform versions; from Android 5.0 they are ignored.
        opts.inInputShareable = true;//设置图片可以被回收
        opts.inPurgeable = true;
        try {
            bitmap = BitmapFactory.decodeFile(pathString, opts);
            System.out.println("从sd卡中加载：" + pathString);
            // A null result is cached as well, but its reference yields null, so the next call
            // decodes again.
            bitmapCache.put(pathString, new SoftReference<Bitmap>(bitmap));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            showToast("图片过大");
        }
        return bitmap;
    }


    // 适配器
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String photoFlag = null;
        private Context context;

        public MyAdapter(YxtClientActivity formClient) {
            context = formClient;
        }


        @Override
        public int getCount() {
            return listMsg.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listMsg.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, so ids shift when rows are added above.
            return arg0;
        }

        /**
         * Picks the layout by direction, installs the long-press copy menu, sizes the picture and
         * text, sets the head logo and date, fills the body according to the message type, and
         * finally sets the delivery label.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LogUtil.e("yxtclient", "{" + listMsg.get(position).from + "}");

            // from must be non-null. Any value other than "IN" is drawn as an outgoing row.
            if (listMsg.get(position).from.equals("IN"))
                convertView = inflater.inflate(R.layout.y_chat_in, null);
            else
                convertView = inflater.inflate(R.layout.y_chat_out, null);

            final CircleImageView headLogo = (CircleImageView) convertView.findViewById(R.id.user_in_image);
            TextView dateTextView = (TextView) convertView
                    .findViewById(R.id.formclient_row_date);
            final TextView msgTextView = (TextView) convertView
                    .findViewById(R.id.formclient_row_msg);
            LinearLayout msgPic = (LinearLayout) convertView
                    .findViewById(R.id.formclient_row_pic);
            final ImageView pic = (ImageView) convertView.findViewById(R.id.pic);

            final ProgressBar progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            final TextView progress_text = (TextView) convertView.findViewById(R.id.progress_text);
            final TextView status = (TextView) convertView.findViewById(R.id.status);


            LinearLayout msgWeb = (LinearLayout) convertView
                    .findViewById(R.id.formclient_row_web);
            ImageView logo = (ImageView) convertView
                    .findViewById(R.id.logo);
            TextView title = (TextView) convertView
                    .findViewById(R.id.title);
            TextView contentView = (TextView) convertView
                    .findViewById(R.id.content);
            // Opens a dialog 70% as wide as the display; on a 1080-pixel display that is 756
            // pixels. The content view is swapped in after show(), because AlertDialog installs
            // its own layout when first shown and would replace an earlier one.
            msgTextView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    //显示选项
                    final AlertDialog dialog = new AlertDialog.Builder(YxtClientActivity.this)
                            .create();
                    dialog.show();
                    //设置显示布局
                    LayoutInflater inflater = LayoutInflater.from(YxtClientActivity.this);
                    View view = inflater.inflate(R.layout.yxtclient_content_tool, null);
                    TextView content_copy = (TextView) view.findViewById(R.id.content_copy);
                    TextView content_forward = (TextView) view.findViewById(R.id.content_forward);
                    TextView content_collect = (TextView) view.findViewById(R.id.content_collect);
                    TextView content_delete = (TextView) view.findViewById(R.id.content_delete);
                    TextView content_more = (TextView) view.findViewById(R.id.content_more);
                    // Copies the bubble's visible text, including the padding of audio rows, to
                    // the clipboard as plain text.
                    content_copy.setOnClickListener(new OnClickListener() {
                        @SuppressLint("NewApi")
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(View v) {
                            if (mClipboard == null) {
                                mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                            }
                            ClipData clipdata = ClipData.newPlainText("Content Text", msgTextView.getText());
                            mClipboard.setPrimaryClip(clipdata);
                            dialog.dismiss();
                        }
                    });
                    content_forward.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    content_collect.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    content_delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    content_more.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Window window = dialog.getWindow();
                    window.setContentView(view);
                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = (int) (d.getWidth() * 0.7);
                    dialog.getWindow().setAttributes(p);

                    return true;
                }
            });

            //根据不同的屏幕调节图片缩略图显示
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            LogUtil.e("devtag", "DisplayMetrics" + dm);
            pic.setAdjustViewBounds(true);
            int ScreenWidth = dm.widthPixels;
            LogUtil.e("devtag", "screenWidth" + ScreenWidth);
            pic.setMaxWidth(ScreenWidth / 3);
            pic.setMaxHeight(ScreenWidth / 3);

            msgTextView.setMaxWidth(ScreenWidth * 2 / 3);

            // Incoming rows show a fixed notice icon in "sender" mode, otherwise the contact's
            // remote logo. Outgoing rows show the user's own logo once getMyHeadLogo has filled
            // myHead. An empty logo name leaves the layout's default image.
            if (listMsg.get(position).from.equals("IN")) {
                //显示头像
                if ("sender".equals(msgKindFlag)) {
                    headLogo.setImageResource(R.drawable.chat_notice_ico);
                } else {
                    if (!StringUtil.isEmpty(linkmanHead))
                        BitmapImpl.getInstance().displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL + linkmanHead, R.drawable.y_you);
                }

            } else {
                if (!StringUtil.isEmpty(myHead))
                    BitmapImpl.getInstance().displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL + myHead, R.drawable.y_me);
            }
            // Only incoming rows outside "sender" mode open the contact's profile, passing the
            // row's user id and name and the "p2p" session type.
            headLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!listMsg.get(position).getFrom().equals("OUT") && !"sender".equals(msgKindFlag)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), YXTUserInfoActivity.class);
                        intent.putExtra("userId", listMsg.get(position).getUserid());
                        intent.putExtra("username", listMsg.get(position).getUserName());
                        intent.putExtra("sessionType", "p2p");
                        startActivity(intent);
                    }
                }
            });
            // Dates are stored as "yyyy-MM-dd HH:mm:ss". When the day part equals TimeRender's
            // today string, only the today label and the time are shown. Any other value,
            // including one without exactly one space, is shown whole.
            String today = TimeRender.getToday();

            String[] pat = listMsg.get(position).date.split(" ");
            if (pat.length == 2) {
                if (today.equals(pat[0])) {
                    dateTextView.setText("今天  " + pat[1]);
                } else {
                    dateTextView.setText(listMsg.get(position).date);
                }
            } else {
                dateTextView.setText(listMsg.get(position).date);
            }


            if ("TEXT".equals(listMsg.get(position).type)) {
                msgTextView.setVisibility(View.VISIBLE);
                msgPic.setVisibility(View.GONE);
                msgWeb.setVisibility(View.GONE);
                msgTextView.setText(listMsg.get(position).msg);
            } else if ("AUDIO".equals(listMsg.get(position).type)) {
                // tip must be an integer string, or parseInt throws. Padding grows with the
                // length: "5" gives 3+5=8 tabs, so longer clips get wider bubbles. Incoming rows
                // put the padding before the seconds mark, and outgoing rows put it after.
                int length = Integer.parseInt(listMsg.get(position).tip);
                String blank = "\t\t\t";
                for (int i = 0; i < length; i++) {
                    blank = blank + "\t";
                }
                if (listMsg.get(position).from.equals("IN")) {
                    msgTextView.setText(blank + listMsg.get(position).tip + "\"");
                } else {
                    msgTextView.setText(listMsg.get(position).tip + "\"" + blank);
                }

                msgTextView.setTextColor(Color.GRAY);
                msgTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Incoming audio is looked up under DOWNLOAD_PATH and played if it is
                        // already there, otherwise downloaded and played on arrival. A name that
                        // resolves outside the directory does nothing. Outgoing audio plays the
                        // renamed recording in PATH.
                        if (listMsg.get(position).from.equals("IN")) {
                            String filepath = DOWNLOAD_PATH + listMsg.get(position).getMsg();
                            File file = new File(filepath);
                            if (!isInDownloadPath(file)) {
                                return;
                            }
                            if (file.exists()) {
                                playAudio(filepath);
                            } else {
                                try {
                                    doDownLoad(listMsg.get(position).msg);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            playAudio(PATH + listMsg.get(position).getMsg());
                        }
                    }
                });
            } else if ("IMAGE".equals(listMsg.get(position).type)) {
                msgTextView.setVisibility(View.GONE);
                msgPic.setVisibility(View.VISIBLE);
                msgWeb.setVisibility(View.GONE);
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Outgoing images hold a local path and are decoded synchronously from disk
                // through the cache. A tap opens the viewer with the path under "path".
                if ("OUT".equals(listMsg.get(position).from)) {
                    final String path = listMsg.get(position).msg;
                    pic.setImageBitmap(getDiskBitmap(path));
                    pic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            LogUtil.e("yxtClientActivity", "本地图片Path=" + path);
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            intent.setClass(YxtClientActivity.this, YXTPhotoViewPagerActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Incoming images are fetched from REMOTE_URL_Original plus the content name.
                    // The loader's directory is PATH without its first and last character, so
                    // "/sdcard/Yxt/chatRecord/abc/" becomes "sdcard/Yxt/chatRecord/abc".
                    String imgUrl = ConstantYXT.REMOTE_URL_Original + listMsg.get(position).msg;
                    String ppp = PATH.substring(1, PATH.length() - 1);
                    LogUtil.e("ppppppp", "|||||" + ppp);
                    AsyncLoaderImage ali = new AsyncLoaderImage(ppp);
                    ali.loadBitmap(
                            imgUrl,
                            new AsyncLoaderImage.ImageCallback() {

                                @Override
                                public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
                                    progress_bar.setVisibility(View.GONE);
                                    progress_text.setVisibility(View.GONE);
                                    if (imageBitmap != null) {
                                        final String localPath = imageUrl;
                                        pic.setImageBitmap(imageBitmap);
                                        //保存图片
                                        pic.setOnLongClickListener(new OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View v) {
                                                //显示选项
                                                final AlertDialog dialog = new AlertDialog.Builder(YxtClientActivity.this)
                                                        .create();
                                                dialog.show();
                                                //设置显示布局
                                                LayoutInflater inflater = LayoutInflater.from(YxtClientActivity.this);
                                                View view = inflater.inflate(R.layout.yxtclient_save_photo, null);
                                                TextView photoForwarding = (TextView) view.findViewById(R.id.photo_forward);
                                                TextView photoSave = (TextView) view.findViewById(R.id.photo_save);
                                                photoForwarding.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                // Saves the loaded bitmap as a JPEG into a subfolder
                                                // of the public DCIM directory. The file is named
                                                // after the message date with spaces and colons
                                                // turned into hyphens, such as
                                                // "yyyy-MM-dd-HH-mm-ss.jpg". If that file already
                                                // exists, only the already-saved toast appears.
                                                // Otherwise the file is written, inserted into
                                                // MediaStore and announced to the media scanner.
                                                photoSave.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        Bitmap bitmap = imageBitmap;
                                                        String filename = listMsg.get(position).getDate().replace(' ', '-').replace(':', '-');
                                                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/云校通/";
                                                        File outputImage = new File(path);
                                                        if (!outputImage.exists()) {
                                                            outputImage.mkdir();
                                                        }
                                                        File outputImage1 = new File(path, filename + ".jpg");

                                                        if (outputImage1.exists()) {
                                                            showToast("图片已保存于本地相册");
                                                        } else {
                                                            try {
                                                                FileOutputStream fStream = new FileOutputStream(outputImage1);
                                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fStream);

                                                                fStream.flush();
                                                                fStream.close();
                                                            } catch (FileNotFoundException e) {
                                                                showToast("文件未发现");
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                                showToast("保存出错");
                                                            } catch (Exception e) {
                                                                showToast("Error");
                                                            }
                                                            try {
                                                                MediaStore.Images.Media.insertImage(getContentResolver(), outputImage1.getAbsolutePath(), filename + ".jpg", null);
                                                            } catch (FileNotFoundException e) {
                                                                e.printStackTrace();
                                                            }
                                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                            Uri uri = Uri.fromFile(outputImage1);
                                                            intent.setData(uri);
                                                            sendBroadcast(intent);
                                                        }
                                                    }
                                                });
                                                Window window = dialog.getWindow();
                                                window.setContentView(view);
                                                WindowManager m = getWindowManager();
                                                Display d = m.getDefaultDisplay();
                                                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                                                p.width = (int) (d.getWidth() * 0.7);
                                                dialog.getWindow().setAttributes(p);

                                                return true;
                                            }
                                        });

                                        pic.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                Intent intent = new Intent();
                                                intent.putExtra("imagePath", localPath);
                                                intent.setClass(YxtClientActivity.this, YXTPhotoViewPagerActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                    } else {
                                        //加载失败，给默认图片
                                        pic.setImageResource(R.drawable.no_pic);
                                    }
                                }
                            });
                }
            } else if ("WEB".equals(listMsg.get(position).type)) {
                msgTextView.setVisibility(View.GONE);
                msgPic.setVisibility(View.GONE);
                msgWeb.setVisibility(View.VISIBLE);
                // WEB rows carry a JSON object in msg with logo, title and url. A tap opens the
                // in-app web view, and a long press shares the same data.
                final YxtMessageInfo data = JSON.parseObject(listMsg.get(position).msg, YxtMessageInfo.class);
                BitmapImpl.getInstance().displayYxt(logo, data.getLogo(), R.drawable.yxt_logo);
                title.setText(data.getTitle());
                msgWeb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), YXTShareWebViewActivity.class);
                        intent.putExtra("url", data.getUrl());
                        intent.putExtra("title", data.getTitle());
                        context.startActivity(intent);
                    }
                });
                msgWeb.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ShareMessage.share(context, data.getLogo(), "", data.getTitle(), data.getUrl());
                        return true;
                    }
                });
            } else if ("AddMail".equals(listMsg.get(position).type)) {
                // AddMail rows only show their text.
                msgTextView.setText(listMsg.get(position).msg);
            } else if ("ReplyMail".equals(listMsg.get(position).type)) {
                msgTextView.setText(listMsg.get(position).msg);
                // The mail screen opens only when the row has an activityId, with the bundle built
                // by setBundle from that id.
                msgTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listMsg.get(position).activityId != null) {
                            GotoUtil.gotoActivityWithBundle(getContext(), YXTPrincipalMailActivity.class, setBundle(listMsg.get(position).activityId));
                        }
                    }
                });
            } else if ("NewActivity".equals(listMsg.get(position).type) || "Activity".equals(listMsg.get(position).type)) {
                msgTextView.setText(listMsg.get(position).msg);
                // With an activityId, opens the detail screen with that id and the user's
                // upper-cased id. Without one, opens the activity list.
                msgTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listMsg.get(position).activityId != null) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), YXTActionDetailActivity.class);
                            intent.putExtra("ActionContent", "");
                            intent.putExtra("Id", listMsg.get(position).activityId);
                            intent.putExtra("UserId", GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(YxtClientActivity.this, YXTActionListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if ("ActivityReply".equals(listMsg.get(position).type)) {
                msgTextView.setText(listMsg.get(position).msg);
                // ReplyMail-style navigation for activity replies: a known id opens the reply
                // screen with type "1", otherwise the activity list opens.
                msgTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listMsg.get(position).activityId != null) {
                            Intent intent = new Intent();
                            intent.setClass(YxtClientActivity.this, YXTReplyActivity.class);
                            intent.putExtra("activityid", listMsg.get(position).activityId);
                            intent.putExtra("activitytype", "1");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(YxtClientActivity.this, YXTActionListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if ("FriendCircle".equals(listMsg.get(position).type)) {
                msgTextView.setText(listMsg.get(position).msg);
                // Same as ActivityReply but with type "2", falling back to the friend-circle
                // screen.
                msgTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listMsg.get(position).activityId != null) {
                            Intent intent = new Intent();
                            intent.setClass(YxtClientActivity.this, YXTReplyActivity.class);
                            intent.putExtra("activityid", listMsg.get(position).activityId);
                            intent.putExtra("activitytype", "2");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(YxtClientActivity.this, YXTFriendCircleActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Any unrecognised type shows a notice asking the user to update the app.
                msgTextView.setText("暂不支持查看该信息，请更新到最新版本。");
            }
            // The labels map "false" to sent, "ok" to delivered and "reading" to read. Other
            // values, such as "unread" on incoming rows, leave the label as laid out.
            if (listMsg.get(position).getStatus() != null) {
                if (listMsg.get(position).getStatus().equals("false")) {
                    status.setText("已发送");
                }
                if (listMsg.get(position).getStatus().equals("ok")) {
                    status.setText("已送达");
                }
                if (listMsg.get(position).getStatus().equals("reading")) {
                    status.setText("已阅读");
                }
            }
            return convertView;
        }


    }


    // 广播接收器
    class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("newMessage.action")) {
                YxtMessage msg = (YxtMessage) intent.getSerializableExtra("message");
                // The handler drops messages for other contacts. The receipt below is sent only
                // for this contact's messages.
                Message m = handler.obtainMessage();
                m.what = 1;
                m.obj = msg;
                m.sendToTarget();
                System.out.println("收到广播消息：" + msg.getMsg());
                if (userId.equals(msg.getUserid())) {
                    sendStatus(msg.getMessageId(), msg.getUserid());
                    YXTDBManager.getInstance(getContext()).M_upMessageData(msg.getMessageId(), "read");
                }
            } else if (intent.getAction().equals("audio.action")) {
                audioFilename = intent.getStringExtra("filename");
                audioTime = intent.getStringExtra("time");
                audioFile = new File(audioFilename);
                // A missing file after recording is treated as a permission problem.
                if (audioFile.exists()) {
                    doUploadHttpRequest(0, ConstantYXT.UPLOAD_URL,
                            NetImplYxt.getInstance().getPostStrWithUploadYxt(extAudio),
                            audioFile, "正在发送..", true);
                } else {
                    ToastManager.showToast(YxtClientActivity.this, "录音失败，在权限管理中打开录音权限");
                }

            } else if (intent.getAction().equals("XMPPconnection.action")) {
                // With a network, this clears and reloads the history on a new chat, then
                // unregisters all four receivers before initViewAndData registers fresh ones. The
                // unregister calls mirror the registration conditions, because unregistering a
                // receiver that is not registered throws IllegalArgumentException. Without a
                // network, it only shows the progress indicator.
                if (NetUtil.checkNet(context)) {
                    setProgressBarVisibility(View.GONE);
                    listMsg.clear();
                    initNewChat();
                    query(senderId, userId);
                    YXTDBManager.getInstance(YxtClientActivity.this).C_upData2(userId);
                    unregisterReceiver(mainReceiver);
                    if (!"sender".equals(msgKindFlag))
                        LocalBroadcastManager.getInstance(YxtClientActivity.this).unregisterReceiver(audioReceiver);
                    unregisterReceiver(xmppReceiver);
                    unregisterReceiver(receiptReceiver);
                    initViewAndData();
                } else {

                    setProgressBarVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("receipt.action")) {
                // The receipt has already changed stored statuses elsewhere, so a full reload
                // shows the new labels.
                listMsg.clear();
                query(senderId, userId);
            }
        }
    }

    /**
     * Back resets this contact's badge and finishes. Unlike the title-bar back button, it does not
     * refresh the tab badge or hide the keyboard. Returning false for every key leaves default
     * handling in place.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YXTBadgeManager.getInstance().updateCount(userId, 0);
            finish();
        }
        return false;
    }

    /**
     * Unregisters the receivers under the same conditions and through the same managers as
     * registration, then releases the player.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mainReceiver);

        if (!"sender".equals(msgKindFlag))
            LocalBroadcastManager.getInstance(this).unregisterReceiver(audioReceiver);
        unregisterReceiver(xmppReceiver);
        unregisterReceiver(receiptReceiver);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected Context getContext() {
        return YxtClientActivity.this;
    }

    /**
     * Rebuilds the title with the same rule as initViewAndData, so a memo name changed on another
     * screen shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<YXTHeadLogo> msg_list = YXTDBManager.getInstance(getContext()).U_query(GlobalDatasYxt.getUser(getContext()).getMobile(), userId);
        if (msg_list.size() == 0) {
            initTitle(userName);
        } else {
            if (msg_list.get(0).getMemoName() != null) {
                if (msg_list.get(0).getMemoName().equals("")) {
                    initTitle(msg_list.get(0).getUserName());
                } else {
                    initTitle(msg_list.get(0).getMemoName());
                }
            } else {
                initTitle(userName);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera path across process death, so onCreate can upload the picture after
        // recreation.
        outState.putString("capturePath", capturePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        capturePath = savedInstanceState.getString("capturePath");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Decodes the picture, compresses it, writes it as a JPEG at quality 100 under a random name
     * in PATH, and uploads it with flag 1. An OutOfMemoryError shows the "image too large" toast
     * and sends nothing. Unmounted storage shows the save-failed toast. An I/O failure is only
     * printed.
     */
    void uploadImageAndSend(String imagePath) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            ToastManager.showToast(getContext(), "图片过大");
        }
        if (bm != null) {
            bm = BitmapCompress.comp(bm);
            picFile = new File(PATH, UUID.randomUUID().toString() + "." + extPicture);
            BufferedOutputStream bos = null;
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 没有目录先创建目录
                    if (!picFile.getParentFile().exists()) {
                        // The result of creating the directory is only logged; the write below
                        // runs either way.
                        if (picFile.getParentFile().mkdirs()) {
                            LogUtil.e("111111", "创建成功");
                        } else {
                            LogUtil.e("111111", "创建失败");
                        }
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(picFile));
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    doUploadHttpRequest(1, ConstantYXT.UPLOAD_URL,
                            NetImplYxt.getInstance().getPostStrWithUploadYxt(extPicture),
                            picFile, "正在发送..", true);
                } else {
                    ToastManager.showToast(YxtClientActivity.this, "保存失败，SD卡无效");
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
