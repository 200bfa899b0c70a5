/*
 * One image record with id, thumbnail and full paths and a selection flag. It is Serializable so
 * lists of these can travel in Intent extras.
 */
package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import java.io.Serializable;

/**
 * 图像项
 */
public class ImageItem implements Serializable {

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
