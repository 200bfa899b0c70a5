/*
 * Creates the image directory at ConstantYXT.fileFolder, with missing parents, when it does not
 * yet exist.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import java.io.File;

public class FileFolder {

	public static void getFileFolder() {
		File folder = new File(ConstantYXT.fileFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
	}
}
