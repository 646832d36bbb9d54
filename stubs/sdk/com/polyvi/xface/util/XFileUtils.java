// Stand-in for Polyvi xFace's XFileUtils (file helpers of the xFace engine). Text is UTF-8.
package com.polyvi.xface.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class XFileUtils {
	/** Whole file as text, or null when it is missing or unreadable. */
	public static String readFileContent(String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** Creates the file, and any missing parent folders, unless it exists; true if it exists after. */
	public static boolean createFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Creates or overwrites the file with the text; true on success. */
	public static boolean writeFileByString(String filePath, String content) {
		try {
			Files.write(new File(filePath).toPath(), content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
