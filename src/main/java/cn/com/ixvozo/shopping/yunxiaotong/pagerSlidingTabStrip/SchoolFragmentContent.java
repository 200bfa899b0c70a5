/*
 * Shows a grid of schools for one school category, fetched when the view is created, and opens the
 * school home activity for a tapped cell. The category code is read from the "title" argument that
 * getInstance stores, and the parsed response is both appended to the fragment's own list and
 * handed to the grid adapter.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchoolList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.NewSchoolNameAdapter;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class SchoolFragmentContent extends Fragment{
	private NewSchoolNameAdapter listAdapter;
	/**
	 * Maps a grid position to a school on click, so it must stay in the same order as the
	 * adapter's data; both are filled from the same parsed list in one step.
	 */
	private List<YXTSchoolList> list = new ArrayList<YXTSchoolList>();
	public static Fragment getInstance(Bundle tab_Bundle) {
		SchoolFragmentContent tab_fragment_content = new SchoolFragmentContent();
		tab_fragment_content.setArguments(tab_Bundle);
		return tab_fragment_content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_fragment_content,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	private void initView(View view){
		// Arguments must have been set through getInstance, or getArguments returns null here.
		String schoolCategoryCode=getArguments().getString("title");
		listAdapter = new NewSchoolNameAdapter(getActivity());
		GridView listGridView=(GridView) view.findViewById(R.id.yey_grid);
		listGridView.setAdapter(listAdapter);
		//选择学校
		listGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes the fragment's list, so a tap before the request succeeds
				// has nothing to look up.
				String id =list.get(position).getSchoolid();
				String name=list.get(position).getSchoolname();
				String logo=list.get(position).getLogo();
				GotoUtil.gotoActivityWithBundle(getActivity(), YXTSchoolHomeActivity.class,
						GotoUtil.setBundle(id, name,logo));
			}
		});
		// The progress dialog opened here is closed through DialogUtil.pDialog in both callbacks,
		// so each callback path has to keep that dismiss.
		DialogUtil.showProgressDialog(getActivity());
		CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.SCHOOL_LIST,
				NetImplYxt.getInstance().getSchoolList(getActivity(),schoolCategoryCode), null,
				new JSONResultHandler() {
			@Override
			public void onSuccess(String response) {
				DialogUtil.pDialog.dismiss();
				List<YXTSchoolList> data=JSON.parseArray(response, YXTSchoolList.class);
				// A null or empty parse result shows a no-data toast and leaves the grid empty.
				if (!ToolUtil.isListEmpty(data)) {
					list.addAll(data);
					listAdapter.loadData(data);
				}else{
					ToastManager.showToast(getActivity(), "暂时没有数据");
				}
			}
			@Override
			public void onError(String errorMessage) {
				// The server or network error message is shown unchanged as a toast.
				DialogUtil.pDialog.dismiss();
				ToastManager.showToast(getActivity(), errorMessage);
			}
		});
	}

}
