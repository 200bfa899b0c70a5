/*
 * Backs a list screen for one activity and its replies. Row 0 is a header drawn from mActionList
 * (logo, author, title, description, images, time range), and every later row is a reply from
 * mActionDetailList with its text, attachments, praise state and comment list. loadData puts a
 * placeholder entry with id 0 at index 0 so that getView can tell the header from replies. Praise
 * and comment actions send HTTP requests through CloudClientYXT, change the matching list entry
 * and then call notifyDataSetChanged so rows are redrawn from the model. Comment input uses the
 * comment panel, edit text and send button owned by the hosting activity, so these views are
 * shared by all rows.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.view.KGridView;
import cn.com.ixvozo.library.view.MyListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTActionDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionComment;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionReplyAttach;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on the list passed to the constructor, not a copy, so loadData and loadMore change the
 * caller's list too.
 */
public class YXTActionDetailAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	private List<YXTActionDetail> mActionDetailList = new ArrayList<YXTActionDetail>();
	/**
	 * Supplies every field shown in the header row; the reply rows never read it, except through
	 * the shared logo URL rule.
	 */
	private YXTActionList mActionList = new YXTActionList();
	
	/**
	 * Needed for the activity's comment panel fields and its audio download method, which this
	 * adapter calls directly.
	 */
	private YXTActionDetailActivity mActivity;
	
	/**
	 * The last watcher this adapter attached to the shared comment edit text; it is kept so the
	 * next open can remove it before adding a new one, which leaves at most one watcher from this
	 * adapter on that field.
	 */
	private TextWatcher mCommentTextWatcher;
	
	/**
	 * Keeps the given list and action references as they are; the list must be mutable because
	 * loadData clears it and comments are appended to its entries.
	 */
	public YXTActionDetailAdapter(YXTActionDetailActivity activity,Context context,List<YXTActionDetail> actionDetailListList,YXTActionList actionList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mActionDetailList = actionDetailListList;
		mActionList = actionList;
		mActivity = activity;
	}
	
	@Override
	public int getCount() {
		return this.mActionDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mActionDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id because entries carry no separate stable row id here.
		return position;
	}
	
    /**
     * Rebuilds the list as placeholder plus replies: for three replies, position 0 is the header
     * and positions 1 to 3 are the replies. actionList must not be null here; loadMore is the
     * variant that ignores null.
     */
    public void loadData(List<YXTActionDetail> actionList)
    {
    	mActionDetailList.clear();
    	
    	// The placeholder only carries id 0; getView reads all header data from mActionList
    	// instead.
    	YXTActionDetail actionDetail = new YXTActionDetail();
    	actionDetail.setId(0);
    	
    	mActionDetailList.add(actionDetail);
    	mActionDetailList.addAll(actionList);
    	this.notifyDataSetChanged();
    }
    
    /**
     * Appends a page of replies after the existing rows without adding another placeholder; a null
     * page changes nothing and causes no refresh.
     */
    public void loadMore(List<YXTActionDetail> actionList) {
    	
    	if (actionList != null) {
    		mActionDetailList.addAll(actionList);
    		this.notifyDataSetChanged();
    	}
    }
    	
    /**
     * Passes the tapped image view along so the activity can work on that same view while it
     * downloads or plays the named audio file.
     */
    private void doDownLoadAudio(ImageView ivAudio,String imageName) {
    	mActivity.doAudioDownLoad(ivAudio,imageName);
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated;
	 * recycled rows reuse the holder stored in the view tag.
	 */
	public class ViewHolder{
		public ImageView actionHeadLogoImageView;		//头像
		public TextView actionOrigionatorTextView;		//用户昵称
		public TextView actionCreateDateTextView;		//发布时间
		
		public TextView actionTitleTextView;			//活动标题
		public TextView actionContentTextView;			//活动描述
		
		public LinearLayout actionVoiceLinearLayout;	//语音线性布局,包含语音图片和语音时长
		public ImageView actionAudioImageView;			//语音
		public TextView actionAudioTimeTextView;		//语音时长
		
		public KGridView actionImageKGridView;			//附件图片
		
		public TextView actionCommentTextView;			//评论数
		public TextView actionPraiseTextView;			//点赞数
		public TextView actionPraisePeopleTextView;		//点赞人名称
		public MyListView actionCommentListView;		//评论

		public TextView actionTimeLimitTextView;//活动期限
		public TextView actionStartTimeTextView;//开始时间
		public RelativeLayout actionReplyCommentPraiseRelativeLayout;//评论布局
	}
	
	/**
	 * Draws either the header or a reply into a possibly recycled row. Because a row may earlier
	 * have shown the other kind, each branch sets the visibility and listeners of the views it
	 * relies on.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if(convertView==null){
			// Inflating with a null parent is why the lint warning is suppressed; layout params
			// from the parent are not applied.
			convertView = mInflater.inflate(R.layout.list_item_action_detail, null);
			holder = new ViewHolder();

			holder.actionHeadLogoImageView = (ImageView)convertView.findViewById(R.id.iv_participant_head);
        	holder.actionCreateDateTextView = (TextView)convertView.findViewById(R.id.tv_action_date);
        	holder.actionOrigionatorTextView = (TextView)convertView.findViewById(R.id.tv_action_origionator);
        	
        	holder.actionTitleTextView = (TextView)convertView.findViewById(R.id.tv_action_title);
        	holder.actionContentTextView = (TextView)convertView.findViewById(R.id.tv_action_content);
        	
        	holder.actionVoiceLinearLayout = (LinearLayout)convertView.findViewById(R.id.ll_action_detail_voice);
        	holder.actionAudioImageView = (ImageView)convertView.findViewById(R.id.iv_action_voice);
        	holder.actionAudioTimeTextView = (TextView)convertView.findViewById(R.id.tv_action_time);

        	holder.actionImageKGridView = (KGridView)convertView.findViewById(R.id.kgv_action_image);
        	
        	holder.actionCommentTextView = (TextView)convertView.findViewById(R.id.tv_action_comment_num);
        	holder.actionPraiseTextView = (TextView)convertView.findViewById(R.id.tv_action_praise);
        	holder.actionPraisePeopleTextView = (TextView)convertView.findViewById(R.id.tv_action_praise_people);
        	holder.actionCommentListView = (MyListView)convertView.findViewById(R.id.lv_vote_comment);

        	holder.actionTimeLimitTextView = (TextView)convertView.findViewById(R.id.tv_action_time_limit);
			holder.actionStartTimeTextView = (TextView)convertView.findViewById(R.id.tv_action_time_start);

			holder.actionReplyCommentPraiseRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.rl_action_reply_comment_parise);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both tests must hold for the header: a reply that has id 0 but sits at another position
		// is still drawn as a reply.
		if (mActionDetailList.get(position).getId() == 0 && position == 0) {
			holder.actionVoiceLinearLayout.setVisibility(View.GONE);
     		holder.actionCommentListView.setVisibility(View.GONE);
     		holder.actionReplyCommentPraiseRelativeLayout.setVisibility(View.GONE);
     		holder.actionPraisePeopleTextView.setVisibility(View.GONE);
     		holder.actionCommentListView.setVisibility(View.GONE);
     		
     		holder.actionTitleTextView.setVisibility(View.VISIBLE);
     		holder.actionContentTextView.setVisibility(View.VISIBLE);
     		holder.actionTimeLimitTextView.setVisibility(View.VISIBLE);
 			holder.actionStartTimeTextView.setVisibility(View.VISIBLE);
			// Logo URL rule, repeated for replies below: with no STS token yet, a YXTOSS is
			// constructed and the OSS URL is used; isOss 0 uses the remote head-logo prefix; isOss
			// 1 uses OSS; any other value leaves the URL empty.
			String actionHeadLogoImageViewURL = "";
			if(YXTOSS.stsToken ==null){
				new YXTOSS(mContext);
				actionHeadLogoImageViewURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+  mActionList.getLogo());
					}else if(YXTOSS.stsToken.getIsOss() ==0){
						actionHeadLogoImageViewURL = ConstantYXT.REMOTE_HEADLOGO_URL+ mActionList.getLogo();
					}else if(YXTOSS.stsToken.getIsOss() ==1){
						actionHeadLogoImageViewURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+  mActionList.getLogo());
					}
					// y_you is the fallback drawable handed to the image loader along with the
					// URL.
					BitmapImpl.getInstance().displayYxt(holder.actionHeadLogoImageView,actionHeadLogoImageViewURL,R.drawable.y_you);

 			String title = "";
 			String content = "";
 			// Title and description are stored URL-encoded, so decoding turns %XX sequences back
 			// into text and '+' into a space. UTF-8 is a standard charset, so the catch is not
 			// expected to run; if it did, both strings would stay empty.
 			try {
			 title = java.net.URLDecoder.decode(mActionList.getTitle(), "utf-8");
			 content = java.net.URLDecoder.decode(mActionList.getDescribe(), "utf-8");
 			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
 			
 			holder.actionCreateDateTextView.setText(mActionList.getCreateDate());
 			holder.actionOrigionatorTextView.setText(mActionList.getUserName());
 			holder.actionTitleTextView.setText(title);
 			holder.actionContentTextView.setText(content);
 			// Copied into a final local so the anonymous long-click listener can capture it.
 			final String contentTemp = content;
 			holder.actionContentTextView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ToastManager.copyText(mContext, contentTemp);
					// Returning false leaves the long click unconsumed after the text is copied,
					// so other long-click handling can still run.
					return false;
				}
				
			});
         		
         	// Shows the header's images in the grid; tapping one hides the keyboard and opens the
         	// photo pager at the tapped index. The cast requires getImages to return an ArrayList
         	// at runtime.
         	if(mActionList.getImages().size() > 0){
             	holder.actionImageKGridView.setVisibility(View.VISIBLE);
         		YXTActionListImageAdapter imageAdapter = new YXTActionListImageAdapter(mContext, mActionList.getImages());  
         		
         		holder.actionImageKGridView.setAdapter(imageAdapter); 
         		
         		holder.actionImageKGridView.setOnItemClickListener( new OnItemClickListener()  
             	{  
  
             		@Override  
             		public void onItemClick(AdapterView<?> parent, View view,  
             				int position, long id) 
             		{  
             			InputMethodManager inputmanger =  (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
             			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
             			
             			YXTPhotoViewPagerActivity.startToImageList(mContext, (ArrayList<String>)mActionList.getImages(), position);
             		}  
  
             	});  
             }else{
             	holder.actionImageKGridView.setVisibility(View.GONE);
             }
         		
         	// The end and start times are shown after fixed Chinese labels, exactly as the model
         	// returns them.
         	holder.actionTimeLimitTextView.setText("活动期限: "+ mActionList.getEndTime());
			holder.actionStartTimeTextView.setText("开始期限: "+ mActionList.getStartTime());
		}
		else {
			
			// Removes the header's copy-on-long-press listener in case this row was recycled from
			// the header.
			holder.actionTitleTextView.setVisibility(View.GONE);
			holder.actionContentTextView.setOnLongClickListener(null);
			holder.actionContentTextView.setLongClickable(false);
     		holder.actionTimeLimitTextView.setVisibility(View.GONE);
 			holder.actionStartTimeTextView.setVisibility(View.GONE);
         		
         	holder.actionPraiseTextView.setVisibility(View.VISIBLE);
         	holder.actionCommentTextView.setVisibility(View.VISIBLE);
         	holder.actionPraisePeopleTextView.setVisibility(View.VISIBLE);
         	holder.actionReplyCommentPraiseRelativeLayout.setVisibility(View.VISIBLE);
         	holder.actionCommentListView.setVisibility(View.VISIBLE);;
         		
         	// Reply rows put the reply's creation time in the same view the header uses for the
         	// activity date.
         	holder.actionCreateDateTextView.setText(mActionDetailList.get(position).getCreateTime());

         	String actionContent = "";
         	String content = mActionDetailList.get(position).getContent();
         	// A null or empty reply body hides the text view instead of showing a blank line.
         	if (content != null && !content.equals("")) {
         		try {
         			actionContent = java.net.URLDecoder.decode(mActionDetailList.get(position).getContent(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
             	holder.actionContentTextView.setVisibility(View.VISIBLE);
             	holder.actionContentTextView.setText(actionContent);
         	}
         	else{
         		holder.actionContentTextView.setVisibility(View.GONE);
         	}
         		
         	//获取附件
         	List<YXTActionReplyAttach> actionReplyAttachs = mActionDetailList.get(position).getAttachList();
         		
         	// A new list is built for each bind so the grid's click listener opens the images of
         	// this reply only.
         	final List<String> images = new ArrayList<String>();
         	String audioName = "";
         	String audioTime = "";
         		
         	if (actionReplyAttachs.size() > 0) {
         		for (int i = 0; i < actionReplyAttachs.size(); i++) {
         			
         			String type = actionReplyAttachs.get(i).getType();
             		String name = actionReplyAttachs.get(i).getFileName();

             		if (type.equals(ConstantYXT.MESSAGE_FLAG_IMAGE)) {
             			images.add(name);
 					} else if (type.equals(ConstantYXT.MESSAGE_FLAG_AUDIO)) {
 						audioName = name;
 						audioTime = actionReplyAttachs.get(i).getSize();
 					} else if (type.equals(ConstantYXT.MESSAGE_FLAG_VIDEO)){
 						;
 					}
         		}
         			
     			if (images.size() > 0){
     				holder.actionImageKGridView.setVisibility(View.VISIBLE);
     	         		YXTActionListImageAdapter imageAdapter = new YXTActionListImageAdapter(mContext, images);  
     	         		
     	         		holder.actionImageKGridView.setAdapter(imageAdapter); 
     	         		
     	         		// Hides the keyboard before opening the pager at the tapped image index
     	         		// within this reply's images.
     	         		holder.actionImageKGridView.setOnItemClickListener(new OnItemClickListener()  
     		         	{  
     		
     		             		@Override  
     		             		public void onItemClick(AdapterView<?> parent, View view,  
     		             				int position, long id) 
     		             		{  
     		             			InputMethodManager inputmanger =  (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
     		             			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
     		             			
     		             			YXTPhotoViewPagerActivity.startToImageList(mContext, (ArrayList<String>)images, position);
     		             		}  
     		  
     		         	});  
     		         }else{
     		         	holder.actionImageKGridView.setVisibility(View.GONE);
     		         }
     		         
     				// An empty audioName means no audio attachment was found, so the voice layout
     				// is hidden.
     				if (!audioName.equals("")) {
     					 final ViewHolder holderTemp = holder;
     					 final String audioNameTemp = audioName;
     					holder.actionVoiceLinearLayout.setVisibility(View.VISIBLE);
 	         		holder.actionAudioTimeTextView.setVisibility(View.VISIBLE);
 	         		// The audio entry's size field is shown as seconds, so a size of "12" shows "
 	         		// 12''".
 	         		holder.actionAudioTimeTextView.setText(" " + audioTime + "''");
 	         			
 	         		holder.actionAudioImageView.setOnClickListener(new OnClickListener() {

 						@Override
 						public void onClick(View v) {
 							doDownLoadAudio(holderTemp.actionAudioImageView, audioNameTemp);
 						}
 					});
 	         	} 
 	         	else{
 	         		holder.actionVoiceLinearLayout.setVisibility(View.GONE);
 	         	}
     			
         	} 
         	else{
         		holder.actionImageKGridView.setVisibility(View.GONE);
         		holder.actionVoiceLinearLayout.setVisibility(View.GONE);
         	}
         		
         	// The current user's display name is what is added to or removed from the
         	// comma-separated praise name list.
         	final String userName = GlobalDatasYxt.getUser(mContext).getName();
         	// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
         	// size first or the icon would not be shown.
         	if (mActionDetailList.get(position).getIsFavor() == 1) {
				Drawable img = mContext.getResources().getDrawable(R.drawable.like_icon_big);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.actionPraiseTextView.setCompoundDrawables(img, null, null, null);
			}
         	else{
         		Drawable img = mContext.getResources().getDrawable(R.drawable.action_detail_unlike);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.actionPraiseTextView.setCompoundDrawables(img, null, null, null);
         	}
         	holder.actionPraiseTextView.setText(String.valueOf(mActionDetailList.get(position).getFavorCount()));
         	// The name line stays visible only when someone has praised; at zero it is hidden even
         	// though it was made visible above.
         	if (mActionDetailList.get(position).getFavorCount() > 0) {
         		holder.actionPraisePeopleTextView.setText(mActionDetailList.get(position).getFavorUser());
			}
         	else{
         		holder.actionPraisePeopleTextView.setVisibility(View.GONE);
         	}
         	final ViewHolder holderTemp = holder;
         	// Toggles praise for this reply: isFavor 1 sends flag 0 to cancel, otherwise flag 1 to
         	// add. The row is changed only after the server reports success.
         	holder.actionPraiseTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = mActionDetailList.get(position).getId();
					// User ids are upper-cased before they are sent, matching how ids are compared
					// elsewhere in this adapter.
					final String userId = GlobalDatasYxt.getUser(mContext).getUserid().toUpperCase();
					
					//如果已点赞则取消点赞
					if (mActionDetailList.get(position).getIsFavor() == 1) {
						
						CloudClientYXT.doHttpRequest(mContext, ConstantYXT.ADD_ACTION_REPLY_FAVOR,NetImplYxt.getInstance().addActionReplyFavor(id, userId, 0), null, new JSONResultHandler() {

							@Override
							public void onSuccess(String response) {
								
								Drawable img = mContext.getResources().getDrawable(R.drawable.action_detail_unlike);
		                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		                        holderTemp.actionPraiseTextView.setCompoundDrawables(img, null, null, null);
		                        
		                        // Model fields are updated as well as the views, because the
		                        // notifyDataSetChanged below redraws the row from the model.
		                        mActionDetailList.get(position).setIsFavor(0);
								
		                        int favorcount = mActionDetailList.get(position).getFavorCount() - 1;
		                        holderTemp.actionPraiseTextView.setText(String.valueOf(favorcount));
		                        mActionDetailList.get(position).setFavorCount(favorcount);
		                        
		                        String name = mActionDetailList.get(position).getFavorUser();

		                        // Removes only the first exact match of the user's name. Example:
		                        // "Ann,Bob,Cy" with user "Bob" and count 3 gives count 2, number
		                        // 1, and the rebuilt list "Ann,Cy". If the name is not found,
		                        // number stays -1 and every name is kept.
		                        if (favorcount > 0) {
		                        	String nameList[] = name.split(",");
		                        	int number = -1;
		                        	name = "";
		                        	for (int i = 0; i < nameList.length; i++) {
										if (nameList[i].equals(userName)) {
											number = i;
											break;
										}
									}
		                        	for (int i = 0; i < nameList.length; i++) {
										if (i != number) {
											
											if (name.equals("")) {
												name = nameList[i];
											}else {
												name += "," + nameList[i];
											}
										}
									}
								}
		                        else{
		                        	name = "";
		                        	holderTemp.actionPraisePeopleTextView.setVisibility(View.GONE);
		                        }

		                        holderTemp.actionPraisePeopleTextView.setText(name);
		                        mActionDetailList.get(position).setFavorUser(name);
		                        notifyDataSetChanged();
							}

							@Override
							public void onError(String errorMessage) {
								ToastManager.showToast(mContext, errorMessage);
							}
							
						});
					}
					else {
						
						CloudClientYXT.doHttpRequest(mContext, ConstantYXT.ADD_ACTION_REPLY_FAVOR,NetImplYxt.getInstance().addActionReplyFavor(id, userId, 1), null, new JSONResultHandler() {

							@Override
							public void onSuccess(String response) {
								
								Drawable img = mContext.getResources().getDrawable(R.drawable.like_icon_big);
		                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		                        holderTemp.actionPraiseTextView.setCompoundDrawables(img, null, null, null);
		                        
		                        mActionDetailList.get(position).setIsFavor(1);
								
		                        int favorcount = mActionDetailList.get(position).getFavorCount() + 1;
		                        holderTemp.actionPraiseTextView.setText(String.valueOf(favorcount));
		                        mActionDetailList.get(position).setFavorCount(favorcount);
		                        
		                        // A first praise sets the list to just this user; otherwise the
		                        // user is put in front, so "Ann" becomes "Bob,Ann" for user "Bob".
		                        if (mActionDetailList.get(position).getFavorCount() == 1) {
		                        	holderTemp.actionPraisePeopleTextView.setVisibility(View.VISIBLE);
		                        	holderTemp.actionPraisePeopleTextView.setText(userName);
		                        	mActionDetailList.get(position).setFavorUser(userName);
								}
		                        else {
		                        	String str = userName + "," + mActionDetailList.get(position).getFavorUser();
		                        	holderTemp.actionPraisePeopleTextView.setVisibility(View.VISIBLE);
		                        	holderTemp.actionPraisePeopleTextView.setText(str);
		                        	mActionDetailList.get(position).setFavorUser(str);
								}
		                        notifyDataSetChanged();
							}

							@Override
							public void onError(String errorMessage) {
								ToastManager.showToast(mContext, errorMessage);
							}
							
						});
						
					}

				}
			});
         		
         	// The reply author's logo follows the same STS token and isOss rule as the header,
         	// using the reply's own logo name.
         	String actionHeadLogoImageViewURL = "";
			if(YXTOSS.stsToken ==null){
				new YXTOSS(mContext);
				actionHeadLogoImageViewURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+  mActionDetailList.get(position).getLogo());
					}else if(YXTOSS.stsToken.getIsOss() ==0){
						actionHeadLogoImageViewURL = ConstantYXT.REMOTE_HEADLOGO_URL+ mActionDetailList.get(position).getLogo();
					}else if(YXTOSS.stsToken.getIsOss() ==1){
						actionHeadLogoImageViewURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+  mActionDetailList.get(position).getLogo());
					}
					BitmapImpl.getInstance().displayYxt(holder.actionHeadLogoImageView,actionHeadLogoImageViewURL,R.drawable.y_you);
         		holder.actionOrigionatorTextView.setText(mActionDetailList.get(position).getUserName());
         		
         		// The comment count is the size of the comment list loaded with the reply, so it
         		// does not include comments held only on the server.
         		if (mActionDetailList.get(position).getCommentList().size() > 0) {
         			holder.actionCommentTextView.setText(String.valueOf(mActionDetailList.get(position).getCommentList().size()));
 				}
         		else {
 					holder.actionCommentTextView.setText("0");
 				}
         		
         		if (mActionDetailList.get(position).getCommentList() != null) {
         			// A new comment adapter is built on each bind over the reply's own list, so
         			// comments added to that list appear after the next refresh.
         			final YXTActionCommentAdapter commentAdapter = new YXTActionCommentAdapter(mContext, mActionDetailList.get(position).getCommentList());
 					holder.actionCommentListView.setAdapter(commentAdapter);
 					holder.actionCommentListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int number, long id) {
							
							// Tapping a comment starts a reply to that comment's author; when the
							// author is the current user nothing happens. Ids are compared without
							// regard to case.
							final String toUserId = commentAdapter.getItem(number).getFromUserId().toUpperCase();
			         		if (!toUserId.equalsIgnoreCase(GlobalDatasYxt.getUser(mContext).getUserid().toUpperCase())) {
			         			
			         			final String fromUserId = GlobalDatasYxt.getUser(mContext).getUserid().toUpperCase();
			         			
			         			// Opens the activity's shared comment panel, focuses the input,
			         			// sets the keyboard action to send and shows the soft keyboard.
			         			mActivity.mActionCommentRelativeLayout.setVisibility(View.VISIBLE);
				 				mActivity.mActionCommentContentEditText.requestFocus();
				 				mActivity.mActionCommentContentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
				 				
				 				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(mActivity.mActionCommentContentEditText, 0);
								
								// Removes this adapter's earlier watcher before adding a new one
								// so repeated opens do not stack watchers on the shared edit text.
								mActivity.mActionCommentContentEditText.removeTextChangedListener(mCommentTextWatcher);
								mActivity.mActionCommentContentEditText.addTextChangedListener(mCommentTextWatcher = new TextWatcher() {  
					        		  
							       	@Override  
							       	public void onTextChanged(CharSequence s, int start, int before, int count) {  
			    
							       	} 
							       	  
							       	@Override  
							       	public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
							       		  
			    
							       	} 
							       	  
							       	@Override  
							       	public void afterTextChanged(Editable s) {  
			    
							       		// Any text switches the send button to its active
							       		// background; an empty field returns it to the normal one.
							       		if (s.length() > 0)  
							       		{
							       			mActivity.mActionCommentUploadTextView.setBackgroundResource(R.drawable.send_shape_success);
							       		}  
							       		else  
							       		{  
							       			mActivity.mActionCommentUploadTextView.setBackgroundResource(R.drawable.send_shape);
							       		}  
			    
							       	} 
							       	  
					               });  
								
								// Setting the listener replaces the previous one, so the send
								// button always posts to the comment most recently tapped.
								mActivity.mActionCommentUploadTextView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										
										// The panel closes before validation, so an empty message
										// just closes it without a request or a message.
										mActivity.mActionCommentRelativeLayout.setVisibility(View.GONE);
							         		
							         	int id = mActionDetailList.get(position).getId();
										
										String content = mActivity.mActionCommentContentEditText.getText().toString();
										if(content == null || content.equals("")){
											return;
										}
										
										String content2 = null;
										try 
										{
											// The length limit is checked on the URL-encoded text:
											// each Chinese character encodes to nine characters
											// such as %E4%BD%A0, so 4500 allows about 500 of them.
											content2 = java.net.URLEncoder.encode(content,"utf-8");
										} 
										catch (UnsupportedEncodingException e) 
										{
											e.printStackTrace();
										}
										
										if (content2.length() > 4500) {
											ToastManager.showToast(mContext, "评论内容过长");
											return;
										}

										// Adds the comment to the reply's list before the request
										// so it shows at once. It carries the reply id, an empty
										// creation time and the encoded text, the same form in
										// which stored content is decoded for display.
										final List<YXTActionComment> commentTemp = mActionDetailList.get(position).getCommentList();
										
										final YXTActionComment newComment = new YXTActionComment();
										newComment.setFromUserId(fromUserId);
										newComment.setFromUser(GlobalDatasYxt.getUser(mContext).getName());
										newComment.setId(id);
										newComment.setToUser(commentAdapter.getItem(number).getFromUser());
										newComment.setToUserId(toUserId);
										newComment.setCreateTime("");
										newComment.setContent(content2);
										commentTemp.add(newComment);
										
										CloudClientYXT.doHttpRequest(mContext, ConstantYXT.ADD_ACTION_REPLY_COMMENT,NetImplYxt.getInstance().addActionReplyComment(id, fromUserId, toUserId, content2), null, new JSONResultHandler() {

											@Override
											public void onSuccess(String jsonString) {

												// On success the input is cleared and unfocused, and
												// the keyboard is hidden using the send button's
												// window token. The list set back is the same object
												// the comment was already added to.
												mActivity.mActionCommentContentEditText.setText("");
												mActivity.mActionCommentContentEditText.clearFocus();
												mActivity.mActionCommentRelativeLayout.setVisibility(View.GONE);
												
												InputMethodManager inputmanger = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
												inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0); 
    											
												mActionDetailList.get(position).setCommentList(commentTemp);
												notifyDataSetChanged();
											}

											@Override
											public void onError(String errorMessage) {
												// On failure the comment added before the request is
												// removed and the row redrawn, so the list matches
												// the server again.
												commentTemp.remove(newComment);
												notifyDataSetChanged();
												ToastManager.showToast(mContext, errorMessage);
												
											}
											
										});
									}
								});
			         		}
						}
					});
 				}
         		
         		// Tapping the comment count starts a comment on the reply itself, not on a
         		// comment, so the target user fields stay empty.
         		holder.actionCommentTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						mActivity.mActionCommentRelativeLayout.setVisibility(View.VISIBLE);
		 				mActivity.mActionCommentContentEditText.requestFocus();
		 				mActivity.mActionCommentContentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		 				
		 				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mActivity.mActionCommentContentEditText, 0);
						
						// Same watcher swap as for replies to comments, since both paths share the
						// edit text and mCommentTextWatcher.
						mActivity.mActionCommentContentEditText.removeTextChangedListener(mCommentTextWatcher);
						mActivity.mActionCommentContentEditText.addTextChangedListener(mCommentTextWatcher = new TextWatcher() {  
			        		  
					       	@Override  
					       	public void onTextChanged(CharSequence s, int start, int before, int count) {  
	    
					       	} 
					       	  
					       	@Override  
					       	public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
					       		  
	    
					       	} 
					       	  
					       	@Override  
					       	public void afterTextChanged(Editable s) {  
	    
					       		if (s.length() > 0)  
					       		{
					       			mActivity.mActionCommentUploadTextView.setBackgroundResource(R.drawable.send_shape_success);
					       		}  
					       		else  
					       		{  
					       			mActivity.mActionCommentUploadTextView.setBackgroundResource(R.drawable.send_shape);
					       		}  
	    
					       	} 
					       	  
			               });  
						
						mActivity.mActionCommentUploadTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								mActivity.mActionCommentRelativeLayout.setVisibility(View.GONE);
				     		
					         	int id = mActionDetailList.get(position).getId();
					         	String fromUserId = GlobalDatasYxt.getUser(mContext).getUserid().toUpperCase();
								if (!fromUserId.equalsIgnoreCase(mActionDetailList.get(position).getUserId().toUpperCase())) {
									String toUserId = mActionDetailList.get(position).getUserId().toUpperCase();
									String toUserName = mActionDetailList.get(position).getUserName();
								}
								
								String content = mActivity.mActionCommentContentEditText.getText().toString();
								if(content == null || content.equals("")){
									return;
								}
								String content2 = null;
								try 
								{
									content2 = java.net.URLEncoder.encode(content,"utf-8");
								} 
								catch (UnsupportedEncodingException e) 
								{
									e.printStackTrace();
								}
								
								// Same limit of 4500 encoded characters as for replies to
								// comments.
								if (content2.length() > 4500) {
									ToastManager.showToast(mContext, "评论内容过长");
									return;
								}
								// Added to the reply's list before the request, as above, and
								// removed again in onError if the request fails.
								final List<YXTActionComment> commentTemp = mActionDetailList.get(position).getCommentList();
								
								final YXTActionComment newComment = new YXTActionComment();
								newComment.setFromUserId(fromUserId);
								newComment.setFromUser(GlobalDatasYxt.getUser(mContext).getName());
								newComment.setId(id);
								newComment.setToUser("");
								newComment.setToUserId("");
								newComment.setCreateTime("");
								newComment.setContent(content2);
								commentTemp.add(newComment);

								//话题回复用ADD_ACTION_REPLY_COMMENT接口
								CloudClientYXT.doHttpRequest(mContext, ConstantYXT.ADD_ACTION_REPLY_COMMENT,NetImplYxt.getInstance().addActionReplyComment(id, fromUserId, "", content2), null, new JSONResultHandler() {

									@Override
									public void onSuccess(String jsonString) {

										mActivity.mActionCommentContentEditText.setText("");
										mActivity.mActionCommentContentEditText.clearFocus();
										mActivity.mActionCommentRelativeLayout.setVisibility(View.GONE);
										
										InputMethodManager inputmanger = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
										inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0); 
										
										mActionDetailList.get(position).setCommentList(commentTemp);
										notifyDataSetChanged();
									}

									@Override
									public void onError(String errorMessage) {
										commentTemp.remove(newComment);
										notifyDataSetChanged();
										ToastManager.showToast(mContext, errorMessage);
										
									}
									
								});
								
							}
						});
			         		
					}
				});
		}
		// The same view comes back whether it was inflated or recycled, now bound to this
		// position.
		return convertView;
	}

}
