/*
 * Lets the signed-in user change their password. reset reads the three fields and checks them in
 * order: old, new and confirm must be non-empty, then new must equal confirm. The first check that
 * fails shows its message. Only when all pass does it post the user id, the old password and the
 * new one. On success, the cached user gets the new password under key_user and the screen closes.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class YXTResetActivity extends BaseActivityYxt {
    EditText etOldPwd;

    EditText etNewPwd;

    EditText etConfirmPwd;

    Button reset;

    /**
     * Field values captured by reset. np is read again in the success callback to update the
     * cache.
     */
    private String op, np, cp;

    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        etOldPwd = (EditText) findViewById(R.id.old_pwd);
        etNewPwd = (EditText) findViewById(R.id.new_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.confirm_pwd);
        reset = (Button) findViewById(R.id.reset);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        initTitle("修改密码");
        // The upper-cased user id is sent with the reset request.
        userid = GlobalDatasYxt.getUser(YXTResetActivity.this).getUserid().toUpperCase();
        initBack();
    }

    /**
     * Takes a View so it can act as the reset button's click handler.
     */
    public void reset(View v) {
        op = etOldPwd.getText().toString();
        np = etNewPwd.getText().toString();
        cp = etConfirmPwd.getText().toString();
        if (StringUtil.isEmpty(op)) {
            showToast("请输入原始密码");
        } else if (StringUtil.isEmpty(np)) {
            showToast("请输入新密码");
        } else if (StringUtil.isEmpty(cp)) {
            showToast("请确认新密码");
        } else if (!np.equals(cp)) {
            showToast("两次密码输入不一致！");
        } else {
            CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.RESET_PWD,
                    NetImplYxt.getInstance().getPostStrWithReset(userid, op, np),
                    null, new JSONResultHandler() {
                        @Override
                        public void onSuccess(String response) {
                            ToastManager.showToast(YXTResetActivity.this.getContext(), "修改成功");
                            // The stored user object is updated and put back, so later reads of
                            // the cached password see the new value.
                            YxtUser userInfo = GlobalDatasYxt.getUser(YXTResetActivity.this);
                            userInfo.setPassword(np);
                            GlobalDatasYxt.getCache(YXTResetActivity.this)
                                    .put("key_user", userInfo);
                            YXTResetActivity.this.finish();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            ToastManager.showToast(YXTResetActivity.this.getContext(), errorMessage);
                        }
                    });
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the screen is shown, sets the message service's chatting account to "all" with
        // session type None. onPause sets it back to MSG_CHATTING_ACCOUNT_NONE.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

}
