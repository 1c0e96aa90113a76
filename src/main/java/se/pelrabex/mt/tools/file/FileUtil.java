package se.pelrabex.mt.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File helpers. */
public class FileUtil {

	/** Copies the folder src into dest recursively, replacing existing files. */
	public static void copyOverwriteDirectory(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			if (!dest.isDirectory() && !dest.mkdirs()) {
				throw new IOException("Could not create " + dest);
			}
			for (File f : src.listFiles()) {
				copyOverwriteDirectory(f, new File(dest, f.getName()));
			}
		} else {
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static File createTempDir(String prefix) throws IOException {
		return Files.createTempDirectory(prefix).toFile();
	}

	/** Deletes a file or folder with everything in it. @return true when it no longer exists. */
	public static boolean deltree(File dir) throws IOException {
		File[] children = dir.listFiles();
		if (children != null && !Files.isSymbolicLink(dir.toPath())) {
			for (File f : children) {
				deltree(f);
			}
		}
		Files.deleteIfExists(dir.toPath());
		return !dir.exists();
	}

	/** A file name made from a title: characters not allowed in file names become '_'. */
	public static String getAllowedFileName(String name) {
		String s = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		while (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.isEmpty() ? "_" : s;
	}
}
