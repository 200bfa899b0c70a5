/*
 * Shows one user's documents grouped by category in a grid, with at most one group expanded at a
 * time. The server response is flattened into `list`: each group becomes a header row followed by
 * its document rows. `newList` is the visible subset, made of every header plus the rows of the
 * group named in `current`. Header clicks rebuild `newList` to expand or collapse a group, and
 * document clicks open the detail screen. `GridAdapter` reads `newList` for its rows and reads
 * `current` to choose each header's "+" or "-" marker.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTFileCate;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTFiles;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTFileInfoListActivity extends BaseActivityYxt {

	/**
	 * Full flattened sequence of maps, each with keys groupname, documentid, title and flag.
	 * Header maps use flag "title" with documentid and title both "0", and document maps use flag
	 * "member".
	 */
	private List<HashMap<String, String>> list;
	/**
	 * Backing list of the grid. Adapter positions and click positions both index this list, never
	 * `list`.
	 */
	private List<HashMap<String, String>> newList;
	private GridAdapter connectorsAdapter;
	private GridView gridViewConnectors;
	private String userid;
	private String username;
	/**
	 * Group name whose rows are expanded. It is "" before loading and becomes the literal string
	 * "null" after a collapse, so normally no header matches it.
	 */
	private String current="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);

		ViewUtils.inject(this);

		initView();
	}

	@Override
	protected void initView() {
		// Index 0 of passValues is the user id, upper-cased before it is sent to the server. Index
		// 1 is a display name used only in the screen title.
		userid = passValues[0].toUpperCase();
		username = passValues[1];
		initTitle(username+"的档案");
		
		initBack();
		
		list = new ArrayList<HashMap<String, String>>();
		newList=new ArrayList<HashMap<String, String>>();
		connectorsAdapter = new GridAdapter();
		gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
		gridViewConnectors.setAdapter(connectorsAdapter);
 
		gridViewConnectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The position is looked up in `newList`, because that is what the grid is
				// showing.
				String documentid=newList.get(position).get("documentid");
				String title=newList.get(position).get("title");
				String flag=newList.get(position).get("flag");
				String groupname=newList.get(position).get("groupname");
				
				if(("member").equals(flag)){
					GotoUtil.gotoActivityWithBundle(YXTFileInfoListActivity.this, YXTFileDetailActivity.class,BaseActivityYxt.setBundle(documentid, title,groupname));
					overridePendingTransition(R.anim.activity_slide_in_from_right,
							R.anim.activity_slide_out_from_left);
				}else if(("title").equals(flag)){//当前点击的为分组
					// Collapse case: only headers are kept. Example with groups A (a1, a2) and B
					// (b1): list is [A, a1, a2, B, b1] and newList is [A, a1, a2, B]. Clicking A
					// yields [A, B].
					if(current.equals(groupname)){//判断当前所点击的组名称是否等于放大的组名称，是的话就缩放。反之放大
						current="null";
						newList.clear();
						for(int i=0;i<list.size();i++){
							String f=list.get(i).get("flag");
							if(("title").equals(f)){
								newList.add(list.get(i));
							}
						}
						// Without this notify call the grid would keep drawing the old rows and
						// positions, and those would no longer match `newList`.
						connectorsAdapter.notifyDataSetChanged();
					}else{
						// Expand case: rows of the clicked group are kept with the headers of the
						// other groups, in the order of `list`. From [A, a1, a2, B], clicking B
						// yields [A, B, b1].
						current=groupname;
						newList.clear();
						for(int i=0;i<list.size();i++){
							String f=list.get(i).get("flag");
							String vTag=list.get(i).get("groupname");
							if(groupname.equals(vTag)){
								newList.add(list.get(i));
							}else{
								if(("title").equals(f)){
									newList.add(list.get(i));
								}
							}
						}
						connectorsAdapter.notifyDataSetChanged();
					}					
				}
				
			}
		});
		getFlieList();
	}
	/*
	 * 获取档案列表
	 */
	private void getFlieList() {
		// Failure is ignored in onError, so a failed request leaves the grid empty.
		CloudClientYXT.doHttpRequest(getContext(),ConstantYXT.GET_FILELIST,
				NetImplYxt.getInstance().getFileList(userid), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						// The response is a JSON array of categories. Each category's documentlist
						// field is itself a JSON array string, parsed again below.
						List<YXTFileCate> data=JSON.parseArray(response,YXTFileCate.class);
						if (!ToolUtil.isListEmpty(data)) {
							for (int i = 0; i < data.size(); i++) {
								String c_name=data.get(i).getCodename();
								String c=data.get(i).getDocumentlist();
								
								List<YXTFiles>files=JSON.parseArray(c,YXTFiles.class);
								HashMap<String, String> m = new HashMap<String, String>();
								m.put("groupname",c_name);
								m.put("documentid","0");
								m.put("title", "0");
								m.put("flag","title");
								// The header is appended before its documents, so every group
								// occupies one contiguous run in `list` that starts with its
								// header.
								list.add(m);
								for(int j=0;j<files.size();j++){
									HashMap<String, String> m_c = new HashMap<String, String>();
									m_c.put("groupname",c_name);
									m_c.put("documentid",files.get(j).getDocumentid());
									m_c.put("title", files.get(j).getTitle());
									m_c.put("flag","member");
									list.add(m_c);
								}
								
							}
							// `data` is non-empty, so at least one header was added and index 0
							// exists. The first group starts expanded, built with the same filter
							// the click handler uses.
							String groupname=list.get(0).get("groupname");
							current=groupname;
							for(int i=0;i<list.size();i++){
								String fg=list.get(i).get("flag");
								String vTag=list.get(i).get("groupname");
								if(groupname.equals(vTag)){
									newList.add(list.get(i));
								}else{
									if(("title").equals(fg)){
										newList.add(list.get(i));
									}
								}
							}
							connectorsAdapter.notifyDataSetChanged();
						}
				}

					@Override
					public void onError(String errorMessage) {
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	final class GridAdapter extends BaseAdapter {

		public GridAdapter() {
		}

		@Override
		public int getCount() {
			return newList.size();
		}

		@Override
		public Object getItem(int position) {
			return newList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; no stable ids are used.
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused. Both branches below reset background, icon, bold, size
			// and the marker so that a header's styling never carries over to a document row.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.list_item_files, null);
			}
			LinearLayout parentView=(LinearLayout)convertView.findViewById(R.id.parent);
			ImageView img_in = (ImageView) convertView.findViewById(R.id.img_in);
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			TextView titlebtn = (TextView) convertView.findViewById(R.id.title_btn);
			String groupname=newList.get(position).get("groupname");
			String title=newList.get(position).get("title");
			String flag=newList.get(position).get("flag");
			
			if(("title").equals(flag)){
				parentView.setBackgroundColor(Color.parseColor("#F9F9F8"));
				img_in.setVisibility(View.GONE);
				name.setText(groupname);
				name.getPaint().setFakeBoldText(true);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				titlebtn.setVisibility(View.VISIBLE);
				// A "-" marks the group currently expanded, and "+" marks the collapsed ones.
				if(current.equals(groupname)){
					titlebtn.setText("-");
				}else{
					titlebtn.setText("+");
				}
			}else{
				parentView.setBackgroundColor(Color.parseColor("#ffffffff"));
				img_in.setVisibility(View.VISIBLE);
				name.setText(title);
				name.getPaint().setFakeBoldText(false);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titlebtn.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
