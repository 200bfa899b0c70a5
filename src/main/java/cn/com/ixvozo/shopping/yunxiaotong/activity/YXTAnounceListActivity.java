/*
 * Reads the notice list from the intent, shows each item's short title and date, and on tap opens
 * YXTNewsDetailActivity with a four-value bundle. The adapter and click handler read the list
 * field directly, so it is loaded before initView attaches them.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeList;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;

import java.util.List;

/**
 * 学校公告：every announcement of the list passed under "anounce_list"; an item opens its article.
 */
public class YXTAnounceListActivity extends BaseActivityYxt {
	private List<YXTNoticeList> list;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anounce_list);
		// The extra must hold a List of YXTNoticeList: the adapter and click handler use list with
		// no null or type check.
		list = (List<YXTNoticeList>) getIntent().getSerializableExtra("anounce_list");
		// Runs after list is set, because the adapter created inside initView reads it at once.
		initView();
	}

	@Override
	protected void initView() {
		initTitle("学校公告");
		initBack();
		ListView listView = (ListView) findViewById(R.id.anounce_list);
		listView.setAdapter(new ListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YXTNoticeList item = list.get(position);
				// Bundle order: "0" article id, "1" full title, "2" TITLE_IMAGE_URL joined to the
				// item's imgtitle, "3" short title, with "count" 4.
				GotoUtil.gotoActivityWithBundle(getContext(), YXTNewsDetailActivity.class,
						BaseActivityYxt.setBundle(item.getArticleid(), item.getFulltitle(),
								ConstantYXT.TITLE_IMAGE_URL + item.getImgtitle(), item.getSimpletitle()));
			}
		});
	}

	@Override
	protected Context getContext() {
		// The activity itself serves as the context for starting the detail screen.
		return this;
	}

	/**
	 * Inner class so getView can use the activity's list and layout inflater.
	 */
	final class ListAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Position serves as the row id, since the items carry no separate id here.
			return position;
		}

		/**
		 * The date column shows everything before the first space of createdate, or the whole text
		 * when there is no space.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered; either way both text
			// views are refilled below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_schoolgonggao, parent, false);
			}
			((TextView) convertView.findViewById(R.id.gonggaotitle)).setText(list.get(position).getSimpletitle());
			((TextView) convertView.findViewById(R.id.gonggaodate)).setText(list.get(position).getCreatedate().split(" ")[0]);
			return convertView;
		}
	}
}
