/*
 * Lets the user pick classes from the rooms stored on the current user and returns the choice to
 * the caller. Rooms are parsed into maps with an on/off status, and those whose ids appear in the
 * incoming classId extra start selected. Grid taps flip the status and redraw the grid. The Done
 * button joins the selected ids with commas and their names with a separator into result extras.
 * It substitutes a shared label when every class is chosen, and finishes with no result when
 * nothing is on.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTChoiceClassActivity extends BaseActivityYxt {
	private GridAdapter connectorsAdapter;
	private GridView gridViewConnectors;

	/**
	 * Each map holds classId, className and status, where status is on or off. Grid order and the
	 * order of ids in the result both follow this list.
	 */
	private List<HashMap<String,String>> classList = new ArrayList<HashMap<String,String>>();//班级的list
	/**
	 * The empty string means nothing has been collected yet. The Done handler tests it to start
	 * the joined strings without a separator and to decide whether to return a result.
	 */
	private String classId = "";//用来记录最后选中的班级Id
	private String className;//用来记录最后选中的班级名称
	
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_class);
		ViewUtils.inject(this);
		
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		initTitle("权限设置");
		initBack();
		initRight();
		connectorsAdapter = new GridAdapter();
		gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
		gridViewConnectors.setAdapter(connectorsAdapter);
		
		//点击切换班级选中状态
		gridViewConnectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				if (classList.get(position).get("status").equals("off")) {
					classList.get(position).put("status", "on");
				}else if (classList.get(position).get("status").equals("on")) {
					classList.get(position).put("status", "off");
				}
				connectorsAdapter.notifyDataSetChanged();
			}
		});
		
		String[] classIds=GlobalDatasYxt.getUser(this).getRoomIds();
		if (classIds!=null&&classIds.length>0) {
			for (int i = 0; i < classIds.length; i++) {
				// Each room id string is JSON for a YXTRoomInfo. Rooms missing either an id or a
				// name are skipped and never appear in the grid.
				YXTRoomInfo data = JSON.parseObject(classIds[i], YXTRoomInfo.class);	
				if (data.getRoomId()!=null&&data.getRoomName()!=null) {
					HashMap<String, String> m = new HashMap<String, String>();
					// Only the part before the first @ is kept, so an id abc@host is stored as
					// abc, the form matched against the incoming extra.
					m.put("classId", data.getRoomId().split("@")[0]);
					m.put("className", data.getRoomName());
					m.put("status", "off");
					classList.add(m);
				}
			}
		}
		
		// The classId extra must be present. It is split on commas, and each piece marks matching
		// classes on, while pieces with no matching class are ignored.
		String[] classids = getIntent().getStringExtra("classId").split(",");
		for (int i = 0; i < classids.length; i++) {
			for (int j = 0; j < classList.size(); j++) {
				if (classids[i].equals(classList.get(j).get("classId"))) {
					classList.get(j).put("status", "on");
				}
			}
		}
	}

	private void initRight() {
		Button choice = (Button) findViewById(R.id.btn_right);
		choice.setText("完成");
		choice.setVisibility(View.VISIBLE);
		choice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selected classes are collected in list order, not in the order they were tapped.
				for (int i = 0; i < classList.size(); i++) {
					if (classList.get(i).get("status").equals("on")) {
						if (classId.equals("")) {
							classId=classList.get(i).get("classId");
							className=classList.get(i).get("className");
						}else{
							classId=classId+","+classList.get(i).get("classId");
							className=className+"、"+classList.get(i).get("className");
						}
					}
				}
				if (classId.equals("")) {
					finish();
				}else{
					// For example, with three classes all on, classId becomes a,b,c and the count
					// of 3 equals the list size, so the joined names give way to the shared label.
					// With a single class, its own name is kept instead.
					String[] number = classId.split(",");
					if (number.length==classList.size()) {
						if (classList.size()==1) {
							className=classList.get(0).get("className");
						}else{
							className="所有人";
						}
					}
					Intent intent=new Intent();
					intent.putExtra("classId",classId);
					intent.putExtra("className",className);
					// The result code is 0, the value of Activity.RESULT_CANCELED, so the caller
					// has to read the extras rather than check for RESULT_OK.
					setResult(0, intent);
					finish();
				}
			}
		});
	}
	
	final class GridAdapter extends BaseAdapter {
		
		public GridAdapter() {
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both status branches below set the choice overlay's visibility
			// explicitly.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_connectors, null);
			}
			CircleImageView headImage = (CircleImageView) convertView.findViewById(R.id.item_img);
			// Class entries have no picture, so the avatar view from the shared row layout is
			// hidden.
			headImage.setVisibility(View.GONE);
			LinearLayout choiceLayout = (LinearLayout) convertView.findViewById(R.id.group);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			if (classList.get(position).get("status").equals("on")) {
				choiceLayout.setVisibility(View.VISIBLE);
				image.setBackgroundDrawable(getResources().getDrawable(R.drawable.choose_icon));
			}else if (classList.get(position).get("status").equals("off")) {
				choiceLayout.setVisibility(View.GONE);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			name.setText(classList.get(position).get("className"));
			
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
