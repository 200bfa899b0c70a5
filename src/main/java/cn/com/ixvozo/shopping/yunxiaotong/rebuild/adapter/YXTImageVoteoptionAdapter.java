/*
 * Feeds a grid of image vote options. Each row loads its option image, opens a full-screen viewer
 * when the image is tapped, and shows either a vote count or a choice marker. The first
 * constructor sets up choosing, with the marker driven by choseOption for single choice or
 * isMultiplelist for multiple choice. The second constructor takes a parallel list that supplies
 * vote counts and preview names by position. Taps on a choice marker go out through a static
 * listener; the screen then calls refreshAdapter or refreshIsMultipleAdapter and must redraw the
 * list itself, because neither method notifies the adapter.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteItem;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.VoteImageClickListener;

import java.util.ArrayList;
import java.util.List;

public class YXTImageVoteoptionAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<YXTVoteItem> mVoteItem;

    /**
     * Zero means single choice, checked against choseOption; any other value means multiple
     * choice, checked against isMultiplelist.
     */
    private int mIsMultiple;

    private int mScreenWidth;

    private List<YXTVoteItem> mListItem;

    /**
     * Roles 1 and 2 get vote counts and no choice button; any other value gets the choice button,
     * including the 0 set by the first constructor.
     */
    private int mRole;
    /**
     * Position of the single chosen option. getView marks only the row whose position equals it,
     * so the starting value of 100 marks nothing in a list with fewer than 101 rows.
     */
    private int choseOption=100;

    /**
     * Static, so the last listener passed to voteImageClick receives choice taps from every
     * instance of this adapter.
     */
    private static VoteImageClickListener votelistener;

    /**
     * One entry per vote item, at the same position as in mVoteItem: "CHOSE" for a selected item
     * and an empty string otherwise.
     */
    private ArrayList<String> isMultiplelist = new ArrayList<>();

    /**
     * Image names handed to the full-screen viewer, in row order, so a tap at a position opens
     * that row's image.
     */
    private ArrayList<String> previewImageList = new ArrayList<>();//查看大图列表

    public YXTImageVoteoptionAdapter(Context context,
                                     List<YXTVoteItem> voteItems, int multiple,int screenWidth) {
        this.mRole = 0;
        this.mContext = context;
        this.mVoteItem = voteItems;
        this.mIsMultiple = multiple;
        this.mInflater = LayoutInflater.from(context);
        mScreenWidth = screenWidth;

        setPreviewImageList(voteItems);
        // One empty entry per item, so every position starts unchosen and get(position) stays in
        // range.
        for (int i = 0; i < mVoteItem.size(); i++) {
            isMultiplelist.add("");
        }
    }

    public YXTImageVoteoptionAdapter(Context context,
                                     List<YXTVoteItem> voteItems, List<YXTVoteItem> listItem, int screenWidth,int role) {
        this.mContext = context;
        this.mVoteItem = voteItems;
        this.mInflater = LayoutInflater.from(context);
        mScreenWidth = screenWidth;
        this.mListItem = listItem;
        this.mRole = role;

        // Preview names come from listItem here, so it has to be in the same order as voteItems
        // for a tap to open the matching image.
        setPreviewImageList(listItem);
    }

    /**
     * Sets the receiver of choice taps for all instances; it has to be set before any choice
     * button is tapped.
     */
    public static void voteImageClick(VoteImageClickListener listener) {
        votelistener = listener;
    }

    /**
     * 将图片添加到list中
     *
     * @param listItem
     */
    private void setPreviewImageList(List<YXTVoteItem> listItem) {
        for (int i = 0; i < listItem.size(); i++) {
            previewImageList.add(listItem.get(i).getTitle());
        }
    }

    /**
     * Only stores the index; the caller has to refresh the list for the new marker to show.
     */
    public void refreshAdapter(int chose) {
        choseOption = chose;
    }

    /**
     * Flips one entry and returns the live list. For example, entry 2 goes from empty to "CHOSE",
     * and back to empty on the next call.
     */
    public ArrayList<String> refreshIsMultipleAdapter(int chose) {
        if(isMultiplelist.get(chose).equals("CHOSE")){
            isMultiplelist.set(chose,"");
        }else{
            isMultiplelist.set(chose,"CHOSE");
        }
        return isMultiplelist;
    }

    public int getCount() {
        return mVoteItem.size();
    }

    public Object getItem(int position) {
        return mVoteItem.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public FrameLayout imageVoteFrameLayout;
        public ImageView voteOptionImageView;
        public ImageView voteChooseImageView;
        public TextView voteCountTextView;
        public ProgressBar voteProgressBar;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.list_item_image_vote_option, null);
            viewHolder.imageVoteFrameLayout = (FrameLayout) convertView
                    .findViewById(R.id.fl_vote_image_option);
            viewHolder.voteOptionImageView = (ImageView) convertView
                    .findViewById(R.id.iv_image_option);
            viewHolder.voteChooseImageView = (ImageView) convertView
                    .findViewById(R.id.iv_image_vote_choose);
            viewHolder.voteCountTextView = (TextView) convertView
                    .findViewById(R.id.tv_vote_count);
            viewHolder.voteProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.pb_progress_bar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 根据屏幕大小，更改item项图片的大小
        ViewGroup.LayoutParams para = viewHolder.voteOptionImageView
                .getLayoutParams();
        // Two square images per row: a 1080 px screen gives (1080 - 20) / 2 = 530 px on each side.
        para.height = (mScreenWidth - 20) / 2;
        para.width = (mScreenWidth - 20) / 2;
        viewHolder.voteOptionImageView.setLayoutParams(para);
        String imgUrl="";
        // With no token yet, a YXTOSS is built and the OSS address is used. With a token, isOss 0
        // joins the title to the plain remote base and 1 asks YXTOSS; any other value leaves the
        // URL empty.
        if (YXTOSS.stsToken==null){
            new YXTOSS(mContext);
            imgUrl=YXTOSS.getImageURL("Upload/"+mVoteItem.get(position).getTitle());
        }else{
            if (YXTOSS.stsToken.getIsOss()==0){
                imgUrl= ConstantYXT.REMOTE_URL_Original +mVoteItem.get(position).getTitle();
            }else if (YXTOSS.stsToken.getIsOss()==1){
                imgUrl=YXTOSS.getImageURL("Upload/"+mVoteItem.get(position).getTitle());
            }
        }
        BitmapImpl.getInstance().displayYxt(viewHolder.voteOptionImageView,imgUrl, R.drawable.img_error);


        // Hidden on every bind, recycled rows included.
        viewHolder.voteProgressBar.setVisibility(View.GONE);


        // 图片的点击事件
        viewHolder.voteOptionImageView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YXTPhotoViewPagerActivity.startToImageList(mContext, previewImageList, position);
                    }
                });

        // 选择框的点击事件
        viewHolder.voteChooseImageView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the row position to the static listener, which decides how the
                        // selection changes.
                        votelistener.choseClicked(position);
                    }
                });

        // 区分老师家长和孩子两种角色，老师和家长显示票数，孩子则显示选择按钮
        if (mRole == 2 || mRole == 1) {
            // Counts are read from mListItem at the same position, so that list must be at least
            // as long as mVoteItem.
            String count = String.valueOf(mListItem.get(position).getCount());
            viewHolder.voteCountTextView.setVisibility(View.VISIBLE);
            viewHolder.voteCountTextView.setText(count + "票");
            viewHolder.voteChooseImageView.setVisibility(View.GONE);

        } else {
            // 显示选择按钮
            if (mIsMultiple == 0) {
                if (choseOption==position) {
                    viewHolder.voteChooseImageView.setImageResource(R.drawable.vote_chose_image);
                } else {
                    viewHolder.voteChooseImageView.setImageResource(R.drawable.vote_choose_image);
                }
            } else {
                if (isMultiplelist.get(position).equals("CHOSE")) {
                    viewHolder.voteChooseImageView.setImageResource(R.drawable.vote_chose_image);
                } else {
                    viewHolder.voteChooseImageView.setImageResource(R.drawable.vote_choose_image);
                }
            }
        }
        return convertView;
    }
}
