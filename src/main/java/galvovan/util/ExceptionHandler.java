/*
 * Reports an uncaught throwable to the user. The public show methods log it, then let
 * handleThrowable settle known cases: it ignores some, shows a specific message box for others, or
 * starts a connection check once for remote stores. Only when none of those apply does it build
 * one modal dialog with Exit, Close and Report buttons. Two static flags are shared between these
 * paths. dialogShowing keeps a second dialog from opening while one is up, and connectionLost
 * limits the connection check to the first failure until resetConnectionStatus clears it.
 */
package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.store.MTConnectException;
import se.pelrabex.extensions.store.MTRevisionException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.server.AccessDeniedException;
import se.pelrabex.mt.server.RevisionException;
import se.pelrabex.mt.server.ServiceConnectException;
import se.pelrabex.mt.server.ServletConnectionException;
import se.pelrabex.mt.support.ErrorReportDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Exception handler and error reporting dialog.
 */
public class ExceptionHandler extends JDialog {

    /**
     * Loaded once at class initialisation; every user-visible text here is looked up in it, except
     * the literal "Error" titles.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Pixel size applied before layout; the dialog is never packed, so this size is what is shown.
     */
    private static final int WINDOW_WIDTH = 470;
    private static final int WINDOW_HEIGHT = 180;
    /**
     * True while a handler dialog is visible or a connection check runs; any further generic
     * dialog is dropped rather than queued.
     */
    private static boolean dialogShowing = false;
    /**
     * Set on the first connection failure against a remote store; later connection failures are
     * swallowed silently until resetConnectionStatus runs.
     */
    private static boolean connectionLost = false;

    private final JButton closeButton;
    private final JButton exitButton;
    private final JButton reportButton;
    private final Throwable throwable;
    private final JLabel headingLabel;
    private final JLabel descriptionLabel;

    /**
     * Modal and owned by the main frame, which may be null before startup finishes; labels stay
     * empty and the close button unlabelled until show fills them.
     */
    ExceptionHandler(Throwable throwable) {
        super(Application.getMainFrame(), true);
        headingLabel = new JLabel();
        descriptionLabel = new JLabel();
        closeButton = new JButton();
        exitButton = new JButton(langBundle.getString("_Exit_Application_"));
        reportButton = new JButton(langBundle.getString("Report..."));

        this.throwable = throwable;
        toFront();
    }

    /**
     * Uses the localized "Close" label; the work still happens later on the event thread, through
     * the two-argument overload.
     */
    public static void show(Throwable aThrowable) {
        show(aThrowable, langBundle.getString("Close"));
    }

    /**
     * Call this once the connection is usable again, so the next connection failure opens the
     * connection check instead of being swallowed.
     */
    public static void resetConnectionStatus() {
        connectionLost = false;
    }

