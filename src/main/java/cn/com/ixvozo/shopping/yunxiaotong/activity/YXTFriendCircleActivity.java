/*
 * Shows a paged feed of posts, each with an avatar, decoded text, an image grid, a like count with
 * likers' names and a comment list, and lets the user like, comment, reply, delete their own posts
 * and open a compose screen. Pull-down and pull-up callbacks from the base activity fetch pages of
 * ten through CloudClientYXT and pass the parsed list to the inner MoreAdapter, which either
 * replaces its items or appends to them. Likes and comments change the adapter's list and redraw
 * first, then send the request without waiting for the reply. The activity fields refresh,
 * inputHeight, topHeight and showInp are shared between click handlers, layout listeners and
 * onResume.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.view.MyListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttach;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTComment;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTFriendCircleInfo;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.FileUtils;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.FriendCircleCommentAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.FriendCircleImageAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.RefreshListViewHeight;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class YXTFriendCircleActivity extends BaseActivityYxt {
    /**
     * Feed adapter. It is recreated on every initView call, so a rebuild drops all loaded posts.
     */
    private MoreAdapter moreAdapter = null;
    /**
     * Sizes each row's image grid and comment list to their children, so those nested views show
     * fully inside a list row.
     */
    private RefreshListViewHeight refreshListViewHeight;
    
    /**
     * Current user's id in upper case. It is sent with the feed, like and comment requests, while
     * the delete check compares against the id as stored.
     */
    private String userid;
    private RelativeLayout commentLayout;
    private EditText commentEditText;
    private Button sendBtn;
    private ImageButton release;
    
    //分页相关
    private int pageIndex = 1;
    
    /**
     * Set only by the compose button. It is cleared when the photo viewer opens or after onResume
     * acts on it.
     */
    private boolean refresh = false;
    /**
     * Added as a plain number to the pixel sums in the scroll listeners, with no density scaling.
     */
    private int topHeight = 60;//上方标题高度
    /**
     * Filled by a one-shot layout listener after the comment bar is shown, and stays 0 until that
     * first layout.
     */
    private int inputHeight = 0;//评论节布局高度
    /**
     * Counts layout passes for the reply listener. Each reply tap resets it to 0, the listener
     * acts on the pass where it reaches 3, and it then moves to 4 so it never acts again.
     */
    private int showInp = 0;//为3时才调整评论列表位置
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friendcircle);
        // Must follow setContentView, because injection looks up views in the inflated layout.
        ViewUtils.inject(this);
        
  
        // initView also runs after a delete succeeds and when returning from the compose screen.
        initView();
    }

    @Override
    protected void onDestroy() {

        // The share SDK is stopped before the base class tears the activity down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
    	
        initTitle("班级圈");
        initBack();
        
        // Read once per initView and upper-cased here. The like, comment and feed requests all
        // reuse this value.
        userid = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        refreshListViewHeight = new RefreshListViewHeight();
        commentLayout = (RelativeLayout)findViewById(R.id.comment_layout);//评论节布局
        sendBtn = (Button)findViewById(R.id.send);//发送按钮
        commentEditText = (EditText)findViewById(R.id.comment_edit);//评论输入框
        
        release = (ImageButton) findViewById(R.id.pic);
        release.setVisibility(View.VISIBLE);
        release.setBackgroundDrawable(getResources().getDrawable(R.drawable.publish_camera_icon));        
        // The compose button sets refresh before leaving, so onResume rebuilds the feed when the
        // user comes back.
        release.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh = true;
                Intent intent = new Intent();
                intent.setClass(YXTFriendCircleActivity.this,YXTSendDynamicActivity.class);
                startActivity(intent);
			}
		});
        
        initPullRefreshView(true);
        // A fresh adapter holds no posts until doPullDownRefresh delivers a page through loadData.
        moreAdapter = new MoreAdapter(this);
        mListView.setAdapter(moreAdapter);
        
    	// Tapping a row closes the comment bar and the keyboard, which abandons a comment the user
    	// has started.
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				commentLayout.setVisibility(View.GONE);
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
    		
    	});
    }

    @Override
	protected void doPullDownRefresh() {
    	// Pull-down restarts at page 1, and loadData clears the list, so after it the adapter
    	// holds only the first page.
    	pageIndex = 1;
    	
		// Requests pages of ten. pageIndex is the only value that changes between the two refresh
		// calls.
		CloudClientYXT.doHttpRequest(this,
				ConstantYXT.GetFriendCircle,
				NetImplYxt.getInstance()
						.getFriendCircle(userid,pageIndex,10),
				null, new JSONResultHandler(){
					@Override
					public void onSuccess(String response) {
						List<YXTFriendCircleInfo> content = JSON.parseArray(response,
								YXTFriendCircleInfo.class);
						moreAdapter.loadData(content);
						finishRefresh();
					}

					@Override
					public void onError(String errorMessage) {
						ToastManager.showToast(getContext(), errorMessage);
						finishRefresh();
					}
				});

	}

	@Override
	protected void doPullUpRefresh() {
		// Advanced before the request. onError steps it back, so a failed page is asked for again
		// on the next pull. For example, 3 goes to 4, fails, and returns to 3.
		pageIndex++;
		
		CloudClientYXT.doHttpRequest(this,
				ConstantYXT.GetFriendCircle,
				NetImplYxt.getInstance()
						.getFriendCircle(userid,pageIndex,10),
				null, new JSONResultHandler(){
					@Override
					public void onSuccess(String response) {
						List<YXTFriendCircleInfo> content = JSON.parseArray(response,
								YXTFriendCircleInfo.class);
						moreAdapter.loadMore(content);
						finishRefresh();
						moreAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String errorMessage) {
						pageIndex--;
						ToastManager.showToast(getContext(), errorMessage);
						finishRefresh();
					}
				});

	}
	
	// 适配器
	public class MoreAdapter extends BaseAdapter {
		private Context mContext;
		private List<YXTFriendCircleInfo> friendCirclesList;

		public MoreAdapter(Context context) {
			mContext = context;
			friendCirclesList = new ArrayList<>();
		}
		
		/**
		 * Replaces every item with the new page. dataList must be non-null, since ArrayList.addAll
		 * throws on null.
		 */
		public void loadData(List<YXTFriendCircleInfo> dataList){
			friendCirclesList.clear();
			friendCirclesList.addAll(dataList);
			notifyDataSetChanged();
		}
		
		/**
		 * Appends without checking for duplicates, so a post returned on two pages appears twice.
		 */
		public void loadMore(List<YXTFriendCircleInfo> dataList){
			friendCirclesList.addAll(dataList);
			notifyDataSetChanged();
		}
		
		public void clear(){
			friendCirclesList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return friendCirclesList.size();
		}

		@Override
		public YXTFriendCircleInfo getItem(int position) {
			return friendCirclesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, not post ids.
			return position;
		}

		/**
		 * Binds one post. Sub-adapters and listeners are built anew on every call, and the
		 * listeners capture this post's values.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {		
			final ViewHolder holder;
			// Rows are recycled. Every section below therefore sets visibility in both branches,
			// so a reused row does not keep the previous post's delete button, grid, likers or
			// comments.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_friendcircle, null);
				holder = new ViewHolder();		
				
				holder.txtName = (TextView)convertView.findViewById(R.id.name);
				holder.imgLogo = (CircleImageView)convertView.findViewById(R.id.user_in_image);
				holder.txtContent = (TextView)convertView.findViewById(R.id.content);
				holder.txtTime = (TextView)convertView.findViewById(R.id.time);
				
				holder.ibtnFabulous = (ImageButton)convertView.findViewById(R.id.fabulous);//点赞
				holder.ibtnComment = (ImageButton)convertView.findViewById(R.id.comment_img);//评论
				holder.txtCount = (TextView)convertView.findViewById(R.id.question_count);
				holder.txtFavorUser = (TextView)convertView.findViewById(R.id.favor_user);
				
				holder.gridView=(GridView) convertView.findViewById(R.id.gridView);
				
				holder.favorLayout = (RelativeLayout)convertView.findViewById(R.id.favor_layout);//点赞布局
				holder.listView = (MyListView)convertView.findViewById(R.id.list);//评论列表
				
				holder.ibtnDelete = (ImageButton) convertView.findViewById(R.id.delete);//删除图标
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();		
			}
			
			
			// Captured as final locals so the anonymous click listeners below can use them.
			final int Id = friendCirclesList.get(position).getId();
			final String userId = friendCirclesList.get(position).getUserId();
			String userName = friendCirclesList.get(position).getUserName();
			String logo = friendCirclesList.get(position).getLogo();
			String content = null;
			try {
				// Post text arrives URL-encoded. UTF-8 is a required charset in Java, so the catch
				// cannot run, and content is the decoded text.
				content = URLDecoder.decode(friendCirclesList.get(position).getContent(), "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String createTime = friendCirclesList.get(position).getCreateTime();			
			final int isFavor = friendCirclesList.get(position).getIsFavor();//未点赞为0,点赞为1
			final String favorUser = friendCirclesList.get(position).getFavorUser();
			final int favorCount = friendCirclesList.get(position).getFavorCount();
			
			String imgLogoURL = "";
			// The avatar URL depends on YXTOSS.stsToken. With no token, a YXTOSS is constructed
			// and getImageURL builds the URL. isOss 0 uses REMOTE_HEADLOGO_URL plus the logo name,
			// and 1 uses getImageURL. Any other value leaves the URL empty.
			if(YXTOSS.stsToken==null){
				// Built only for its constructor's side effects; the instance is discarded.
				new YXTOSS(mContext);
				imgLogoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + logo);
			}else if(YXTOSS.stsToken.getIsOss()==0){
				imgLogoURL = ConstantYXT.REMOTE_HEADLOGO_URL
						+ logo;
			}else if(YXTOSS.stsToken.getIsOss()==1){
				imgLogoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + logo);
			}
			BitmapImpl.getInstance().displayYxt(holder.imgLogo, imgLogoURL, R.drawable.y_you);
		
			holder.txtName.setText(userName);
			holder.txtContent.setText(content);
			holder.txtTime.setText(createTime);	
			
			final String copyContent = content;
			holder.txtContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ToastManager.copyText(getContext(), copyContent);
					// Returning false leaves the long click unconsumed after the text is copied.
					return false;
				}
			});
			
			//删除记录
			if(userId.equals(GlobalDatasYxt.getUser(mContext).getUserid())){
				// Shown only when the post's author id equals the stored user id exactly, with
				// case mattering.
				holder.ibtnDelete.setVisibility(View.VISIBLE);
				holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Upper-cased to match the form used for userid in the other requests.
						String userid = userId.toUpperCase();
						
						dialog(Id, userid);						
					}
				});
				
			}else{
				holder.ibtnDelete.setVisibility(View.GONE);
			}
			
			// Only 0 and 1 set an icon.
			if(isFavor==0){
				holder.ibtnFabulous.setImageDrawable(getResources()
						.getDrawable(R.drawable.action_detail_unlike));
			}else if(isFavor==1){
				holder.ibtnFabulous.setImageDrawable(getResources()
						.getDrawable(R.drawable.like_icon_big));
			}
	
			holder.ibtnFabulous.setOnClickListener(new View.OnClickListener() {// 点赞
						
						@Override
						public void onClick(View v) {
							// isFavor was captured at bind time. The redraw below rebinds the row
							// with the new value, so the next tap toggles back.
							int action = 0;
							if(isFavor==0){
								action = 1;
								
							}else{
								action = 0;
								
							}
							// The local item changes before the request is sent, so the UI updates
							// at once.
							friendCirclesList.get(position).setIsFavor(action);
							if(action==1){
								//已点赞
								int count = favorCount + 1;
								friendCirclesList.get(position).setFavorCount(count);
								
								String Name = "";
								// The current user's name is put in front of the comma list. For
								// example, favorUser "B,C" and the user's name "A" give "A,B,C".
								if(favorUser.equals("")){
									Name = GlobalDatasYxt.getUser(YXTFriendCircleActivity.this).getName();
								}else{
									Name = GlobalDatasYxt.getUser(YXTFriendCircleActivity.this).getName() + "," + favorUser;
								}
								friendCirclesList.get(position).setFavorUser(Name);								
								
							}else{
								//未点赞
								int count = favorCount - 1;
								// The count is clamped at 0, so an unlike on a zero count stays at
								// 0.
								if(count < 0){
									count = 0;
								}
								
								friendCirclesList.get(position).setFavorCount(count);
								String Name = "";
								// Drops the first entry equal to the user's name. For example,
								// "A,B,C" without "B" gives "A,C". If the name is absent, number
								// stays -1 and every entry is kept. With favorCount 0, the list
								// becomes empty.
								if(favorCount>0){
									String[] NameList = favorUser.split(",");
									int number = -1;
									for(int i = 0;i < NameList.length;i++){
										if(NameList[i].equals(GlobalDatasYxt.getUser(YXTFriendCircleActivity.this).getName())){
											number = i;
											break;
										}
									}
									
									for(int i = 0;i < NameList.length;i++){
										if(i!=number){
											if(Name.equals("")){
												Name = NameList[i];
											}else{
												Name = Name + "," + NameList[i];
											}											
										}									
									}
								}
								
								friendCirclesList.get(position).setFavorUser(Name);
								
							}
							// Redraws before the request is sent, so getView rebinds this row with
							// the new like state.
							moreAdapter.notifyDataSetChanged();
							
							// action 1 likes and 0 unlikes. Both result handlers do nothing, so
							// the view keeps the local change whatever the reply is.
							CloudClientYXT.doHttpRequest(YXTFriendCircleActivity.this,
									ConstantYXT.ADD_FRIENDCIRCLEFAVOR,
									NetImplYxt.getInstance()
											.addFriendCircleFavor(Id,userid,action),
									null, new JSONResultHandler(){
										@Override
										public void onSuccess(String response) {
											
										}

										@Override
										public void onError(String errorMessage) {
										}
									});
						}
			});
			
			holder.ibtnComment.setImageDrawable(getResources()
						.getDrawable(R.drawable.action_detail_comment));
			holder.ibtnComment.setOnClickListener(new View.OnClickListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {// 评论
						// "button" marks a top-level comment. The send handler then leaves
						// toUserId empty.
						String commtentMode= "button";
						visiblekeyboard(position, Id, "", commtentMode,"评论内容");
						// Inflates and binds a fresh copy of this row. measure(0, 0) passes
						// UNSPECIFIED specs, so it yields the row's natural height for the scroll
						// offset.
						View listItem =  moreAdapter.getView(position, null, mListView);
						listItem.measure(0, 0);
						int list_child_item_height = listItem.getMeasuredHeight();
					
						//布局变化时的高度
						ViewTreeObserver vto2 =  commentLayout.getViewTreeObserver(); 
						// Records the comment bar's height once it has been laid out after
						// becoming visible, then removes itself.
						vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								commentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								inputHeight= commentLayout.getHeight();									
							}
						});		
						
						final ViewTreeObserver viewTreeObserver = holder.ibtnComment.getViewTreeObserver();
						viewTreeObserver
								.addOnGlobalLayoutListener(new MyOnGlobalLayoutListener(position, list_child_item_height));
					}
					// On the first layout pass with the keyboard up, it scrolls the post so its
					// bottom sits above the comment bar, then removes itself.
					class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
						private int listposition;
						private int list_child_item_height;
						public MyOnGlobalLayoutListener(int listposition,int list_child_item_height){
							this.listposition = listposition;
							this.list_child_item_height = list_child_item_height;
						}

						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							// The visible frame excludes the keyboard. screenHeight minus r.bottom
							// is the keyboard height, and r.top is the status-bar height.
							getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
							int screenHeight = getWindow().getDecorView().getRootView().getHeight();
							//软键盘弹出时的高度
							int heightDifference = screenHeight - r.bottom;
							if(heightDifference>0){	
								// Example: with screen 1920, r.bottom 1100 (keyboard 820), r.top
								// 72, topHeight 60, inputHeight 120 and row height 500, the sum is
								// 1572 and distance is 348. The row's bottom then sits at
								// 72+60+348+500 = 980, which is exactly the bar's top (1100-120).
								int distance = topHeight + heightDifference + inputHeight + list_child_item_height + r.top;
								distance = screenHeight - distance;
								mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								mListView.setSelectionFromTop(listposition, distance);										
								
							}else{
								
							}
						}
					}
					

				});
			// Shows the count captured at bind time. A like redraws the row, so it updates.
			holder.txtCount.setText(String.valueOf(favorCount));	
		
			//图片展示
			final List<YXTAttach> image = friendCirclesList.get(position).getAttachList();
			if (image != null) {			
				// A new adapter on each bind. The grid's click listener reaches it through the
				// holder, so it uses the row's latest images.
				holder.adapterImg = new FriendCircleImageAdapter(mContext);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(holder.adapterImg);
				// A transparent selector removes the default highlight on grid taps.
				holder.gridView.setSelector(new ColorDrawable(0)); // 取消GridView中Item选中时默认的背景色
			
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int gridPosition, long id) {
						
						commentLayout.setVisibility(View.GONE);
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

						// Cleared so that returning from the photo viewer does not rebuild the
						// feed.
						refresh = false;
						
						// Opens the viewer over the row's preview images, starting at the tapped
						// cell.
						YXTPhotoViewPagerActivity.startToImageList(YXTFriendCircleActivity.this,holder.adapterImg.getPreviewImages(),gridPosition);
					}
				});
				holder.adapterImg.loadData(image);
				// Must follow loadData, since the height is computed from the loaded children.
				refreshListViewHeight.setGridViewHeightBasedOnChildren(holder.gridView);// 重新计算GridView的高度
			}else{
				// The adapter is dropped so a recycled row shows no images from another post.
				holder.gridView.setAdapter(null);
				holder.gridView.setVisibility(View.GONE);
			}
			

			//点赞用户列表显示
			if(favorCount==0){						
				// With no likes, the likers row is hidden even if favorUser holds names.
				holder.favorLayout.setVisibility(View.GONE);
			}else{
				holder.favorLayout.setVisibility(View.VISIBLE);
				String favorName = "     " + favorUser;
				holder.txtFavorUser.setText(favorName);
			}
			
			//评论列表显示
			List<YXTComment> contents = friendCirclesList.get(position).getCommentList();
			// A null comment list hides the nested list, and a non-null one shows it.
			if(contents!=null){
				holder.adapterComment = new FriendCircleCommentAdapter(mContext,contents);
				holder.listView.setAdapter(holder.adapterComment);
				holder.listView.setVisibility(View.VISIBLE);
				
				holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int number, long id) {
						// Resets the pass counter so the listener added below waits its three
						// passes again.
						showInp = 0;
						String commtentMode= "";
						String fromUserId = holder.adapterComment.getItem(number).getFromUserId();
						// Tapping your own comment does nothing.
						if(fromUserId.equals(GlobalDatasYxt.getUser(mContext).getUserid())){									
						
						}else{									
							// The mode holds the replied-to user's id in upper case. The send
							// handler sends it as toUserId.
							commtentMode= fromUserId.toUpperCase();
							String userName = holder.adapterComment.getItem(number).getFromUser();
							String string = "回复" + userName;
							visiblekeyboard(position, Id, userName, commtentMode,string);
							
							View listItem =  moreAdapter.getView(position, null, mListView);
							listItem.measure(0, 0);
							// Unlike the comment-button path, this one adds the list divider to
							// the row height.
							int list_child_item_height = listItem.getMeasuredHeight()+mListView.getDividerHeight();
							
							int commentHeight = 0;
							// Sums the heights of comments 0 through number inclusive. Tapping the
							// second comment (number 1) measures two items, so the offset reaches
							// the bottom of the tapped comment.
							for(int i = 0; i < number+1; i++){
								View listItems = holder.adapterComment.getView(i, null, holder.listView);
								listItems.measure(0, 0);
								commentHeight = commentHeight + listItems.getMeasuredHeight();
							}
							
							//布局变化时的高度
							ViewTreeObserver vto2 =  commentLayout.getViewTreeObserver();
							vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									commentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);								    
								    inputHeight= commentLayout.getHeight();				    
								}
							});

							final int finalcommentHeight = commentHeight;
							
							final ViewTreeObserver viewTreeObserver = holder.listView.getViewTreeObserver();
							viewTreeObserver
									.addOnGlobalLayoutListener(new MyListViewOnGlobalLayoutListener(position, list_child_item_height, finalcommentHeight));
							
						}
					}
					
					class MyListViewOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
						private int listposition;
						private int list_child_item_height;
						private int commentHeight;
						public MyListViewOnGlobalLayoutListener(int listposition,int list_child_item_height,int commentHeight){
							this.listposition = listposition;
							this.list_child_item_height = list_child_item_height;
							this.commentHeight = commentHeight;
						}

						@Override
						public void onGlobalLayout() {
							// The first three layout passes only count up. The keyboard and bar
							// may still be settling then.
							if(showInp < 3){
								showInp = showInp + 1;
								return;
							}
							if(showInp==3){							
								Rect r = new Rect();
								getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
								int screenHeight = getWindow().getDecorView().getRootView().getHeight();
								//软键盘弹出时的高度
								int heightDifference = screenHeight - r.bottom;
								
								if(heightDifference>0){
									// Moving to 4 stops this listener from acting on later passes.
									showInp = showInp + 1;										
									mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									// Same sum as the comment-button path, plus the height of the
									// comments up to the tapped one.
									int distance = topHeight + heightDifference + inputHeight + list_child_item_height + commentHeight + r.top;
									distance = screenHeight - distance;
									int firstItemBottom = 0 - distance;
									
									// Example: screen 1920, keyboard 820, bar 120, topHeight 60,
									// r.top 72, row 500 and comments 600 give distance -252. Then
									// 252+820+120 = 1192, which is not above 1920, so the row is
									// placed at -252. Only a far taller row pushes past the screen
									// and uses minus one row height instead.
									if(firstItemBottom + heightDifference + inputHeight > screenHeight){
										int list_distance = 0 - list_child_item_height;
										mListView.setSelectionFromTop(listposition, list_distance);
									}else{
										mListView.setSelectionFromTop(listposition, distance);
									}									
							
								}
							}
						}
						

					}
				});
				// Must follow setAdapter, since the height comes from the adapter's items.
				refreshListViewHeight.setListViewHeightBasedOnChildren(holder.listView);

			}else{
				// The adapter is dropped so a recycled row shows no comments from another post.
				holder.listView.setAdapter(null);
				holder.listView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Asks for confirmation before deleting. The dialog closes right after the request is
		 * sent, and the reply arrives later.
		 */
		protected void dialog(final int id, final String userid) {
			AlertDialog.Builder builder = new AlertDialog.Builder(YXTFriendCircleActivity.this);  
			builder.setMessage("确认删除？");  
			builder.setTitle("提示");  
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					CloudClientYXT.doHttpRequest(YXTFriendCircleActivity.this,
							ConstantYXT.DELETE_FRIENDCIRCLE,
							NetImplYxt.getInstance()
									.deleteFriendCircle(id,userid),
							null, new JSONResultHandler(){
								@Override
								public void onSuccess(String response) {
									ToastManager.showToast(YXTFriendCircleActivity.this.getContext(), "删除成功");
									// On success the whole screen is rebuilt. The deleted post
									// disappears because the new adapter starts empty.
									initView();
								}

								@Override
								public void onError(String errorMessage) {
								}
							});
					
					dialog.dismiss();  
				}  
			});  
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					dialog.dismiss();  
				}
			});  
			builder.create().show();
		}
		
		/**
		 * Opens the comment bar for one post. Each call replaces the send button's listener, so
		 * sending uses only the latest post and reply target.
		 */
		protected void visiblekeyboard(final int position,final int Id,final String userName,final String commtentMode,String string) {
			
			commentLayout.setVisibility(View.VISIBLE);
			commentEditText.setHint(string);
			commentEditText.requestFocus();
			commentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Shows the keyboard; the edit field was focused first so it receives the input.
			inputmanger.showSoftInput(commentEditText, 0);
			
			sendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String msg = null;
					try {
						// The length limit applies to the encoded text. A Chinese character
						// encodes to nine characters (%XX three times), so 500 such characters
						// give exactly 4500 and pass, while 501 are rejected.
						msg = URLEncoder.encode(commentEditText.getText().toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(msg.length()>4500){
					  ToastManager.showToast(getContext(),"评论内容过长");
					}else{
						String toUserId = "";
						if(commtentMode.equals("button")){
							
						}else{
							toUserId = commtentMode;
						}
						// Empty input skips the post and the request, but still clears and closes
						// the bar below.
						if(!msg.equals("")){
							List<YXTComment> newComment = new ArrayList<YXTComment>();									
							// The new list is replaced by the post's own comment list, so the
							// comment is appended to that list in place.
							newComment = friendCirclesList.get(position).getCommentList();
							
							YXTComment data = new YXTComment();
							data.setId(Id);
							data.setFromUser(GlobalDatasYxt.getUser(mContext).getName());
							data.setFromUserId(GlobalDatasYxt.getUser(mContext).getUserid());
							data.setToUser(userName);
							data.setToUserId(toUserId);
							// The local copy has no time until the feed is reloaded.
							data.setCreateTime("");
							// The raw text is shown locally, while the encoded msg is what gets
							// sent.
							data.setContent(commentEditText.getText().toString());
							
							newComment.add(data);
							friendCirclesList.get(position).setCommentList(newComment);
							
							moreAdapter.notifyDataSetChanged();
							
							// Sends the post id, the upper-cased sender id, the target (empty for
							// a top-level comment) and the encoded text. Both handlers ignore the
							// reply.
							CloudClientYXT.doHttpRequest(YXTFriendCircleActivity.this,
									ConstantYXT.ADD_FRIENDCIRCLECOMMENT,
									NetImplYxt.getInstance()
											.addFriendCircleComment(Id,userid,toUserId,msg),
									null, new JSONResultHandler(){
										@Override
										public void onSuccess(String response) {
											
										}

										@Override
										public void onError(String errorMessage) {
										}
									});
							
							
									
						}
						
						// Clears the field so the next opening of the bar starts empty.
						commentEditText.setText("");
						commentLayout.setVisibility(View.GONE);
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
			
		}

		/**
		 * Caches a row's views and its two nested adapters. Click listeners read the adapters
		 * through the holder, so they use whatever the latest bind of that row set.
		 */
		class ViewHolder {
			private TextView txtName;
			private CircleImageView imgLogo;
			private TextView txtContent;
			private TextView txtTime;
			private GridView gridView;
			private ImageButton ibtnFabulous;
			private ImageButton ibtnComment;
			private TextView txtCount;
			private TextView txtFavorUser;
			
			private RelativeLayout favorLayout;
			private MyListView listView;
			private ImageButton ibtnDelete;
			
			private FriendCircleImageAdapter adapterImg;
			private FriendCircleCommentAdapter adapterComment;
		}
	}


    @Override
    protected Context getContext() {
        // Used by the base class and handlers that need a Context.
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The NIM chatting account is set to "all" while the feed is visible. onPause resets it.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        
		// refresh is set only when going to the compose screen and cleared when opening the photo
		// viewer or once handled here. So only a return from composing rebuilds the screen and resets the Bimp
		// selection buffers and FileUtils directory.
		if (refresh) {
			refresh = false;
			initView();
			Bimp.bmp.clear();
			Bimp.max = 0;
			Bimp.drr.clear();
			FileUtils.deleteDir();
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the onResume setting when the feed leaves the foreground.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
