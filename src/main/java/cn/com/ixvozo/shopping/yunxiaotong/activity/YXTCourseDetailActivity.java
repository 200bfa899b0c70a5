/*
 * Shows one course's detail screen: it reads a course id from the launching intent, sizes the
 * banner image, wires the back, buy and cart buttons, then requests the course detail from the
 * server and fills the views from the parsed result. The parsed detail is held in courseDetailList
 * and shared by the buy handler, the payment hand-off and the expandable course list. The outer
 * list shows one row per course group, and tapping a row header flips that group's isShow flag and
 * rebuilds the adapter. An expanded row nests a second list of that group's schedule entries.
 * onResume and onPause switch the messaging SDK's chatting account while the screen is in front.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourses;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchedule;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class YXTCourseDetailActivity extends BaseActivityYxt {

    /**
     * Read once from the launching intent and sent with the detail, free sign-up and add-cart
     * requests; the payment screen instead gets the id from the parsed detail.
     */
    private int courseId;
    /**
     * Rewritten before each request: the logged-in user's id upper-cased, or an empty string in
     * getData when nobody is logged in.
     */
    private String userId;
    private TextView txtName, txtTotal, txtPrice, txtOldPrice, txtTime, txtStartTime, txtEnroll;
    private Button btnBuy, btnOff, btnBack, btnCart;
    private ImageView imgBackground;
    private CourseListAdapter courseListAdapter;
    /**
     * Set only by getData's success callback, so the buy handler, gotoPayway and refreshData all
     * rely on that response having arrived.
     */
    private YXTCourseDetail courseDetailList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        ViewUtils.inject(this);
        initView();
        initBack();
    }

    @Override
    protected void initView() {
        // The launching intent must carry extras holding an int courseId; a missing key yields 0
        // from getInt.
        this.courseId = getIntent().getExtras().getInt("courseId");
        imgBackground = (ImageView) findViewById(R.id.course_detail_background);
        android.view.ViewGroup.LayoutParams para = imgBackground.getLayoutParams();

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Multiplies before dividing, so integer rounding happens once: a width of 1080 gives 720,
        // and 1081 gives 2162 / 3 = 720.
        para.height = width * 2 / 3;
        imgBackground.setLayoutParams(para);  //设置控件高度

        btnBack = (Button) findViewById(R.id.course_detail_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题
        txtName = (TextView) findViewById(R.id.course_detail_title);
        //总价
        txtTotal = (TextView) findViewById(R.id.total);
        //新价钱
        txtPrice = (TextView) findViewById(R.id.course_detail_price);
        //旧价钱
        txtOldPrice = (TextView) findViewById(R.id.course_detail_price_old);
        //日期
        txtTime = (TextView) findViewById(R.id.course_detail_time);
        //开课时间
        txtStartTime = (TextView) findViewById(R.id.course_detail_starttime);
        //报名时间
        txtEnroll = (TextView) findViewById(R.id.course_detail_enroll);
        //购买
        btnBuy = (Button) findViewById(R.id.course_detail_button);
        //未开课
        btnOff = (Button) findViewById(R.id.course_detail_button_off);
        //加入购物车
        btnCart = (Button) findViewById(R.id.course_cart_button);

        listView = (ListView) findViewById(R.id.course_detail_listview);
        // Starts with an empty list of its own; getData's success callback fills it through
        // loadData.
        courseListAdapter = new CourseListAdapter(this);
        listView.setAdapter(courseListAdapter);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login screen. Logged-in users with a new price
                // of exactly 0.0 get a free sign-up request; any other price opens the payment
                // screen.
                if (GlobalDatasYxt.isLogin()) {
                    if (courseDetailList.getNewPrice() == 0.0) {
                        gotoSignUp();
                    } else {
                        gotoPayway();
                    }
                } else {
                    Intent intent = new Intent(YXTCourseDetailActivity.this, YXTLoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalDatasYxt.isLogin()) {
                    // Same upper-cased user id as the other requests.
                    userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
                    // Whatever text comes back, success body or error message, is shown as a
                    // toast, and finishRefresh runs in both cases.
                    CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.AddCart, NetImplYxt.getInstance().addCart(userId, courseId), null, new JSONResultHandler() {
                        @Override
                        public void onSuccess(String response) {
                            ToastManager.showToast(YXTCourseDetailActivity.this, response);
                            finishRefresh();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            ToastManager.showToast(YXTCourseDetailActivity.this, errorMessage);
                            finishRefresh();
                        }
                    });
                } else {
                    Intent intent = new Intent(YXTCourseDetailActivity.this, YXTLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Runs last, so the listeners and the adapter already exist when the response fills them.
        getData();
    }

    private void gotoSignUp() {
        userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        // Posts to the AddFreeCourse endpoint but builds its parameters with the same
        // getCourseDetail builder as the detail request, from the user id and courseId.
        CloudClientYXT.doHttpRequest(this, ConstantYXT.AddFreeCourse, NetImplYxt.getInstance().getCourseDetail(userId, courseId), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                ToastManager.showToast(YXTCourseDetailActivity.this, response);
                finishRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(YXTCourseDetailActivity.this, errorMessage);
                finishRefresh();
            }
        });
    }

    private void gotoPayway() {
        Intent intent = new Intent(this, YXTPaymentActivity.class);
        // Id and price are turned into strings by concatenation, so a price of 99.0 arrives as
        // "99.0"; image URL and name pass through unchanged.
        intent.putExtra("courseId", courseDetailList.getId() + "");
        intent.putExtra("imageUrl", courseDetailList.getImageUrl());
        intent.putExtra("name", courseDetailList.getName());
        intent.putExtra("price", courseDetailList.getNewPrice() + "");
        startActivity(intent);
    }

    private void getData() {
        // The detail is requested even when logged out, with an empty user id.
        if (GlobalDatasYxt.isLogin()) {
            userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        } else {
            userId = "";
        }
        CloudClientYXT.doHttpRequest(this, ConstantYXT.GetCourseDetail, NetImplYxt.getInstance().getCourseDetail(userId, courseId), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                // Replaces the shared detail with a fresh fastjson parse of the whole response
                // body.
                courseDetailList = JSON.parseObject(response, YXTCourseDetail.class);
                txtName.setText(courseDetailList.getName());
                // The price and total views show the same new price; a double prints with its
                // decimal, so 99.0 shows as ¥99.0.
                txtPrice.setText("¥" + courseDetailList.getNewPrice());
                txtTotal.setText("¥" + courseDetailList.getNewPrice());
                txtOldPrice.setText("¥" + courseDetailList.getPrice());
                // ORs the strike-through bit into the existing paint flags, so other flags already
                // set on the old-price text are kept.
                txtOldPrice.getPaint().setFlags(txtOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                txtTime.setText(courseDetailList.getStartDate());
                txtStartTime.setText(courseDetailList.getStartTime());
                txtEnroll.setText(courseDetailList.getEndTime());
                String imgBackgroundURL = "";
                // With no STS token yet, a YXTOSS is constructed with this context and the OSS
                // path form is used. With a token, isOss 0 selects the TITLE_IMAGE_URL prefix and
                // 1 the OSS path. Any other value leaves the URL empty.
                if(YXTOSS.stsToken == null){
                    new YXTOSS(getContext());
                    imgBackgroundURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"+courseDetailList.getImageUrl());
                } else {
                    if(YXTOSS.stsToken.getIsOss() == 0){
                        imgBackgroundURL = ConstantYXT.TITLE_IMAGE_URL + courseDetailList.getImageUrl();
                    } else if (YXTOSS.stsToken.getIsOss() == 1){
                        imgBackgroundURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"+courseDetailList.getImageUrl());
                    }
                }
                BitmapImpl.getInstance().displayYxt(imgBackground, imgBackgroundURL, R.drawable.img_error);
                // For an open course, logged-out users and students see the buy button. Other
                // logged-in users see it only for a free course, relabelled for free sign-up, and
                // see the off button with a students-only label otherwise. The free branch leaves
                // the off button's visibility as it was. A course that is not open shows the off
                // button with its text unchanged.
                if (courseDetailList.isOpen) {

                    if (!GlobalDatasYxt.isLogin() || GlobalDatasYxt.getUser(YXTCourseDetailActivity.this).getFlag().equalsIgnoreCase(ConstantYXT.USER_FLAG_STUDENT)) {
                        btnBuy.setVisibility(View.VISIBLE);
                        btnOff.setVisibility(View.GONE);
                    } else {
                        btnBuy.setVisibility(View.GONE);
                        if (courseDetailList.getNewPrice() == 0.0) {
                            btnBuy.setText("免费报名");
                            btnBuy.setVisibility(View.VISIBLE);
                        } else {
                            btnOff.setText("仅限学生购买");
                            btnBuy.setVisibility(View.GONE);
                            btnOff.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    btnBuy.setVisibility(View.GONE);
                    btnOff.setVisibility(View.VISIBLE);
                }
                // loadData copies the groups into the adapter's own list and notifies the list
                // view.
                courseListAdapter.loadData(courseDetailList.getCourseList());
                finishRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(YXTCourseDetailActivity.this, errorMessage);
            }
        });
    }

    /**
     * Toggles the tapped group's isShow flag and then, in both branches, builds a new adapter
     * around the detail's own list and sets it, so every row is bound again with the new flag. The
     * cast requires getCourseList to return an ArrayList. The courseListAdapter field then points
     * at the new adapter.
     */
    private void refreshData(int position) {
        if (courseDetailList.getCourseList().get(position).isShow()) {
            courseDetailList.getCourseList().get(position).setIsShow(false);
            courseListAdapter = new CourseListAdapter(YXTCourseDetailActivity.this, (ArrayList<YXTCourses>) courseDetailList.getCourseList());
            listView.setAdapter(courseListAdapter);
        } else {
            courseDetailList.getCourseList().get(position).setIsShow(true);
            courseListAdapter = new CourseListAdapter(YXTCourseDetailActivity.this, (ArrayList<YXTCourses>) courseDetailList.getCourseList());
            listView.setAdapter(courseListAdapter);
        }
    }

    /**
     * Returns the activity itself, used for the requests, user lookups and the YXTOSS
     * construction.
     */
    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Binds one row per course group: date span, session count, an arrow, and a nested schedule
     * list shown only while the group's isShow flag is set.
     */
    public class CourseListAdapter extends BaseAdapter {

        /**
         * The one-argument constructor keeps this empty list and expects loadData to fill it. The
         * two-argument one replaces it with the list passed in.
         */
        private List<YXTCourses> courseList = new ArrayList<>();
        private Context mContext;

        public CourseListAdapter(Context context) {
            mContext = context;
        }

        public CourseListAdapter(Context context, ArrayList<YXTCourses> courses) {
            mContext = context;
            courseList = courses;
        }

        /**
         * Replaces the contents in place rather than swapping the list; dataList must not be null,
         * since addAll would throw.
         */
        public void loadData(List<YXTCourses> dataList) {
            courseList.clear();           //清除当前适配器的所有数据
            courseList.addAll(dataList);   //用新的数据填充当前适配器
            notifyDataSetChanged();      //通知数据改变
        }

        @Override
        public int getCount() {
            return courseList.size();
        }

        @Override
        public Object getItem(int position) {
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, so every field and the click listener below are set
            // again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_courses, null);
            }
            RelativeLayout rlTop = (RelativeLayout) convertView.findViewById(R.id.top);
            TextView txtTimes = (TextView) convertView.findViewById(R.id.times);
            TextView txtCount = (TextView) convertView.findViewById(R.id.count);
            ImageView imgMark = (ImageView) convertView.findViewById(R.id.mark);

            final ListView list = (ListView) convertView.findViewById(R.id.myList);

            // A non-empty range must hold 至 with text on both sides, and each side is cut at its
            // first space. For example "d1 t1至d2 t2" becomes "d1至d2". A non-empty range without 至
            // throws ArrayIndexOutOfBoundsException.
            if (courseList.get(position).getDateRange().equals("")) {
                txtTimes.setText("");
            } else {
                String time1 = courseList.get(position).getDateRange().split("至")[0];
                String time2 = courseList.get(position).getDateRange().split("至")[1];
                String time = time1.split(" ")[0] + "至" + time2.split(" ")[0];
                txtTimes.setText(time);
            }
            // Shows the group's keci value wrapped as a total-sessions label.
            txtCount.setText("共" + courseList.get(position).getKeci() + "节");
            // 默认隐藏二级列表
            imgMark.setImageResource(R.drawable.arrowdown);
            // 判断当前一级列表是否展开
            if (courseList.get(position).isShow()) {
                // 箭头向上
                imgMark.setImageResource(R.drawable.arrowup);
                // Each bind of an expanded row creates a fresh inner adapter and loads that
                // group's schedule list into it.
                list.setVisibility(View.VISIBLE);
                CourseDetailListAdapter courseDetailListAdapter = new CourseDetailListAdapter();
                list.setAdapter(courseDetailListAdapter);
                courseDetailListAdapter.loadData(courseList.get(position).getScheduleList());
            } else {
                list.setVisibility(View.GONE);
                imgMark.setImageResource(R.drawable.arrowdown);
            }
            // The listener captures this bind's position, so a recycled view toggles the group it
            // currently shows.
            rlTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Binds the schedule entries of one expanded group; it inflates through the enclosing
     * activity's getLayoutInflater.
     */
    public class CourseDetailListAdapter extends BaseAdapter {

        private List<YXTSchedule> scheduleList = new ArrayList<>();

        public void loadData(List<YXTSchedule> dataList) {
            scheduleList.clear();           //清除当前适配器的所有数据
            scheduleList.addAll(dataList);   //用新的数据填充当前适配器
            notifyDataSetChanged();      //通知数据改变
        }

        @Override
        public int getCount() {
            return scheduleList.size();
        }

        @Override
        public YXTSchedule getItem(int position) {
            return scheduleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_coursesinfo, null);
            }
            TextView txtNumber = (TextView) convertView.findViewById(R.id.number);
            TextView txtTime = (TextView) convertView.findViewById(R.id.time);
            TextView txtKey = (TextView) convertView.findViewById(R.id.key_point);

            // The number view shows orderIndex as an ordinal session label.
            txtNumber.setText("第" + scheduleList.get(position).getOrderIndex() + "节");
            // Keeps the part of classDate before its first space, the date, and appends the
            // entry's time range.
            String time = scheduleList.get(position).getClassDate().split(" ")[0];
            txtTime.setText(time + " " + scheduleList.get(position).getTimeRange());
            txtKey.setText(scheduleList.get(position).getKeyPoint());
            return convertView;
        }
    }
    /**
     * Paired with onPause, so the chatting account is set to "all" only while this screen is in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 屏蔽消息通知
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the chatting account to MSG_CHATTING_ACCOUNT_NONE when the screen leaves the front,
     * undoing onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 恢复消息通知
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
