/*
 * Starts the application: it sets JVM-wide system properties, initialises logging and proxy
 * support, logs the arguments, then uses the first argument to choose between the GUI, a retired
 * start mode and the command-line interface. A trailing user-home override is applied before that
 * dispatch, with %NAME% placeholders expanded from the environment.
 */
package galvovan;

import galvovan.cli.CommandLineInterface;
import galvovan.logg.LoggZookeeper;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.ParseException;

import se.pelrabex.mt.proxy.ProxySetup;

public class Main {

    /**
     * Reports true when the default screen's transform scales or otherwise alters coordinates,
     * i.e. is anything other than identity.
     */
    public static boolean isHiDPIDisplay() {
        final GraphicsConfiguration gfxConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
          .getDefaultConfiguration();
        final AffineTransform transform = gfxConfig.getDefaultTransform();
        return !transform.isIdentity();
    }

    public static void dumpThreadStack(Thread thread) {
        final StringBuilder builder = new StringBuilder().append('\n');
        // If reading the stack is refused, whatever was gathered so far (possibly just the
        // newline) is still logged.
        try {
            for (final StackTraceElement element : thread.getStackTrace()) {
                builder.append(element.toString()).append('\n');
            }
        } catch (SecurityException ignored) {}
        Logger.getLogger(Main.class.getName()).info(builder.toString());
    }

    public static void main(String[] args) throws Exception {
        // Set before any XPath factory is requested so the Saxon implementation is picked for the
        // DOM object model.
        System.setProperty("javax.xml.xpath.XPathFactory:http://java.sun.com/jaxp/xpath/dom", "net.sf.saxon.xpath.XPathFactoryImpl");

        final AppData appData = new AppData(Application.getVersion());

        LoggZookeeper.init();

        ProxySetup.initialize();

        Logger.getLogger(Main.class.getName()).log(Level.INFO, "Running with arguments: {0}", Arrays.asList(args));

        System.setProperty("java.locale.providers", "COMPAT,CLDR");

        if (args.length > 0) {
            try {
                // A trailing "-user.home=<path>" argument overrides the user home directory
                if ((args.length > 1) && (args[args.length - 1].startsWith("-user.home="))) {
                    // Limit 2 keeps any further '=' in the path, e.g. "-user.home=%HOME%/a=b"
                    // gives "%HOME%/a=b".
                    final String[] home = args[args.length - 1].split("=", 2);
                    if (home.length == 2) {
                        final String expandedHome = expandEnv(home[1]);
                        System.setProperty("user.home", expandedHome);
                    }
                }

                if ("-gui".equals(args[0])) {
                    Application.runGUI(null, appData);
                } else if ("-usb".equals(args[0])) {
                    Logger.getLogger(Main.class.getName()).log(Level.INFO, "USB start no longer available");
                } else
                if ("-jnlp".equals(args[0])) {
                    Logger.getLogger(Main.class.getName()).log(Level.INFO, "Java WebStart no longer available");
                    System.exit(0);
                } else {
                    System.setProperty("se.pelrabex.commandline", Boolean.toString(true));
                    // The first argument is dropped, but any trailing "-user.home=" argument is
                    // still passed to the CLI.
                    CommandLineInterface.startCLI(appData, Arrays.copyOfRange(args, 1, args.length));
                }
            } catch (final ParseException ex) {
                System.out.println("Failed to parse command line: " + ex.getMessage());
            }
        } else {
            Application.runGUI(null, appData);
        }
    }

    // Replaces %NAME% placeholders with the values of the matching environment variables
    private static String expandEnv(String s) {
        final Pattern expr = Pattern.compile("\\%([A-Za-z0-9_]+)\\%");
        Matcher matcher = expr.matcher(s);
        // The matcher scans the original string while s is rewritten, so each placeholder found is
        // replaced everywhere in s.
        while (matcher.find()) {
            // Names are upper-cased, so %home% reads HOME; an unset variable expands to an empty
            // string.
            String envValue = System.getenv(matcher.group(1).toUpperCase());
            if (envValue == null) {
                envValue = "";
            }
            final Pattern subexpr = Pattern.compile(Pattern.quote(matcher.group(0)));
            s = subexpr.matcher(s).replaceAll(Matcher.quoteReplacement(envValue));
        }
        return s;
    }
}
