/*
 * Binds a list of YXTAttach attachments to image cells and keeps a parallel list of their file
 * names for a preview screen. loadData replaces both lists. getView picks each cell's image source
 * from YXTOSS.stsToken.getIsOss(): with 0 it loads a remote URL through BitmapImpl; with 1 it
 * decodes a cached file from external storage, or, if that file is missing, downloads the object
 * asynchronously, writes it to that file and posts a message to a Handler that decodes it. Each
 * ViewHolder records the file it waits for in loadingPath, so a download that finishes after its
 * cell was reused for another row leaves that cell alone.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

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

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttach;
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

public class FriendCircleImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<YXTAttach> imageList;
	/**
	 * File names in the same order as imageList. Only loadData rebuilds this list, so clear()
	 * leaves it as it was.
	 */
	private ArrayList<String> previewImages = new ArrayList<String>();

	/**
	 * Returns the adapter's own list, so the caller sees later loadData changes through this
	 * reference.
	 */
	public ArrayList<String> getPreviewImages() {
		return previewImages;
	}

	public FriendCircleImageAdapter(Context context) {
		mContext = context;
		imageList = new ArrayList<YXTAttach>();
	}

	/**
	 * 加载数据
	 * 
	 * @param dataList
	 *            新的数据
	 */
	public void loadData(List<YXTAttach> dataList) {
		// Both lists are cleared before adding, so the data set is replaced rather than appended:
		// loading 3 items after 5 leaves getCount() at 3 and previewImages with 3 names.
		imageList.clear();
		previewImages.clear();
		imageList.addAll(dataList);
		// Runs over imageList after addAll, so the names line up index for index with the items.
		for (int i = 0; i < imageList.size(); i++) {
			previewImages.add(imageList.get(i).getFileName());
		}
		notifyDataSetChanged();
	}
	/**
	 * Empties only the attachment list.
	 */
	public void clear() {
		imageList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public YXTAttach getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change whenever loadData reorders or replaces items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		ViewHolder holder;

		// A new view is inflated and its holder stored in the tag only when there is no view to
		// reuse. Otherwise the holder from the earlier inflation is taken back.
		if (convertView == null) {

			// On první pøechod, call LayoutInflater
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_action_addpic, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resetting the path means a download still pending for the row this view showed before no
		// longer matches. The OSS branches set it again to this row's file.
		holder.loadingPath = null;
		// 是否为空
		if (imageList.get(position).getSize() != null) {
			// With a non-null size, only the empty string triggers loading. Any other size skips
			// loading, so the cell keeps whatever image it had.
			if (imageList.get(position).getSize().equals("")) {
				// Values of getIsOss() other than 0 and 1 load nothing. With 0 the URL is
				// REMOTE_URL_SMALL plus the file name, with img_error as the fallback image.
				if (YXTOSS.stsToken.getIsOss() == 0) {
					String imageURL = ConstantYXT.REMOTE_URL_SMALL
							+ imageList.get(position).getFileName();
					BitmapImpl.getInstance().displayYxt(holder.image,
							imageURL, R.drawable.img_error);
				} else if (YXTOSS.stsToken.getIsOss() == 1) {
					// 将文件名得到
					final String fileName = "small"
							+ imageList.get(position).getFileName().split("/")[1];
					// 文件路径
					final String filePath = Environment.getExternalStorageDirectory()
							+ "/cn.com.ixvozo.shopping/image/" + fileName;
					// 得到路径。判断文件是否存在
					File mFile = new File(filePath);
					FileFolder.getFileFolder();
					// 如果存在 直接加载
					final ViewHolder itemHolder = holder;
					// The cached name is "small" plus the part after the first "/" of the file
					// name, while the object key is "Upload/" plus the whole file name. For
					// example, "abc/def.jpg" maps to the key "Upload/abc/def.jpg" and the local
					// file "smalldef.jpg". A file name without "/" makes the split index throw.
					itemHolder.loadingPath = filePath;
					// A cache hit is decoded at once on the thread running getView, with no
					// network request.
					if (mFile.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
						itemHolder.image.setImageBitmap(bitmap);
					} else {
						// One Handler is made per download on the thread calling getView. It
						// closes over this row's file and holder, so the message is handled on
						// that thread.
						Handler mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 0) {
									// Reuse check: row 2 starts downloading "smalla.jpg"; its view
									// is reused for row 7, whose loadingPath becomes "smallb.jpg";
									// when row 2's message arrives the paths differ and the image
									// is not set, though the file stays cached for the next bind.
									if (mFile.exists() && filePath.equals(itemHolder.loadingPath)) {
										Bitmap bitmap = BitmapFactory.decodeFile(filePath);
										itemHolder.image.setImageBitmap(bitmap);
									}
								}
								super.handleMessage(msg);
							}
						};
						// 如果不存在，加载到本地
						GetObjectRequest get = new GetObjectRequest(YXTOSS.bucketName, "Upload/"
								+ imageList.get(position).getFileName());
						// Asks the OSS service to process the image using the YXTOSS.smallImgSize
						// setting before returning it.
						get.setxOssProcess(YXTOSS.smallImgSize);
						YXTOSS.oss.asyncGetObject(get,
								new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
									@Override
									public void onSuccess(GetObjectRequest request, GetObjectResult result) {
										// Reads the whole object into memory in 2048-byte chunks
										// and writes it to the cache file. The handler is
										// signalled only after createFileWithByte returns, so it
										// decodes the file only after that call.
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

											// obtainMessage ties the message to mHandler, and
											// sendToTarget delivers it to that handler's thread.
											// The code what = 0 is the only one handleMessage acts
											// on.
											android.os.Message msg = mHandler.obtainMessage();
											msg.what = 0;
											msg.sendToTarget();

										} catch (IOException e) {
											// On a read error no message is sent, so the cell
											// keeps its previous content.
											e.printStackTrace();
										} finally {
											try {
												// The object stream is closed in finally on both the
												// success path and the error path.
												in.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}

									// Failures are only logged. The cell gets no placeholder, and
									// nothing is retried.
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
		} else {
			// A null size takes the same two-way choice as an empty size above, so null and ""
			// load alike.
			if (YXTOSS.stsToken.getIsOss() == 0) {
				String imageURL = ConstantYXT.REMOTE_URL_SMALL
						+ imageList.get(position).getFileName();
				BitmapImpl.getInstance().displayYxt(holder.image,
						imageURL, R.drawable.img_error);
			} else if (YXTOSS.stsToken.getIsOss() == 1) {
				// 将文件名得到
				final String fileName = "small"
						+ imageList.get(position).getFileName().split("/")[1];
				// 文件路径
				final String filePath = Environment.getExternalStorageDirectory()
						+ "/cn.com.ixvozo.shopping/image/" + fileName;
				// 得到路径。判断文件是否存在
				File mFile = new File(filePath);
				FileFolder.getFileFolder();
				// 如果存在 直接加载
				final ViewHolder itemHolder = holder;
				itemHolder.loadingPath = filePath;
				if (mFile.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					itemHolder.image.setImageBitmap(bitmap);
				} else {
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								// Same reuse check as in the empty-size branch: the image is set
								// only if the holder still expects this file.
								if (mFile.exists() && filePath.equals(itemHolder.loadingPath)) {
									Bitmap bitmap = BitmapFactory.decodeFile(filePath);
									itemHolder.image.setImageBitmap(bitmap);
								}
							}
							super.handleMessage(msg);
						}
					};
					// 如果不存在，加载到本地
					GetObjectRequest get = new GetObjectRequest(YXTOSS.bucketName, "Upload/"
							+ imageList.get(position).getFileName());
					get.setxOssProcess(YXTOSS.smallImgSize);
					YXTOSS.oss.asyncGetObject(get,
							new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
								@Override
								public void onSuccess(GetObjectRequest request, GetObjectResult result) {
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

										android.os.Message msg = mHandler.obtainMessage();
										msg.what = 0;
										msg.sendToTarget();

									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											in.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}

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

        return convertView;
    }

    /**
     * image is the cell's view. loadingPath is the cached file the cell currently waits for, or
     * null when it waits for none.
     */
    class ViewHolder {
        public ImageView image;
        public String loadingPath;
    }
}
