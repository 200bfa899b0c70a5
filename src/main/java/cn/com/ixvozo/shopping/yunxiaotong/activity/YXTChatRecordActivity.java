/*
 * Shows a stored chat history for one group, ten messages per page, with text, voice, image and
 * web-link bubbles. onCreate sets up the media player and the group's paths, starts an
 * asynchronous room-member request, then initView loads all stored messages for the current user
 * and group and shows the last page. The four page buttons call change, which copies a slice of
 * msgs into chatList, and the inner adapter draws chatList. Rows play voice files, open or save
 * images and open shared links. Both the bitmap cache and the group's storage path are static, so
 * they are shared by every instance.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtRoomMember;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.smack.TimeRender;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage.ImageCallback;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that pages through stored messages and also listens for the end of voice playback, so
 * it can stop the player when a clip finishes.
 */
@SuppressLint("NewApi")
public class YXTChatRecordActivity extends BaseActivityYxt implements OnCompletionListener{
	
	/**
	 * First segment of the group id before '@'. It names the per-group folder under PATH and is
	 * static, so the most recently created instance sets it.
	 */
	private static String chatRecordId=null;
	/**
	 * The page currently on screen. MyAdapter reads only this list, and change rebuilds it before
	 * each notifyDataSetChanged.
	 */
	private List<YxtMessage> chatList=new ArrayList<YxtMessage>();//存储聊天记录的集合
	/**
	 * Start index in msgs of the page on screen, or -1 before any page is built. change(1) and
	 * change(2) step it by 10.
	 */
	private int number=-1;
	/**
	 * Scratch index used inside change: either the end of the first page or the start of the page
	 * being built.
	 */
	private int count=0;
	
	
	private MediaPlayer mMediaPlayer;
	/**
	 * Shared across instances and created only once in onCreate. Keys are local file paths, and
	 * the bitmaps are held softly so the runtime can reclaim them under memory pressure.
	 */
	private static HashMap<String,SoftReference<Bitmap>> bitmapCache;//图片缓存
	
	/**
	 * Folder for this group's own media, ending in a separator. Outgoing voice files are played
	 * from here, and remote images are loaded into a directory derived from it.
	 */
	private static String PATH=null;
	private String groupId;
	/**
	 * Every stored message for the current user and group, in the order YXTDBManager returns them.
	 * The pages are windows into this list.
	 */
	private List<YxtMessage> msgs;
	private MyAdapter adapter;
	/**
	 * Start index of the last page: size minus 10 when there are more than 10 messages, otherwise
	 * 0.
	 */
	private int more;
	/**
	 * Incoming voice files are downloaded to this folder and looked up here by message text before
	 * playing.
	 */
	private static final String DOWNLOAD_PATH=Environment.getExternalStorageDirectory().getPath()+"/Yxt/Record/Download/";
	/**
	 * Fetched lazily the first time the copy action runs.
	 */
	private ClipboardManager mClipboard=null;		//剪切板
	
	/**
	 * Head-logo name of the logged-in user, read once in onCreate and used for outgoing rows.
	 */
	private String myHead="";
	private String linkmanHead="";
	/**
	 * Filled asynchronously by getRoomMember. Rows drawn before the response arrives find it empty
	 * and keep their default avatar until they are redrawn.
	 */
	private List<YxtRoomMember> memberList=new ArrayList<YxtRoomMember>();

