/*
 * Shows a school pick-up QR code once a location address is known and BrakeSystem accepts the
 * user's access data. onCreate raises the window brightness and calls initView, which reads the
 * intent extras, loads the school logo and creates the location manager. Each location update that
 * carries an address sends a request. The parsed YXTUserAccess goes into deviceList, and a worker
 * thread runs networkTask, which drives BrakeSystem and reports back through mHandler so that the
 * code image or the failure text is shown on the main thread. Location tracking starts in onResume
 * and stops in onPause and onDestroy.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserAccess;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.nim.location.helper.NimLocationManager;
import cn.com.ixvozo.shopping.yunxiaotong.nim.location.model.NimLocation;
import cn.com.ixvozo.shopping.zhaji.BrakeSystem;
import cn.com.ixvozo.shopping.zhaji.EncodingHandler;

import com.alibaba.fastjson.JSON;
import com.google.zxing.WriterException;

public class YXTBrakeActivity extends BaseActivityYxt implements NimLocationManager.NimLocationListener {

    private TextView txtFailAddress;
    private ImageView imgSchoolLogo;
    private TextView txtAddress;
    private ImageView imgCode;
    private TextView txtTime;
    private TextView txtPrompt;
    private TextView txtFailCode;
    private NimLocationManager locationManager = null;
    private String schoolId;
    private String userId;
    private String address;
    private String schoolLogo;
    private LinearLayout successCodeLinearLayout;
    /**
     * Latest parsed access response: written by the request callback and read by networkTask on
     * its worker thread.
     */
    private YXTUserAccess deviceList;

    /**
     * Created during field initialization on the main thread, so with no Looper argument it
     * handles messages there. The worker thread must post through it instead of touching views.
     * what 0 shows the failure text; what 1 builds the QR code from the response in msg.obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                txtFailCode.setVisibility(View.VISIBLE);
                successCodeLinearLayout.setVisibility(View.GONE);
            } else if (msg.what == 1) {
                YXTUserAccess access = (YXTUserAccess) msg.obj;
                getCode(access.getQrCodeStr());
                txtTime.setText("该二维码" + access.getValidTime() + "前有效,重新进入将更新");
                txtFailCode.setVisibility(View.GONE);
                successCodeLinearLayout.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brake);
        setLight(this, 250);
        initView();
    }

    /**
     * 设置app亮度
     *
     * @param context    上下文
     * @param brightness 亮度值
     */
    private void setLight(Activity context, int brightness) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // screenBrightness expects 0 to 1, so the 0–255 value is scaled by 1/255: 250 gives about
        // 0.980 and 255 gives 1.0; only this window's attributes change.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        context.getWindow().setAttributes(lp);
    }

    @Override
    protected void initView() {

        initTitle("扫码接送");
        initBack();

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        schoolId = intent.getStringExtra("schoolId");
        // The schoolId extra must be present, since toUpperCase is called on it directly; the
        // upper-cased value is what getData sends.
        schoolId = schoolId.toUpperCase();
        schoolLogo = intent.getStringExtra("logo");

        imgSchoolLogo = (ImageView) findViewById(R.id.school_logo);
        txtAddress = (TextView) findViewById(R.id.address);
        imgCode = (ImageView) findViewById(R.id.code);
        txtTime = (TextView) findViewById(R.id.time);
        txtFailAddress = (TextView) findViewById(R.id.fail_address);
        txtPrompt = (TextView) findViewById(R.id.prompt);
        txtFailCode = (TextView) findViewById(R.id.fail_code);
        successCodeLinearLayout = (LinearLayout) findViewById(R.id.success_code);
        String imgSchoolLogoURL = "";

        // Picks the logo URL by storage mode: with no token yet a YXTOSS is constructed and the
        // object-storage path is used; isOss 0 prefixes REMOTE_URL, isOss 1 uses the
        // object-storage path, and any other value leaves the URL empty.
        if (YXTOSS.stsToken == null) {
            new YXTOSS(getContext());
            imgSchoolLogoURL = YXTOSS.getImageURL("Resource/Upload/Logo/" + schoolLogo);
        } else if (YXTOSS.stsToken.getIsOss() == 0) {
            imgSchoolLogoURL = ConstantYXT.REMOTE_URL + schoolLogo;
        } else if (YXTOSS.stsToken.getIsOss() == 1) {
            imgSchoolLogoURL = YXTOSS.getImageURL("Resource/Upload/Logo/" + schoolLogo);
        }
        // R.drawable.asd is passed as the placeholder for the logo image.
        BitmapImpl.getInstance().displayYxt(imgSchoolLogo, imgSchoolLogoURL, R.drawable.asd);

        initLocation();
    }

    private void initLocation() {
        // The activity registers itself as the listener; onPause and onResume call this manager
        // without a null check, which relies on onCreate having set it first.
        locationManager = new NimLocationManager(getContext(), this);
    }

    @Override
    public void onLocationChanged(NimLocation location) {
        // Updates with no coordinates are ignored, leaving the address views and any shown code as
        // they were.
        if (location != null && location.hasCoordinates()) {
            if (!TextUtils.isEmpty(location.getAddrStr())) {
                txtAddress.setVisibility(View.VISIBLE);
                txtFailAddress.setVisibility(View.GONE);
                txtPrompt.setVisibility(View.GONE);
                address = location.getAddrStr();
                txtAddress.setText(address);

                // Each qualifying update sends a new request, and each successful response starts
                // its own worker thread.
                getData();
            } else {
                txtAddress.setVisibility(View.GONE);
                txtFailAddress.setVisibility(View.VISIBLE);
                txtPrompt.setVisibility(View.VISIBLE);
                // An empty address keeps getData from being called, so no code is requested until
                // a later update supplies an address.
                address = "";
            }
        }
    }

    private void getData() {
        // Sends userId, the upper-cased schoolId and the resolved address; on error only a toast
        // is shown and no handler message is posted, so the code area keeps its previous state.
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetUserAccess, NetImplYxt.getInstance()
                .getUserAccess(userId, schoolId, address), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String jsonString) {

                deviceList = JSON.parseObject(jsonString, YXTUserAccess.class);
                // deviceList is assigned before the thread starts; the worker takes the latest
                // response once when it runs.
                new Thread(networkTask).start();
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(getContext(), errorMessage);
            }
        });
    }

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {

            // Reads deviceList once into a local, so this run uses one response even if a newer
            // one is assigned while it works.
            final YXTUserAccess access = deviceList;
            String time = access.getValidTime();
            // validTime must contain a space: for "A B" nyr is "A" and sfm is "B"; with no space,
            // index 1 throws on this worker thread.
            String nyr = time.split(" ")[0];
            String sfm = time.split(" ")[1];

            BrakeSystem brakeSystem = new BrakeSystem(access.getDeviceSN(), access.getDeviceIP()
                    , access.getDevicePort(), access.getCardNo(), nyr, sfm);
            // Up to three attempts: fail, fail, ok posts what 1 on the third try and stops; three
            // failures post what 0 once, from the i == 2 branch.
            for (int i = 0; i < 3; i++) {
                String result = brakeSystem.run();
                // Only the exact string "ok" counts as success; any other result is treated as a
                // failed attempt.
                if (result.equals("ok")) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = access;
                    msg.sendToTarget();
                    break;
                } else if (i == 2) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.sendToTarget();
                }
            }
        }
    };

    /**
     * Runs on the main thread from mHandler; an empty string shows a toast instead of a code, a
     * non-empty one is encoded at size 500, and a WriterException is printed and leaves the
     * previous image in place.
     */
    private void getCode(String code) {

        String contentString = code;

        try {
            if (!contentString.equals("")) {

                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 500);
                imgCode.setImageBitmap(qrCodeBitmap);
            } else {
                ToastManager.showToast(getContext(), "二维码不存在");
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activate in onResume so location updates stop while the activity is not in
        // the foreground.
        locationManager.deactive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationManager.activate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded here, unlike onPause, so a teardown after a failed initView does not dereference
        // a null manager.
        if (locationManager != null) {
            locationManager.deactive();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
