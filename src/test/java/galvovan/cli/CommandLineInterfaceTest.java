/*
 * Tests the command-line export by running the program in a separate JVM and checking its exit
 * status and printed output, and checks that option parsing rejects missing and unknown options.
 * The child JVM starts in this class's main. That method restores the demo repository under a new
 * temporary home, closes the framework and then passes the arguments to Main.
 */
package galvovan.cli;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.Main;
import galvovan.gui.GuiTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishService;

class CommandLineInterfaceTest {

	/** In a new JVM: restores the demo repository in a new home, then starts the program with the arguments. */
	public static void main(String[] args) throws Exception {
		GuiTestSupport.start().restoreDemoRepository(null);
		// Closed before Main runs, so Main begins its own start with the framework stopped.
		ExtensionFramework.close();
		Main.main(args);
	}

	/** Runs the program in a new JVM; returns the exit status and what it printed. */
	static String runProgram(String... args) throws Exception {
		// Uses the same Java installation and class path as the test, runs headless, and names
		// this class as the main class so the child runs main above.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), CommandLineInterfaceTest.class.getName()));
		command.addAll(List.of(args));
		// Standard error is discarded. Standard output is read to its end before waiting, so the
		// child cannot stall on a full pipe.
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(3, TimeUnit.MINUTES));
		// Result form: status, newline, output. For example "0\n..." means success, which the
		// tests check with startsWith.
		return p.exitValue() + "\n" + out;
	}

	@Test
	void exportFillsTheFolderWithTheDemoPagesReplacingAnEarlierExport() throws Exception {
		GuiTestSupport.start();
		PublishService html = (PublishService) ExtensionFramework
				.waitForServices(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-service", null, 10000).get();
		File dir = Files.createTempDirectory("cli").toFile(), profile = new File(dir, "web.publishx"), out = new File(dir, "out");
		html.exportProfile(html.createProfile("Web"), profile);
		out.mkdirs();
		Files.writeString(new File(out, "index.html").toPath(), "earlier export");

		// The profile file comes from the default "Web" profile of the first HTML service. The
		// export must overwrite index.html and print progress lines.
		String result = runProgram("export", "-repository", "Demo repository", "-profile", profile.getPath(), "-output", out.getPath());
		assertTrue(result.startsWith("0\n") && result.contains("Writing pages (1/2)") && result.contains("10%"), result);
		String index = Files.readString(new File(out, "index.html").toPath());
		assertTrue(index.contains("<li>") && !index.contains("earlier export"), index);
		assertTrue(new File(out, "models").list().length > 0);

		PublishService html2 = (PublishService) ExtensionFramework
				.waitForServices(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-html-v2", null, 10000).get();
		html2.exportProfile(html2.createProfile("Web v2"), profile);
		// The same file is overwritten with a profile of the second HTML service, and the same
		// command must still succeed.
		result = runProgram("export", "-repository", "Demo repository", "-profile", profile.getPath(), "-output", out.getPath());
		assertTrue(result.startsWith("0\n"), result);

		// Short option forms. -n names a profile that does not exist, so the expected result is
		// status 1 and the error message.
		result = runProgram("export", "-r", "Demo repository", "-n", "No such profile", "-o", out.getPath());
		assertTrue(result.startsWith("1\n") && result.contains("Could not find profile with name: No such profile"), result);
	}

	@Test
	void aMissingOrUnknownOptionIsAParseError() {
		// The first call has no -o output option, so it raises MissingOptionException. In the
		// second call -x is unknown.
		assertThrows(MissingOptionException.class, () -> CommandLineInterface.run(new String[] { "-r", "Demo", "-p", "web.publishx" }));
		assertThrows(UnrecognizedOptionException.class, () -> CommandLineInterface.run(new String[] { "-r", "Demo", "-x", "-o", "out" }));
	}
}
