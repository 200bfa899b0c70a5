/*
 * Maps a file name to a drawable id for file messages.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.file;

import java.util.Locale;

import cn.com.ixvozo.shopping.R;

/**
 * 文件消息的图标：按文件名的扩展名选择
 */
public class FileIcons {

	public static int smallIcon(String fileName) {
		String ext = "";
		// The extension is the text after the last dot, lower-cased with Locale.US so "Report.PDF"
		// gives "pdf" under any device locale. A null name, a name with no dot, or one ending in a
		// dot gives "", which falls to the unknown icon.
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0) {
			ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
		}
		switch (ext) {
			case "pdf":
				return R.drawable.nim_file_pdf;
			case "doc":
			case "docx":
				return R.drawable.nim_file_word;
			case "xls":
			case "xlsx":
				return R.drawable.nim_file_excel;
			case "ppt":
			case "pptx":
				return R.drawable.nim_file_ppt;
			case "txt":
				return R.drawable.nim_file_txt;
			case "png":
			case "jpg":
			case "jpeg":
			case "gif":
				return R.drawable.nim_file_image;
			case "mp3":
				return R.drawable.nim_file_audio;
			case "mp4":
				return R.drawable.nim_file_video;
			default:
				return R.drawable.nim_file_unknown;
		}
	}
}
