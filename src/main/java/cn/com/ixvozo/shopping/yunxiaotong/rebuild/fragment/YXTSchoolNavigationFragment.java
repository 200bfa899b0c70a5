/*
 * Shows a row of school category tabs above a grid of schools, loading both from the server.
 * Categories come from one request, and the first non-empty response builds one tab per category,
 * selects the first tab and loads its schools. Later responses only reload the schools for the
 * current category. A tab click stores that tab's category code and name, sets the action bar
 * title, reloads the grid and recolors the tabs. Tapping a school opens its home screen with its
 * id, name and logo. The whole chain runs from onActivityCreated and again on every onResume.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.base.ProgressBarFragment;
import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastUtil;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCategory;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchoolList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.NewSchoolNameAdapter;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class YXTSchoolNavigationFragment extends ProgressBarFragment{

	private GridView listGridView;
	private List<YXTSchoolList> list;
	NewSchoolNameAdapter listAdapter;

	/**
	 * View IDs of the built category tabs, in creation order; refreshTabImg walks them to reset
	 * each tab's color.
	 */
	List<Integer> schoolTitleList = new ArrayList<Integer>();
	/**
	 * Category code sent with each school-list request; it stays empty until a category response
	 * or a tab click sets it.
	 */
	private String schoolCategoryCode = "";
	private String schoolCategoryName = "";
	private boolean titleFlag = true; // 判断是否为第一次初始化titile

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yxt_school_navigation, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView runs first so the grid and its adapter exist before any school-list response
		// arrives.
		initView();

		getSchoolCategory();
	}

	private void getSchoolCategory(){
		// Fixed identifier passed to getCategory on every category request.
		String id = "2CFA2CE6-7B6A-4A39-812E-86FE0B12272C";
		DialogUtil.showProgressDialog(getActivity());
		CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.GET_CATEGORY, NetImplYxt.getInstance().getCategory(id), null,  new JSONResultHandler() {

			@Override
			public void onSuccess(String response) {
				showSchoolCategory(response);
			}

			// On failure only the dialog closes, so no tabs are built and no schools load.
			@Override
			public void onError(String errorMessage) {
				// 关闭对话框
				DialogUtil.pDialog.dismiss();
			}

		});
	}

	void showSchoolCategory(String response){

		List<YXTCategory> titleData = JSON.parseArray(response, YXTCategory.class);
		// 初始化学校类别
		if(!ToolUtil.isListEmpty(titleData) && titleFlag) {

			// The tab container is looked up through the activity, so it must be part of the
			// hosting activity's layout.
			LinearLayout main_title = (LinearLayout)getActivity().findViewById(R.id.main_tab_s);
			for(int i=0; i<titleData.size(); i++) {
				// Tab IDs start at 20, so three categories get the IDs 20, 21 and 22; this is why
				// the first tab is highlighted with 20 below.
				int number=20;
				final int ID = number + i;
				// Copied into finals so each click listener keeps its own category.
				final String codeName = titleData.get(i).getCodename();
				final String codeID = titleData.get(i).getCodeid();
				LinearLayout schoolCategory = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.list_item_school, null);
				schoolCategory.setId(ID);
				TextView titlenametxt = (TextView)schoolCategory.findViewById(R.id.titlename);
				titlenametxt.setText(codeName);
				main_title.addView(schoolCategory);
				schoolTitleList.add(ID);
				schoolCategory.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {

						schoolCategoryCode = codeID;
						schoolCategoryName = codeName;
						setTitle(schoolCategoryName);
						getSchoolList();
						refreshTabImg(ID);
					}
				});
			}
			// The first category is the default selection, and it matches tab ID 20.
			schoolCategoryCode = titleData.get(0).getCodeid();
			schoolCategoryName = titleData.get(0).getCodename();
			setTitle(schoolCategoryName);
			getSchoolList();
			refreshTabImg(20);
			// From here on, a repeat call such as the one from onResume skips tab building and
			// takes the else branch.
			titleFlag = false;

		}else {
			// Either the response was empty or the tabs already exist, so only the schools reload,
			// for the current category or the empty code if none was set.
			getSchoolList();
		}
	}

	private void setTitle(CharSequence title) {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
	}

	/**
	 * Resets every tab title to grey (170, 170, 170) and then paints the chosen tab red. Each ID
	 * is resolved through the activity, so it must be in the current layout.
	 */
	private void refreshTabImg(int ID){
      for(int i=0; i<schoolTitleList.size(); i++){

    	  LinearLayout titlellayout = (LinearLayout)getActivity().findViewById(schoolTitleList.get(i));
    	  TextView titlename = (TextView) titlellayout.findViewById(R.id.titlename);
    	  titlename.setTextColor(Color.rgb(170, 170, 170));
      }
      LinearLayout changetitlellayout = (LinearLayout)getActivity().findViewById(ID);
      TextView  tt = (TextView) changetitlellayout.findViewById(R.id.titlename);
      tt.setTextColor(Color.RED);

 }

	protected void initView() {
		// Each call starts a fresh list and adapter, replacing those made by an earlier call.
		list = new ArrayList<YXTSchoolList>();
		listAdapter = new NewSchoolNameAdapter(getActivity());
		listGridView = (GridView) getActivity().findViewById(R.id.yey_grid);
		//元素添加到GridView对应的item上
		listGridView.setAdapter(listAdapter);
		//事件
		listGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes the list, which getSchoolList fills from the latest response.
				String id = list.get(position).getSchoolid();
				String name = list.get(position).getSchoolname();
				String logo = list.get(position).getLogo();
				GotoUtil.gotoActivityWithBundle(getActivity(), YXTSchoolHomeActivity.class, GotoUtil.setBundle(id, name, logo));
			}
		});
	}

	void getSchoolList(){
		//显示进度对话框
		DialogUtil.showProgressDialog(getActivity());

		CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.SCHOOL_LIST, NetImplYxt.getInstance().getSchoolList(getActivity(), schoolCategoryCode), null, new JSONResultHandler() {
			@Override
			public void onSuccess(String response) {

				//关闭对话框
				DialogUtil.pDialog.dismiss();

				List<YXTSchoolList> data = JSON.parseArray(response,YXTSchoolList.class);
				// A non-empty result replaces the list as a whole; an empty result keeps the old
				// entries and shows a no-data toast.
				if(!ToolUtil.isListEmpty(data)){
					list.clear();
					list.addAll(data);
					listAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.show(getActivity(), "暂时没有数据");
				}
			}

			@Override
			public void onError(String errorMessage) {
				//关闭对话框
				DialogUtil.pDialog.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Repeats the startup chain, so the grid is set up again and categories and schools are
		// fetched again on every resume.
		initView();
		getSchoolCategory();
	}

}
