/*
 * Runs a portrait camera screen on the legacy android.hardware.Camera API and returns the path of
 * the saved photo to the caller. The SurfaceView holder callback opens the selected camera when
 * the surface appears, configures it and starts preview on every surface change, and releases it
 * when the surface goes away. A shutter press from the button, the camera key or the headset hook
 * calls takePicture, and the JPEG bytes go to SavePictureTask. That task rotates the image, writes
 * a timestamped file under the album path, asks the media scanner to index it, sets the result and
 * finishes. The camera, mCurrentCameraId and parameters fields are shared by all these paths, and
 * switching cameras always releases the open camera before opening the next id.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自定义摄像头
 * 
 */
public class MyCameraActivity extends BaseActivityYxt {

	/**
	 * Extra key under which SavePictureTask stores the saved file path as a string; the same file
	 * Uri is also set as the Intent data.
	 */
	public final static String RESULT_KEY = "localPicPath"; // 照相结束后返回的key
	/**
	 * The same code is returned for a saved photo (with an Intent) and for the back button (with
	 * null data), so the caller has to check the data to tell them apart.
	 */
	public final static int RESULT_CAMERA = 512; // 照相返回的值

	private static final String TAG = "CameraActivity";
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private Button takePhotoButton;
	private ImageView cameraBackImageView, cameraFlashImageView,
			cameraLibraryImageView, changeCameraImageView;
	/**
	 * The open camera, or null when none is held; surfaceCreated and setUpCamera set it, and
	 * surfaceDestroyed and releaseCamera clear it. initCamera and pointFocus dereference it
	 * without a null check.
	 */
	private Camera camera;
	/**
	 * Cleared by the first takePic (button or camera/headset key) so later presses do not start another takePicture.
	 */
	private boolean safeToTakePicture = true;
	/**
	 * Passed to Camera.open; switchCamera cycles it, and SavePictureTask reads it to pick the
	 * rotation for the saved image.
	 */
	private int mCurrentCameraId = 0;// 当前打开的摄像头ID值 0为后置 1为前置
	private float pointX, pointY;
	/**
	 * Last Parameters fetched by initCamera or pointFocus; showPoint reads this field, so one of
	 * them must fill it first.
	 */
	private Camera.Parameters parameters = null;
	/**
	 * Assigned on the SavePictureTask worker thread for each save.
	 */
	private File picFile;

	@Override
	protected void initView() {

	}

