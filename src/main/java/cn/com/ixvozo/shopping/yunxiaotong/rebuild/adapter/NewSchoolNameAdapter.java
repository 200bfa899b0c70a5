/*
 * Shows schools as rows with a logo and a name. loadData and loadMore both append to schoolList,
 * and only clear() empties it. getView picks the logo source from YXTOSS.stsToken. With no token
 * it creates a YXTOSS and loads the URL from YXTOSS.getImageURL. With isOss 0 it loads the logo
 * URL as given. With isOss 1 it decodes a cached file, or shows the URL while downloading the
 * object into that cache file. A Handler then swaps in the decoded file if the holder still shows
 * the same logo.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchoolList;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.FileFolder;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewSchoolNameAdapter extends BaseAdapter {

    /**
     * A single field that every getView call overwrites. The download path therefore copies it
     * into a final local before the callback captures it.
     */
    ViewHolder viewHolder;
    Context context;
    private List<YXTSchoolList> schoolList;

    public NewSchoolNameAdapter(Context context) {
        this.context = context;
        schoolList = new ArrayList<YXTSchoolList>();
    }

    /**
     * 加载数据
     *
     * @param dataList 新的数据
     */
    public void loadData(List<YXTSchoolList> dataList) {
        // Appends exactly as loadMore does, so replacing the rows takes clear() followed by
        // loadData.
        schoolList.addAll(dataList);

        notifyDataSetChanged();
    }

    /**
     * 加载更多
     *
     * @param dataList dataList
     */
    public void loadMore(List<YXTSchoolList> dataList) {
        schoolList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void clear() {
        schoolList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return schoolList.size();
    }

    @Override
    public Object getItem(int position) {
        return schoolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_school, null);
            viewHolder = new ViewHolder();
            viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_img);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Records which logo this holder is bound to. A finished download compares against it
        // before touching the image.
        viewHolder.logo = schoolList.get(position).getLogo();
        String itemImageURL;
        // Without a token, a YXTOSS is constructed from the context before getImageURL is used for
        // this row.
        if (YXTOSS.stsToken == null) {
            new YXTOSS(context);
            // The logo is split on ConstantYXT.URL_TITLE and element 1 is taken, the text after
            // its first occurrence. A logo that is null or lacks URL_TITLE throws here.
            itemImageURL = YXTOSS.getImageURL(schoolList.get(position).getLogo().split(ConstantYXT.URL_TITLE)[1]);
            BitmapImpl.getInstance().displayYxt(viewHolder.itemImage, itemImageURL, R.drawable.asd);
        } else {
            if (YXTOSS.stsToken.getIsOss() == 0) {
                itemImageURL = schoolList.get(position).getLogo();
                BitmapImpl.getInstance().displayYxt(viewHolder.itemImage, itemImageURL, R.drawable.asd);
            } else if (YXTOSS.stsToken.getIsOss() == 1) {
                // In the isOss 1 branch a null logo skips image loading, so a reused row keeps its
                // old image.
                if (schoolList.get(position).getLogo() != null) {
                    itemImageURL = YXTOSS.getImageURL(
                            schoolList.get(position).getLogo().split(ConstantYXT.URL_TITLE)[1]);
                    // 将文件名得到
                    final String fileName = "small" + schoolList.get(position).getLogo().split(
                            ConstantYXT.URL_TITLE)[1].split("/")[3];
                    // 文件路径
                    final String filePath = Environment.getExternalStorageDirectory()
                            + "/cn.com.ixvozo.shopping/image/" + fileName;
                    // 得到路径。判断文件是否存在
                    File mFile = new File(filePath);
                    // The cache name is "small" plus the fourth "/"-separated segment of the key.
                    // For example, the key "a/b/c/d.png" gives "smalld.png", and a key with fewer
                    // than four segments throws.
                    FileFolder.getFileFolder();
                    // 如果存在 直接加载
                    if (mFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        viewHolder.itemImage.setImageBitmap(bitmap);
                    } else {
                        // The remote image is shown at once, while the download fills the cache so
                        // that later binds of this logo take the file branch.
                        BitmapImpl.getInstance().displayYxt(viewHolder.itemImage, itemImageURL, R.drawable.asd);
                        // 下载完成后更新本行的图片，而非最后绑定的一行
                        final ViewHolder itemHolder = viewHolder;
                        // Captured so the handler can test whether the holder was rebound to
                        // another school before the download finished.
                        final String logo = schoolList.get(position).getLogo();
                        Handler mHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 0) {
                                    // The comparison uses the logo string, not the path. For
                                    // example, if the holder now shows school B, a message for
                                    // school A's logo leaves the image as B.
                                    if (mFile.exists() && logo.equals(itemHolder.logo)) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                        itemHolder.itemImage.setImageBitmap(bitmap);
                                    }
                                }
                                super.handleMessage(msg);
                            }
                        };
                        // 如果不存在，加载到本地
                        GetObjectRequest get = new GetObjectRequest(YXTOSS.bucketName,
                                schoolList.get(position).getLogo().split(ConstantYXT.URL_TITLE)[1]);
                        // Asks the OSS service to process the logo using the YXTOSS.schoolImgSize
                        // setting.
                        get.setxOssProcess(YXTOSS.schoolImgSize);
                        YXTOSS.oss.asyncGetObject(get,
                                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                                    @Override
                                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                                        // The whole object is buffered in memory in 2048-byte
                                        // chunks. The handler is signalled only after the bytes
                                        // are written to the cache file.
                                        InputStream in = result.getObjectContent();
                                        byte[] buffer = new byte[2048];

                                        int len;
                                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                        try {
                                            while ((len = in.read(buffer)) != -1) {
                                                bout.write(buffer, 0, len);
                                            }
                                            bout.flush();
                                            // 写入二进制
                                            BitmapImpl.createFileWithByte(bout.toByteArray(), fileName);
                                            bout.close();

                                            // The message is bound to this row's handler. Only
                                            // what = 0 makes it decode the file.
                                            android.os.Message msg = mHandler.obtainMessage();
                                            msg.what = 0;
                                            msg.sendToTarget();

                                        } catch (IOException e) {
                                            // On a read error no message is sent, so the row keeps
                                            // the image shown from the URL.
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Failures are only logged. The image already shown from the
                                    // URL stays in place.
                                    @Override
                                    public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                            ServiceException serviceException) {
                                        // 请求异常
                                        if (clientExcepion != null) {
                                            // 本地异常如网络异常等
                                            clientExcepion.printStackTrace();
                                        }
                                        if (serviceException != null) {
                                            // 服务异常
                                            Log.e("ErrorCode", serviceException.getErrorCode());
                                            Log.e("RequestId", serviceException.getRequestId());
                                            Log.e("HostId", serviceException.getHostId());
                                            Log.e("RawMessage", serviceException.getRawMessage());
                                        }
                                    }
                                });
                    }
                }
            }
        }

        // The name is set after every image branch, including those that load nothing.
        viewHolder.itemName.setText(schoolList.get(position).getSchoolname());
        return convertView;
    }

    /**
     * itemImage and itemName are the row's views. logo is the logo string the row is bound to.
     */
    class ViewHolder {
        ImageView itemImage;
        TextView itemName;
        String logo;
    }

}
