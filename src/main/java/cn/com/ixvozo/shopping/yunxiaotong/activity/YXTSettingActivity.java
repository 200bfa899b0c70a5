/*
 * Settings screen that turns push sound on or off, logs out, and opens the profile, signature and
 * cache screens. The sound state is kept in the private "changeVoice" preferences under "content".
 * initView reads it once into isOpenVoice and the switch image. setTuisong then flips it, writing
 * the preference, the field and the static ConstantYXT.isOpenVoice together. deleteCache empties
 * the app cache directory through the recursive deleteDir and shows a toast with the result. It
 * also sets the NIM chatting account on resume and clears it on pause.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.nim.WYYXLoginManager;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

public class YXTSettingActivity extends BaseActivityYxt {

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    public static final String TAG = "YXTSettingActivity";
    /**
     * Sound switch whose background image shows the current state. It is looked up before
     * ViewUtils.inject, and initView and setTuisong need it.
     */
    Button arrr1;

    private SharedPreferences sharedPreferences;

    /**
     * Mirrors the stored preference. initView replaces the default true before anything reads it.
     */
    private boolean isOpenVoice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        arrr1 = (Button) findViewById(R.id.arrr1);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        initTitle("设置");
        initBack();

        sharedPreferences = this.getSharedPreferences("changeVoice", Context.MODE_PRIVATE);

        // A stored single space means voice is off, as YXTLogoActivity reads it. A missing key or any
        // other value, such as the sound URI written below, reads as on.
        if (sharedPreferences.getString("content", "").equals(" ")) {
            isOpenVoice = false;
        } else {
            isOpenVoice = true;
        }

        if (isOpenVoice) {

            arrr1.setBackgroundResource(R.drawable.on);

        } else {
            arrr1.setBackgroundResource(R.drawable.off);
        }

    }

    /*
    * 退出登录
    */
    public void quit(View v) {
        // Logs out first, then opens the tab screen in a new task. Finishing removes settings from
        // the back stack.
        WYYXLoginManager.getInstance(getContext()).logout();
        Intent intent = new Intent();
        intent.setClass(getContext(), YXTTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 设置推送声音
     *
     * @param v
     */
    public void setTuisong(View v) {

        // Each tap flips the state and updates the image, the preference, the field and the static
        // flag in the same branch.
        if (isOpenVoice) {
            // 设置为关闭
            arrr1.setBackgroundResource(R.drawable.off);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // A single space is the off marker that initView checks for.
            editor.putString("content", " ");
            // commit() writes synchronously, so the new value is stored before this handler
            // returns.
            editor.commit();

            isOpenVoice = false;
            // The public static flag lets the rest of the module see the change without reading
            // the preferences again.
            ConstantYXT.isOpenVoice = false;

        } else {
            arrr1.setBackgroundResource(R.drawable.on);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Any value other than a single space reads as on, and this stores a raw sound
            // resource URI.
            editor.putString("content", "android.resource://com.netease.nim.demo/raw/msg");
            editor.commit();
            isOpenVoice = true;
            ConstantYXT.isOpenVoice = true;
        }

    }

    /**
     * 个人资料
     *
     * @param v
     */
    public void gotoMyInfo(View v) {
        Intent intent = new Intent();
        intent.setClass(this, YXTResetActivity.class);
        startActivity(intent);
    }

    /**
     * 个性签名
     *
     * @param v
     */
    public void gotoName(View v) {
        Intent intent = new Intent();
        intent.setClass(this, YXTResetNameActivity.class);
        startActivity(intent);
    }

    /**
     * Only opens the cache detail screen. The deletion itself is done by deleteCache.
     */
    public void clearCache(View view) {
        startActivity(new Intent(YXTSettingActivity.this,YXTCacheDetailActivity.class));
    }

    /**
     * Deletes the context's cache directory, the directory itself included, and shows a success or
     * failure toast. Any exception is caught and no toast is shown.
     */
    public void deleteCache(final Context context) {

        try {
            File dir = context.getCacheDir();
            if (deleteDir(dir)) {
                ToastManager.showToast(YXTSettingActivity.this,"清除成功");
            }
            else {
                ToastManager.showToast(YXTSettingActivity.this,"清除失败");
            }

        } catch (Exception e) {

        }
    }

    /**
     * Deletes depth-first, removing children before their parent because File.delete cannot remove
     * a non-empty directory. It stops at the first failure and returns false, leaving the entries
     * already deleted gone. It also returns false for null or for a path that is neither a file
     * nor a directory, such as one that does not exist.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected Context getContext() {
        return YXTSettingActivity.this;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same chatting-account handling as the other screens: "all" while in front, none after
        // pausing.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

}
