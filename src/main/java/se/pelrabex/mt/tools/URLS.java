package se.pelrabex.mt.tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * URL helpers and the {@code icon:} scheme. {@code icon:t16/x.png} is the classpath resource {@code /icons/t16/x.png};
 * when it is missing, a blank transparent PNG of the size named by the path (t16/o16 16, t24 24, t32 32,
 * model/24/.. 24) is served instead. The scheme works JVM-wide through {@link IconHandlerProvider} (registered in
 * META-INF/services/java.net.spi.URLStreamHandlerProvider).
 */
public class URLS {

	private static final Pattern SIZE = Pattern.compile("(?:^|/)[a-z]*(\\d+)(?:/|$)");

	public static URL createURL(String spec) {
		try {
			return new URL(spec);
		} catch (MalformedURLException ex) {
			throw new IllegalArgumentException(spec, ex);
		}
	}

	/** Pixel size named by an icon path, 16 when it names none. */
	public static int getIconSize(String path) {
		Matcher m = SIZE.matcher(path);
		return m.find() ? Integer.parseInt(m.group(1)) : 16;
	}

	static byte[] blankPng(int size) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
			return out.toByteArray();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public static class IconHandlerProvider extends URLStreamHandlerProvider {
		@Override
		public URLStreamHandler createURLStreamHandler(String protocol) {
			return "icon".equals(protocol) ? new IconHandler() : null;
		}
	}

	static class IconHandler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			String path = url.getPath().startsWith("/") ? url.getPath().substring(1) : url.getPath();
			URL resource = URLS.class.getResource("/icons/" + path);
			if (resource != null) {
				return resource.openConnection();
			}
			if (path.contains("@2x")) {
				throw new FileNotFoundException(url.toString());
			}
			return new URLConnection(url) {
				@Override
				public void connect() {
				}

				@Override
				public InputStream getInputStream() {
					return new ByteArrayInputStream(blankPng(getIconSize(path)));
				}

				@Override
				public String getContentType() {
					return "image/png";
				}
			};
		}
	}
}
