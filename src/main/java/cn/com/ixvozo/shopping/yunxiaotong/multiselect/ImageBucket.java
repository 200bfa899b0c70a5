/*
 * Holds one album folder's name, image count and image list for the folder grid.
 */
package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import java.util.List;

/**
 * 封装一个文件夹相关信息， 包括文件夹名称，包含图片数量以及包含的图片
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
