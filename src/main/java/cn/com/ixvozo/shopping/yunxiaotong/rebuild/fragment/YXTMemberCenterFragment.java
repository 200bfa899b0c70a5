/*
 * Shows the member-center tab for the logged-in user: it binds the activity's views and their
 * navigation clicks, fetches the user's profile from the server, stores the updated user back in
 * the shared cache, and then shows or hides sections by the user's flag (normal, parent, teacher
 * or student). Control runs from onActivityCreated, or from the first initData that finds a cached
 * user, into initView, which binds everything and then calls initData. The profile response drives
 * showView and, for parents or teachers who are parents, a children request whose result fills
 * childList through setChildView for the grid adapter. userNameTextView doubles as the marker that
 * views are bound, and onDestroyView clears it. The avatar can be replaced from the camera screen
 * or the gallery; onActivityResult passes the chosen path to uploadFile, which compresses the
 * image, writes a cache file and uploads it.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.base.ProgressBarFragment;
import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.SelectPictureHelper;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCostProjectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFileInfoListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFriendCircleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNoticeHistoryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTOrderListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTRecordActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSentVoteDirectoryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSettingActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTVedioListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTChildList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.shoppingcart.YXTShoppingCartActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.BitmapCompress;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 会员中心Fragment类
 */
public class YXTMemberCenterFragment extends ProgressBarFragment {
    /**
     * Row containers that only the teacher and student branches of showView make visible; the
     * normal and parent branches hide them.
     */
    LinearLayout linearLayout1;
    TextView userNameTextView, classNameTextView;
    LinearLayout linearLayout2;
    /**
     * studentID and studentName are filled from the user info response with the school id and
     * school name. The school-name click listener set in initData reads them, and they stay empty
     * until that response arrives.
     */
    String userName = "", studentID = "", studentName = "";
    View divider1, divider2, divider3, divider5, divider6, divider7, divider8, divider9, divider10;
    String flag;
    String headLogo;
    String imagePath;
    /**
     * Backing list of ClassListAdapter. It is created empty in initView just before the adapter,
     * and only setChildView refills it, so the adapter must not be used before initView runs.
     */
    private List<YXTChildList> childList;
    private GridView gridViewClassList;
    private ClassListAdapter classListAdapter;
    /**
     * Last compressed avatar bitmap from uploadFile. The upload callback reads this field when the
     * request completes, so it shows whichever image was decoded most recently.
     */
    private Bitmap bitmap;
    ImageView userAvatar;
    TextView schoolNameTextView;
    LinearLayout mRecordLinearLayout, mOrderLinearLayout; // 消费记录所在的布局
    LinearLayout noticeLayout;// 消息所在的布局
    private LinearLayout mVoteLinearLayout;// 问卷所在布局
    private LinearLayout mCostLinearLayout;// 消费项目所在的布局

    LinearLayout mShoppingCartLinearLayout;
    /**
     * Upper-cased user id taken from the cached user in initData. It is sent with the user info,
     * children and avatar upload requests.
     */
    String userID;
    ImageButton friendCricle;
    SelectPictureHelper selectPictureHelper;
    static boolean needShowLogin = true;
    ViewGroup settingLayout;

