/*
 * Lists courses grouped by category in a ListView whose rows each hold a nested ListView of that
 * category's courses. getData downloads the course groups into courseLists and hands them to
 * CateGoryListAdapter. Each row builds its own CourseListAdapter for the inner list. Typing in the
 * search box filters courseLists on the client into searchList and shows that instead. Clearing
 * the box fetches from the server again. Tapping a course opens YXTCourseDetailActivity with its
 * id. While the screen is resumed, the NIM message service gets "all" as its chatting account.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourse;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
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

public class YXTCourseListActivity extends BaseActivityYxt {
    private ListView listView;
    private CateGoryListAdapter cateGoryListAdapter;
    /**
     * Last full server result. It stays null until the first successful response, and search
     * filters against it.
     */
    private List<YXTCourse> courseLists;
    private EditText etCourseSearch;
    /**
     * Reused buffer for search hits. It can be cleared on each keystroke because the adapter
     * copies rows out of it in loadData.
     */
    private List<YXTCourse> searchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_core);
        ViewUtils.inject(this);
        // Keeps the keyboard closed on entry even though the search EditText is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        initBack();
        initTitle("更多课程");
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.course_listview);
        cateGoryListAdapter = new CateGoryListAdapter(this);
        listView.setAdapter(cateGoryListAdapter);
        searchList = new ArrayList<YXTCourse>();
        // getData runs before initSearch, so the response handler must cope with etCourseSearch
        // still being null.
        getData();
        initSearch();
    }

    /**
     * Fetches the course groups and then shows them either unfiltered or re-filtered by the
     * current search text. Each call clears the cached list only when a response arrives.
     */
    private void getData() {
        // Anonymous users send an empty id. Logged-in users send their id upper-cased.
        String userId = "";
        if (GlobalDatasYxt.isLogin()) {
            userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        }
        int wxId = 2;
        setProgressBarVisibility(View.VISIBLE);
        CloudClientYXT.doHttpRequest(this, ConstantYXT.GetCourseCore, NetImplYxt
                .getInstance().getCourseList(userId, wxId), null, new JSONResultHandler() {

            @Override
            public void onSuccess(String response) {
                courseLists = JSON.parseArray(response, YXTCourse.class);
                // With no search text, the full list is shown directly.
                if (etCourseSearch == null || "".equals(etCourseSearch.getText().toString())) {
                    cateGoryListAdapter.loadData(courseLists);
                } else {
                    // Setting the same text again fires onTextChanged, which re-runs the filter
                    // against the freshly downloaded courseLists. The displayed results therefore
                    // follow the new data without the user retyping.
                    etCourseSearch.setText(etCourseSearch.getText().toString());
                    // Setting the text moves the cursor, so it is put back at the end.
                    etCourseSearch.setSelection(etCourseSearch.length());
                }
                setProgressBarVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(getContext(), errorMessage);
                setProgressBarVisibility(View.GONE);
            }
        });
    }

    /**
     * Wires live filtering to the search box. This must run after the adapter and searchList
     * exist, since the watcher uses both.
     */
    private void initSearch() {
        etCourseSearch = (EditText) findViewById(R.id.course_search);
        etCourseSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Results are rebuilt from scratch on every change, never narrowed from the
                // previous hits.
                searchList.clear();
                String search = etCourseSearch.getText().toString();
                if ("".equals(search)) {
                    // An empty box triggers a network reload rather than reusing courseLists, so
                    // clearing the search always shows fresh server data.
                    getData();
                } else {
                    // The null check skips filtering while the first response is still pending,
                    // which leaves an empty list on screen.
                    for (int i = 0; courseLists != null && i < courseLists.size(); i++) {
                        for (int j = 0; j < courseLists.get(i).getCourseList().size(); j++) {
                            courseLists.get(i).getCateGory();
                            String content = courseLists.get(i).getCourseList().get(j).getName();
                            // Plain case-sensitive substring match on the course name. For
                            // example, "Ma" matches "Math I" but not "math".
                            if (content.contains(search)) {
                                // Each hit becomes its own one-course group with an empty
                                // category. This lets the row adapter hide the category header.
                                // Two hits in one category give two separate rows.
                                YXTCourse yxtCourse = new YXTCourse();
                                yxtCourse.setCateGory("");
                                List<YXTCourseInfo> yxtCourseInfoList = new ArrayList<YXTCourseInfo>();
                                yxtCourseInfoList.add(courseLists.get(i).getCourseList().get(j));
                                yxtCourse.setCourseList(yxtCourseInfoList);
                                searchList.add(yxtCourse);
                            }
                        }
                    }
                    cateGoryListAdapter.loadData(searchList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Outer adapter with one row per YXTCourse group. It keeps its own copy of the rows, so
     * callers may reuse or clear the list they pass in.
     */
    public class CateGoryListAdapter extends BaseAdapter {
        private Context mContext;
        private List<YXTCourse> courseList;

        public CateGoryListAdapter(Context context) {
            mContext = context;
            courseList = new ArrayList<YXTCourse>();
        }

        /**
         * Replaces the rows with a copy of dataList and redraws. An empty list blanks the view,
         * and a null list would throw in addAll.
         */
        public void loadData(List<YXTCourse> dataList) {
            courseList.clear();
            courseList.addAll(dataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.courseList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_course, null);
            }
            final TextView txtType = (TextView) convertView.findViewById(R.id.type);
            ListView list = (ListView) convertView.findViewById(R.id.myList);
            LinearLayout llType = (LinearLayout) convertView.findViewById(R.id.ll_type);

            // The inner adapter is local to this bind, so the click listener must read from it
            // rather than from the outer list.
            final CourseListAdapter courseListAdapter = new CourseListAdapter();
            list.setAdapter(courseListAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The detail screen reads the id as an int under the key "courseId".
                    bundle.putInt("courseId", courseListAdapter.getItem(position).getId());
                    Intent intent = new Intent(YXTCourseListActivity.this,
                            YXTCourseDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            courseListAdapter.loadData(courseList.get(position).getCourseList());
            // An empty category marks a search-result group, so the header is hidden. Real
            // categories show their name.
            if (courseList.get(position).getCateGory().equals("")) {
                llType.setVisibility(View.GONE);
            } else {
                llType.setVisibility(View.VISIBLE);
                txtType.setText(courseList.get(position).getCateGory());
            }
            return convertView;
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers "all" as the NIM chatting account while this screen is in front. onPause
        // resets it, so the two calls bracket the visible period.
        NIMClient.getService(MsgService.class).setChattingAccount("all",
                SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the chatting account to the SDK's none constant when leaving the screen.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    /**
     * Inner adapter for one category's courses. It is created fresh per outer row bind and filled
     * by loadData, which copies the given list.
     */
    public class CourseListAdapter extends BaseAdapter {

        private List<YXTCourseInfo> courseInfoList = new ArrayList<YXTCourseInfo>();

        public void loadData(List<YXTCourseInfo> dataList) {
            courseInfoList.clear();
            courseInfoList.addAll(dataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return courseInfoList.size();
        }

        @Override
        public YXTCourseInfo getItem(int position) {
            return courseInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_courseinfo, null);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.course_img);
            ImageView imgType = (ImageView) convertView.findViewById(R.id.course_type);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.course_title);
            TextView txtNewPrice = (TextView) convertView.findViewById(R.id.course_newprice);
            TextView txtPrice = (TextView) convertView.findViewById(R.id.course_price);
            TextView txtTeacher = (TextView) convertView.findViewById(R.id.course_teacher);
            TextView txtTime = (TextView) convertView.findViewById(R.id.course_time);
            // The URL stays empty if the token reports an isOss value other than 0 or 1.
            String imgURL = "";
            // With no STS token yet, a YXTOSS is constructed first and the OSS-style URL is built.
            // This is the same path as isOss == 1.
            if (YXTOSS.stsToken == null) {
                new YXTOSS(getContext());
                imgURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"
                        + courseInfoList.get(position).getImageUrl());
            } else if (YXTOSS.stsToken.getIsOss() == 0) {
                // isOss 0 serves title images straight from TITLE_IMAGE_URL plus the file name.
                imgURL = ConstantYXT.TITLE_IMAGE_URL + courseInfoList.get(position).getImageUrl();
            } else if (YXTOSS.stsToken.getIsOss() == 1) {
                imgURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"
                        + courseInfoList.get(position).getImageUrl());
            }
            // Falls back to default_img as the placeholder image.
            BitmapImpl.getInstance().displayYxt(img, imgURL, R.drawable.default_img);
            txtTitle.setText(courseInfoList.get(position).getName());
            txtNewPrice.setText("¥" + courseInfoList.get(position).getNewPrice());
            txtPrice.setText("¥" + courseInfoList.get(position).getPrice());
            // The flag is OR-ed into the existing paint flags, so it is never removed. This is
            // harmless because every price view gets the strike-through.
            txtPrice.getPaint().setFlags(txtPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
            txtTeacher.setText(courseInfoList.get(position).getTeacher());
            txtTime.setText(courseInfoList.get(position).getStartDate());
            // Type 0 hides the course-type badge. Any other value shows it, and the flag must be
            // set on both branches because rows are recycled.
            if (courseInfoList.get(position).getType() == 0) {
                imgType.setVisibility(View.GONE);
            } else {
                imgType.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
