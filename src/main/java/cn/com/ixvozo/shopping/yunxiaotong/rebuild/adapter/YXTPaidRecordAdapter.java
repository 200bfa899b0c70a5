/*
 * Lists payment records. Each row shows the payer's logo, title, name, the amount to two decimals,
 * the order number, the payment day and an icon for how it was paid. Rows are read straight from
 * the list given to the constructor and there is no load method, so the caller owns that list and
 * must notify the adapter when it changes.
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
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTPaidRecord;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import java.util.List;

public class YXTPaidRecordAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's own list, kept as given rather than copied.
     */
    private List<YXTPaidRecord> mPaidRecords;

    /**
     * Pay way codes that getView matches against getPayWay to choose the icon.
     */
    private static final int PAY_ALIPAY = 0;
    private static final int PAY_WECHAT = 1;
    private static final int PAY_UNION = 2;
    private static final int PAY_OFFLINE = 3;

    public YXTPaidRecordAdapter(Context context, List<YXTPaidRecord> paidRecords) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPaidRecords = paidRecords;
    }

    @Override
    public int getCount() {
        return mPaidRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaidRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView PaidLogo;
        public TextView PaidTitle;
        public TextView PaidStudentName;
        public TextView PaidAmount;
        public TextView PaidOrderNo;
        public TextView PaidTime;
        public ImageView PaidWay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_paid_record, null);
            viewHolder.PaidLogo = (ImageView) convertView.findViewById(R.id.iv_cost_logo);
            viewHolder.PaidTitle = (TextView) convertView.findViewById(R.id.tv_cost_name);
            viewHolder.PaidStudentName = (TextView) convertView.findViewById(R.id.tv_cost_role);
            viewHolder.PaidAmount = (TextView) convertView.findViewById(R.id.tv_paid_value);
            viewHolder.PaidOrderNo = (TextView) convertView.findViewById(R.id.tv_payment_num);
            viewHolder.PaidTime = (TextView) convertView.findViewById(R.id.tv_paid_time);
            viewHolder.PaidWay = (ImageView) convertView.findViewById(R.id.iv_pay_way);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // On OSS, logos sit under Resource/Upload/Logo/. With isOss 0 the name is joined to the
        // REMOTE_URL base instead, and any isOss other than 0 or 1 leaves the URL empty.
        String imgUrl="";
        if (YXTOSS.stsToken==null){
            new YXTOSS(mContext);
            imgUrl=YXTOSS.getImageURL("Resource/Upload/Logo/"+ mPaidRecords.get(position).getLogo());
        }else{
            if (YXTOSS.stsToken.getIsOss()==0){
                imgUrl= ConstantYXT.REMOTE_URL+mPaidRecords.get(position).getLogo();
            }else if (YXTOSS.stsToken.getIsOss()==1){
                imgUrl=YXTOSS.getImageURL("Resource/Upload/Logo/"+ mPaidRecords.get(position).getLogo());
            }
        }
        BitmapImpl.getInstance().displayYxt(viewHolder.PaidLogo,imgUrl, R.drawable.logo_null);
        // A code outside 0 to 3 sets no icon, so a recycled row keeps the icon it already had.
        switch (mPaidRecords.get(position).getPayWay()) {
            case PAY_ALIPAY:
                viewHolder.PaidWay.setImageResource(R.drawable.pay_alipay);
                break;
            case PAY_WECHAT:
                viewHolder.PaidWay.setImageResource(R.drawable.pay_wechat);
                break;
            case PAY_UNION:
                viewHolder.PaidWay.setImageResource(R.drawable.pay_union);
                break;
            case PAY_OFFLINE:
                viewHolder.PaidWay.setImageResource(R.drawable.pay_down);
                break;
        }

        viewHolder.PaidTitle.setText(mPaidRecords.get(position).getTitle());
        viewHolder.PaidStudentName.setText(mPaidRecords.get(position).getName());
        // Two decimals, so an amount of 12.5 shows as "12.50".
        String amount = String.format("%.2f", mPaidRecords.get(position).getAmount());
        viewHolder.PaidAmount.setText(amount);
        viewHolder.PaidOrderNo.setText(mPaidRecords.get(position).getOrderNo());
        // Keeps only the text before the first space, so "A B" shows "A"; a time with no space is
        // shown whole.
        String[] et = mPaidRecords.get(position).getPayTime().split(" ");
        viewHolder.PaidTime.setText(et[0]);

        return convertView;
    }
}
