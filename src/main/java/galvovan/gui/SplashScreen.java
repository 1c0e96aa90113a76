/*
 * Shows an undecorated window with a transparent background, the splash image, a border, the
 * version text and an optional progress bar along the bottom. show, repaint and hide only queue
 * their work on the Swing event thread. The bar reads the supplier at each paint, so callers
 * repaint after the progress changes.
 */
package galvovan.gui;

import galvovan.Application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.function.IntSupplier;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;

public class SplashScreen implements Splash {

	private final JWindow mWindow;

	private final HiDpiIcon mImage;
	
	private Font font;
	
	/**
	 * progress may be null. A value of -1 hides the bar, and any other value is read as a
	 * percentage.
	 */
	public SplashScreen(IntSupplier progress) {
            
            font = UIManager.getFont("Label.font");
		
		mWindow = new JWindow() {
			@Override
			public void paint(Graphics gr) {
				Graphics2D g2 = (Graphics2D) gr;
				g2.setBackground(new Color(0, 0, 0, 0));
				Rectangle clip = g2.getClipBounds();
				// Clears the clip to fully transparent so that nothing painted earlier shows
				// through the transparent parts of the image.
				g2.clearRect(clip.x, clip.y, clip.width, clip.height);
				
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				mImage.paintIcon(this, g2, 0, 0);

				g2.setColor(UIColorScheme.PELRABEX_WINDOW_BORDER);
				g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                g2.setFont(font);
                g2.setColor(UIColorScheme.PELRABEX_BACKGROUND);

                String str = "Version " + Application.getVersionName();
                Point location = new Point(15, 344);
                g2.drawString(str, location.x, location.y);

                if (progress != null && progress.getAsInt() != -1) {
                    // The bar fills the width inside the one-pixel border. With a width of 700 and
                    // progress at 50, the bar is 0.5 * 698 = 349 px wide, drawn from x = 1 in the
                    // 4 px band above the bottom border line.
                    int width = Math.round((progress.getAsInt() / 100f) * (getWidth() - 2));
                    g2.setColor(UIColorScheme.PELRABEX_ORANGE_MEDIUM);
                    g2.fillRect(1, getHeight() - 5, width, 4);
                }
			}
		};

		
		mWindow.setBackground(new Color(0, 0, 0, 0));
		

		// Assigned after the window is built. paint reads it through the enclosing instance, so it
		// must be set before the window is first painted.
		mImage = new HiDpiIcon(getClass().getResource("/images/new_splash.png"));

		mWindow.setSize(700, 354);
		
		// Center the window
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    int width = mWindow.getWidth();
	    int height = mWindow.getHeight();
	    int x = (screenSize.width-width)/2;
	    int y = (screenSize.height-height)/2;
	    mWindow.setBounds(x, y, width, height);
	}

	
	@Override
    public void show() {
		SwingUtilities.invokeLater(()->{
                    // Centers the window again on the event thread at show time, using whatever
                    // screen the toolkit reports then.
                    mWindow.setLocationRelativeTo(null);
                    mWindow.setVisible(true);
		});
	}

    @Override
	public void repaint() {
		SwingUtilities.invokeLater(() -> {
                    mWindow.repaint();
		});
	}
	
	
	
	@Override
    public void hide() {
		SwingUtilities.invokeLater(this::_hide);
	}
	
	private void _hide() {
		// The isDisplayable check makes a second hide, or a hide before show, do nothing.
		if(mWindow.isDisplayable()) mWindow.dispose();
	}
}
