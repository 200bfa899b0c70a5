/*
 * Shows a centered dialog, 0.6 of the screen width, that lists school names as single-choice check
 * boxes and reports the chosen row index to a callback when the confirm text is tapped. The outer
 * field number and the adapter's tag both track the current choice. A tap on either the row or its
 * check box sets both and redraws the list, so only that row shows as checked. Both start at 0, so
 * the first school is marked, and is reported if the user confirms without tapping. Cancel only
 * dismisses and makes no callback.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchoolInfo;

import java.util.List;

/**
 * 学校选择dialog
 */
public class SchoolDialog extends Dialog{

    /**
     * Index into deviceList that is sent to the callback on confirm; it is never checked against
     * the list size, so an empty list still reports 0.
     */
    private int number = 0;
    TextView txtConfirm;
    TextView txtCancel;
	private Context context;
    private OnClickListener onClickListener;
    /**
     * Held by reference and handed straight to the adapter, which reads names from it by position.
     */
    private List<YXTSchoolInfo> deviceList;
    ListView schoolListView;

	/**
	 * 构造函数
	 * @param context
	 * @param deviceList
	 * @param theme
	 * @param onClickListener
     */
    public SchoolDialog(Context context, List<YXTSchoolInfo> deviceList, int theme, OnClickListener onClickListener) {
        super(context, theme);
        this.context=context;
        this.deviceList=deviceList;
        this.onClickListener=onClickListener;
    }

    /**
     * 创建dialog
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 自定义dialog
     */
    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.action_school, null);
        setContentView(view);
        txtConfirm = (TextView)view.findViewById(R.id.qd_choose);
        txtConfirm.setOnClickListener(clickListener);
        txtCancel = (TextView)view.findViewById(R.id.qx_choose);
        txtCancel.setOnClickListener(dismissListener);
        schoolListView = (ListView)view.findViewById(R.id.school_listview);
        // Declared final so that the row click listener below can set its tag and redraw it.
        final YXTDialogAdapter dialogAdapter = new YXTDialogAdapter(context,deviceList);
        schoolListView.setAdapter(dialogAdapter);
        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click sets both number and the adapter's tag, so the checked mark follows it.
                number = position;
                dialogAdapter.tag = position;
                dialogAdapter.notifyDataSetChanged();
            }
        });
        Window dialogWindow =getWindow();
        // Same Activity requirement as the cast in the pay dialog: any other Context type makes
        // this throw ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);

        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        // For example, a 1080-pixel-wide screen gives (int)(1080 * 0.6) = 648 pixels; the cast
        // drops any fraction.
        p.width = (int)(d.getWidth() * 0.6); // 宽度设置为屏幕宽度的0.6倍
        dialogWindow.setAttributes(p);
    }

	/**
	 * 回调接口
	 */
    public interface OnClickListener{
        public void back(int number);
    }

	/**
	 * dialog列表adapter
	 */
    public class YXTDialogAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<YXTSchoolInfo> deviceList;
        /**
         * Row shown as checked; getView compares every row with it, so after a redraw exactly one
         * check box is on when tag is in range.
         */
        private int tag=0;
        public YXTDialogAdapter(Context context, List<YXTSchoolInfo> deviceList) {
            mInflater = LayoutInflater.from(context);
            this.deviceList = deviceList;
        }
        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused as they are, so the checked state and the click
            // listener are set again on each call rather than left over from an earlier position.
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.list_item_schoolinfo, null);
            }
            CheckBox schoolName=(CheckBox)convertView.findViewById(R.id.school_name_cb);
            if(tag==position){
                schoolName.setChecked(true);
            }else{
                schoolName.setChecked(false);
            }
            schoolName.setButtonDrawable(R.drawable.school_check_single);
            // A new listener per bind captures this row's position, so tapping the check box
            // itself has the same effect as tapping the row.
            schoolName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    number = position;
                    tag = position;
                    notifyDataSetChanged();
                }
            });
            schoolName.setText(deviceList.get(position).getSchoolName());
            return convertView;
        }
    }

    //确定按钮点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Sends the last chosen index, or 0 if nothing was tapped.
            onClickListener.back(number);
            dismiss();
        }
    };

	//关闭dialog
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


}