    /**
     * Posts to the event thread, so it may be called from any thread and returns at once. A null
     * closeButtonText produces a dialog that can only be left through Exit.
     */
    public static void show(final Throwable aThrowable, final String closeButtonText) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                show(aThrowable, closeButtonText,
                        langBundle.getString("An_error_has_occurred"),
                        langBundle.getString("An_error_has_unfortunately_occurred."),
                        langBundle.getString("Please_take_some_time..."));
            }
        });
    }

    /**
     * Order matters: log first, then specific handling, then the single-dialog guard, then build.
     * Null title, header or description leave the defaults in place.
     */
    private static void show(Throwable aThrowable, String closeButtonText, String dialogTitle, String header, String description) {
        try {
            // Every throwable is logged, including ones handleThrowable later ignores and ones
            // dropped by the dialogShowing guard.
            Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, null, aThrowable);

            // handleThrowable may already have shown its own message box or chosen to ignore the
            // throwable; true means nothing more is shown.
            if (handleThrowable(aThrowable)) {
                //throwable is already handled in a more specific way: do not display any dialog
                return;
            } else if (aThrowable instanceof ServletConnectionException) {
                // Adds the bare message as a separate record for servlet connection failures that
                // fell through to the generic dialog.
                Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, aThrowable.getMessage());
            }

            // A second throwable arriving while a dialog is open is logged but not shown.
            if (dialogShowing) {
                //there can't be two
                return;
            }

            Application.hideWaitCursor();
            if (isToby()) {
                // The alternative dialog receives the same throwable and close text and is centred
                // on the screen instead of on the main frame.
                Toby toby = new Toby(Application.getMainFrame(), true, aThrowable, closeButtonText);
                toby.setLocationRelativeTo(null);
                toby.setVisible(true);
            } else {
                ExceptionHandler handler = new ExceptionHandler(aThrowable);
                handler.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
                // Called after setSize; it only adds components, so the 470x180 size stays.
                handler.initComponents();
                if (Application.getMainFrame() != null) {
                    handler.setLocationRelativeTo(Application.getMainFrame());
                } else {
                    // No owner frame, so centre on the screen manually: on a 1920x1080 screen, x =
                    // 960 - 235 = 725 and y = 540 - 90 = 450.
                    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                    int x = (dim.width / 2) - (handler.getWidth() / 2);
                    int y = (dim.height / 2) - (handler.getHeight() / 2);
                    handler.setLocation(x, y);
                }

                if (closeButtonText != null) {
                    handler.closeButton.setText(closeButtonText);
                } else {
                    // With the close button hidden, the window listener added in initButtons does
                    // nothing, and DO_NOTHING_ON_CLOSE keeps the title-bar close from dismissing
                    // the dialog.
                    handler.closeButton.setVisible(false);
                    handler.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                }

                if (dialogTitle != null)
                    handler.setTitle(dialogTitle);

                if (header != null)
                    handler.headingLabel.setText(header);

                if (description != null)
                    handler.descriptionLabel.setText("<html>" + description + "</html>");

                // setVisible on a modal dialog blocks until it is hidden, so dialogShowing is
                // cleared only after the user dismisses it.
                dialogShowing = true;
                handler.setVisible(true);

                dialogShowing = false;
            }
        } catch(HeadlessException ex) {
            // The exception's own message is shown because the dialog could not be built.
            Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, "Failed to show exception dialog.", ex);
            JOptionPane.showMessageDialog(null, ex.getMessage(), langBundle.getString("Exception_in_error_handler"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private static boolean isToby() {
        return false;
    }

    /**
     * Returns true when this throwable, or one in its cause chain, was dealt with, either silently
     * ignored or shown in a specific message box, and false otherwise. The checks run in order and
     * the first match wins. A null argument returns false, which also ends the cause recursion.
     */
    public static boolean handleThrowable(Throwable t) {
        if (t == null) {
            return false;
        }

        // Null pointer exceptions thrown with a method named like isFileSystemRoot or
        // updateTimelines anywhere on the stack are swallowed without any message.
        if (t instanceof NullPointerException) {
            for (StackTraceElement stackTraceElement : t.getStackTrace()) {
                if (stackTraceElement.getMethodName().contains("isFileSystemRoot"))
                    return true;
                else if (stackTraceElement.getMethodName().contains("updateTimelines"))
                    return true;
            }

        }

        // Matches "Table" followed later by "not found;" and then anything, including line breaks,
        // because (.|\s)* also covers newlines. For example "Table \"X\" not found; SQL
        // statement:\nSELECT ..." matches.
        if ((t.getMessage() != null) && t.getMessage().matches(".*Table.*not found;(.|\\s)*")) {
            JOptionPane.showMessageDialog(null, langBundle.getString("TableNotFound.message"), langBundle.getString("TableNotFound.title"),
                                          JOptionPane.ERROR_MESSAGE);
            return true;
        } else if ((t instanceof ServiceConnectException) || (t instanceof MTConnectException) || (t instanceof SocketTimeoutException)) {
            //Connection to server broken
            MTStore store = ExtensionFramework.getStore();
            // Only the first failure against a remote store opens the check. The method returns
            // true in every case, so even a local store never gets the generic dialog for these
            // exceptions.
            if (!connectionLost && store.isRemote()) {
                connectionLost = true;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the repository manager window as parent when the main
                        // frame is missing or hidden, for example before a repository is opened.
                        JFrame parent = Application.getMainFrame();
                        if ((parent == null) || !parent.isVisible()) {
                            parent = RepositoryManager.instance();
                        }
                        // Suppresses generic dialogs while the connection check runs; the callback
                        // clears the flag when the check ends.
                        dialogShowing = true;
                        ConnectionLostDialog.checkConnection(parent, () -> dialogShowing = false);
                    }
                });
            }
            return true;
        } else if (t instanceof RevisionException || t instanceof MTRevisionException) {
            // Revision conflicts from either layer get the same localized message.
            JOptionPane.showMessageDialog(null, langBundle.getString("RevisionException.messageBody"), langBundle.getString("RevisionException.messageTitle"),
                                          JOptionPane.ERROR_MESSAGE);
            return true;
        }
        if (t instanceof FileNotFoundException) {
            // Any FileNotFoundException gets a generic localized message; its own message, which
            // usually names the file, is not shown.
            JOptionPane.showMessageDialog(null, langBundle.getString("file.not.found.exception.message"), langBundle.getString("file.not.found.exception.title"),
                                          JOptionPane.ERROR_MESSAGE);
            return true;
        }
        // Only this exact message is handled; other access-denied errors fall through to the cause
        // check and possibly the generic dialog.
        if (t instanceof AccessDeniedException && "User cannot write to this symbol".equals(t.getMessage())) {
            JOptionPane.showMessageDialog(null, langBundle.getString("AccessDeniedException.message"), langBundle.getString("AccessDeniedException.title"),
                                          JOptionPane.ERROR_MESSAGE);
            return true;
        }
        if (t instanceof IllegalArgumentException) {
            // Ignored only when thrown with a JXTreeTable isHierarchical frame on the stack.
            for (StackTraceElement stackTraceElement : t.getStackTrace()) {
                if (stackTraceElement.getClassName().contains("JXTreeTable")
                    && stackTraceElement.getMethodName().contains("isHierarchical")) {
                    return true;
                }
            }
        }
        if (t instanceof NullPointerException) {
            for (StackTraceElement stackTraceElement : t.getStackTrace()) {
                // The class name must match exactly, but the method name only needs to contain
                // paintMenuBarBackground.
                if (stackTraceElement.getClassName().equals("com.apple.laf.AquaMenuPainter")
                    && stackTraceElement.getMethodName().contains("paintMenuBarBackground")) {
                    return true;
                }
            }
        }
        // Only the top frame is inspected; the length check keeps an empty stack trace from
        // raising an index error here.
        if (t instanceof ArrayIndexOutOfBoundsException && t.getStackTrace().length > 0) {
            StackTraceElement e  = t.getStackTrace()[0];
            if (e.getClassName().equals(BasicTabbedPaneUI.class.getName())) {
                return true;
            }
        }
        if (t instanceof IOException && t.getMessage() != null && t.getMessage().contains("Failed to create temporary directory")) {
            // Shows the raw message with an unlocalized "Error" title.
            JOptionPane.showMessageDialog(null, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return true;
        }
        // Requires this exact message text; a RuntimeException with any other message falls
        // through.
        if (t instanceof RuntimeException && "Failed to start db/create entity manager".equals(t.getMessage())) {
            JOptionPane.showMessageDialog(null, langBundle.getString("ExceptionHandler.failedToStartDBMessage"),
                                          langBundle.getString("ExceptionHandler.failedToStartDBTitle"), JOptionPane.ERROR_MESSAGE);
            return true;
        }
        if (t instanceof SQLException && t.getMessage() != null && t.getMessage().contains("Missing lob entry")) {
            // Reuses the start-failure title, with a message about a damaged database.
            JOptionPane.showMessageDialog(null, langBundle.getString("ExceptionHandler.corruptDBMessage"),
                                          langBundle.getString("ExceptionHandler.failedToStartDBTitle"), JOptionPane.ERROR_MESSAGE);
            return true;
        }
        if (t instanceof IOException && t.getMessage() != null && t.getMessage().contains("The semaphore timeout period has expired")) {
            //A semaphore timeout here usually means the path is too long
            JOptionPane.showMessageDialog(null, langBundle.getString("ExceptionHandler.tooLongPath"), "Error", JOptionPane.ERROR_MESSAGE);
            return true;
        }
        // Ignored only when a method named like repostIfFollowsKeyEvents is on the stack.
        if (t instanceof NoSuchElementException) {
            for (StackTraceElement stackTraceElement : t.getStackTrace()) {
                if (stackTraceElement.getMethodName().contains("repostIfFollowsKeyEvents")) {
                    return true;
                }
            }
        }
        // Compared by class name string, so no compile-time reference to the H2 driver class is
        // needed.
        if ("org.h2.jdbc.JdbcSQLException".equals(t.getClass().getName())) {
            if (t.getCause() instanceof IOException) {
                // Yes ends the process with status 1. No returns true, so no further dialog
                // appears and the application keeps running.
                int result = JOptionPane.showConfirmDialog(null,
                                             langBundle.getString("ExceptionHandler.cannotAccessDB"),
                                             "",
                                             JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION)
                    System.exit(1);
                return true;
            }
            // Same yes/no choice as above, for concurrent update conflicts.
            if(t.getMessage().contains("Concurrent update")) {
                int result = JOptionPane.showConfirmDialog(null,
                                             langBundle.getString("ExceptionHandler.concurrentUpdate"),
                                             "",
                                             JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION)
                    System.exit(1);
                return true;
            }
        }
        if (t instanceof InvocationTargetException) {
            // Unwraps reflective calls so the real exception is matched.
            return handleThrowable(((InvocationTargetException) t).getTargetException());
        }
        // Walks the cause chain. A null cause ends with false, and a self-referencing cause stops
        // the loop. For example, a RuntimeException wrapping a FileNotFoundException matches
        // nothing at the top, recurses into the cause, shows the file-not-found box and returns
        // true.
        if (t.getCause() != t) {
            return handleThrowable(t.getCause());

        }
        return false;
    }

    //We do "gui as code" here.
    private void initComponents() {
        setLayout(new BorderLayout());
        // Derives a bold copy of the label's current font.
        headingLabel.setFont(headingLabel.getFont().deriveFont(Font.BOLD));

        // Listeners are wired before the panel is added, so the buttons are live as soon as the
        // dialog shows.
        initButtons();
        add(createComponentsCollapsed(), BorderLayout.CENTER);

        // Enter triggers Report. Focus is requested later on the event thread because a component
        // only accepts focus once its window is showing.
        getRootPane().setDefaultButton(reportButton);
        SwingUtilities.invokeLater(new Runnable(){@Override
            public void run(){
            reportButton.requestFocusInWindow();
        }});
    }

    /**
     * Three-row grid: the icon in column 0 spans the heading and description rows, and the texts
     * span columns 1 to 4. Buttons sit in row 2: Exit in columns 0 to 1, Close in 2 to 3, Report
     * in column 4 anchored right.
     */
    private JPanel createComponentsCollapsed() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        HiDpiIcon icon = new HiDpiIcon(getClass().getResource("/images/sign_forbidden.png"));
        JLabel iconLabel = new JLabel(icon);

        // Vertical weight 1.0 on the icon's rows takes the spare height of the fixed-size dialog,
        // keeping the buttons at the bottom.
        panel.add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(22, 10, 0, 20), 0, 0));
        panel.add(headingLabel, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(22, 0, 0, 0), 0, 0));
        panel.add(descriptionLabel, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL,
                                                           new Insets(0, 0, 25, 0), 0, 0));

        // ipadx 5 widens each button by five pixels on each side.
        panel.add(exitButton, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                                     GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 0, 0, 5), 5, 0));
        panel.add(closeButton, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(0, 0, 0, 0), 5, 0));
        panel.add(reportButton, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHEAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, 0, 0, 0), 5, 0));
        return panel;
    }

    private void initButtons() {
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exits regardless of any unsaved state; the process is shut down with an error.
                Application.shutDownWithError();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the dialog first. If neither the main frame nor the repository manager is
                // visible, the application has no usable window and is shut down. Otherwise the
                // dialog is disposed.
                setVisible(false);
                // No main frame? -> The application didn't start -> shut down
                if ((Application.getMainFrame() == null || !Application.getMainFrame().isVisible())
                    && !RepositoryManager.instance().isVisible()) {
                    Application.shutDownWithError();
                }

                dispose();
            }
        });
        // Routes the title-bar close through the close button, so the same shutdown rule applies;
        // when the button is hidden nothing happens.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (closeButton.isVisible()) {
                    closeButton.doClick();
                }
            }
        });
        reportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // The report dialog gets the activation service and the original throwable; its
               // parent may be null before startup completes.
               Activation activation = ExtensionFramework.getService(Activation.class);
                ErrorReportDialog dialog = new ErrorReportDialog(Application.getMainFrame(),
                                                                 activation, throwable);
                dialog.setLocationRelativeTo(Application.getMainFrame());
                dialog.setVisible(true);
            }
        });
    }
}