	@Override
	protected Context getContext() {

		return MyCameraActivity.this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SavePictureTask rotates by a fixed 90 or 270 degrees, which assumes the screen stays
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycarema);
		setupViews();
	}

	/**
	 * Passes the JPEG bytes to a background task so decoding and writing stay off the UI thread,
	 * then stops the preview.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e(TAG, "PictureCallback");
			new SavePictureTask().execute(data);
			camera.stopPreview();

		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(TAG, "surfaceCallback====");
			// Opens the currently selected camera id; if setPreviewDisplay
			// fails it is released and set to null.
			if (camera == null) {

				camera = Camera.open(mCurrentCameraId);

				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException exception) {
					camera.release();
					camera = null;
				}
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.e(TAG, "====surfaceChanged");
			// Fires after surfaceCreated and again on every size change; initCamera uses camera
			// directly, so it relies on surfaceCreated having opened it.
			initCamera();

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(TAG, "====surfaceDestroyed");
			// Releasing here frees the hardware so the next surfaceCreated, or another app, can
			// open it.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	};

	/**
	 * 初始化界面布局
	 */
	private void setupViews() {
		surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		// 设置surfaceView用到的控件
		surfaceHolder = surfaceView.getHolder();
		// camera_preview添加监听surfaceCallback
		surfaceHolder.addCallback(surfaceCallback);
		// 设置推送缓冲类型
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 拍照按钮的监听事件
		takePhotoButton = (Button) findViewById(R.id.take_photo);
		// 照相按钮
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Key presses call takePic directly, and takePic repeats this check, so the guard
				// holds on every path.
				if (safeToTakePicture) {
					takePic();
				}
			}
		});

		// 相册按钮
		cameraLibraryImageView = (ImageView) findViewById(R.id.camera_library);
		cameraLibraryImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 返回
		cameraBackImageView = (ImageView) findViewById(R.id.back);
		cameraBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A back press ends with RESULT_CAMERA and no data.
				setResult(RESULT_CAMERA, null);
				finish();
			}
		});

		// 闪光灯 自动--开启--关闭 切换
		cameraFlashImageView = (ImageView) findViewById(R.id.flash_camera);
		cameraFlashImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// changeFlashState returns early on a null camera, so taps before the surface
				// exists do nothing.
				changeFlashState(camera);

			}
		});

		// 切换前后置摄像头
		changeCameraImageView = (ImageView) findViewById(R.id.change_camera);
		changeCameraImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCamera();
			}

		});

	}

	/**
	 * 点击对焦
	 */
	@SuppressLint("NewApi")
	private void pointFocus(int x, int y) {
		// Fetches fresh parameters into the field because showPoint reads that field rather than
		// an argument.
		parameters = camera.getParameters();
		if (Build.VERSION.SDK_INT >= 14) {
			showPoint(x, y);
			camera.setParameters(parameters);
			camera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Cancelling once focus reports ends the cycle whether or not it succeeded.
					camera.cancelAutoFocus();
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void showPoint(int x, int y) {
		// Devices that report no metering areas skip the mapping entirely.
		if (parameters.getMaxNumMeteringAreas() > 0) {

			List<Area> areas = new ArrayList<Area>();
			int left, top, right, bottom;
			// 屏幕坐标映射到 -1000~1000 的测光区域坐标
			x = -x * 2000 / getResources().getDisplayMetrics().widthPixels
					+ 1000;
			y = y * 2000 / getResources().getDisplayMetrics().heightPixels
					- 1000;
			// Worked example on a 1080x1920 screen: a tap at x=540 gives -540*2000/1080+1000 = 0,
			// so left and right become -100 and 100; a tap at y=1900 gives 1900*2000/1920-1000 =
			// 979, so top is 879 and bottom is clamped to 1000. The x axis is inverted: x=0 maps
			// to 1000.
			if (x < -900)
				left = -1000;
			else
				left = x - 100;

			if (y < -900)
				top = -1000;
			else
				top = y - 100;

			if (x > 900)
				right = 1000;
			else
				right = x + 100;

			if (y > 900)
				bottom = 1000;
			else
				bottom = y + 100;

			Rect area = new Rect(left, top, right, bottom);

			// Camera.Area weights must fall between 1 and 1000.
			areas.add(new Area(area, 800));

		}
	}

	/** 切换前后置摄像头 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void switchCamera() {
		// 按摄像头数量循环切换
		mCurrentCameraId = (mCurrentCameraId + 1) % Camera.getNumberOfCameras();
		// The modulo wraps the id, so with two cameras the ids go 0, 1, 0.
		LogUtil.e(TAG, "mCurrentCameraId =" + mCurrentCameraId);
		// The old camera must be released before the next id is opened, because a camera held by
		// this client cannot be opened again.
		releaseCamera();
		setUpCamera(mCurrentCameraId);

	}

	private void releaseCamera() {
		if (camera != null) {
			LogUtil.e(TAG, "releaseCamera");
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@SuppressLint("NewApi")
	private void setUpCamera(int id) {
		// If open throws, the failure is only logged; camera stays null from releaseCamera, the
		// block below is skipped and there is no preview.
		try {
			camera = Camera.open(id);
		} catch (Exception e) {
			e.printStackTrace();

		}

		if (camera != null) {
			try {
				LogUtil.e(TAG, "setupCamera");
				// The surface already exists, so surfaceChanged will not fire again; initCamera is
				// called here to configure the camera and start preview.
				camera.setPreviewDisplay(surfaceView.getHolder());
				initCamera();
			} catch (IOException e) {
				LogUtil.e(TAG, "\u6444\u50cf\u5934\u5207\u6362\u5f02\u5e38");
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void initCamera() {

		// Supported sizes are listed in landscape while the screen is portrait, so the screen
		// width is compared with each size's height. With width 1080, the first entry whose height
		// is 1080 (for example 1920x1080) is chosen.
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		LogUtil.e(TAG, "widthPixels=" + widthPixels + "========heightPixels="
				+ heightPixels);
		parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);// 设置图片格式
		boolean flag = true;
		if (flag) {
			// *******设置预览尺寸*********
			List<Size> previewSizes = parameters.getSupportedPreviewSizes();
			int previewIndex = 0;
			for (previewIndex = 0; previewIndex < previewSizes.size(); previewIndex++) {
				Size previewSize = previewSizes.get(previewIndex);
				if (previewSize.height == widthPixels) {
					parameters.setPreviewSize(previewSize.width,
							previewSize.height);
					LogUtil.e(TAG, "previewSize.with= " + previewSize.width
							+ " previewSize.height= " + previewSize.height);
					break;
				}

			}

			// The loop reaching its end without a break leaves the index equal to the list size;
			// the first supported size is then used.
			if (previewIndex >= previewSizes.size()) {

				Size previewSize = previewSizes.get(0);
				parameters.setPreviewSize(previewSize.width,
						previewSize.height);
				LogUtil.e(TAG, "previewSize.with= " + previewSize.width
						+ " previewSize.height= " + previewSize.height);

			}
			// *******设置照片尺寸*********
			List<Size> pictureSizes = parameters.getSupportedPictureSizes();
			int pictureIndex = 0;
			for (pictureIndex = 0; pictureIndex < pictureSizes.size(); pictureIndex++) {
				Size pictureSize = pictureSizes.get(pictureIndex);
				if (pictureSize.height == widthPixels) {
					parameters.setPictureSize(pictureSize.width,
							pictureSize.height);
					LogUtil.e(TAG, "pictureSize.with= " + pictureSize.width
							+ " pictureSize.height= " + pictureSize.height);
					break;
				}

			}

			// The same fallback as for preview: the first supported picture size.
			if (pictureIndex >= pictureSizes.size()) {

				Size pictureSize = pictureSizes.get(0);
				parameters.setPictureSize(pictureSize.width,
						pictureSize.height);
				LogUtil.e(TAG, "pictureSize.with= " + pictureSize.width
						+ " pictureSize.height= " + pictureSize.height);

			}

		}

		// A focus mode is set only for id 0; other cameras keep their default mode. The
		// "continuous-picture" mode needs API 14.
		if (mCurrentCameraId == 0) {
			if (Build.VERSION.SDK_INT >= 14) {

				parameters.setFocusMode("continuous-picture");
			} else {
				parameters.setFocusMode("auto");
			}
		}

		parameters.setJpegQuality(100);// 设置照片质量
		setCameraDisplayOrientation(MyCameraActivity.this, mCurrentCameraId,
				camera);// 设置预览方向

		// A rejected parameter set is only logged, and preview then starts with whatever settings
		// the camera already had.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}

		camera.startPreview();
		// Clears any focus cycle left over from an earlier configuration.
		camera.cancelAutoFocus();

	}

	/**
	 * 改变 falsh灯的场景模式
	 */
	private void changeFlashState(Camera mCamera) {
		// Each getParameters call returns its own copy, so only the local parameters object is
		// changed and written back.
		if (mCamera == null) {
			return;
		}

		if (mCamera.getParameters() == null) {
			return;
		}

		if (mCamera.getParameters().getSupportedFlashModes() == null) {
			return;
		}

		Camera.Parameters parameters = mCamera.getParameters();
		String flashMode = mCamera.getParameters().getFlashMode();
		List<String> supportedModes = mCamera.getParameters()
				.getSupportedFlashModes();
		// Cycles off to on, on to auto (or to off when auto is unsupported), and auto to off, each
		// only if the target mode is supported. Any other mode, or a missing target, leaves the
		// flash unchanged, and the icon changes only when a mode is written.
		if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
				&& supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			mCamera.setParameters(parameters);
			cameraFlashImageView.setImageResource(R.drawable.camera_flash_on);
		} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
			if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				cameraFlashImageView.setImageResource(R.drawable.camera_flash_auto);
				mCamera.setParameters(parameters);
			} else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				cameraFlashImageView.setImageResource(R.drawable.camera_flash_off);
				mCamera.setParameters(parameters);

			}
		} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
				&& supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
			cameraFlashImageView.setImageResource(R.drawable.camera_flash_off);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera and headset-hook keys both shoot and consume the event; every other key goes
		// to the default handling.
		boolean isDown = false;
		LogUtil.e(TAG, "\u6309\u952e\u5224\u65adkeyCode=" + keyCode);
		switch (keyCode) {

		case KeyEvent.KEYCODE_CAMERA:
			takePic();
			isDown = true;
			return isDown;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			takePic();
			isDown = true;
			return isDown;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void takePic() {
		Log.e(TAG, "takePic");
		if (camera == null || !safeToTakePicture) {
			return;
		}
		safeToTakePicture = false;
		camera.takePicture(null, null, pictureCallback);
		setProgressBarVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void setCameraDisplayOrientation(Activity activity, int id,
			android.hardware.Camera camera) {

		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(id, info);
		// Screen rotation, converted to degrees, is combined with the sensor's mounting angle.
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;

		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

			LogUtil.e(TAG, "setCameraDisplayOrientation Front");
			// Worked example for the front camera: mounting 270 at rotation 0 gives (270+0)%360 =
			// 270, then (360-270)%360 = 90. For the back camera, mounting 90 at rotation 0 gives
			// (90-0+360)%360 = 90.
			result = (info.orientation + degrees) % 360;
			// 前置摄像头需做镜像补偿
			result = (360 - result) % 360;
		} else {
			LogUtil.e(TAG, "setCameraDisplayOrientation Back");
			result = (info.orientation - degrees + 360) % 360;

		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * 保存图片
	 * 
	 */
	class SavePictureTask extends AsyncTask<byte[], String, String> {
		@Override
		protected String doInBackground(byte[]... params) {
			// Names have one-second resolution with a 1 to 24 hour field, so two shots in the same
			// second share a name and the later write replaces the file.
			String fname = DateFormat.format("yyyyMMddkkmmss",
					new Date()).toString() + ".jpg";
			Log.e(TAG, "fname=" + fname + ";dir="
					+ Environment.getExternalStorageDirectory());
			picFile = new File(ConstantYXT.ALBUM_PATH, fname);
			// Without mounted external storage only a toast is shown and no result is set.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!picFile.getParentFile().exists())
					picFile.getParentFile().mkdirs();
				Bitmap bitmap = BitmapFactory.decodeByteArray(params[0], 0,
						params[0].length);
				android.graphics.Matrix m = new android.graphics.Matrix();
				// 竖屏拍摄时，后置摄像头旋转90度，前置摄像头旋转270度,其他不旋转
				if (mCurrentCameraId == 1) {
					m.preRotate(270);
				} else if (mCurrentCameraId == 0) {
					m.preRotate(90);
				} else {
					m.preRotate(0);
					System.err.println("\u672a\u77e5\u6444\u50cf\u5934\uff0c\u6444\u50cf\u5934\u6570\u91cf\u8d85\u8fc7\u4e24\u4e2a");
				}

				// Builds a rotated, filtered copy of the decoded frame; width and height swap for
				// the 90 and 270 degree cases.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);

				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(
							picFile);
					// The saved file is the rotated bitmap re-encoded at quality 100, not the
					// camera's original bytes.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream);
					fileOutputStream.flush();
					picFile.createNewFile();

				} catch (Exception error) {
					error.printStackTrace();
					// A write failure returns without setting a result, scanning the file or
					// finishing.
					return null;
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// The scan broadcast lets gallery apps find the new file.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(picFile);
				intent.setData(uri);
				sendBroadcast(intent);
				Log.e(TAG, "savePictureData");
				Intent i = new Intent();
				i.putExtra(RESULT_KEY, picFile.toString());
				i.setData(uri);
				// The result has to be set before finish so the caller receives the path.
				setResult(RESULT_CAMERA, i);
				finish();
				setProgressBarVisibility(View.GONE);

			} else {
				ToastManager.showToast(MyCameraActivity.this, "\u4fdd\u5b58\u5931\u8d25\uff0cSD\u5361\u65e0\u6548");
			}

			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the messaging service's chatting account is set to "all";
		// onPause sets it back to the none constant, so the two calls must stay paired.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	};

	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	};

}
