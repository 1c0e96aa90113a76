/*
 * A modal dialog shows a plain-text report and can save it. createReport writes a header with the
 * time, version, Java and OS, and licence state, then the stack trace and the application log. The
 * report is built once when the dialog is created. The Save button writes whatever the text area
 * holds to a file the user picks.
 */
package se.pelrabex.mt.support;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.logg.LoggZookeeper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.pelrabex.extensions.activation.Activation;

/** Shows an error report (error, stack trace, licence state, log) and saves it to a file for support. */
public class ErrorReportDialog extends JDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final JTextArea reportArea = new JTextArea();

	public ErrorReportDialog(Frame owner, Activation activation, Throwable throwable) {
		super(owner, langBundle.getString("ErrorReportDialog.title"), true);
		reportArea.setText(createReport(activation, throwable));
		reportArea.setEditable(false);
		reportArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// The caret is moved to 0 after setText, so the view opens at the top of the report, not
		// at its end.
		reportArea.setCaretPosition(0);

		final JButton save = new JButton(langBundle.getString("ErrorReportDialog.save"));
		save.addActionListener(e -> save());
		final JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(save);
		buttons.add(close);
		final JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(langBundle.getString("ErrorReportDialog.description")), BorderLayout.NORTH);
		panel.add(new JScrollPane(reportArea), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		// Save is the default button, so Enter saves the report.
		getRootPane().setDefaultButton(save);
		setSize(700, 500);
	}

	static String createReport(Activation activation, Throwable throwable) {
		final StringWriter out = new StringWriter();
		final PrintWriter w = new PrintWriter(out);
		w.println("Error report " + new Date());
		w.println("Version: " + Application.getVersionName());
		w.println("Java: " + System.getProperty("java.version") + ", " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
		// A null activation gives "unknown". Otherwise the licence is shown as demo or licensed.
		w.println("Licence: " + (activation == null ? "unknown" : activation.isDemoLicense() ? "demo" : "licensed"));
		w.println();
		// With a null throwable, the report has no stack trace section.
		if (throwable != null)
			throwable.printStackTrace(w);
		w.println();
		w.println("Log:");
		// If fetching the log fails at runtime, a note goes in its place, so a report is still
		// produced.
		try {
			w.println(LoggZookeeper.getTextLog());
		} catch (RuntimeException ex) {
			w.println("(log not available: " + ex + ")");
		}
		// The writer is flushed so that every printed line is in the StringWriter before it is
		// read.
		w.flush();
		return out.toString();
	}

	private void save() {
		final JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("error-report.txt"));
		// If the user cancels the file chooser, the dialog stays open.
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			// The file is written as UTF-8 and replaces any existing file. The dialog closes only
			// after a successful write.
			Files.write(chooser.getSelectedFile().toPath(), reportArea.getText().getBytes(StandardCharsets.UTF_8));
			dispose();
		} catch (IOException ex) {
			// On failure, the error is logged and shown, and the dialog stays open so the user can
			// try another file.
			Logger.getLogger(ErrorReportDialog.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
