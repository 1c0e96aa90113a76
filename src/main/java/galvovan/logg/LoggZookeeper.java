/*
 * Sets up process-wide java.util.logging output at startup: a handler on the root logger copies
 * each record into an in-memory buffer, and a second handler appends to a size-limited log file in
 * the folder named by a system property. init must run before getTextLog, because the handler and
 * buffer that getTextLog flushes and reads are only created there. getLogFile returns null until
 * the file handler has been added.
 */
package galvovan.logg;

import galvovan.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Captures log output while the application runs. Captured text is made
 * available to the application.
 */
public class LoggZookeeper {

	/**
	 * Buffer behind the in-memory handler; it holds the whole session's formatted log text and is
	 * read back by getTextLog.
	 */
	private static ByteArrayOutputStream outputStream;
	private static StreamHandler handler;
	private static FileHandler fileHandler;
	private static Path logFile;


	/** Initialize logging early in the startup process. */
	public static void init() {
		outputStream = new ByteArrayOutputStream();
		handler = new StreamHandler(outputStream, new SimpleFormatter());
		handler.setLevel(Level.FINEST);
		Logger.getLogger("").addHandler(handler);
		try {
			addFileLogger();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Every root handler, including any console handler, stops filtering by level, so the
		// loggers' own levels decide what is written.
		for (Handler h : LogManager.getLogManager().getLogger("").getHandlers()) {
			h.setLevel(Level.FINEST);
		}
		
		Logger.getLogger(LoggZookeeper.class.getName()).log(Level.INFO, "Starting 2c8 Modeling Tool " + Application.getVersionName());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				Logger.getLogger("").info("Shutting down.");
			}
		});
	}

	private static void addFileLogger() throws IOException {
		File dir = new File(System.getProperty("2c8.appdata.local"));
		// If the folder is missing and cannot be created, no file handler is added and logFile
		// stays null.
		if (!dir.exists() && !dir.mkdir()) {
			return;

		}
		// The pattern has no %-tokens and the count is 1, so there is a single file limited to
		// 1024 * 1024 = 1,048,576 bytes, and true appends to what earlier runs wrote.
		fileHandler = new FileHandler(dir.getAbsolutePath() + "/2conciliate.log", 1024 * 1024, 1, true);
		logFile = new File(dir, "2conciliate.log").toPath();
		fileHandler.setEncoding("UTF-8");
		fileHandler.setLevel(Level.FINEST);
		fileHandler.setFormatter(new SimpleFormatter());
		Logger.getLogger("").addHandler(fileHandler);
	}

	/** @return log output as text. */
	public static String getTextLog() {
		String log = "<<encoding not found when creating log>>";
		// The handler buffers formatted output, so it is flushed first to make the byte buffer
		// hold every record published so far.
		handler.flush();
		try {
			// If decoding throws, the placeholder text set above is returned instead.
			log = outputStream.toString("UTF-8");
		} catch (Exception e) {
		}
		return log;
	}
        
        /** @return path of the file the log is written to. */
	public static Path getLogFile() {
            return logFile;
	}
}
