package se.pelrabex.mt.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** File helpers. */
public class FileUtil {

	/** Copies the folder src into dest, replacing existing files, and tells each percent of its files and folders copied. */
	public static void copyOverwriteDirectory(File src, File dest, IntConsumer progress) throws IOException {
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(src.toPath())) {
			paths = walk.collect(Collectors.toList());
		}
		for (int i = 0; i < paths.size(); i++) {
			Path to = dest.toPath().resolve(src.toPath().relativize(paths.get(i)).toString());
			if (Files.isDirectory(paths.get(i))) {
				Files.createDirectories(to);
			} else {
				Files.copy(paths.get(i), to, StandardCopyOption.REPLACE_EXISTING);
			}
			for (int percent = i * 100 / paths.size() + 1; percent <= (i + 1) * 100 / paths.size(); percent++) {
				progress.accept(percent);
			}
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
