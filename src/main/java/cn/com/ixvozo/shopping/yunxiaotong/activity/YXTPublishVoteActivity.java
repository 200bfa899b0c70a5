/*
 * Lets a user compose a vote and publish it to one or more classes, with a title, description, end
 * time, text or image options, and a single- or multiple-choice mode. onCreate wires each screen
 * section. The class grid is filled from a user-info request, and rows are marked chosen through
 * the static getChoseClassId. Tapping publish runs checkData, which validates every field and
 * compares the end time with the creation time. For text votes it builds the option items
 * directly; for image votes it first uploads the image files and uses the returned paths.
 * uploadVote then posts the vote as JSON. Unless a publish succeeded, onPause saves the title,
 * content and both option lists to SharedPreferences, and the next onCreate restores them.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.utils.BitmapCompressV2;
import cn.com.ixvozo.library.utils.CustomDatePicker;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteJson;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVotePublishSaveData;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.FileUtils;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageParams;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.VoteClassListAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.BitmapCompress;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.activity.PreviewImageFromCameraActivity;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.session.helper.SendImageHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class YXTPublishVoteActivity extends BaseActivityYxt {

    /**
     * Directory under the album path where compressedImage writes its re-encoded JPEG files.
     */
    private static final String PATH = ConstantYXT.ALBUM_PATH
            + "vote/";

    /**
     * Vote type value sent as voteType; it also makes the adapter and validation use
     * mImageOptionsList.
     */
    private static final String VOTE_TYPE_IMAGE = "IMAGE";

    /**
     * Default vote type; it makes the adapter and validation use mOptionsList.
     */
    private static final String VOTE_TYPE_TEXT = "TEXT";

    /**
     * Constant sent as the type field of every published vote.
     */
    private static final String VOTE_OBJECT = "Parent";

    /**
     * Map key under which each class name is stored in the mClassList rows handed to
     * VoteClassListAdapter.
     */
    public static final String CLASS_NAME = "ClassId";

    /**
     * Activity reference used as the host when starting the camera preview and showing picker
     * error toasts.
     */
    private Activity mActivity = this;

    /**
     * Index of the image option that the next picker or camera result fills; set when the user
     * taps an image slot in the list.
     */
    private int mCurrentPosition = 0;

    private TextView mPublishVoteTextView;

    private TextView mVoteTitleHintTextView;

    private EditText mVoteTitleEditText;

    private EditText mVoteContentEditText;

    private TextView mTextVoteTextView;

    private TextView mImageVoteTextView;

    private GridView mClassListGridView;

    /**
     * One map per class, holding only the class name under CLASS_NAME, in the same order as
     * mAllClassIdArray.
     */
    private List<HashMap<String, String>> mClassList;

    private VoteClassListAdapter mClassListAdapter;

    /**
     * Parallel to mAllClassIdArray: slot i holds class i's id while it is chosen and null
     * otherwise. It is static so getChoseClassId can update it without an instance.
     */
    private static String[] mChoseClassIdArray;

    /**
     * Every class id of the user, split on commas; it stays null until getClassData succeeds, and
     * checkData then treats the selection as empty.
     */
    private static String[] mAllClassIdArray;

    /**
     * Class names split on commas and matched to mAllClassIdArray by index.
     */
    private String[] mAllClassNameArray;

    private ListView mVoteOptionsListView;

    private TextView mAddOptionsTextView;

    /**
     * Text option contents in display order; an untouched slot holds null or an empty string.
     */
    private List<String> mOptionsList;

    /**
     * Local file paths of the image options in display order; null marks a slot with no picture
     * yet.
     */
    private List<String> mImageOptionsList;

    private CompoundButton mOptionsIsMultiple;

    private CustomDatePicker customDatePicker;

    private TextView mVoteDateTextView;

    /**
     * Chosen class ids joined with commas, rebuilt on each publish attempt and sent as classId.
     */
    private String mAllclassId;

    private String mUserId = null;

    private String mVoteTitle = null;

    /**
     * Vote description, replaced by its UTF-8 URL-encoded form inside checkData before it is sent.
     */
    private String mVoteDetial = null;

    private String mVoteType = null;

    /**
     * Multiple-choice flag sent to the server: 0 or 1, set by the switch listener and 0 until the
     * switch changes.
     */
    private int mIsMultiple = 0;

    /**
     * Creation time as "yyyy-MM-dd HH:mm", captured once in initVoteDate; it is sent as the start
     * time and is the lower bound checkData applies to the end time.
     */
    private String mStartTime = null;

    private String mEndTime = null;

    /**
     * Option payload built by checkData, or by the image upload callback, for uploadVote to send.
     */
    private List<YXTVoteList> mItemList = null;

    private YXTVoteJson mVoteJson;

    /**
     * Files sent by the image upload, rebuilt from mImageOptionsList on each publish attempt.
     */
    private ArrayList<File> mImageOptionsFileList = new ArrayList<File>();

    private VoteOptionsAdapter mVoteOptionsAdapter;

    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    /**
     * Draft holder for both option lists, serialized with Gson into the "option" preference.
     */
    private YXTVotePublishSaveData mVoteSaveData;

    private ArrayList<ImageParams> targetIamgeArryList = new ArrayList<ImageParams>();

    /**
     * Becomes 1 only after the server accepts the vote; onPause then clears the draft instead of
     * saving it.
     */
    private int sendSuccessFlag = 0;

    /**
     * When true, onRestart resets it and loads a picked picture through loadingPic.
     */
    private boolean isAlbum = false;

    /**
     * Option index that loadingPic writes the compressed picture path into.
     */
    private int picListIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_publish_vote);

        // Draft storage is a private preference file; the editor is kept so onPause can write or
        // clear it.
        sharedPreferences = getSharedPreferences("VoteContent", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Order matters: initView sets mUserId, and initVoteType sets mVoteType before
        // initVoteItemList builds an adapter whose getCount reads it. initVoteDate then records
        // the start time used by checkData.
        initView();
        initVoteType();
        OptionIsMultiple();
        initVoteItemList();
        initVoteTitle();
        initVoteContent();
        initVoteClassList();
        initVoteDate();
        initPublishVote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is visible, the messaging SDK's chatting account is set to "all";
        // onPause sets it back to none.
        NIMClient.getService(MsgService.class).setChattingAccount("all",
                SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        // Draft handling on every pause. If the user leaves without publishing, the title, content
        // and both option lists are saved, and the next onCreate restores them in initVoteTitle,
        // initVoteContent and initOptions. After a successful send, uploadVote sets the flag
        // before finish, so the whole draft file is cleared.
        if (sendSuccessFlag == 0) {
            Gson gson = new Gson();
            mVoteSaveData = new YXTVotePublishSaveData();
            mVoteSaveData.setTextOptionList(mOptionsList);
            mVoteSaveData.setImageOptionList(mImageOptionsList);
            String saveDataJson = gson.toJson(mVoteSaveData);
            editor.putString("title", mVoteTitleEditText.getText().toString());
            editor.putString("content", mVoteContentEditText.getText().toString());
            editor.putString("option", saveDataJson);
            // commit writes synchronously, so the draft is on disk before the activity can be
            // destroyed.
            editor.commit();
        } else {
            editor.clear();
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPublishVote() {
        mPublishVoteTextView = (TextView)findViewById(R.id.tv_publish_vote);
        mPublishVoteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkData();
            }
        });

    }

    /**
     * Checks run in a fixed order: classes, title, content, end time, option slots. Each failure
     * shows a toast and returns with the publish button still enabled. Only after every check
     * passes is the button disabled and the request chain started.
     */
    protected void checkData() {
        // Reset before joining, so a repeated tap does not append ids a second time.
        mAllclassId = "";
        // class list may not have been loaded yet
        if (mAllClassIdArray != null) {
            // Joins the chosen ids in class order. For example, all ids [A, B, C] with chosen [A,
            // null, C] produce "A,C".
            for (int i = 0; i < mAllClassIdArray.length; i++) {
                if (mChoseClassIdArray[i] != null) {
                    if (mAllclassId.equals("")) {
                        mAllclassId = mChoseClassIdArray[i];
                    } else {
                        mAllclassId = mAllclassId + "," + mChoseClassIdArray[i];
                    }
                }
            }
        }

        // An empty join covers both cases: no class ticked, and the class list never loaded.
        if (mAllclassId == null || mAllclassId.equals("")) {
            ToastManager.showToast(getContext(), "请选择班级");
            return;
        }

        mVoteTitle = mVoteTitleEditText.getText().toString();
        if (mVoteTitle == null || mVoteTitle.equals("")) {
            ToastManager.showToast(getContext(), "标题不能为空");
            return;
        }

        mVoteDetial = mVoteContentEditText.getText().toString();
        if (mVoteDetial == null || mVoteDetial.equals("")) {
            ToastManager.showToast(getContext(), "投票内容不能为空");
            return;
        }

        // The encoded text replaces mVoteDetial, so uploadVote sends the percent-encoded form.
        // UTF-8 is always supported, so the catch branch is not reached in practice.
        String encodeStr = null;
        try {
            encodeStr = URLEncoder.encode(mVoteDetial, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mVoteDetial = encodeStr;

        // The end-time text stays empty until the user taps the date field, which fills it.
        mEndTime = mVoteDateTextView.getText().toString();
        if (mEndTime == null || mEndTime.equals("")) {
            ToastManager.showToast(getContext(), "设置投票结束时间");
            return;
        }
        // 截止时间小于创建时间
        String[] endTime = mEndTime.split(" ");
        // Both times are "yyyy-MM-dd HH:mm", so splitting on the space yields a date part at index
        // 0 and a time part at index 1.
        String[] startTime = mStartTime.split(" ");

        String[] endDate = endTime[0].split("-");
        String[] startDate = startTime[0].split("-");

        // Concatenates the year, month and day strings into one number so dates compare as
        // integers. Month and day are zero-padded, so a later day always gives a larger number: a
        // month and day of "09","30" end in 0930, which is less than "10","01", ending in 1001.
        String et = null, st = null;
        for (int i = 0; i < startDate.length; i++) {

            if (i == 0) {
                et = endDate[i];
                st = startDate[i];

            } else {
                et = et + endDate[i];
                st = st + startDate[i];
            }
        }
        int intet = Integer.parseInt(et);
        int intst = Integer.parseInt(st);
        // An earlier day is rejected outright; only the same day needs the hour and minute checks.
        if (intet < intst) {
            ToastManager.showToast(getContext(), "请重新设置截止时间，不得小于当前时间");
            return;

        } else if (intet == intst) {
            // Same day: the hour is compared first, then the minute. The end must fall in a
            // strictly later minute, so an end equal to the creation time is also rejected.
            String[] etime = endTime[1].split(":");
            String[] stime = startTime[1].split(":");
            int startT = Integer.parseInt(stime[0]);
            int endT = Integer.parseInt(etime[0]);
            // 小时
            if (endT < startT) {
                ToastManager.showToast(getContext(), "请重新设置截止时间，不得小于当前时间");
                return;
            } else if (endT == startT) {
                int aa = Integer.parseInt(stime[1]);
                int bb = Integer.parseInt(etime[1]);
                if (bb > aa) {
                    // 分钟晚于当前时间，正常

                } else {
                    ToastManager.showToast(getContext(), "请重新设置截止时间，不得小于当前时间");
                    return;
                }

            }

        }

        // Text mode: any null or empty slot stops the publish, with a different message when
        // exactly two options exist.
        if (mVoteType.equals(VOTE_TYPE_TEXT)) {
            for (int i = 0; i < mOptionsList.size(); i++) {
                String aa = mOptionsList.get(i);
                if (aa == null || aa.equals("")) {
                    if (mOptionsList.size() == 2) {
                        ToastManager.showToast(getContext(), "至少填写两个选项");
                    } else {
                        ToastManager.showToast(getContext(), "选项内容不能为空");
                    }

                    return;
                }
            }
            // Disables publishing while requests are in flight to prevent duplicate votes; only
            // the error paths enable it again.
            mPublishVoteTextView.setEnabled(false);
            mItemList = new ArrayList<YXTVoteList>();
            mVoteJson = new YXTVoteJson();
            // Each option's orderIndex is its position in the list, so the server keeps the
            // on-screen order.
            for (int i = 0; i < mOptionsList.size(); i++) {
                YXTVoteList yxtVoteList = new YXTVoteList();
                yxtVoteList.setTitle(mOptionsList.get(i));
                yxtVoteList.setOrderIndex(i);
                mItemList.add(yxtVoteList);
            }
            setProgressBarVisibility(View.VISIBLE);
            uploadVote();

        } else if (mVoteType.equals(VOTE_TYPE_IMAGE)) {
            // Image mode only checks for null, because a slot either has a file path or nothing.
            for (int i = 0; i < mImageOptionsList.size(); i++) {
                String aa = mImageOptionsList.get(i);
                if (aa == null) {
                    if (mImageOptionsList.size() == 2) {
                        ToastManager.showToast(getContext(), "至少填写两个选项");
                    } else {
                        ToastManager.showToast(getContext(), "选项内容不能为空");
                    }

                    return;
                }
            }
            mPublishVoteTextView.setEnabled(false);
            // 先调上传图片接口
            setProgressBarVisibility(View.VISIBLE);
            // Cleared first so earlier attempts do not leave extra files in the upload.
            mImageOptionsFileList.clear();
            for (int i = 0; i < mImageOptionsList.size(); i++) {

                final File file = new File(mImageOptionsList.get(i));
                mImageOptionsFileList.add(file);
            }
            setProgressBarVisibility(View.VISIBLE);
            // The upload must finish before the vote is posted, because the vote options are the
            // paths the server returns.
            CloudClientYXT.uploadFiles(getContext(), ConstantYXT.ADD_IMAGES,
                    NetImplYxt.getInstance().getPostStrWithUploadfiles(mUserId), mImageOptionsFileList,
                    new JSONResultHandler() {

                        @Override
                        public void onSuccess(String jsonString) {
                            setProgressBarVisibility(View.GONE);
                            YXTUploadResult result = JSON.parseObject(jsonString, YXTUploadResult.class);
                            // A status of 1 means the upload succeeded. Content is then a JSON
                            // array of stored paths, read in the same order as the files, so the
                            // j-th path becomes option j.
                            if (result.getStatus() == 1) {
                                String content = result.getContent();
                                List<Object> date = JSON.parseArray(content);
                                mItemList = new ArrayList<YXTVoteList>();
                                mVoteJson = new YXTVoteJson();
                                for (int j = 0; j < mImageOptionsList.size(); j++) {
                                    String imagePath = date.get(j).toString();
                                    YXTVoteList yxtVoteList = new YXTVoteList();
                                    yxtVoteList.setTitle(imagePath);
                                    yxtVoteList.setOrderIndex(j);
                                    mItemList.add(yxtVoteList);
                                }

                                // Chains straight into uploadVote, so the vote is posted only
                                // after all images are stored.
                                uploadVote();
                            } else {
                                setProgressBarVisibility(View.GONE);
                                mPublishVoteTextView.setEnabled(true);

                                setProgressBarVisibility(View.GONE);
                                ToastManager.showToast(getContext(), "图片上传失败");
                            }

                        }

                        @Override
                        public void onError(String errorMessage) {
                            setProgressBarVisibility(View.GONE);
                            mPublishVoteTextView.setEnabled(true);
                            ToastManager.showToast(getContext(), "发送失败");
                        }
                    });

        }

    }

    /**
     * Copies the fields that checkData prepared into mVoteJson and posts them as Gson JSON.
     * checkData, or the upload callback, must already have created mVoteJson and mItemList,
     * because this method fills but never creates them.
     */
    protected void uploadVote() {

        Gson gson = new Gson();
        mVoteJson.setItemList(mItemList);
        mVoteJson.setUserId(mUserId);
        mVoteJson.setType(VOTE_OBJECT);
        mVoteJson.setTitle(mVoteTitle);
        mVoteJson.setDetail(mVoteDetial);
        mVoteJson.setClassId(mAllclassId);
        mVoteJson.setVoteType(mVoteType);
        mVoteJson.setIsMultiple(mIsMultiple);
        mVoteJson.setStartTime(mStartTime);
        mVoteJson.setEndTime(mEndTime);
        String json = gson.toJson(mVoteJson);

        String jsString = NetImplYxt.getInstance().getPostStrWithPublishVote(json);
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.PUBLISH_VOTE, jsString, "发送", new JSONResultHandler() {

            @Override
            public void onSuccess(String response) {
                setProgressBarVisibility(View.GONE);
                ToastManager.showToast(getContext(), "发送成功");
                // Set before finish, because finish leads to onPause, which must see the flag to
                // clear the draft.
                sendSuccessFlag = 1;
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                setProgressBarVisibility(View.GONE);
                // On failure the draft stays in the fields, and the user can tap publish again.
                mPublishVoteTextView.setEnabled(true);
                ToastManager.showToast(getContext(), errorMessage);
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void initVoteDate() {
        // The start time is taken once when the screen is built, so a screen left open a long time
        // keeps that older start time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = sDateFormat.format(new java.util.Date());
        mStartTime = date;
        mVoteDateTextView = (TextView)findViewById(R.id.tv_vote_date);
        mVoteDateTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // 通过SimpleDateFormat格式化时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                // The field is pre-filled with the current time so the picker opens on now. It
                // also means the end time is never empty after the first tap.
                String now = sdf.format(new Date());
                mVoteDateTextView.setText(now);
                // The picker range starts on the first of January of the current year: the year
                // part of the current time plus "-01-01 00:00".
                now = now.split("-")[0] + "-01-01 00:00";
                Calendar calendar = Calendar.getInstance();
                java.util.Date date = new java.util.Date(System.currentTimeMillis());
                calendar.setTime(date);
                // The upper bound of the picker range is exactly one year from now.
                calendar.add(Calendar.YEAR, 1); // 向后推迟一年
                date = calendar.getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                customDatePicker = new CustomDatePicker(getContext(), new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) { // 回调接口，获得选中的时间
                        mVoteDateTextView.setText(time);
                    }
                }, now, df.format(date));
                customDatePicker.showSpecificTime(false); // 不显示时和分
                customDatePicker.setIsLoop(false); // 不允许循环滚动
                // Opens on the text already in the field, which is the current time just written.
                customDatePicker.show(mVoteDateTextView.getText().toString());
            }
        });
    }

    private void initVoteClassList() {
        mClassListGridView = (GridView)findViewById(R.id.gv_class);
        mClassList = new ArrayList<HashMap<String, String>>();
        // The class list starts empty, and getClassData fills it asynchronously.
        getClassData();
    }

    /**
     * Toggles class selection by grid position. It only works after getClassData has created both
     * arrays, and the position must index the same order as the class list rows.
     */
    public static void getChoseClassId(int position, boolean chooseState) {
        if (chooseState) {
            mChoseClassIdArray[position] = mAllClassIdArray[position];
        } else {
            mChoseClassIdArray[position] = null;
        }
    }

    private void getClassData() {
        // Requests the user's own info, whose class id and class name strings are both
        // comma-separated and matched by index.
        final String myuid = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
        String postStr = NetImplYxt.getInstance().getPostStrWithGetUser(myuid);
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_USERINFO, postStr, null,
                new JSONResultHandler() {
                    @Override
                    public void onSuccess(String response) {
                        YXTUserInfo userInfo = JSON.parseObject(response, YXTUserInfo.class);
                        mAllClassIdArray = userInfo.getClassId().split(",");
                        // A fresh selection array of the same length, all null, so no class starts
                        // out chosen.
                        mChoseClassIdArray = new String[mAllClassIdArray.length];
                        String className = userInfo.getClassname();
                        mAllClassNameArray = className.split(",");
                        // Row i shows name i and selects id i. For example, ids "A,B" with names
                        // "X,Y" give rows X and Y, mapped to A and B.
                        for (int i = 0; i < mAllClassIdArray.length; i++) {
                            String name = mAllClassNameArray[i].toString();
                            HashMap<String, String> m = new HashMap<String, String>();
                            m.put(CLASS_NAME, name);
                            mClassList.add(m);
                            // The adapter is rebuilt and set on each pass, so after the last pass
                            // the grid shows every row.
                            mClassListAdapter = new VoteClassListAdapter(getContext(), mClassList);
                            mClassListGridView.setAdapter(mClassListAdapter);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On failure the grid stays empty, and checkData will then refuse to
                        // publish for lack of a chosen class.
                        ToastManager.showToast(getContext(), "获取班级信息失败");
                    }
                });
    }

    private void initVoteContent() {
        mVoteContentEditText = (EditText)findViewById(R.id.et_vote_content);
        mVoteContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the description at 200 characters. The tail is deleted and set back; the
                // setText call re-runs this watcher, which now sees exactly 200 and does nothing.
                // The cursor is then moved to the end.
                if (s.length() > 200) {
                    ToastManager.showToast(getContext(), "标题最多只能输入200个字");
                    s.delete(200, s.length());
                    mVoteContentEditText.setText(s);
                    mVoteContentEditText.setSelection(200);
                }
            }
        });
        // The saved draft is restored after the watcher is attached, so an over-long draft is
        // still cut. With no draft, the field is left empty.
        mVoteContentEditText.setText(sharedPreferences.getString("content", null));
    }

    private void initVoteTitle() {
        mVoteTitleEditText = (EditText)findViewById(R.id.et_vote_title);
        mVoteTitleHintTextView = (TextView)findViewById(R.id.tv_vote_hint);
        // The draft title is restored before the watcher is attached, so the counter is not
        // updated for restored text.
        mVoteTitleEditText.setText(sharedPreferences.getString("title", null));
        mVoteTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the live length against a limit of 20, such as "7/20".
                mVoteTitleHintTextView.setText(s.length() + "/20");
                if (s.length() > 20) {
                    ToastManager.showToast(getContext(), "标题最多只能输入20个字");
                    // Trims anything past 20 characters and puts the cursor at the end of the
                    // trimmed text.
                    s.delete(20, s.length());
                    mVoteTitleEditText.setText(s);
                    mVoteTitleEditText.setSelection(20);
                }
            }
        });

    }

    private void initVoteType() {
        // Text is the default type, and this must be set before any adapter reads mVoteType.
        mVoteType = VOTE_TYPE_TEXT; // 投票形式默认为文字
        final int blue = getResources().getColor(R.color.yxt_blue); // 选中颜色
        final int grey = getResources().getColor(R.color.vote_type_color); // 未选中颜色
        mTextVoteTextView = (TextView)findViewById(R.id.tv_text_vote); // 文字投票
        mImageVoteTextView = (TextView)findViewById(R.id.tv_image_vote); // 图片投票
        mTextVoteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mVoteType = VOTE_TYPE_TEXT;
                mTextVoteTextView.setTextColor(blue);
                mImageVoteTextView.setTextColor(grey);
                // Switching type swaps the visible list, because the new adapter reads the other
                // option list. Both lists are kept, so switching back shows the earlier entries.
                refreshOptionList();
            }
        });
        mImageVoteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mVoteType = VOTE_TYPE_IMAGE;
                mTextVoteTextView.setTextColor(grey);
                mImageVoteTextView.setTextColor(blue);
                refreshOptionList();
            }
        });
    }

    /**
     * Both branches do the same thing: a fresh adapter picks up the current mVoteType, and the
     * list is then re-measured to fit its rows.
     */
    protected void refreshOptionList() {
        if (mVoteType.equals(VOTE_TYPE_TEXT)) {
            mVoteOptionsAdapter = new VoteOptionsAdapter(getContext());
            mVoteOptionsListView.setAdapter(mVoteOptionsAdapter);
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        } else {
            mVoteOptionsAdapter = new VoteOptionsAdapter(getContext());
            mVoteOptionsListView.setAdapter(mVoteOptionsAdapter);
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        }
    }

    private void initVoteItemList() {
        mVoteOptionsListView = (ListView)findViewById(R.id.lv_vote_options);
        // Lets the option rows' text fields take focus when a row is selected, and blocks row
        // children from focus when nothing is selected.
        mVoteOptionsListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                 mVoteOptionsListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
                EditText editText = (EditText)arg0.findViewById(R.id.et_option_content);
                editText.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                 mVoteOptionsListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
            }
        });
        mAddOptionsTextView = (TextView)findViewById(R.id.tv_add_options);
        // Starts with empty lists; initOptions then fills them from the draft or with two empty
        // slots.
        mOptionsList = new ArrayList<String>();
        mImageOptionsList = new ArrayList<String>();

        initOptions();
    }

    private void initOptions() {
        Gson gson = new Gson();
        mVoteSaveData = new YXTVotePublishSaveData();
        // Restores both option lists from the JSON draft if one exists. Otherwise it adds two null
        // slots to each list, so a first launch shows two empty options.
        String getData = sharedPreferences.getString("option", null);
        if (getData != null) {
            mVoteSaveData = gson.fromJson(getData, YXTVotePublishSaveData.class);
            mOptionsList = mVoteSaveData.getTextOptionList();
            mImageOptionsList = mVoteSaveData.getImageOptionList();
        } else {
            for (int i = 0; i < 2; i++) {
                mOptionsList.add(null);
                mImageOptionsList.add(null);
            }
        }
        mVoteOptionsAdapter = new VoteOptionsAdapter(getContext());
        mVoteOptionsListView.setAdapter(mVoteOptionsAdapter);
        setListViewHeightBasedOnChildren(mVoteOptionsListView);

    }

    /**
     * Sets a fixed list height equal to the sum of all row heights plus the dividers, so every row
     * is laid out at once. For example, 3 rows of 120 px with a 2 px divider give 364. It must run
     * after each change in row count.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Measuring with zero specs means unspecified size, so each row reports its
                // natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项高度总
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    private void OptionIsMultiple() {
        mOptionsIsMultiple = (CompoundButton)findViewById(R.id.sw_is_multiple_state);
        mOptionsIsMultiple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch means single choice (0), and an unchecked switch means multiple
                // choice (1). The label shows the mode that applies.
                if (isChecked) {
                    mOptionsIsMultiple.setText("选择模式：单选");
                    mIsMultiple = 0;
                } else {
                    mOptionsIsMultiple.setText("选择模式：多选");
                    mIsMultiple = 1;
                }
            }

        });
    }

    @Override
    protected void initView() {
        // The upper-cased user id is sent with the image upload and as userId in the vote JSON.
        mUserId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();

        initTitle("发布投票");

        initBack();

        // The right-hand title button opens the list of votes already sent.
        initRightButton("已发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), YXTSentVoteDirectoryActivity.class));
            }
        });
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Appends an empty slot to whichever list the current type uses. The adapter is then rebuilt
     * and the list height recalculated.
     */
    public void addVoteOptions(View view) {
        if (mVoteType.equals(VOTE_TYPE_TEXT)) {
            mOptionsList.add(null);
            mVoteOptionsAdapter = new VoteOptionsAdapter(getContext());
            mVoteOptionsListView.setAdapter(mVoteOptionsAdapter);
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        } else {
            mImageOptionsList.add(null);
            mVoteOptionsAdapter = new VoteOptionsAdapter(getContext());
            mVoteOptionsListView.setAdapter(mVoteOptionsAdapter);
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        }

    }

    /**
     * Removes the option at position from the current list. Rows then rebind, so every later
     * option moves up and is renumbered.
     */
    public void deleteOptionItem(int position) {
        if (mVoteType.equals(VOTE_TYPE_TEXT)) {
            mOptionsList.remove(position);
            mVoteOptionsAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        } else {
            mImageOptionsList.remove(position);
            mVoteOptionsAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before loading, so a later restart does not load the same picture
        // again.
        if (isAlbum) {
            isAlbum = false;
            loadingPic();
        }
    }

    private void loadingPic() {
        try {
            // Takes the picture at the Bimp cursor, compresses it and stores its path in slot
            // picListIndex. Whether or not that succeeds, the shared picture list, the cursor and
            // the temporary directory are reset afterwards.
            String localPicPath = Bimp.drr.get(Bimp.max);
            Bimp.max += 1;
            String compressImagePath = BitmapCompressV2.getCompressImageFile(this, new File(localPicPath))
                    .getAbsolutePath();
            mImageOptionsList.set(picListIndex, compressImagePath);
            mVoteOptionsAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mVoteOptionsListView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bimp.drr.clear();
        Bimp.max = 0;
        FileUtils.deleteDir();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the picture picker. A gallery pick fills the current slot with the first
        // selected photo. A camera shot is checked and then shown in a preview, started with
        // request 222.
        if (requestCode == 100) {
            if (data != null) {
                boolean local = data.getBooleanExtra("from_local", false); // 是否来自本地相册
                if (local) {
                    boolean isOriginal = data.getBooleanExtra("is_original", false); // 是否选择了原图
                    List<PhotoInfo> selectedList = PickerContract.getPhotos(data); // 选取的图片集合
                    // Only the first selected photo is used, since showPicSelector limits the
                    // selection to one.
                    mImageOptionsList.set(mCurrentPosition, selectedList.get(0).getAbsolutePath());
                    mVoteOptionsAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(mVoteOptionsListView);
                } else {
                    // 调用相机拍照后，需要对返回的图片进行校验。
                    Intent intent = new Intent();
                    boolean imageReady = handleImagePath(intent, data);
                    if (imageReady) {
                        // 拍照后先进入预览
                        intent.setClass(mActivity, PreviewImageFromCameraActivity.class);
                        mActivity.startActivityForResult(intent, 222);
                    }
                }
            }
        } else if (requestCode == 222 && data != null) {
            // Request 222 comes back from the camera preview, which either confirms the photo or
            // asks for a retake.
            onPreviewImageActivityResult(requestCode, data);
        }
    }

    /**
     * Returns false with an error toast if the camera returned no path or the photo could not be
     * scaled. On success it puts the original and scaled paths into intent for the preview screen
     * and writes a thumbnail.
     */
    private boolean handleImagePath(Intent intent, Intent data) {
        String photoPath = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(photoPath)) {
            Toast.makeText(mActivity, R.string.picker_image_error, Toast.LENGTH_LONG).show();

            return false;
        }

        File imageFile = new File(photoPath);
        intent.putExtra("OrigImageFilePath", photoPath);

        File scaledImageFile = ImageUtil.getScaledImageFileWithMD5(imageFile, "image/jpeg");
        boolean isLocal = data.getExtras().getBoolean("from_local", true);
        if (scaledImageFile == null) {
            Toast.makeText(mActivity, R.string.picker_image_error, Toast.LENGTH_LONG).show();

            return false;
        }

        ImageUtil.makeThumbnail(mActivity, scaledImageFile); // 产生一张缩略图备用
        intent.putExtra("ImageFilePath", scaledImageFile.getAbsolutePath());

        return true;
    }

    private void onPreviewImageActivityResult(int requestCode, Intent data) {
        // Confirm stores the photo in the current slot. Retake makes a new temporary file name and
        // starts the picker again with request 100, so the camera flow repeats.
        if (data.getBooleanExtra("RESULT_SEND", false)) {
            // 发送图片
            sendImageAfterPreviewPhotoActivityResult(data);
        } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {
            // 重拍
            String filename = StringUtil.get32UUID() + ".jpg";
            String destPath = StorageUtil.getWritePath(filename, StorageType.TYPE_TEMP);
            // 此处启动整个照相流程的界面just for photo
            if (requestCode == 222) {
                PickImageActivity.start(mActivity, 100, 2,
                        destPath);
            }
        }
    }

    private void sendImageAfterPreviewPhotoActivityResult(Intent data) {
        // The helper passes back the confirmed file, and its path replaces the current image slot.
        SendImageHelper.sendImageAfterPreviewPhotoActivityResult(data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                mImageOptionsList.set(mCurrentPosition, file.getAbsolutePath());
                mVoteOptionsAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(mVoteOptionsListView);
            }
        });
    }

    /**
     * Decodes and compresses the picture, then writes it as a quality-100 JPEG under PATH, named
     * by the current time down to the second. Returns null for a null or empty input. Otherwise it
     * returns the target path, even when storage is not mounted or the write failed.
     */
    private String compressedImage(String localPicPath) {
        String s = null;
        if (localPicPath != null && !localPicPath.equalsIgnoreCase("")) {
            Bitmap bm = BitmapFactory.decodeFile(localPicPath);
            bm = BitmapCompress.comp(bm); // 图片压缩
            s = PATH + android.text.format.DateFormat.format("yyyyMMddkkmmss", new Date()).toString() + ".jpg";
            File picFile = new File(s);
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (!picFile.getParentFile().exists())
                        picFile.getParentFile().mkdirs();
                    BufferedOutputStream bos;
                    bos = new BufferedOutputStream(new FileOutputStream(picFile));
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } else {
                    ToastManager.showToast(getContext(), "保存失败，SD卡无效");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Option list adapter serving whichever list mVoteType selects. Each call checks the type, so
     * a new adapter after a type switch shows the other list.
     */
    class VoteOptionsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public VoteOptionsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mVoteType.equals(VOTE_TYPE_TEXT) ? mOptionsList.size() : mImageOptionsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVoteType.equals(VOTE_TYPE_TEXT) ? mOptionsList.get(position) : mImageOptionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Displayed option numbers are 1-based: position 0 shows "1".
            final int optionsCount = 1 + position;
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_vote_options, null);
                viewHolder.voteOptionsNumTextView = (TextView)convertView.findViewById(R.id.tv_vote_options_num);
                viewHolder.deleteImageView = (ImageView)convertView.findViewById(R.id.iv_delete_option);
                viewHolder.contentEditText = (EditText)convertView.findViewById(R.id.et_option_content);
                viewHolder.imageVoteLinearLayout = (LinearLayout)convertView.findViewById(R.id.ll_image_vote_hint);
                viewHolder.voteCameraImageView = (ImageView)convertView.findViewById(R.id.iv_vote_camera);
                viewHolder.voteAlbumImageView = (ImageView)convertView.findViewById(R.id.iv_vote_album);
                viewHolder.imageContentImageView = (ImageView)convertView.findViewById(R.id.iv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.voteOptionsNumTextView.setText(String.valueOf(optionsCount));
            // The delete listener is rebound on every bind, so a recycled row always deletes its
            // current position.
            viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteOptionItem(position);
                }
            });
            if (mVoteType.equals(VOTE_TYPE_TEXT)) { // 文字
                // Delete shows only when there are more than two options, so the list can never
                // drop below two through the list.
                if (mOptionsList.size() > 2) {
                    viewHolder.deleteImageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteImageView.setVisibility(View.GONE); // 选项不超过2个时隐藏删除按钮
                }
                viewHolder.imageVoteLinearLayout.setVisibility(View.GONE);
                viewHolder.contentEditText.setVisibility(View.VISIBLE);
                viewHolder.contentEditText.setHint("选项" + optionsCount);
                final ViewHolder holder = viewHolder;
                // A recycled row still has the watcher from its previous position. It is detached
                // first so typing does not write into the wrong slot.
                if (holder.textWatcher != null) {
                    holder.contentEditText.removeTextChangedListener(holder.textWatcher);
                }
                viewHolder.contentEditText.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 50) {
                            ToastManager.showToast(getContext(), "选项最多只能50个字");
                            s.delete(50, s.length());
                            holder.contentEditText.setText(s);
                            holder.contentEditText.setSelection(50);
                        }
                        // Every edit is written back to mOptionsList at this row's position, which
                        // is where checkData reads option text.
                        mOptionsList.set(position, s.toString());
                    }
                });
                // setText runs after the new watcher is attached, so the watcher writes the shown
                // text back. A null slot becomes an empty string.
                viewHolder.contentEditText.setText(mOptionsList.get(position));
            } else { // 图片
                if (mImageOptionsList.size() > 2) {
                    viewHolder.deleteImageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteImageView.setVisibility(View.INVISIBLE); // 选项不超过2个时隐藏删除按钮
                }
                viewHolder.contentEditText.setVisibility(View.GONE);
                viewHolder.imageVoteLinearLayout.setVisibility(View.VISIBLE);

                // An empty image slot shows only the album button. A filled slot shows a
                // compressed preview of the chosen file.
                if(mImageOptionsList.get(position) == null){//点击添加图片
                    viewHolder.imageContentImageView.setVisibility(View.GONE);
                    viewHolder.voteCameraImageView.setVisibility(View.GONE);
                    viewHolder.voteAlbumImageView.setVisibility(View.VISIBLE);
                    viewHolder.voteAlbumImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCurrentPosition = position;
                            showPicSelector();
                        }
                    });
                }else{//压缩图片
                    viewHolder.imageContentImageView.setVisibility(View.VISIBLE);
                    viewHolder.voteCameraImageView.setVisibility(View.GONE);
                    viewHolder.voteAlbumImageView.setVisibility(View.GONE);
                    String localPicPath = mImageOptionsList.get(position);
                    try {
                        // A file that cannot be decoded only logs the error, and the row keeps
                        // whatever bitmap it showed before.
                        viewHolder.imageContentImageView.setImageBitmap(BitmapCompressV2.getCompressImageToBitmap(
                                 YXTPublishVoteActivity.this, new File(localPicPath)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Tapping the preview picks a new picture for the same slot.
                viewHolder.imageContentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentPosition = position;
                        showPicSelector();
                    }
                });
            }
            return convertView;
        }

        /**
         * Opens the picture picker with request code 100, allowing one picture. onActivityResult
         * puts it into slot mCurrentPosition.
         */
        private void showPicSelector() {
            PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
            option.titleResId = R.string.set_head_image;
            option.crop = false;
            option.multiSelect = true;
            option.multiSelectMaxCount = 1;
            PickImageHelper.pickImage(YXTPublishVoteActivity.this, 100, option);
        }

        /**
         * Caches the row's views. It also keeps the text watcher so the next bind can detach it.
         */
        class ViewHolder {
            public TextView voteOptionsNumTextView;
            public ImageView deleteImageView;
            public EditText contentEditText;
            public LinearLayout imageVoteLinearLayout;
            public ImageView voteCameraImageView;
            public ImageView voteAlbumImageView;
            public ImageView imageContentImageView;
            public TextWatcher textWatcher;
        }
    }
}
