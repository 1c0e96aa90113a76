/*
 * Modal error dialog offering the same Exit, Close and Report actions as ExceptionHandler. A 500
 * ms Swing timer cycles a picture label through four animation frames. A speech bubble label
 * paints a fixed HTML text from an off-screen editor pane over its bubble image. The timer runs
 * between addNotify and dispose, tying the animation to the window's life. initComponents must run
 * first in the constructor, because it creates the button and label fields that everything else
 * uses.
 */
package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicEditorPaneUI;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.mt.support.ErrorReportDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * An exception handler dialog, using a bored monkey to convey the information...
 */
public class Toby extends javax.swing.JDialog implements ActionListener {

    /**
     * Shared with the rest of the package's dialogs; supplies the localized button texts set in
     * the constructor.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * The dialog itself is the listener, so every tick calls actionPerformed; 500 ms gives two
     * frame changes per second.
     */
    private final Timer timer = new Timer(500, this); // 2 fps
    /**
     * Filled with four icons in the constructor, before the dialog can become displayable and
     * start the timer, so every tick finds a non-empty list.
     */
    private final List<Icon> frames = new ArrayList<Icon>();
    /**
     * Index of the icon shown on the next tick; it cycles through 0 to 3.
     */
    private int nextFrameIndex = 0;
    /**
     * Never added to a container; it only serves as a renderer painted into the bubble label.
     */
    private final JEditorPane bubbleTextRenderer = new JEditorPane();
    private final Throwable throwable;

    /** Creates the dialog. */
    public Toby(java.awt.Frame parent, boolean modal, Throwable throwable, String closeButtonText) {
        super(parent, modal);
        this.throwable = throwable;

        // Must come first: it creates the buttons and labels that the lines below configure.
        initComponents();

        bubbleTextRenderer.setUI(new BasicEditorPaneUI());
        // Made non-opaque so the bubble image painted underneath stays visible.
        bubbleTextRenderer.setOpaque(false);
        bubbleTextRenderer.setContentType("text/html");
        bubbleTextRenderer.setText(getBubbleText());
        // Outside any container it gets no size from a layout, so it is given an explicit 260x100
        // area to lay out and paint the HTML.
        bubbleTextRenderer.setSize(260, 100);

        // Load up the animation from four different frames
        frames.add(new HiDpiIcon(getClass().getResource("/toby/frame01.png")));
        frames.add(new HiDpiIcon(getClass().getResource("/toby/frame02.png")));
        frames.add(new HiDpiIcon(getClass().getResource("/toby/frame03.png")));
        frames.add(new HiDpiIcon(getClass().getResource("/toby/frame04.png")));

        // The localized texts below replace the English defaults set in initComponents.
        initButtons();
        exitButton.setText(langBundle.getString("_Exit_Application_"));
        reportButton.setText(langBundle.getString("Report..."));
        closeButton.setText(closeButtonText);
    }

    @Override
    public void addNotify() {
        // Runs when the dialog becomes displayable, on pack or show, so the animation starts only
        // for a real window.
        super.addNotify();
        timer.start();
    }

    @Override
    public void dispose() {
        // Stops the timer so it no longer fires after the dialog is gone; DISPOSE_ON_CLOSE also
        // comes through here.
        super.dispose();
        timer.stop();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        pictureFrame.setIcon(frames.get(nextFrameIndex));
        // Wraps around with modulo: after index 3, (3 + 1) % 4 = 0. The first tick shows frame01,
        // which initComponents already set.
        nextFrameIndex = (nextFrameIndex + 1) % frames.size();
    }

    private String getBubbleText() {
        // Fixed markup with inline CSS; nothing from the throwable is included in the bubble.
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<style>\n");
        builder.append("body { font-family: Tahoma, Arial; }\n");
        builder.append("h1 { font-size: 14px; margin: 0 }\n");
        builder.append("p { margin: 0; }\n");
        builder.append("</style>\n");
        builder.append("</head>");
        builder.append("<body>");
        builder.append("<h1>Fel, fel fel!</h1>");
        builder.append("<p>Du har gjort något fel. Gör om, gör rätt!</p>");
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    private JLabel createBubble() {
        // Paints the label and its bubble icon first, then the HTML on a copy of the Graphics
        // shifted 20 px right and 5 px down. The copy is disposed so the shift does not affect
        // other painting.
        return new JLabel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.translate(20, 5);
                bubbleTextRenderer.paint(g2);
                g2.dispose();
            }
        };
    }

    private void initButtons() {
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Application.shutDownWithError();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same rule as in ExceptionHandler: if neither the main frame nor the repository
                // manager is visible, closing also shuts the application down.
                setVisible(false);
                // No main frame? -> The application didn't start -> shut down
                if ((Application.getMainFrame() == null || !Application.getMainFrame().isVisible())
                    && !RepositoryManager.instance().isVisible()) {
                    Application.shutDownWithError();
                }

                dispose();
            }
        });
        reportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // Opens the shared error report dialog for the same throwable, parented to the main
               // frame.
               Activation activation = ExtensionFramework.getService(Activation.class);
                ErrorReportDialog dialog = new ErrorReportDialog(Application.getMainFrame(),
                                                                 activation, throwable);
                dialog.setLocationRelativeTo(Application.getMainFrame());
                dialog.setVisible(true);
            }
        });
    }

    private void initComponents() {
        // Creates the component fields declared at the end of the class; the English texts set
        // here are overwritten by the constructor.
        exitButton = new JButton();
        closeButton = new JButton();
        reportButton = new JButton();
        pictureFrame = new JLabel();
        bubbleLabel = createBubble();

        // Closing through the title bar disposes the dialog, which runs the dispose override and
        // stops the timer.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        exitButton.setText("Exit Application");
        closeButton.setText("Close");

        reportButton.setText("Report...");

        pictureFrame.setIcon(new HiDpiIcon(getClass().getResource("/toby/frame01.png")));

        bubbleLabel.setIcon(new HiDpiIcon(getClass().getResource("/toby/bubble.png")));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: the picture and bubble side by side, and below them Exit and Close
        // followed by a stretchable gap that pushes Report to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addGroup(layout.createSequentialGroup()
                                            .addContainerGap()
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                      .addGroup(layout.createSequentialGroup()
                                                                .addComponent(pictureFrame)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(bubbleLabel))
                                                      .addGroup(layout.createSequentialGroup()
                                                                .addComponent(exitButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(closeButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(reportButton)))
                                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                  );
        // Vertical layout: the picture and bubble top-aligned, a stretchable gap, then the three
        // buttons aligned on a shared text baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                          .addContainerGap()
                                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(pictureFrame)
                                                    .addComponent(bubbleLabel))
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(exitButton)
                                                    .addComponent(closeButton)
                                                    .addComponent(reportButton))
                                          .addContainerGap())
                                );
        // Sizes the dialog to the preferred sizes of its components; no fixed size is set.
        pack();
    }


    /**
     * Not final because they are assigned in initComponents rather than at declaration.
     */
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel bubbleLabel;
    private javax.swing.JLabel pictureFrame;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton reportButton;
}
