/*
 * Fragment for the course tab that loads a course list and a news list from the server and shows
 * both in an expandable list. onViewCreated calls initView, which reads the title and number
 * arguments and broadcasts the number. It then builds an adapter over two fresh empty lists and
 * calls getData. getData picks a user id, shows a progress dialog and sends the request, and its
 * success handler replaces both lists and refreshes the adapter. Setting the static isRefresh flag
 * makes the next onResume rerun initView.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.view.ZLExpandableListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchoolList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YxtCourseExpandableAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程栏目
 *
 */
public class CourseFragmentContent extends Fragment {

    private List<YXTSchoolList> list = new ArrayList<YXTSchoolList>();
    private ZLExpandableListView newsExpandableListView;
    private YxtCourseExpandableAdapter newsExpandableAdapter;

    private List<YXTCourseInfo> newsList;
    private List<YXTNewsInfo> newsImageList;
    /**
     * Holds the title argument. getData uses it as the user id when no one is logged in, and also
     * passes it to HomePagerAdapter.setPageTitle.
     */
    private String code;
    private String number;
    private String userId;
    private View mView;
    private CourseFragmentContent mFragment = this;
    private int mPageIndex = 1;
    /**
     * Static, so a single flag is shared by every instance; the first instance resumed while it is
     * true reloads and then clears it.
     */
    public static boolean isRefresh = false;

    //新建实例并返回
    public static Fragment getInstance(Bundle bundle) {
        // The bundle becomes the arguments that initView reads; it needs a title string, which
        // getData upper-cases.
        Fragment mFragment = new CourseFragmentContent();

        mFragment.setArguments(bundle);

        return mFragment;
    }

    public CourseFragmentContent() {
        // 必须有空参构造，否则出现：android.support.v4.app.Fragment$InstantiationException: Unable to instantiate fragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        initView(view);
    }

    private void initView(View view) {
        //从上一个界面 跳转至 此界面，需要接收数据
        Bundle bundle = getArguments();
        code = bundle.getString("title");
        number = bundle.getString("number");
        // Broadcasts number.action with the number argument each time initView runs, including on
        // a refresh.
        Intent intent = new Intent("number.action");
        intent.putExtra("number", number);
        getActivity().sendBroadcast(intent);
        newsList = new ArrayList<YXTCourseInfo>();
        newsImageList = new ArrayList<YXTNewsInfo>();
        // getData later refills these same list objects and also hands them to the adapter through
        // its setters.
        newsExpandableAdapter = new YxtCourseExpandableAdapter(newsImageList, newsList,
                getActivity(), mFragment);
        newsExpandableListView = (ZLExpandableListView) view.findViewById(R.id.newsExpandableListView);
        newsExpandableListView.setAdapter(newsExpandableAdapter);

        //分组展开
        int groupCount = newsExpandableAdapter.getGroupCount();
        // The group count is read right after the adapter is set and before any data has loaded,
        // so only the groups present at that point are expanded.
        for (int i = 0; i < groupCount; i++) {
            newsExpandableListView.expandGroup(i);
        }
        getData();
    }

    private void getData() {
        mPageIndex = 1;
        DialogUtil.showProgressDialog(getActivity());
        newsExpandableListView.setVisibility(View.VISIBLE);
        // Logged-in users are identified by their user id and everyone else by the title argument;
        // both are upper-cased, so a title of ab12 becomes AB12.
        if (GlobalDatasYxt.isLogin()) {
            userId = GlobalDatasYxt.getUser(getActivity()).getUserid().toUpperCase();
        } else {
            userId = code.toUpperCase();
        }
        CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.GetIndex, NetImplYxt.
                getInstance().getCourseListData(userId, GlobalDatasYxt.getStation(getActivity()).getStationCode()), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.pDialog.dismiss();
                YXTCourseList data = JSON.parseObject(result, YXTCourseList.class);
                if (null != data) {
                    // Renames tab 0 with the title from the server, then broadcasts
                    // homePageRefresh.action, skipping the broadcast if the fragment has no
                    // activity.
                    HomePagerAdapter.setPageTitle(0,data.getTitle(),code);
                    Intent intent = new Intent("homePageRefresh.action");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    // Both lists are cleared before addAll, so a reload replaces the entries
                    // rather than appending to them.
                    newsImageList.clear();
                    newsList.clear();
                    newsImageList.addAll(data.getNewsList());
                    newsList.addAll(data.getCourseList());
                    newsExpandableAdapter.setNormalNewsList(newsList);
                    newsExpandableAdapter.setUpNewsList(newsImageList);
                    newsExpandableAdapter.notifyDataSetChanged();
                } else {
                    // A null result clears only the course list; the news list keeps its previous
                    // entries.
                    newsList.clear();
                    newsExpandableAdapter.notifyDataSetChanged();
                    ToastManager.showToast(getActivity(), "没有相关内容");
                }

            }

            @Override
            public void onError(String error) {
                DialogUtil.pDialog.dismiss();
                // An error hides the whole list; getData makes it visible again on the next load.
                newsExpandableListView.setVisibility(View.GONE);
                ToastManager.showToast(getActivity(), "没有相关内容");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Reruns the full initView, which rebuilds the lists and the adapter, broadcasts the
            // number again and refetches the data, before the flag is cleared.
            initView(mView);
            isRefresh = false;
        }
    }
}
