/*
 * Exports one repository in command-line mode and maps the outcome to a process exit status. run
 * parses the options first, so a bad command line throws ParseException before anything starts. It
 * then starts the extension framework, optionally connects to a named server, opens the
 * repository, passes the -D parameters and the profile to CustomExportCLI, writes into the output
 * folder and closes the repository. Any later failure is logged, printed and returned as status 1,
 * and the framework is closed in every case once parsing succeeded.
 */
package galvovan.cli;

import galvovan.AppData;
import galvovan.ApplicationProfileDudemeister;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.settings.ServerSettingsManager;

/**
 * Command-line mode: exports a repository with a publish profile into a folder,
 * without a window. Example (after the command word, e.g. "export"):
 * -repository "Demo" -profile web.publishx -output out -D key=value
 */
public class CommandLineInterface {

	static Options createOptions() {
		final Options options = new Options();
		// repository and output are required, so the parser rejects a command line lacking either.
		options.addOption(Option.builder("r").longOpt("repository").hasArg().argName("title").required().desc("repository to export").build());
		options.addOption(Option.builder("s").longOpt("server").hasArg().argName("name").desc("server from the server settings (default: local)").build());
		options.addOption(Option.builder("o").longOpt("output").hasArg().argName("folder").required().desc("output folder").build());
		final OptionGroup profile = new OptionGroup();
		profile.addOption(Option.builder("p").longOpt("profile").hasArg().argName("file").desc("publish profile file (.publishx)").build());
		profile.addOption(Option.builder("n").longOpt("profilename").hasArg().argName("name").desc("name of a publish profile").build());
		// Exactly one of -p and -n must be given; the group rejects both or neither.
		profile.setRequired(true);
		options.addOptionGroup(profile);
		// Each -D value is split at '=' and collected by getOptionProperties; e.g. -D lang=en
		// gives key lang with value en.
		options.addOption(Option.builder("D").hasArgs().valueSeparator('=').argName("key=value").desc("parameter for the publish service").build());
		return options;
	}

	public static void startCLI(AppData appData, String[] args) throws ParseException {
		// Ends the process with run's status; a ParseException propagates before exit is called.
		System.exit(run(args));
	}

	/** Parses the arguments (ParseException when wrong) and runs the export; returns the exit status. */
	static int run(String[] args) throws ParseException {
		final List<String> list = new ArrayList<>(Arrays.asList(args));
		// Only the last argument is checked; a trailing -user.home=... is dropped because the
		// parser would reject it as an unknown option.
		if (!list.isEmpty() && list.get(list.size() - 1).startsWith("-user.home="))
			list.remove(list.size() - 1);
		final CommandLine cl = new DefaultParser().parse(createOptions(), list.toArray(new String[0]));

		ApplicationProfileDudemeister.initProfile();
		try {
			ExtensionFramework.start();
			final MTStore store = ExtensionFramework.getStore();
			// Stays null without -s, which the option text calls the local default.
			Server server = null;
			if (cl.hasOption("server")) {
				// If several servers share the name, the last match wins.
				for (Server s : ServerSettingsManager.getInstance().loadServers())
					if (s.getName().equals(cl.getOptionValue("server")))
						server = s;
				if (server == null)
					throw new IllegalArgumentException("Unknown server: " + cl.getOptionValue("server"));
				store.connect(server);
			}
			store.openRepository(server, cl.getOptionValue("repository"));

			final Map<String, String> parameters = new HashMap<>();
			cl.getOptionProperties("D").forEach((k, v) -> parameters.put(k.toString(), v.toString()));
			final CustomExportCLI export = new CustomExportCLI(parameters);
			if (cl.hasOption("profile"))
				export.setProfileFile(new File(cl.getOptionValue("profile")));
			else
				export.setProfileName(cl.getOptionValue("profilename"));
			final File output = new File(cl.getOptionValue("output"));
			output.mkdirs();
			export.export(new CustomExportCLI.CliFileUpload(output));
			store.closeRepository();
			System.out.println();
			System.out.println("Export finished: " + output.getAbsolutePath());
			return 0;
		} catch (Exception ex) {
			Logger.getLogger(CommandLineInterface.class.getName()).log(Level.SEVERE, "Export failed", ex);
			// Prints the message, or the exception's own text when it has none.
			System.out.println(ex.getMessage() != null ? ex.getMessage() : ex.toString());
			return 1;
		} finally {
			// Also runs after an export failure; not reached on ParseException, which is thrown
			// before the try.
			ExtensionFramework.close();
		}
	}
}
