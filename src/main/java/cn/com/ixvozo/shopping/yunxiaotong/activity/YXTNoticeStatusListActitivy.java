/*
 * Lists the recipients of a notice and how far each one got with it. The title and recipient data
 * arrive as intent extras: "name" for the title and "parent" as a JSON array. The array is parsed
 * with fastjson and each YXTNoticeStatus is copied into a map of status, userId, name and jid. An
 * inner adapter shows these maps in a GridView, one name and status label per cell. While the
 * screen is shown, the NIM chatting account is set to "all", and it is cleared on pause.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeStatus;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云校通通知消息接收人列表
 */
public class YXTNoticeStatusListActitivy extends BaseActivityYxt {
    private String parentNoticeStatus;
    /**
     * Backing list read directly by NoticeStatusAdapter; each map holds the keys status, userId,
     * name and jid.
     */
    private List<HashMap<String, String>> parentNoticeStatuslist;
    private NoticeStatusAdapter parentAdapter;

    private GridView gridViewParent;
    private String studentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_status);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // ShareSDK is stopped before the superclass teardown.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        studentName = getIntent().getStringExtra("name");
        parentNoticeStatus = getIntent().getStringExtra("parent");

        initTitle(studentName);
        initBack();

        parentNoticeStatuslist = new ArrayList<HashMap<String, String>>();
        parentAdapter = new NoticeStatusAdapter();
        gridViewParent = (GridView) findViewById(R.id.gridview);
        // The adapter reads parentNoticeStatuslist directly, so rows added below still show. This
        // is because the grid first lays out after onCreate returns.
        gridViewParent.setAdapter(parentAdapter);
        List<YXTNoticeStatus> data = JSON.parseArray(parentNoticeStatus, YXTNoticeStatus.class);
        // A null or empty parse result leaves the grid empty.
        if (!ToolUtil.isListEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("status", data.get(i).getStatus());
                m.put("userId", data.get(i).getUserId());
                m.put("name", data.get(i).getName());
                m.put("jid", data.get(i).getJid());
                parentNoticeStatuslist.add(m);
            }
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置当前聊天对象为all
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 设置当前聊天状态为没有聊天
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    /**
     * 消息阅读接收人状态
     */
    final class NoticeStatusAdapter extends BaseAdapter {

        public NoticeStatusAdapter() {
        }

        @Override
        public int getCount() {
            return parentNoticeStatuslist.size();
        }

        @Override
        public Object getItem(int position) {
            return parentNoticeStatuslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_notice_status, null);
            }
            TextView nameTextView = (TextView) convertView.findViewById(R.id.item_name);
            TextView statusTextView = (TextView) convertView.findViewById(R.id.item_status);

            String name = parentNoticeStatuslist.get(position).get("name");
            String status = parentNoticeStatuslist.get(position).get("status");
            nameTextView.setText(name);
            // status.equals will throw if a recipient's JSON had no status field.
            if (status.equals("0")) {
                statusTextView.setText("已送达");
                statusTextView.setTextColor(Color.BLACK);
            }
            if (status.equals("-1")) {
                statusTextView.setText("已发送");
                statusTextView.setTextColor(Color.RED);
            }
            if (status.equals("1")) {
                statusTextView.setText("已阅读");
                statusTextView.setTextColor(Color.BLACK);
            }
            return convertView;
        }
    }
}
