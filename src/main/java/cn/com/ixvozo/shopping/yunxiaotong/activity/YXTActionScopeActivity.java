/*
 * Shows a list of grade entries for choosing an activity's scope and hands the adapter's edited
 * list back to the caller. onCreate first runs initView, which reads the upper-cased user id and
 * wires the "完成" button. It then either rebuilds the list from the "Grade" extra with Gson or,
 * when that extra is empty, fetches it from the server and parses it with fastjson. Whether
 * mActionScopeAdapter is set decides if leaving the screen returns a result. While the screen is
 * visible, the chat account setting in the messaging SDK is changed, and it is restored on pause.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeClassInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeGradeInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTActionScopeAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建活动  班级选择
 */
public class YXTActionScopeActivity extends BaseActivityYxt
{
    /**
     * Filled either from the "Grade" extra or from the server response, and the adapter is built
     * directly on this list.
     */
    private List<YXTActionScopeGradeInfo> mScopeGradeInfoList;
    private List<YXTActionScopeClassInfo> mScopeClassInfoList;
    private ListView mScopeListView;
    private YXTActionScopeAdapter mActionScopeAdapter;
    /**
     * Set in initView and sent by getData, so initView must run before getData; onCreate keeps
     * that order.
     */
    private String mUserId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_scope);
        initView();
        Button btnBack = (Button) findViewById(R.id.left_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the list has not loaded yet, back just finishes without setting a result, so
                // the caller gets no "ScopeContent".
                if (mActionScopeAdapter == null) {
                    finish();
                    return;
                }
                Gson gson=new Gson();
                // Once the list is loaded, the back button, the "完成" button and the back key all
                // return the adapter's current list as Gson JSON under "ScopeContent" with result
                // code 3, so the caller can pass it back in as "Grade".
                String scopeJson=gson.toJson(mActionScopeAdapter.mScopeGradeInfos);
                Intent intentResult = new Intent();
                intentResult.putExtra("ScopeContent", scopeJson);
                setResult(3,intentResult);
                finish();
            }
        });
        // Only an exact empty string starts the server request; any other value, null included,
        // takes the Gson branch.
        String grade = getIntent().getStringExtra("Grade");
        if("".equals(grade)){
            getData();
        }else{
            Gson gson=new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // YXTActionScopeGradeInfo objects instead of plain maps.
            Type springListType=new TypeToken<ArrayList<YXTActionScopeGradeInfo>>(){
            }.getType();
            mScopeGradeInfoList=gson.fromJson(grade,springListType);
            mActionScopeAdapter=new YXTActionScopeAdapter(getContext(),mScopeGradeInfoList);
            mScopeListView.setAdapter(mActionScopeAdapter);
        }
    }

    private void getData() {
        // The response arrives later through the handler, so until onSuccess runs the adapter
        // stays null and every exit path finishes without a result.
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_CLASS_LIST, NetImplYxt.getInstance().getPostStrWithActionClassList(mUserId), null,
        new JSONResultHandler() {
            @Override
            public void onSuccess(String result) {
                // The response body is parsed as a JSON array of grade entries; on failure only a
                // toast is shown and the list stays unset.
                mScopeGradeInfoList = JSON.parseArray(result, YXTActionScopeGradeInfo.class);
                mActionScopeAdapter=new YXTActionScopeAdapter(getContext(),mScopeGradeInfoList);
                mScopeListView.setAdapter(mActionScopeAdapter);
            }
            @Override
            public void onError(String errMsg) {
                ToastManager.showToast(getContext(), errMsg);
            }
        });
    }

    @Override
    protected void initView() {
        // Needs a stored user with a non-null user id, since toUpperCase is called on it directly.
        mUserId=GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
        mScopeListView=(ListView) findViewById(R.id.lv_action_scope);
        initRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionScopeAdapter == null) {
                    finish();
                    return;
                }
                Gson gson=new Gson();
                String scopeJson=gson.toJson(mActionScopeAdapter.mScopeGradeInfos);
                Intent intentResult = new Intent();
                intentResult.putExtra("ScopeContent", scopeJson);
                setResult(3,intentResult);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set only when the back key is pressed after the list has loaded; finish is
        // called, and super.onKeyDown still handles the same key afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK && mActionScopeAdapter != null){
            Gson gson=new Gson();
            String scopeJson=gson.toJson(mActionScopeAdapter.mScopeGradeInfos);
            Intent intentResult = new Intent();
            intentResult.putExtra("ScopeContent", scopeJson);
            setResult(3,intentResult);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置当前不需要接收消息的session
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 设置当前需要接收消息的session
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
