/*
 * Shows one picture full-screen, chosen by two intent extras: "bitmap" carries a string that is
 * either a local file path or a remote identifier, and "type" picks how it is read. For "send" the
 * picture is decoded from the local file. For "watch" it is fetched asynchronously from the remote
 * original-image base plus the identifier. Once that fetch yields a bitmap, a long press offers to
 * copy the loader's local file into the album directory and register it with MediaStore.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.utils.ImageUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;

import com.lidroid.xutils.ViewUtils;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.util.file.AttachmentStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class YXTShowPictureActivity extends BaseActivityYxt{
	private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        // Injection runs after setContentView so that views from the inflated layout exist when it
        // binds them.
        ViewUtils.inject(this);
        initView();
    }
    @Override
    protected void initView() {
        // The image field must be set here, before the load callback below writes the fetched
        // bitmap into it.
        image = (ImageView) findViewById(R.id.image);
        Intent intent = getIntent();
        // Despite the key name this extra is a string, not a bitmap; for "watch" it is also reused
        // as the saved file's name.
        final String imagePath = intent.getStringExtra("bitmap");//获取绝对路径或标识
        String type = intent.getStringExtra("type");
        // Any type other than "send" or "watch" leaves the ImageView empty.
        if(type.equals("send")){//发送图片时的
            Bitmap bitmap = ImageUtil.compressImageFromFile(imagePath);
            image.setImageBitmap(bitmap);
            
        }else if(type.equals("watch")){//接收图片时的
        	AsyncLoaderImage ali = new AsyncLoaderImage();
			// The URL is the plain concatenation of the base and the identifier, so "x.jpg" is
			// fetched from the base followed by "x.jpg". The callback gives the decoded bitmap and
			// the local path the loader keeps, which is later the copy source.
			ali.loadBitmap(ConstantYXT.REMOTE_URL_Original + imagePath, new AsyncLoaderImage.ImageCallback() {
				@Override
				public void imageLoaded(final Bitmap imageBitmap, final String imageLocalPath) {
                    // A new dialog is built for each long press on the loaded image.
					// If the load returns no bitmap, the view stays empty and no save option is
					// offered.
					if (imageBitmap != null) {
						image.setImageBitmap(imageBitmap);
                        // This listener is installed only after a successful load, so a long press
                        // before then does nothing.
                        image.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                final CustomAlertDialog alertDialog = new CustomAlertDialog(YXTShowPictureActivity.this);
                                String title = getString(R.string.save_to_device);
                                alertDialog.addItem(title, new CustomAlertDialog.onSeparateItemClickListener() {
                                    @Override
                                    public void onClick() {
                                        String dirPath = ConstantYXT.ALBUM_PATH;
                                        // The target is the album path joined to the identifier
                                        // with no separator added, so ALBUM_PATH must end with one
                                        // for the file to land inside that folder.
                                        String filePath = dirPath + imagePath;
                                        long size = AttachmentStore.copy(imageLocalPath, filePath);
                                        // The copy of the loader's file is treated as failed only
                                        // when AttachmentStore.copy returns -1.
                                        if (size != -1) {
                                            try {
                                                ContentValues values = new ContentValues(2);
                                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                                // The raw "_data" column points the new MediaStore
                                                // row at the copied file; the MIME type is declared
                                                // JPEG whatever the source format was.
                                                values.put("_data",filePath);
                                                ContentResolver resolver = YXTShowPictureActivity.this.getContentResolver();
                                                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                                                Toast.makeText(YXTShowPictureActivity.this, YXTShowPictureActivity.this.getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
                                            }catch (Exception e){
                                                // Reached when the MediaStore insert throws, after
                                                // the file itself has already been copied.
                                                Toast.makeText(YXTShowPictureActivity.this, YXTShowPictureActivity.this.getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(YXTShowPictureActivity.this, YXTShowPictureActivity.this.getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                alertDialog.show();
                                // Returning false leaves the long click unconsumed, so the view
                                // may still handle the gesture as an ordinary click.
                                return false;
                            }
                        });
					}
				}
			});
        }
    }

	/**
	 * The public signature with one View parameter is the form that Android's XML onClick binding
	 * expects; it closes the screen.
	 */
	public void click(View v) {
    	finish();
	}





	@Override
	protected Context getContext() {
		return null;
	}
	
    /**
	 * 显示图片保存提示对话框
	 */
	public void ddd(final Bitmap imageBitmap,final String imagePath) {
			// 这里长按对图片进行事件
			image.setOnLongClickListener(new View.OnLongClickListener() {

				// Alternative long-press handler with a custom two-option dialog. Forwarding only
				// dismisses the dialog. Saving writes the in-memory bitmap itself as a JPEG rather
				// than copying a file.
				@Override
				public boolean onLongClick(View v) {
					final AlertDialog dialog;
					dialog = new AlertDialog.Builder(YXTShowPictureActivity.this).create();
					// The dialog is shown before its window content is replaced, so the custom
					// layout and width are applied to a window that already exists.
					dialog.show();
					LayoutInflater inflater = LayoutInflater.from(YXTShowPictureActivity.this);
					final View view = inflater.inflate(R.layout.yxtclient_save_photo,null);
					TextView photoForwarding = (TextView) view.findViewById(R.id.photo_forward);
					TextView photoSave = (TextView) view.findViewById(R.id.photo_save);
					
					//转发事件
					photoForwarding.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					//保存图片事件
					photoSave.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String fileName = null;
			    			String path = ConstantYXT.ALBUM_PATH ;
							dialog.dismiss();
							File outputImage = new File(path);

							if(!outputImage.exists()){
								// mkdir creates only the last directory level, so the parent of
								// ALBUM_PATH must already exist.
								outputImage.mkdir();
							}
							
							fileName = imagePath ;
							
							File outputImage1 = new File(path,fileName);
							// An existing file of the same name counts as already saved, and both
							// writing and gallery registration are skipped.
							if(outputImage1.exists()){
								showToast("图片已保存于本地相册");
							}else{
								try {
									FileOutputStream fStream = new FileOutputStream(outputImage1);							
									// Quality 100 is the highest JPEG setting.
									imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fStream);
									fStream.flush();
									fStream.close();
									
									
								} catch (FileNotFoundException e) {
									showToast("文件未发现");
							    } catch (IOException e) {
									e.printStackTrace();
									showToast("保存出错");
								} catch (Exception e) {
									showToast("Error");
								}
								try {    
									// A FileNotFoundException here is only logged; the scan
									// broadcast below is still sent.
									MediaStore.Images.Media.insertImage(getContentResolver(),outputImage1.getAbsolutePath(), fileName, null);//向系统相册中加入图片
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// The media-scanner broadcast for this file URI asks the system to
								// index it so gallery apps can find it.
								Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								Uri uri=Uri.fromFile(outputImage1);
								intent.setData(uri);
								sendBroadcast(intent);
							}
						}
					});
					Window window = dialog.getWindow();
					window.setContentView(view);
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
					android.view.WindowManager.LayoutParams p = dialog
							.getWindow().getAttributes(); // 获取对话框当前的参数值
					// For example, a 1080-pixel-wide screen gives a dialog 756 pixels wide.
					p.width = (int) (d.getWidth() * 0.7); // 宽度为屏幕宽度的70%
					dialog.getWindow().setAttributes(p); 
					return false;
				}
			});
	}

}
