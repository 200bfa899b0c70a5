/*
 * Shows the people a notice went to, grouped under headings, as a collapsible list in a grid, with
 * a delivery or read label for each member. onCreate calls initView, which reads the NotifyID
 * extra, connects the grid to the adapter and requests the message info. On success, each group
 * becomes a title row followed by its member rows in list, which is copied into searchList.
 * newList is then filled with every title row plus the first group's rows. The adapter shows only
 * newList; header clicks and the search box rebuild it, and current names the expanded group.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSeeMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSeeMessageInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTSeeNoticeListActivity extends BaseActivityYxt {
	private EditText searchEditText;
	/**
	 * Copy of every row, filled once per successful response; collapse, expand and the
	 * empty-search reset rebuild newList from it.
	 */
	private List<HashMap<String, String>> searchList;
	/**
	 * Rows on screen: the adapter reads only this list, so click positions index into it.
	 */
	private List<HashMap<String, String>> newList;
	/**
	 * Every title and member row in server order; the search filter scans this list.
	 */
	private List<HashMap<String, String>> list;
	private NoticeListAdapter noticeListAdapter;
	private GridView gridViewNoticeList;
	private String noticeId;//消息info接口需要
	/**
	 * Name of the expanded group, or "" before loading; collapsing stores the string "null", which
	 * only matches a group literally named that.
	 */
	private String current = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_notice);
		ViewUtils.inject(this);
		//隐藏键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initView(){
		initTitle("接收人");
		initBack();
		list = new ArrayList<HashMap<String, String>>();
		searchList=new ArrayList<HashMap<String, String>>();
		newList=new ArrayList<HashMap<String,String>>();
		Intent intent=this.getIntent();//获取intent对象
		// The launching intent must carry a NotifyID extra, because getStringExtra returns null
		// without it; the ID is upper-cased before it is sent.
		noticeId=intent.getStringExtra("NotifyID").toUpperCase();//获取传入的NotifyID
		noticeListAdapter = new NoticeListAdapter();
		gridViewNoticeList=(GridView)findViewById(R.id.gridview);
        gridViewNoticeList.setAdapter(noticeListAdapter);
        gridViewNoticeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String groupname = newList.get(position).get("groupname");
        		String status=newList.get(position).get("status");//获取点击条的status
        		String name=newList.get(position).get("name");//获取点击条的name
        		String jid=newList.get(position).get("jid");//获取点击条的jid
        		String parent2=newList.get(position).get("parent");//获取点击条的parent
        		String flag=newList.get(position).get("flag");//获取点击条的flag
        		//如果flag等于member，说明点击的是成员老师，不需要动操作，否则，点击的就是title,需要将其子节点隐藏和显示
				if("member".equals(flag)){//说明点的是末节点，不需要动作
					
				}else if("title".equals(flag)){//说明点击的是父节点，需要关闭和显示其子节点
					System.out.println("当前flag："+flag);
					// Clicking the header of the expanded group collapses it, so newList keeps
					// only the title rows.
					if(current.equals(groupname)){//收起,说明当前的位置和传过来的name是同一组
						current = "null";
						newList.clear();
						for (int i = 0; i < searchList.size(); i++) {
							String f=searchList.get(i).get("flag");//列表对象的flag,看是否是父节点
							if("title".equals(f)){
								newList.add(searchList.get(i));
							}
						}
						noticeListAdapter.notifyDataSetChanged();//更新数据
					}else{//展开
						current = groupname;//记录下所点到的组信息
						newList.clear();
						for (int i = 0; i < searchList.size(); i++) {
							String f=searchList.get(i).get("flag");//列表对象的flag,看是否是父节点
							String vTag = searchList.get(i).get("groupname");//取出列表对象的组名，判断是否属于所点的组
							if(groupname.equals(vTag)){//属于所点的组，展开与之对应的子节点
								newList.add(searchList.get(i));
							}else if("title".equals(f)){
								newList.add(searchList.get(i));
							}
						}
						noticeListAdapter.notifyDataSetChanged();//更新数据
					}
					
				}
			}
        });
        
        // Rows are built only in onSuccess, and onError does nothing, so a failed request leaves
        // the grid empty and the search box unwired.
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_MESSAGEINFO,
                NetImplYxt.getInstance().getMessageInfo(noticeId), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                // The response is a JSON array of groups; each group's user field is itself a JSON
                // string, parsed again below.
                List<YXTSeeMessage> data = JSON.parseArray(response, YXTSeeMessage.class);

                if (!ToolUtil.isListEmpty(data)) {// 列表有数据
                	for (int i = 0; i < data.size(); i++) {
                		String c_name=data.get(i).getGroupName();
                		String c=data.get(i).getUser();
                		List<YXTSeeMessageInfo> connectors = JSON.parseArray(c, YXTSeeMessageInfo.class);//获取到每个集合中的数据
                		HashMap<String, String> m = new HashMap<String, String>();
                		m.put("groupname", c_name);// 一级分类名
                		// The title row has no name key, which keeps it out of search results.
                		m.put("flag", "title");// 一级分类标识
                		list.add(m);
                		for (int j = 0; j < connectors.size(); j++) {
                			HashMap<String, String> m_c = new HashMap<String, String>();
                			m_c.put("groupname", c_name);// 该数据所属的一级分类名
                			m_c.put("status", connectors.get(j).getStatus());
                			m_c.put("name", connectors.get(j).getName());
                			m_c.put("jid", connectors.get(j).getJid());
                			m_c.put("parent", connectors.get(j).getParent());
                			m_c.put("flag", "member");//二级子类
                			list.add(m_c);
                		}
					}
                	// Index 0 below is always a title row, because each group adds its title
                	// before its members.
                	searchList.addAll(list);
                	String groupname = searchList.get(0).get("groupname");//取出第一个组名，默认展开
					current = groupname;//记录下展开的组信息
	                for (int i = 0; i < searchList.size(); i++) {
	        			String f=searchList.get(i).get("flag");//列表对象的flag,看是否是父节点
	        			String vTag = searchList.get(i).get("groupname");//取出列表对象的组名，判断是否属于展开的组
	        			// The groupname match also takes the first group's own title row, so the
	        			// else branch adds only the other groups' titles.
	        			if(groupname.equals(vTag)){//展开
	        				newList.add(searchList.get(i));
	        			}else if("title".equals(f)){
	        				newList.add(searchList.get(i));
	        			}
	                }
	        		noticeListAdapter.notifyDataSetChanged();//更新数据
		        	// The text watcher is attached only after data has arrived, so there is always
		        	// something to filter.
		        	initSearch();//初始化搜索
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
	}

	private void initSearch() {
		//搜索
		searchEditText = (EditText)findViewById(R.id.filter_edit);
		searchEditText.addTextChangedListener(new TextWatcher() {
            @Override  
            public void onTextChanged(CharSequence cs,int start, int before,int count) {
            	// newList is rebuilt from scratch on every text change.
            	newList.clear();//先清空显示的数据 
	            String search = searchEditText.getText().toString();//取出文本框数据
	            // Clearing the box restores the default view with the first group expanded,
	            // whatever group was open before the search.
	            if("".equals(search)){//判断如果为空，恢复默认展开第一组的显示
	            	if(searchList.size()>0){
		            	String groupname = searchList.get(0).get("groupname");//取出第一个组名，默认展开
						current = groupname;//记录下展开的组信息
		                for (int i = 0; i < searchList.size(); i++) {
		        			String fg=searchList.get(i).get("flag");//列表对象的flag,看是否是父节点
		        			String vTag = searchList.get(i).get("groupname");//取出列表对象的组名，判断是否属于展开的组
		        			if(groupname.equals(vTag)){//展开
		        				newList.add(searchList.get(i));
		        			}else if("title".equals(fg)){
		        				newList.add(searchList.get(i));
		        			}
		                }
	            	}
	            }else{//不为空，显示查询后的数据
	            	// Only member rows have a name, so results are a flat list of members with no
	            	// headers, and title clicks cannot happen while filtering. The match is
	            	// case-sensitive; for example "Li" matches "Li Ming" but not "li".
	            	for (int i = 0; i < list.size(); i++) {
	            		String name = list.get(i).get("name");//取出列表对象的name值
	            		if(name!=null){
		            	    if (name.contains(search)) {//用一个name和searchText比较，包含即添加进显示列表
		            			newList.add(list.get(i));
		            		}
	            		}
	            	}
	            }
				noticeListAdapter.notifyDataSetChanged();//更新数据
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }
            @Override  
            public void afterTextChanged(Editable s) {  
            }  
        });
	}
	
	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// While this screen is in front, the NIM message service is given "all" as the chatting
		// account with no session type; onPause resets it.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Setting MSG_CHATTING_ACCOUNT_NONE here balances the onResume call, so the account
		// setting does not outlive the visible screen.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
	
	/**
	 * Adapter over newList; item ids are plain positions, because the rows carry no stable key.
	 */
	final class NoticeListAdapter extends BaseAdapter {

		public NoticeListAdapter() {
		}

		public int getCount() {
			return newList.size(); 
		}

		public Object getItem(int position) {
			return newList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled across both row types. Each branch therefore sets the background,
			// bold and text size, and shows one of the status label and the toggle while hiding
			// the other.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
					R.layout.list_item_notice_status, null);
			}
			RelativeLayout parentView = (RelativeLayout) convertView.findViewById(R.id.parent);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.item_name);
			TextView statusTextView = (TextView) convertView.findViewById(R.id.item_status);
			TextView titlebtn = (TextView) convertView.findViewById(R.id.title_btn);
			String groupname = newList.get(position).get("groupname");
			String name = newList.get(position).get("name");
			String status = newList.get(position).get("status");
			String flag=newList.get(position).get("flag");//获取该条的flag
			//先判断是否是父节点，若是父节点，判断当前节点
			if("title".equals(flag)){
				parentView.setBackgroundColor(Color.parseColor("#F9F9F8"));
				nameTextView.setText(groupname);//设置父节点名称
				nameTextView.getPaint().setFakeBoldText(true);
				nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				titlebtn.setVisibility(View.VISIBLE);//显示点击框
				statusTextView.setVisibility(View.GONE);//隐藏成员状态
				// "-" marks the expanded group and "+" every collapsed one, compared against
				// current.
				if(current.equals(groupname)){//说明该父节点是当前展开的组
					titlebtn.setText("-");
				}else{//说明不是当前展开的组
					titlebtn.setText("+");
				}
			}else{//说明是子节点
				parentView.setBackgroundColor(Color.parseColor("#ffffffff"));
				nameTextView.setText(name);
				nameTextView.getPaint().setFakeBoldText(false);
				nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				statusTextView.setVisibility(View.VISIBLE);
				// Three status codes are recognised: "0" shows 已送达 in red, "-1" shows 已发送 in red,
				// and "1" shows 已阅读 in black.
				if(status!=null){
					if(status.equals("0")){//未阅读
						statusTextView.setText("已送达");
						statusTextView.setTextColor(Color.RED);
					}
					if(status.equals("-1")){
						statusTextView.setText("已发送");
						statusTextView.setTextColor(Color.RED);
					}
					if(status.equals("1")){//已阅读
						statusTextView.setText("已阅读");
						statusTextView.setTextColor(Color.BLACK);
					}
				}
				titlebtn.setVisibility(View.GONE);//隐藏点击框
			}
			return convertView;
		}
	}
}