    /**
     * Grid adapter over childList with one cell per child, showing the child's name, class, school
     * logo and school name.
     */
    class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_child, null);
            }
            TextView studentNameTextView = (TextView) convertView.findViewById(R.id.student_name);
            TextView classNameTextView = (TextView) convertView.findViewById(R.id.class_name);
            LinearLayout schoolLinearLayout = (LinearLayout) convertView.findViewById(R.id.school);
            ImageView schoolIcon = (ImageView) convertView.findViewById(R.id.school_pic);
            TextView schoolNameTextView = (TextView) convertView.findViewById(R.id.school_name);
            LinearLayout studentFileLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.file);
            studentNameTextView.setText(childList.get(position).getName());
            classNameTextView.setText(childList.get(position).getClassName());
            // Passes R.drawable.asd to displayYxt as the default image for the school logo.
            BitmapImpl.getInstance().displayYxt(schoolIcon,
                    childList.get(position).getLogo(), R.drawable.asd);
            schoolNameTextView.setText(childList.get(position).getSchoolName());

            schoolLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转到学校个人主页
                    GotoUtil.gotoActivityWithBundle(getActivity(), YXTSchoolHomeActivity.class, GotoUtil.setBundle(childList.get(position).getSchoolId(), childList.get(position).getSchoolName(), childList.get(position).getLogo()));
                }
            });


            studentFileLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the file list for this child, passing its user id and name.
                    GotoUtil.gotoActivityWithBundle(getActivity(), YXTFileInfoListActivity.class, GotoUtil.setBundle(childList.get(position).getUserId(), childList.get(position).getName()));
                }
            });

            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here. initView later looks the views up with getActivity().findViewById,
        // which needs this layout attached to the activity.
        return inflater.inflate(R.layout.fragment_yxt_member_center, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up and listeners bound here when a user is logged in, otherwise on the
        // first initData that finds a cached user.
        if (GlobalDatasYxt.isLogin()) {
            initView();
        }
    }

    /**
     * Binds every view of this screen by searching the activity's hierarchy, wires the navigation
     * click handlers, creates childList and the grid adapter, registers the notice receiver and
     * finally calls initData. Each call registers a new receiver, which onDestroyView unregisters.
     * initData calls this method only while userNameTextView is null, and this method sets that
     * field before its own call to initData, so the two don't loop.
     */
    void initView() {

        divider1 = getActivity().findViewById(R.id.divider1);
        divider2 = getActivity().findViewById(R.id.divider2);
        divider3 = getActivity().findViewById(R.id.divider3);
        divider5 = getActivity().findViewById(R.id.divider5);
        divider6 = getActivity().findViewById(R.id.divider6);
        divider7 = getActivity().findViewById(R.id.divider7);
        divider8 = getActivity().findViewById(R.id.divider8);
        divider9 = getActivity().findViewById(R.id.divider9);
        divider10 = getActivity().findViewById(R.id.divider10);
        linearLayout1 = (LinearLayout) getActivity().findViewById(R.id.l1);
        linearLayout2 = (LinearLayout) getActivity().findViewById(R.id.l2);
        noticeLayout = (LinearLayout) getActivity().findViewById(R.id.my_message);
        mVoteLinearLayout = (LinearLayout) getActivity().findViewById(R.id.my_vote);
        mCostLinearLayout = (LinearLayout) getActivity().findViewById(R.id.my_cost);

        mCostLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTCostProjectActivity.class);
                startActivity(intent);
            }
        });
        userAvatar = (ImageView) getActivity().findViewById(R.id.item_img_m);
        // Tapping the avatar opens a two-choice dialog. The camera screen uses request code 0 and
        // the gallery picker uses request code 1; onActivityResult handles both.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlertDialog dialog = builder.create();
                // The dialog is shown first. Its window content is then replaced with the custom
                // view, and the width is set afterwards through the window attributes.
                dialog.show();

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.dialog_image_notice, null);
                TextView takePhotoTextView = (TextView) view.findViewById(R.id.take_photo);
                TextView photoAlbumTextView = (TextView) view.findViewById(R.id.photo_album);

                takePhotoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(getActivity(), MyCameraActivity.class);
                        // MyCameraActivity reports back with result code 512 and a localPicPath
                        // extra rather than RESULT_OK, which is why onActivityResult checks 512
                        // separately.
                        startActivityForResult(it, 0);
                        dialog.dismiss();
                    }
                });

                photoAlbumTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                        dialog.dismiss();
                    }
                });

                Window window = dialog.getWindow();
                window.setContentView(view);
                WindowManager windowManager = getActivity().getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // The width is 70% of the display width, truncated to int. On a display 1080 px
                // wide, 1080 * 0.7 gives 756 px.
                lp.width = (int) (display.getWidth() * 0.7); //设置宽度
                dialog.getWindow().setAttributes(lp);
            }
        });

        userNameTextView = (TextView) getActivity().findViewById(R.id.item_name_m);
        classNameTextView = (TextView) getActivity().findViewById(R.id.classname);
        schoolNameTextView = (TextView) getActivity().findViewById(R.id.schoolname);

        liveVideoLinearLayout = (LinearLayout) getActivity().findViewById(R.id.my_receive_message);
        liveVideoLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTVedioListActivity.class);
                startActivity(intent);

            }
        });
        mOrderLinearLayout = (LinearLayout) getActivity().findViewById(R.id.my_order);
        mOrderLinearLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTOrderListActivity.class);
                startActivity(intent);
            }
        });

        mShoppingCartLinearLayout = (LinearLayout) getActivity().findViewById(R.id.ll_cart);
        mShoppingCartLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTShoppingCartActivity.class);
                startActivity(intent);
            }
        });

        mRecordLinearLayout = (LinearLayout) getActivity().findViewById(R.id.my_record);
        mRecordLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTRecordActivity.class);
                startActivity(intent);
            }
        });


        settingLayout = (ViewGroup) getActivity().findViewById(R.id.set);
        settingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTSettingActivity.class);
                startActivity(intent);

            }
        });

        // Created here, before the adapter is attached, because getCount reads childList.size() as
        // soon as the grid asks for items.
        childList = new ArrayList<>();

        gridViewClassList = (GridView) getActivity().findViewById(R.id.gridview);
        classListAdapter = new ClassListAdapter();
        gridViewClassList.setAdapter(classListAdapter);
        // 注册广播
        noticeReceiver = new MainReceiver();
        // Registered against the activity. onDestroyView unregisters it and nulls the field so it
        // is not unregistered twice.
        getActivity().registerReceiver(noticeReceiver, new IntentFilter("notice.action"));

        friendCricle = (ImageButton) getActivity().findViewById(R.id.friend_cricle);
        friendCricle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YXTFriendCircleActivity.class);
                startActivity(intent);

            }
        });

        // Called last so that userNameTextView and the other views are already set when initData
        // checks them and when its response writes into them.
        initData();
    }

    /**
     * Sets the visibility of each section from the cached user's flag, compared case-insensitively
     * against the four flag constants; a flag that matches none of them leaves every view as it
     * is. The teacher branch also binds the notice and questionnaire clicks and may start the
     * children request.
     */
    private void showView() {
        if (ConstantYXT.USER_FLAG_NORMAL.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())) {
            linearLayout1.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            gridViewClassList.setVisibility(View.GONE);
            mVoteLinearLayout.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
            mCostLinearLayout.setVisibility(View.GONE);
            divider7.setVisibility(View.GONE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);

            liveVideoLinearLayout.setVisibility(View.VISIBLE);
            mOrderLinearLayout.setVisibility(View.VISIBLE);
            divider8.setVisibility(View.VISIBLE);
            mRecordLinearLayout.setVisibility(View.VISIBLE);
            divider9.setVisibility(View.VISIBLE);
            mShoppingCartLinearLayout.setVisibility(View.VISIBLE);
            divider10.setVisibility(View.VISIBLE);
            // The normal and student branches hide the friend circle button; the parent and
            // teacher branches leave it as it is.
            friendCricle.setVisibility(View.GONE);

        } else if (ConstantYXT.USER_FLAG_PARENT.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())) {
            linearLayout1.setVisibility(View.GONE);// 所在班级所在的线性布局隐藏
            linearLayout2.setVisibility(View.GONE);// 授课年级和带班年级所在的线性布局影藏
            noticeLayout.setVisibility(View.GONE);// 消息所在的线性布局隐藏
            // Parents see the children grid, which setChildView fills later from the request made
            // in initData.
            gridViewClassList.setVisibility(View.VISIBLE);
            mVoteLinearLayout.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
            mCostLinearLayout.setVisibility(View.VISIBLE);
            divider7.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
            liveVideoLinearLayout.setVisibility(View.VISIBLE);
            mOrderLinearLayout.setVisibility(View.VISIBLE);
            divider8.setVisibility(View.VISIBLE);
            mRecordLinearLayout.setVisibility(View.VISIBLE);
            divider9.setVisibility(View.VISIBLE);
            mShoppingCartLinearLayout.setVisibility(View.VISIBLE);
            divider10.setVisibility(View.VISIBLE);

        } else if (ConstantYXT.USER_FLAG_TEACHER.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())) {
            linearLayout1.setVisibility(View.VISIBLE);// 所在班级所在的线性布局显示
            linearLayout2.setVisibility(View.VISIBLE);// 授课年级和带班年级所在的线性布局显示
            mCostLinearLayout.setVisibility(View.GONE);
            divider7.setVisibility(View.GONE);
            liveVideoLinearLayout.setVisibility(View.VISIBLE);
            mOrderLinearLayout.setVisibility(View.VISIBLE);
            divider8.setVisibility(View.VISIBLE);
            mRecordLinearLayout.setVisibility(View.VISIBLE);
            divider9.setVisibility(View.VISIBLE);
            mShoppingCartLinearLayout.setVisibility(View.VISIBLE);
            divider10.setVisibility(View.VISIBLE);
            // 是班主任或任课教师
            if (GlobalDatasYxt.getUser(getActivity()).isIsclassadviser() || GlobalDatasYxt.getUser(getActivity()).isIsteaching()) {
                noticeLayout.setVisibility(View.VISIBLE);
                mVoteLinearLayout.setVisibility(View.VISIBLE);
                divider6.setVisibility(View.VISIBLE);
                divider5.setVisibility(View.VISIBLE);
                noticeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), YXTNoticeHistoryActivity.class);
                        startActivity(intent);

                    }
                });
                mVoteLinearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //教师问卷管理页面
                        startActivity(new Intent(getActivity(), YXTSentVoteDirectoryActivity.class));
                    }

                });

            } else {
                noticeLayout.setVisibility(View.VISIBLE);// 消息所在的线性布局显示
                divider5.setVisibility(View.VISIBLE);
            }
            // A teacher who is also a parent loads the children list here, because initData makes
            // its own children request only when the flag equals the parent flag.
            if (GlobalDatasYxt.getUser(getActivity()).isIsparent()) {
                gridViewClassList.setVisibility(View.VISIBLE);
                mCostLinearLayout.setVisibility(View.VISIBLE);
                divider7.setVisibility(View.VISIBLE);
                // The request uses userID, which initData sets before its response calls showView.
                // Both callbacks hide the progress bar.
                CloudClientYXT.doHttpRequest(getActivity(),
                        ConstantYXT.GET_MYCHILD, NetImplYxt.getInstance().getMyChild(userID), null, new JSONResultHandler() {
                    @Override
                    public void onSuccess(String jsonString) {
                        setProgressBarVisibility(View.GONE);
                        setChildView(jsonString);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        setProgressBarVisibility(View.GONE);
                    }
                });

            } else {
                gridViewClassList.setVisibility(View.GONE);
            }
            // Every teacher gets dividers 1 to 3, whichever sub-branches ran before.
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);

        } else if (ConstantYXT.USER_FLAG_STUDENT.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())) {

            linearLayout1.setVisibility(View.VISIBLE);// 所在班级所在的线性布局显示
            linearLayout2.setVisibility(View.VISIBLE);// 授课年级和带班年级所在的线性布局显示
            noticeLayout.setVisibility(View.GONE);// 消息所在的线性布局隐藏
            gridViewClassList.setVisibility(View.GONE);

            liveVideoLinearLayout.setVisibility(View.VISIBLE);
            mOrderLinearLayout.setVisibility(View.VISIBLE);
            mRecordLinearLayout.setVisibility(View.VISIBLE);
            mVoteLinearLayout.setVisibility(View.GONE);
            mCostLinearLayout.setVisibility(View.GONE);
            mShoppingCartLinearLayout.setVisibility(View.VISIBLE);
            divider10.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.GONE);
            divider7.setVisibility(View.GONE);
            divider8.setVisibility(View.VISIBLE);
            divider9.setVisibility(View.VISIBLE);
            friendCricle.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the user info for the cached user and refreshes the screen with it; does nothing
     * when no user is cached. It runs on every onResume and each time the fragment is shown again,
     * so the profile is refetched whenever this tab returns.
     */
    private void initData() {
        YxtUser user = GlobalDatasYxt.getUser(getActivity());
        if (user != null) {
            // A null userNameTextView means the views aren't bound yet, either on first run or
            // after onDestroyView. initView binds them and calls this method again, so returning
            // here avoids sending a second request.
            if (userNameTextView == null) {
                initView();
                return;
            }
            // Upper-cased before use; every request in this class sends this value.
            userID = user.getUserid().toUpperCase();
            setProgressBarVisibility(View.VISIBLE);
            CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.GET_USERINFO,
                    NetImplYxt.getInstance().getPostStrWithGetUser(userID), null, new JSONResultHandler() {
                @Override
                public void onSuccess(String response) {
                    setProgressBarVisibility(View.GONE);
                    YXTUserInfo userInfo = JSON
                            .parseObject(response, YXTUserInfo.class);
                    studentID = userInfo.getSchoolid();
                    studentName = userInfo.getSchool();
                    userName = userInfo.getName();
                    flag = userInfo.getFlag();
                    headLogo = userInfo.getHeadlogo();

                    // The cached user gets the new flag, head logo, parent flag, name and room ids
                    // and is stored under key_user before showView runs. showView reads the flag
                    // through GlobalDatasYxt.getUser rather than from userInfo.
                    YxtUser user = GlobalDatasYxt.getUser(getActivity());
                    user.setFlag(flag);
                    user.setHeadlogo(headLogo);
                    user.setIsparent(userInfo.isIsparent());
                    user.setName(userName);
                    user.setRoomIds(userInfo.getRoomIds());
                    GlobalDatasYxt.getCache(getActivity())
                            .put("key_user", user);
                    showView();
                    userNameTextView.setText(userName);

                    classNameTextView.setText(userInfo.getClassname());

                    schoolNameTextView.setText(studentName);
                    // A null or empty head logo shows the default student icon. Otherwise the
                    // remote URL is the REMOTE_HEADLOGO_URL constant followed by the logo value.
                    if (userInfo.getHeadlogo() != null && !"".equals(userInfo.getHeadlogo())) {
                        BitmapImpl.getInstance().displayYxt(
                                userAvatar,
                                ConstantYXT.REMOTE_HEADLOGO_URL
                                        + userInfo.getHeadlogo(), R.drawable.chat_student_ico);
                    } else {
                        // 为空时，显示默认图片
                        userAvatar.setImageResource(R.drawable.chat_student_ico);
                    }
                    // The listener reads studentID and studentName only when tapped, so it always
                    // uses the values from the latest response.
                    schoolNameTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // 跳转到学校个人主页
                            GotoUtil.gotoActivityWithBundle(getActivity(), YXTSchoolHomeActivity.class, GotoUtil.setBundle(studentID, studentName, ConstantYXT.FILE_LOGO));
                        }
                    });

                    // 如果用户不是普通用户的话，直接进行消息的接收
                    if (!userInfo.getFlag().equalsIgnoreCase(ConstantYXT.USER_FLAG_NORMAL))
                        GlobalDatasYxt.IS_ACCESS = true;
                    else
                        GlobalDatasYxt.IS_ACCESS = false;

                    // 如果是家长就去查询出有小孩
                    if (userInfo.getFlag().equalsIgnoreCase(ConstantYXT.USER_FLAG_PARENT)) {
                        // Only the parent flag starts the children request here; a teacher who is
                        // also a parent gets it from showView instead.
                        setProgressBarVisibility(View.VISIBLE);
                        CloudClientYXT.doHttpRequest(getActivity(),
                                ConstantYXT.GET_MYCHILD,
                                NetImplYxt.getInstance().getMyChild(userID), null, new JSONResultHandler() {
                            @Override
                            public void onSuccess(String jsonString) {
                                setProgressBarVisibility(View.GONE);
                                setChildView(jsonString);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                setProgressBarVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    setProgressBarVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Replaces childList with the parsed children and refreshes the grid. A null or empty array
     * leaves the previous children in place: if two children were shown and the response is [],
     * the grid still shows two.
     */
    void setChildView(String response) {
        List<YXTChildList> data = JSON
                .parseArray(response, YXTChildList.class);
        if (!ToolUtil.isListEmpty(data)) {
            childList.clear();
            childList.addAll(data);
            classListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Inside the switch, only gallery results (request code 1) with RESULT_OK are handled. A
        // RESULT_OK for request 0 falls to default and does nothing, because the camera screen
        // answers with 512 instead.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    ContentResolver cr = getActivity().getContentResolver();
                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column. The path stays null when the column is missing or the cursor has no
                    // rows, and the finally block closes the cursor either way.
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    String imgPath = null;
                    if (cursor != null) {
                        try {
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (index >= 0 && cursor.moveToFirst()) {
                                imgPath = cursor.getString(index);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // A null or empty path skips the upload without showing any message.
                    if (null != imgPath && !imgPath.equalsIgnoreCase("")) {
                        uploadFile(imgPath);
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 512) {
            // 拍照页面返回的图片路径
            if (data != null) {
                // The path comes from the localPicPath extra; requestCode isn't checked in this
                // branch.
                uploadFile(data.getStringExtra("localPicPath"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login, the tab host goes back to the first tab through the static
        // YXTTabActivity.context; otherwise the data is refetched.
        if (!GlobalDatasYxt
                .isLogin()) {
            YXTTabActivity.context.setCurrentTab(0);

        } else {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that initView registered and clears userNameTextView. The next
        // initData then sees the views as unbound and calls initView against the new view
        // hierarchy.
        if (noticeReceiver != null) {
            getActivity().unregisterReceiver(noticeReceiver);
            noticeReceiver = null;
        }
        userNameTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches the profile each time the fragment changes from hidden to shown.
        if(!hidden){
            initData();
        }
    }


    // 上传头像
    void uploadFile(String localPicPath) {
        // Decodes the file at the given path. A path that can't be decoded ends the upload with no
        // message and no progress bar.
        bitmap = BitmapFactory.decodeFile(localPicPath);
        if (bitmap == null) {
            return;
        }
        // The compressed bitmap replaces the decoded one in the field, and this compressed image
        // is the one written, uploaded and finally shown.
        bitmap = BitmapCompress.comp(bitmap);
        // The file name is fixed and sits in the app cache directory, so each upload overwrites
        // the previous file.
        File file = new File(getActivity().getCacheDir(), "head_logo.jpg");// 将要保存图片的路径
        BufferedOutputStream bos;
        try {
            if (file.getPath().startsWith(getActivity().getCacheDir().getPath())
                    || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Written as JPEG at quality 100 and closed before the upload starts, so the file
                // sent is complete; the request declares type jpg to match.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                file.createNewFile();
                // The progress bar appears only after the file is written. A FileNotFoundException
                // or IOException while writing only prints a stack trace.
                setProgressBarVisibility(View.VISIBLE);
                try {
                    CloudClientYXT.doUploadHttpRequest(getActivity(), ConstantYXT.SET_HEADLOGO,
                            NetImplYxt.getInstance().getPostStrWithUploadHeadLogo(userID, "jpg"), file, new JSONResultHandler() {
                        @Override
                        public void onSuccess(String jsonString) {
                            setProgressBarVisibility(View.GONE);
                            //更新UI
                            userAvatar.setBackgroundResource(0);
                            userAvatar.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            setProgressBarVisibility(View.GONE);
                        }
                    });
                } catch (NullPointerException e) {
                }
            } else {
                ToastManager.showToast(getActivity(), "保存失败，SD卡无效");
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 广播接收器(暂时还没用上)
    private MainReceiver noticeReceiver;
    /**
     * Entry to the video list; initView binds it and every branch of showView makes it visible.
     */
    LinearLayout liveVideoLinearLayout;

    /**
     * Listens for notice.action on the activity from initView until onDestroyView; onReceive
     * matches that action but runs no code for it.
     */
    class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("notice.action")) {
            }
        }

    }


}
