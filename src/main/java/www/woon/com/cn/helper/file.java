/*
 * Writes a string to a file path as UTF-8, replacing any content the file already has.
 */
package www.woon.com.cn.helper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写.
 */
public class file {

	/** 把文本写入文件 (UTF-8, 覆盖) */
	public static void writeSDFile(String path, String content) throws IOException {
		// Creates the file or truncates an existing one. A missing parent directory raises
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			// The stream is closed even when the write fails, and the IOException still reaches
			// the caller.
			out.close();
		}
	}
}
