/*
 * Shows a grid of pictures with short titles for one school content code, with passValues[2] as
 * the title. passValues[0] and passValues[1] go to SCHOOL_DETAIL_URL. A non-empty reply refills
 * list, which GridAdapter reads by position. Each cell's picture address comes from imageURL,
 * which uses the direct or the OSS form depending on the STS token.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师风采、学生风采：the pictures of one school's content code. passValues: the school id, the
 * content code, the title, the school's logo.
 */
public class YXTTeachersListActivity extends BaseActivityYxt {
	/**
	 * Final and shared with GridAdapter. It is cleared and refilled in place, never replaced, so
	 * the adapter always reads the current data.
	 */
	private final List<YXTNoticeList> list = new ArrayList<YXTNoticeList>();
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teachers_list);
		initView();
	}

	@Override
	protected void initView() {
		initTitle(passValues[2]);
		initBack();
		adapter = new GridAdapter();
		((GridView) findViewById(R.id.teachers_grid)).setAdapter(adapter);
		CloudClientYXT.doHttpRequest(this, ConstantYXT.SCHOOL_DETAIL_URL,
				NetImplYxt.getInstance().getSchoolNoticeList(passValues[0], passValues[1]), null, new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						List<YXTNoticeList> data = JSON.parseArray(response, YXTNoticeList.class);
						// When the reply is reported empty, a toast shows and the grid keeps
						// whatever it already had.
						if (ToolUtil.isListEmpty(data)) {
							showToast("暂时没有数据");
							return;
						}
						list.clear();
						list.addAll(data);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String errorMessage) {
						showToast(errorMessage);
					}
				});
	}

	/** The picture's address as the school home builds its header pictures': direct, or signed for OSS. */
	private String imageURL(String imgtitle) {
		// Only a token that is present with IsOss 0 uses the direct TITLE_IMAGE_URL. No token, or
		// any other IsOss value, gives a signed OSS address. Example: IsOss 0 and imgtitle t.png
		// give TITLE_IMAGE_URL + "t.png".
		if (YXTOSS.stsToken != null && YXTOSS.stsToken.getIsOss() == 0) {
			return ConstantYXT.TITLE_IMAGE_URL + imgtitle;
		}
		// The OSS client is made on first need, before an address is signed with it.
		if (YXTOSS.oss == null) {
			new YXTOSS(this);
		}
		return YXTOSS.getImageURL(ConstantYXT.OSS_TITLE_IMAGE_URL + imgtitle);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	final class GridAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused when convertView is passed in, and only a missing one is inflated.
			// Both the picture and the title are set every time, so a reused cell never shows the
			// previous item.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_teacher, parent, false);
			}
			YXTNoticeList item = list.get(position);
			BitmapImpl.getInstance().displayYxt((ImageView) convertView.findViewById(R.id.teacher_img),
					imageURL(item.getImgtitle()), R.drawable.default_img);
			((TextView) convertView.findViewById(R.id.teacher_name)).setText(item.getSimpletitle());
			return convertView;
		}
	}
}