	/**
	 * The order matters here. The player must exist before its completion listener is set, and
	 * groupId must be read before chatRecordId and PATH are derived from it. The "groupId" extra
	 * must be present and non-null, or split throws. The member request only starts here, so
	 * initView draws the first page without waiting for it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.y_chat_record);
		ViewUtils.inject(this);
		GlobalDatasYxt.setCLIENT(true);
		initMediaplayer();
		mMediaPlayer.setOnCompletionListener(this);
		
		myHead=GlobalDatasYxt.getUser(this).getHeadlogo();
		
		groupId = getIntent().getStringExtra("groupId");
		chatRecordId=groupId.split("@")[0];//截取id
		PATH=Environment.getExternalStorageDirectory().getPath()+"/Yxt/chatRecord/"+chatRecordId+"/";
		if(bitmapCache==null)
			bitmapCache = new HashMap<String,SoftReference<Bitmap>>();	//创建图片 缓存
		
		getRoomMember();
		
		initView();
		
	}
	
	/**
	 * Asks the server for the room's members, using the upper-cased part of groupId before '@'.
	 * When the status is 1, the content string is a JSON array of members, which is appended to
	 * memberList. Errors and other statuses leave the list unchanged.
	 */
	private void getRoomMember(){
		
		String roomid = groupId.split("@")[0].toUpperCase();

		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetRoomMember, NetImplYxt.getInstance().getRoomMember(roomid), null, new JSONResultHandler() {
			@Override
			public void onSuccess(String result) {
				YxtMessageResult messageResult = JSON.parseObject(result, YxtMessageResult.class);
				if (messageResult.getStatus() ==1) {
					String str = messageResult.getContent();
					List<YxtRoomMember> memberList1 = JSON.parseArray(str,
							YxtRoomMember.class);
					if (!ToolUtil.isListEmpty(memberList1)) {
						memberList.addAll(memberList1);
					}
				}
			}
			@Override
			public void onError(String errorMessage) {
				
			}
		});
	}
	

	/**
	 * Frees the native player when the screen goes away and clears the field, so stopMusic skips
	 * it afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	
	/**
	 * Releases any earlier player before making a new one, so at most one native player is held by
	 * this activity.
	 */
	private void initMediaplayer() {
		if(mMediaPlayer != null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
	}
	
	/**
	 * Runs when a clip reaches its end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopMusic();
		
	}
	
	/**
	 * Rejects names that would resolve outside DOWNLOAD_PATH before any request is made, then
	 * hands the file URL and local target to the base class's download helper. An invalid name
	 * surfaces as an IOException to the caller.
	 */
	private void doDownLoad(String id) throws IOException{
		System.out.println(id);
		if(!isInsideDownloadPath(id)){
			throw new IOException("Invalid file name: "+id);
		}
		
		doDownloadHttpRequest(
				0, ConstantYXT.FILE_HOST + id, DOWNLOAD_PATH
				+ id, "播放..", true);
		
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. For example,
	 * "a.amr" gives base/a.amr, which starts with base plus a separator, so the result is true.
	 * "../x" resolves to a sibling of the base folder, so the result is false. Requiring the
	 * separator after base also rejects a name that resolves to the folder itself, or to a sibling
	 * whose name only begins with the same text.
	 */
	private static boolean isInsideDownloadPath(String name) throws IOException{
		String base=new File(DOWNLOAD_PATH).getCanonicalPath();
		String target=new File(DOWNLOAD_PATH+name).getCanonicalPath();
		return target.startsWith(base+File.separator);
	}


	/**
	 * Plays a local file from its start. reset returns the player to its idle state so a new
	 * source can be set, even if a previous clip is loaded or playing. The stream is closed right
	 * after setDataSource because the player has taken what it needs from the descriptor. A
	 * missing or unreadable file raises an IOException, which is printed, and nothing plays.
	 */
	private void playAudio(String filepath){
        File file = null;
        try {
        	mMediaPlayer.reset();
        	
        	file = new File(filepath);
    		FileInputStream fis = new FileInputStream(file);
    		try {
    	 		mMediaPlayer.setDataSource(fis.getFD());
    		} finally {
    			fis.close();
    		}
        	
        	mMediaPlayer.prepare();
        	mMediaPlayer.start();
        	mMediaPlayer.setLooping(false);
			
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	
	 /**
	  * Only stops a player that is currently playing, so it does nothing after onDestroy has
	  * released it or once a clip has already ended.
	  */
	 private void stopMusic() {
	        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
	        	mMediaPlayer.stop();
	        }
	    }
	

	/**
	 * Transcript mode keeps the list scrolled to the bottom when the data changes. more is
	 * computed from the full query before change(3) builds the last page. For example, 35 messages
	 * give more=25, so the first screen shows indexes 25 to 34.
	 */
	@Override
	protected void initView() {
		initTitle("聊天记录");
		initBack();
		ListView listview = (ListView) findViewById(R.id.chat_listview);
		listview.setStackFromBottom(false);
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new MyAdapter(this);
		
		listview.setAdapter(adapter);
		
		
		msgs=YXTDBManager.getInstance(this).M_query(GlobalDatasYxt.getUser(getContext()).getMobile(),groupId);
		if(msgs.size()>10){
			more=msgs.size()-10;
		}else{
			more=0;
		}
		change(3);
	}
	
	
	/**
	 * The four page handlers are bound by name from the layout, so their names and View parameter
	 * must stay as they are.
	 */
	public void firstPage(View v){
		change(0);
	}
	
	public void previousPage(View v){
		change(1);
	}
	
	public void nextPage(View v){
		change(2);
	}
	
	public void lastPage(View v){
		change(3);
	}
	
	/**
	 * Highlights the pressed button after greying all four, then refills chatList with up to ten
	 * messages. When a step would run past either end, it calls itself with case 0 or 3, which
	 * repeats the highlighting for that button instead. Trace with 35 messages: the last page is
	 * 25 to 34 and sets number=25. Previous gives count=15, so it shows 15 to 24. Previous again
	 * gives count=5, which is below 10, so it falls back to the first page, 0 to 9. Next from 0
	 * gives 10 to 19, then 20 to 29. The next step, with count=30, leaves only 5 messages, so it
	 * goes to the last page.
	 */
	private void change(int page){
		ImageView firstpage=(ImageView) findViewById(R.id.firstpage);
		ImageView previouspage=(ImageView) findViewById(R.id.previouspage);
		ImageView nextpage=(ImageView) findViewById(R.id.nextpage);
		ImageView lastpage=(ImageView) findViewById(R.id.lastpage);
		firstpage.setBackground(getResources().getDrawable(R.drawable.firstpage_gray));
		previouspage.setBackground(getResources().getDrawable(R.drawable.previouspage_gray));
		nextpage.setBackground(getResources().getDrawable(R.drawable.nextpage_gray));
		lastpage.setBackground(getResources().getDrawable(R.drawable.lastpage_gray));
		switch (page) {
		case 0:
			firstpage.setBackground(getResources().getDrawable(R.drawable.firstpage_blue));
			chatList.clear();
			// The first page holds at most ten messages. Fewer messages mean a shorter page.
			if(msgs.size()>10){
				count=10;
			}else{
				count=msgs.size();
			}
			for (int i = 0; i < count; i++) {
				chatList.add(msgs.get(i));
			}
			number=0;
			adapter.notifyDataSetChanged();
			break;
		case 1:
			previouspage.setBackground(getResources().getDrawable(R.drawable.previouspage_blue));
			chatList.clear();
			if(number!=-1){
				count=number-10;
			}else{
				count=more-10;
			}
			// A start below 10 would leave fewer than ten earlier messages before it, so the first
			// page is shown instead.
			if(count<10){
				change(0);
			}else{
				for (int i = count; i < count+10; i++) {
					chatList.add(msgs.get(i));
				}
				number=count;
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			nextpage.setBackground(getResources().getDrawable(R.drawable.nextpage_blue));
			chatList.clear();
			if(number!=-1){
				count=number+10;
			}else{
				count=more+10;
			}
			// When fewer than eleven messages remain from the new start, the last page covers
			// them, so that page is shown instead of a partial window.
			if(count>msgs.size()-1||msgs.size()-count<=10){
				change(3);
			}else{
				for (int i = count; i < count+10; i++) {
					chatList.add(msgs.get(i));
				}
				number=count;
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			lastpage.setBackground(getResources().getDrawable(R.drawable.lastpage_blue));
			chatList.clear();
			// With more than 10 messages, the last page starts at more. Otherwise it shows
			// everything.
			if(more>0){
				for (int i = more; i < msgs.size(); i++) {
					chatList.add(msgs.get(i));
				}
			}else{
				for (int i = 0; i < msgs.size(); i++) {
					chatList.add(msgs.get(i));
				}
			}
			// Next and previous steps start from this value. With 35 messages it is 25, which
			// equals more.
			number=msgs.size()-10;
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		
	}
	
	
	/**
	 * Returns a downscaled bitmap for a local image path. It checks the soft cache first; a
	 * cleared reference falls through to decoding. A bounds-only pass reads the image size, then a
	 * sample size is chosen against a 240 by 400 target. For example, a 1200×800 image (wider than
	 * tall) gives round(800/400)=2, and a 480×1600 image gives round(480/240)=2. The decoded
	 * result is cached under the path. Running out of memory is caught and reported with a toast,
	 * and the method returns null.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bm = null;
		
		//1、从软引用中加载图片
		if(bitmapCache.containsKey(pathString)){
			SoftReference<Bitmap> softReference = bitmapCache.get(pathString);
			System.out.println("从软引用中加载："+pathString);
			bm = softReference.get();
			if(bm!=null)
				return bm;
		}
		
		//2、从本地sd或rom中加载
		//先把原图的尺寸取出，根据自己的缩放比例压缩
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathString,opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        
        float hh = 400f;//目标高度
        float ww = 240f;//目标宽度
        
        int scale = 1;//1表示不缩放
        if (h > hh || w > ww) {//超出目标尺寸时缩放
      	  if (w > h) {
      		  scale =  Math.round(h/hh);
      	  }else{//如果高度高的话根据宽度固定大小缩放
      		  scale = Math.round(w/ww);
      	  }
        }
        
        // Math.round can give 0, for example 500×300 gives round(300/400)=0, so the sample size is
        // clamped to 1.
        if (scale <= 0) {
      	  scale = 1;
        }
        
        opts.inSampleSize = scale;//设置缩放比例
         
        //注意：设置inJustDecodeBounds为false，decode图片
        opts.inJustDecodeBounds = false;
        // Both flags are deprecated hints on newer Android versions and are ignored there.
        opts.inInputShareable = true;
      	opts.inPurgeable = true;
        try{
            bm = BitmapFactory.decodeFile(pathString, opts);
            System.out.println("从sd卡中加载："+pathString);
            bitmapCache.put(pathString, new SoftReference<Bitmap>(bm));
        }catch(OutOfMemoryError e){
      	  e.printStackTrace();
      	  showToast("图片过大");
        }
        return bm;
	}


	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Draws one chatList entry per row. Each call inflates a fresh row from the incoming or
	 * outgoing layout, then fills it according to the message type.
	 */
	class MyAdapter extends BaseAdapter{

		/**
		 * Reassigned on every getView call from the adapter's context.
		 */
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Not read or written by any code in this adapter.
		 */
		private String photoFlag = null;
		
		public MyAdapter(YXTChatRecordActivity activity) {
			this.context = activity;
		}

		@Override
		public int getCount() {
			
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The message's from value must be non-null, because equals is called on it here and
			// in later branches.
			inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			View view = null;
			
			LogUtil.e("yxtclient", "{"+YXTChatRecordActivity.this.chatList.get(position).from+"}");
			if (chatList.get(position).from.equals("IN")) {
				view = inflater.inflate(R.layout.y_groupchat_in, null);//加载消息来的布局
			} else {
				view = inflater.inflate(R.layout.y_groupchat_out, null);//加载消息发的布局
			}
			
			final CircleImageView headLogo=(CircleImageView)view.findViewById(R.id.user_in_image);
			TextView dateTextView = (TextView) view.findViewById(R.id.formclient_row_date);
			
			final TextView msgTextView = (TextView) view.findViewById(R.id.formclient_row_msg);
	    	LinearLayout msgPic=(LinearLayout) view.findViewById(R.id.formclient_row_pic);
	    	final ImageView pic = (ImageView) view.findViewById(R.id.pic);
	    	final ProgressBar progress_bar=(ProgressBar) view.findViewById(R.id.progress_bar);
	    	final TextView progress_text=(TextView) view.findViewById(R.id.progress_text);
	    	
	    	TextView nickName=(TextView) view.findViewById(R.id.nickname);
	    	
	    	LinearLayout msgWeb=(LinearLayout) view.findViewById(R.id.formclient_row_web);
	    	ImageView logo=(ImageView) view.findViewById(R.id.logo);
	    	TextView title=(TextView) view.findViewById(R.id.title);
	    	TextView content=(TextView) view.findViewById(R.id.content);
	    	
	    	// A long press on the text bubble opens a menu in a dialog sized to 70% of the screen
	    	// width. For example, a 1080-pixel-wide display gives a 756-pixel dialog. The dialog
	    	// is shown before its window content and width are set.
	    	msgTextView.setOnLongClickListener(new OnLongClickListener() {
				    		
				   @Override
				    public boolean onLongClick(View v) {
					   final AlertDialog dialog = new AlertDialog.Builder(YXTChatRecordActivity.this).create();  
					   dialog.show();
					   
		               View view = LayoutInflater.from(YXTChatRecordActivity.this).inflate(R.layout.yxtclient_content_tool, null);

		               TextView ContentCopy=(TextView) view.findViewById(R.id.content_copy);
		               TextView ContentForward=(TextView) view.findViewById(R.id.content_forward);
		               TextView ContentCollect=(TextView) view.findViewById(R.id.content_collect);
		               TextView ContentDelete=(TextView) view.findViewById(R.id.content_delete);
		               TextView ContentMore=(TextView) view.findViewById(R.id.content_more);


		               // Copies whatever the bubble currently shows, so for voice rows the copied
		               // text is the padded duration.
		               ContentCopy.setOnClickListener(new OnClickListener() {
							
							@SuppressLint("NewApi")
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override
							public void onClick(View v) {
								// 开始复制
								if (mClipboard == null)
									mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								ClipData clipData = ClipData.newPlainText(
										"Content Text", msgTextView.getText());
								mClipboard.setPrimaryClip(clipData); // 设置文本到剪切板
								dialog.dismiss();
							}
						});

		               
		               ContentForward.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dialog.dismiss();
								
							}

						});

		               ContentCollect.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dialog.dismiss();
							}
						});

		                ContentDelete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dialog.dismiss();
								
							}
						});

		                ContentMore.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dialog.dismiss();
								
							}
						});

		               Window window = dialog.getWindow();  

		               // 设置布局  
		              dialog.getWindow().setContentView(view);  
		              //获取屏幕尺寸  
		              WindowManager m = getWindowManager();  
		              Display d = m.getDefaultDisplay();  
		              
		              // p.width is cast after multiplying, so fractional pixels are dropped.
		              android.view.WindowManager.LayoutParams p =dialog.getWindow().getAttributes();  
		              p.width = (int) (d.getWidth() * 0.7);  

		              dialog.getWindow().setAttributes(p);  

					   // Returning true consumes the long press, so the view's click listener
					   // does not also run on release.
					   return true;
				    }
				   });
	    		
	    	// Images are capped at a third of the screen width on both sides, and text at two
	    	// thirds. For example, 1080 pixels gives 360 and 720.
	    	DisplayMetrics dm = new DisplayMetrics();
	    	YXTChatRecordActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	LogUtil.e("mira", "DisplayMetrics"+dm.toString());		    	
	    	pic.setAdjustViewBounds(true);
			final int screenWidth=dm.widthPixels;
			LogUtil.e("mira", "screenWidth"+screenWidth);
			pic.setMaxWidth(screenWidth/3);
			pic.setMaxHeight(screenWidth/3);
			msgTextView.setMaxWidth(screenWidth*2/3);
	    	
	    	
	    	//加载对方头像
	    	if (chatList.get(position).from.equals("IN")) {
	    		// For incoming rows, the avatar comes from the message's own head logo when one is
	    		// set. Otherwise the sender's nickname is matched against room members, and every
	    		// matching member's logo is requested in turn. The drawable passed to displayYxt
	    		// is used when there is no image.
	    		if(!StringUtil.isEmpty(chatList.get(position).getHeadlogo())){
	    			
	    			BitmapImpl
	    	    	.getInstance()
	    	    	.displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL+chatList.get(position).getHeadlogo(),R.drawable.y_you);
	    		}else{
	    			
	    			
	    				for(int i=0;i<memberList.size();i++){
	    					if(chatList.get(position).getNickname().equals(memberList.get(i).getName())){
	    						
	    						BitmapImpl
					    		.getInstance()
					    		.displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL+memberList.get(i).getLogo(),R.drawable.y_you);
	    					}
	    				}
	    				
	    			
	    			
	    		}
	    			
	    	}else{//加载自己头像
	    		
	    		// For outgoing rows, the stored user's head logo decides the path. When it is
	    		// non-null, the logo cached as myHead in onCreate is used. When it is null, the
	    		// same member lookup runs, and each match is also written back to the database
	    		// through M_setHeadLogo.
	    		if(GlobalDatasYxt.getUser(context).getHeadlogo()!=null){
	    			BitmapImpl
	        		.getInstance()
	        		.displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL+myHead,R.drawable.y_me);
	    		}else{
	    			
	    			if(StringUtil.isEmpty(chatList.get(position).getHeadlogo())){
	    				
	    					for(int i=0;i<memberList.size();i++){
		    					if(chatList.get(position).getNickname().equals(memberList.get(i).getName())){
		    						BitmapImpl
						    		.getInstance()
						    		.displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL+memberList.get(i).getLogo(),R.drawable.y_me);
		    						
		    						YXTDBManager.getInstance(YXTChatRecordActivity.this).M_setHeadLogo(chatList.get(position).getNickname(), memberList.get(i).getLogo());
		    					}
		    				}
	    			}else{
	    				BitmapImpl
		    			.getInstance()
			    		.displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL+chatList.get(position).getHeadlogo(),R.drawable.y_me);
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	//处理时间  今天显示：今天
	    	String today=TimeRender.getToday();
	    	// Dates are expected as two parts separated by two spaces, day and time. When the day
	    	// part equals TimeRender.getToday(), it is replaced with 今天 and the time is kept. Any
	    	// other shape is shown unchanged.
	    	String msgDate[]=chatList.get(position).date.split("  ");
	    	if(msgDate.length==2){
				if(today.equals(msgDate[0])){
					dateTextView.setText("今天"+"  "+msgDate[1]);
				}else{
					dateTextView.setText(chatList.get(position).date);
				}
	    	}else{
	    		dateTextView.setText(chatList.get(position).date);
	    	}

	    	
	    	if ("TEXT".equals(chatList.get(position).type)) {
	    		msgTextView.setText(chatList.get(position).msg);
			}else if("AUDIO".equals(chatList.get(position).type)) {
				
				// tip must be a decimal integer string, or parseInt throws and the row fails to
				// draw. The bubble is widened with three tabs plus one tab per unit. For example,
				// tip "5" gives 8 tabs, placed before the duration for incoming rows and after it
				// for outgoing ones.
				int length=Integer.parseInt(chatList.get(position).tip);
				String blank="\t\t\t";
				for(int i=0;i<length;i++){
					blank+="\t";
				}
				if (chatList.get(position).from.equals("IN")) {
					
					msgTextView.setText(blank+chatList.get(position).tip+"\"");
				}else{
					msgTextView.setText(chatList.get(position).tip+"\""+blank);
				}
				msgTextView.setTextColor(Color.GRAY);
				// Incoming clips are played from DOWNLOAD_PATH when already there, and downloaded
				// first otherwise. Outgoing clips are played from this group's PATH folder. In
				// both cases the message text is the file name.
				msgTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (chatList.get(position).from.equals("IN")) {
							String filepath=DOWNLOAD_PATH+chatList.get(position).getMsg();
							File file=new File(filepath);
							if(file.exists()){
								playAudio(filepath);
							}else {
								
								try {
									doDownLoad(chatList.get(position).msg);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						
						}else{
							playAudio(PATH+chatList.get(position).getMsg());
						}
						
					}
				});
			}else if ("IMAGE".equals(chatList.get(position).type)) {
			
				msgTextView.setVisibility(View.GONE);
				msgPic.setVisibility(View.VISIBLE);
				// CENTER_CROP fills the view and trims whatever overflows, within the maximum size
				// set above.
				pic.setScaleType(ScaleType.CENTER_CROP);//缩放图片
				
				// Outgoing images store a local path in msg. If that file decodes, it is shown and
				// tapping opens the photo viewer. The second getDiskBitmap call is served from the
				// soft cache unless it has been cleared.
				if("OUT".equals(chatList.get(position).from)){
					
					final String path=chatList.get(position).msg;	
					if(getDiskBitmap(path)!=null){
						pic.setImageBitmap(getDiskBitmap(path)); //从本地加载
						pic.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								LogUtil.e("yxtClientActivity", "本地图片Path="+path);
								Intent intent = new Intent();
								intent.putExtra("path", path);
								intent.setClass(YXTChatRecordActivity.this,YXTPhotoViewPagerActivity.class);
								startActivity(intent);
							}
						});
							
					}else{//从服务器加载
						// Otherwise the image is fetched from the original-image URL built from
						// msg. The callback receives the bitmap and the local path it was stored
						// at, and a null bitmap shows the no_pic placeholder.
						String imgUrl=ConstantYXT.REMOTE_URL_Original+chatList.get(position).msg;
			            
			            String dirPath =PATH.substring(1,PATH.length()-1);
			            LogUtil.e("ppppppp","|||||"+dirPath);
			            AsyncLoaderImage imageLoader = new AsyncLoaderImage(dirPath);
			            imageLoader.loadBitmap(imgUrl, new ImageCallback() {   //异步回调  
			                        @Override  
			                        public void imageLoaded(Bitmap imageBitmap, final String imageLocalPath) {  
			                            if (imageBitmap == null) {  
			                            	pic.setImageResource(R.drawable.no_pic);  
			                            }else {  
			                            	
			                            	final String localPath=imageLocalPath;
			                            	pic.setImageBitmap(imageBitmap);
			                            	
			                            	pic.setOnLongClickListener(new OnLongClickListener() {
			    								
			    								@Override	
			    								public boolean onLongClick(View v) {
			    									final AlertDialog dialog = new AlertDialog.Builder(YXTChatRecordActivity.this).create();  
			    									   dialog.show();
			    									   
			    						               View view = LayoutInflater.from(YXTChatRecordActivity.this).inflate(R.layout.yxtclient_save_photo, null);

			    						               TextView photoForwarding=(TextView) view.findViewById(R.id.photo_forward);
			    						               TextView photoSave=(TextView) view.findViewById(R.id.photo_save);

			    						               photoForwarding.setOnClickListener(new OnClickListener() {
			    											
			    											@Override
			    											public void onClick(View v) {
			    												
			    												dialog.dismiss();
			    											}
			    										});

			    						               photoSave.setOnClickListener(new OnClickListener() {
			    											
			    											@Override
			    											public void onClick(View v) {
			    												dialog.dismiss();
			    							    				// The file name comes from the message date, with
			    							    				// every space and colon turned into '-'. For
			    							    				// example, "D  12:30:05" becomes "D--12-30-05". An
			    							    				// existing file with that name is taken to mean the
			    							    				// image was saved already.
			    							    				String filename = chatList.get(position).getDate().replace(' ', '-').replace(':', '-');
			    												
			    												String path=android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getPath()+"/云校通/";
			    												File outputImage = new File(path);
			    												if(!outputImage.exists()){
			    													outputImage.mkdir();
			    												}
			    												File outputImage1 = new File(path,filename+".jpg");
			    												if(outputImage1.exists()){
			    													showToast("图片已保存于本地相册");
			    												}else{
			    													try {
			    														FileOutputStream fStream = new FileOutputStream(outputImage1);
			    														// The in-memory bitmap is written as JPEG at quality
			    														// 100. The file is then inserted into MediaStore and
			    														// announced to the media scanner, so gallery apps
			    														// can list it.
			    														imageBitmap.compress(CompressFormat.JPEG, 100, fStream);
			    														fStream.flush();
			    														fStream.close();																																
			    													} catch (FileNotFoundException e) {
			    														showToast("文件未发现");																										
			    													} catch (IOException e) {
			    														e.printStackTrace();
			    														showToast("保存出错");
			    													}catch(Exception e){
			    														showToast("Error");
			    													}
			    													try {
			    														MediaStore.Images.Media.insertImage(getContentResolver(),outputImage1.getAbsolutePath() , filename+".jpg", null);
			    													} catch (FileNotFoundException e) {
			    														e.printStackTrace();
			    													}
			    						
			    													Intent intent =new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			    													Uri uri=Uri.fromFile(outputImage1);
			    													intent.setData(uri);
			    													sendBroadcast(intent);																									
			    												}
			    											}
			    										});

			    						               Window window = dialog.getWindow();  

			    						               // 设置布局  
			    						              dialog.getWindow().setContentView(view);								              
			    						              //获取屏幕尺寸  
			    						              WindowManager m = getWindowManager();  
			    						              Display d = m.getDefaultDisplay();  
			    						              
			    						              android.view.WindowManager.LayoutParams p =dialog.getWindow().getAttributes();  
			    						              p.width = (int) (d.getWidth() * 0.7);  
			    						              
			    						              dialog.getWindow().setAttributes(p);  
			    										   									   
			    									return true;
			    								}
			    							});
			                            	
			                            	pic.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.putExtra("path", localPath);
													intent.setClass(YXTChatRecordActivity.this,YXTPhotoViewPagerActivity.class);
													startActivity(intent);
													
												}
											});
			                            }  
			                        }  
			                });
					}
				}else{
					
					// Incoming images always come from the server. Unlike the outgoing branch, the
					// progress bar and its text are hidden once the callback runs, whether or not
					// a bitmap arrived.
					String imgUrl=ConstantYXT.REMOTE_URL_Original+chatList.get(position).msg;
		            
		            String dirPath =PATH.substring(1,PATH.length()-1);
		            LogUtil.e("ppppppp","|||||"+dirPath);
		            AsyncLoaderImage imageLoader = new AsyncLoaderImage(dirPath);
		            imageLoader.loadBitmap(imgUrl, new ImageCallback() {   //异步回调  
		                        @Override  
		                        public void imageLoaded(Bitmap imageBitmap, final String imageLocalPath) {  
		                        	progress_bar.setVisibility(View.GONE);
			                		progress_text.setVisibility(View.GONE);
		                            if (imageBitmap == null) {  	
		                                pic.setImageResource(R.drawable.no_pic);  
		                            }  else {  
		                            	
		                            	final String localPath=imageLocalPath;
		                            	pic.setImageBitmap(imageBitmap);
		                            	
		                            	pic.setOnLongClickListener(new OnLongClickListener() {
			    								
			    								@Override
			    								public boolean onLongClick(View v) {
			    									final AlertDialog dialog = new AlertDialog.Builder(YXTChatRecordActivity.this).create();  
			    									   dialog.show();
			    									   
			    						               View view = LayoutInflater.from(YXTChatRecordActivity.this).inflate(R.layout.yxtclient_save_photo, null);

			    						               TextView photoForwarding=(TextView) view.findViewById(R.id.photo_forward);
			    						               TextView photoSave=(TextView) view.findViewById(R.id.photo_save);

			    						               photoForwarding.setOnClickListener(new OnClickListener() {
			    											
			    											@Override
			    											public void onClick(View v) {
			    												
			    												dialog.dismiss();
			    											}
			    										});

			    						               photoSave.setOnClickListener(new OnClickListener() {
			    											
			    											@Override
			    											public void onClick(View v) {
			    												dialog.dismiss();
			    												// Same naming rule and save steps as the outgoing
			    												// branch above: the date with spaces and colons
			    												// replaced, written under DCIM, then registered with
			    												// MediaStore and the scanner.
			    												String filename = chatList.get(position).getDate().replace(' ', '-').replace(':', '-');
			    												
			    												String path=android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getPath()+"/云校通/";
			    												File outputImage = new File(path);
			    												if(!outputImage.exists()){
			    													outputImage.mkdir();
			    												}
			    												File outputImage1 = new File(path,filename+".jpg");
			    												if(outputImage1.exists()){
			    													showToast("图片已保存于本地相册");
			    												}else{
			    													try {
			    														FileOutputStream fStream = new FileOutputStream(outputImage1);
			    														imageBitmap.compress(CompressFormat.JPEG, 100, fStream);
			    														fStream.flush();
			    														fStream.close();																																
			    													} catch (FileNotFoundException e) {
			    														showToast("文件未发现");																										
			    													} catch (IOException e) {
			    														e.printStackTrace();
			    														showToast("保存出错");
			    													}catch(Exception e){
			    														showToast("Error");
			    													}
			    													try {
			    														MediaStore.Images.Media.insertImage(getContentResolver(),outputImage1.getAbsolutePath() , filename+".jpg", null);
			    													} catch (FileNotFoundException e) {
			    														e.printStackTrace();
			    													}
			    						
			    													Intent intent =new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			    													Uri uri=Uri.fromFile(outputImage1);
			    													intent.setData(uri);
			    													sendBroadcast(intent);																									
			    												}
			    											}
			    										});

			    						               Window window = dialog.getWindow();  

			    						               // 设置布局  
			    						              dialog.getWindow().setContentView(view);								              
			    						              //获取屏幕尺寸  
			    						              WindowManager m = getWindowManager();  
			    						              Display d = m.getDefaultDisplay();  
			    						              
			    						              android.view.WindowManager.LayoutParams p =dialog.getWindow().getAttributes();  
			    						              p.width = (int) (d.getWidth() * 0.7);  
			    						              
			    						              dialog.getWindow().setAttributes(p);  
			    										   									   
			    									return true;
			    								}
			    							});
		                            	
		                            	pic.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("path", localPath);
												intent.setClass(YXTChatRecordActivity.this,YXTPhotoViewPagerActivity.class);
												startActivity(intent);
												
											}
										});
		                            }  
		                        }  
		                });
					
				}
			}else if("WEB".equals(chatList.get(position).type)){
				
				msgTextView.setVisibility(View.GONE);
				msgPic.setVisibility(View.GONE);
				msgWeb.setVisibility(View.VISIBLE);
				
				// For web messages, msg holds a JSON object with logo, title and url. A tap opens
				// that url in YXTShareWebViewActivity, and a long press passes the same fields to
				// ShareMessage.share.
				final YxtMessageInfo data=JSON.parseObject(chatList.get(position).msg, YxtMessageInfo.class);
				BitmapImpl
				.getInstance()
				.displayYxt(logo, data.getLogo(),R.drawable.yxt_logo);

				title.setText(data.getTitle());
				
				msgWeb.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(getContext(), YXTShareWebViewActivity.class);
						intent.putExtra("url", data.getUrl());
						context.startActivity(intent);
					}
				});
				
				msgWeb.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						ShareMessage.share(context, data.getLogo(), "", data.getTitle(), data.getUrl());
						return true;
					}
				});
			}else{
				// Any other type value, including null, gets a text asking the user to update the
				// app.
				msgTextView.setText("暂不支持查看该功能，请更新到最新版本。");
			}

	    	// A null nickname leaves whatever text the inflated layout has, and an empty one
	    	// clears it.
	    	if(chatList.get(position).getNickname()!=null){
	    		if(!chatList.get(position).getNickname().equals("")){
	    				nickName.setText(chatList.get(position).getNickname());
	    		}else{
	    			nickName.setText("");
	    		}
	    	}

			return view;
		}		
	}
}
