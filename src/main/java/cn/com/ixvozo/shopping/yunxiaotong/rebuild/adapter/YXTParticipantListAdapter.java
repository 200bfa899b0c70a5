/*
 * Binds a list of vote participants to rows that show a head image and a name. getView reuses rows
 * through a ViewHolder stored in the row's tag. It builds each image URL from the participant's
 * logo according to the shared YXTOSS.stsToken state, then hands the URL to BitmapImpl with a
 * fallback drawable. The list passed to the constructor is read directly at each call.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import java.util.List;

public class YXTParticipantListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<YXTVoteUserInfo> mUserInfos;
	private Context mContext;
	
	public YXTParticipantListAdapter(Context context,List<YXTVoteUserInfo> userInfos) {
		mContext=context;
		mInflater=LayoutInflater.from(context);
		// The caller's list is kept by reference, not copied, so getCount and getView always read
		// its current contents.
		mUserInfos=userInfos;
	}
	@Override
	public int getCount() {
		return mUserInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.list_item_vote_people, null);
			viewHolder.participantImageView=(ImageView) convertView.findViewById(R.id.iv_participant_head);
			viewHolder.participantNameTextView=(TextView) convertView.findViewById(R.id.tv_participant_name);
			// The holder goes into the tag so that recycled rows (the else branch) skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//加载图片
		String participantImageViewURL="";
		// With no token yet, a YXTOSS is constructed only for its side effects, since the instance
		// is not kept, and the OSS-style URL is used.
		if (null==YXTOSS.stsToken) {
			new YXTOSS(mContext);
			participantImageViewURL=YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+mUserInfos.get(position).getLogo());
		}else if(YXTOSS.stsToken.getIsOss() == 0){ //服务器oss关闭,使用本地服务器资源
			// isOss 0 builds the URL from the local server base plus the logo name; 1 goes through
			// YXTOSS.getImageURL; any other value leaves the URL as the initial empty string.
			participantImageViewURL=ConstantYXT.REMOTE_HEADLOGO_URL+mUserInfos.get(position).getLogo();
		}else if (YXTOSS.stsToken.getIsOss() == 1) { //服务器oss开启，使用oss资源
			participantImageViewURL=YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+mUserInfos.get(position).getLogo());
		}
		BitmapImpl.getInstance().displayYxt(viewHolder.participantImageView,participantImageViewURL,R.drawable.y_you);
		viewHolder.participantNameTextView.setText(mUserInfos.get(position).getName());
		return convertView;
	}
	
	class ViewHolder{
		public ImageView participantImageView;    //参与用户头像
		public TextView participantNameTextView;  //参与用户名
	}

}
