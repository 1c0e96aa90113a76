/*
 * Supplies the Swing pieces a UINaviBar is assembled from: full-width top buttons with hover
 * colours and a selection stripe, and small icon-only bottom and options buttons. It also provides
 * a bottom panel filled with the button colour, menu items that turn bold when selected, a
 * borderless split pane, and a divider painted as a gradient with a row of dots. The colour fields
 * and the cached desktop hints belong to the factory instance and are read by the inner TopButton
 * class and the anonymous painters. createOptionMenu registers a settings entry on the bar that
 * opens a dialog with PelrabexNaviBarSettings. The static helpers paint a glossy gradient and
 * return a blurred background image.
 */
package galvovan.sidebars;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.navibar.UINaviBar;
import se.pelrabex.mt.ui.navibar.UINaviComponentFactory;
import se.pelrabex.mt.ui.navibar.UINaviDividerPainter;

/**
 * Componentfactory for swing UINaviBAR see {@link UINaviBar}
 *
 */
public class PelrabexNaviComponentFactory implements UINaviComponentFactory {

	/**
	 * Static, so the bundle is fetched once when the class is initialised and shared by every
	 * factory instance.
	 */
	private static ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private Color buttonColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON;
    private Color bottomPanelColor = buttonColor;
    private Color splitPaneBorderColor = UIColorScheme.PELRABEX_NAVIGATION_SPLITPANE_BORDER_COLOR;

    private Color fontColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_FONT;
    private Color selectionFontColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_SELECTED_FONT;
    private Color selectionColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_SELECTED_STRIPE;
    private Color hoverFontColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_HOVER_FONT;

    private Color selectionColorBackground = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_SELECTED;
    private Color hoverColorBackground = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_HOVER;

    /**
     * Filled lazily by the first TopButton that paints, then reused by every top button of this
     * factory; it stays null and is looked up again on each paint if the toolkit has no such
     * property.
     */
    private Map desktopHints;

	private boolean colorChanged;

	private int inset = 0;

	/**
	 * A 3x3 convolution kernel for createBackgroundImage; its weights add up to 0.8 + 0.3 = 1.1,
	 * not 1, so the blurred image also comes out slightly brighter.
	 */
	private static float[] BLUR =
	  new float[]{
	    0.1f, 0.1f, 0.1f,
	    0.1f, 0.3f, 0.1f,
	    0.1f, 0.1f, 0.1f };


    @Override
    public void initializeDividerPainter(final UINaviBar navi) {
    	navi.paintUsingCurrentLookAndFeel(false);
		navi.setDividerPainter(new UINaviDividerPainter() {

			@Override
			public void paintDivider(Graphics2D g2, Rectangle bounds) {
				int x = bounds.x;
				int y = bounds.y;
				int w = bounds.width;
				int h = bounds.height;

				Rectangle toDraw = new Rectangle(x, y, w, h);

				g2.setColor(navi.getBackground());
				// The bar background is filled one pixel wider and taller than the divider bounds
				// before the gradient covers the exact bounds, so the extra right column and
				// bottom row keep the bar's colour.
				toDraw.width++;
				toDraw.height++;

				g2.fill(toDraw);

				// draw background
				Paint bg = new GradientPaint(x, y, UIColorScheme.PELRABEX_BACKGROUND, x, y + h, buttonColor.brighter(), false);
				g2.setPaint(bg);
				g2.fillRect(x, y, w, h);

				// draw dots
				g2.setColor(splitPaneBorderColor);
				int numDots = 5;
				int dotSize = 3;
				int dotGap = 2;
				// Five 3-pixel dots with 2-pixel gaps span 15 + 8 = 23 pixels; with w 200 the row
				// starts at x + 88, and with h 8 yDot is floor(y + 2.5 + 0.5) = y + 3, rounding
				// the half pixel.
				int dotAreaSize = dotSize * numDots + (numDots - 1) * dotGap;
				// center the row of dots in the divider
				int xDot = x + (w - dotAreaSize) / 2;
				int yDot = (int) Math.floor(y + (h - dotSize) / 2d + 0.5);
				for (int i=0; i< numDots; i++) {
					paintDot(g2, xDot, yDot);
					xDot += dotSize+dotGap;
				}
			}

			private void paintDot(Graphics2D g2, int x, int y) {
				// shadow
				g2.setColor(splitPaneBorderColor);
				g2.fillRect(x, y, 3, 3);
				// dot above
				g2.setColor(new Color(255, 255, 255, 90));
				// The translucent white square is offset one pixel right and down over the shadow
				// square, so only the shadow's top and left edges stay dark and each dot covers
				// 4x4 pixels.
				g2.fillRect(x+1, y+1, 3, 3);
			}
		});

		// height of divider, must be >= height of dots to paint
		navi.setDividerSize(8);
    }


    @Override
    public AbstractButton createTopButton(UINaviBar bar, String title, Icon icon) {
        final TopButton b =new TopButton(title,icon);
        b.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                b.setHover(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                b.setHover(false);
            }
        });
        return b;
    }


    @Override
    public AbstractButton createBottomButton(UINaviBar bar, String title, Icon icon) {
        return new BottomButton("",icon);
    }


	@Override
    public JMenuItem createMenuItem(UINaviBar bar, String title, Icon icon) {
        final JMenuItem ret = new JMenuItem(title, icon);
        // The font is derived from the item's current font, so only the style flips, bold when
        // selected and plain otherwise.
        ret.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (ret.isSelected())
                    ret.setFont(ret.getFont().deriveFont(Font.BOLD));
                else
                    ret.setFont(ret.getFont().deriveFont(Font.PLAIN));
            }
        });
        return ret;
    }


    @Override
    public JPanel createBottomPanel(UINaviBar bar) {
        JPanel p = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(bottomPanelColor);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };

        p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        return p;
    }


    @Override
    public JPanel createTopPanel(UINaviBar bar) {
        return new JPanel();
    }


    @Override
    public AbstractButton createOptionsMenuButton(UINaviBar bar) {
        JButton option = new BottomButton();
		Icon icon = new HiDpiIcon(URLS.createURL("icon:t16/gearwheel.png"));
		// Wraps the gear so the button always sees a 16x16 icon; a 12x12 gear, for example, is
		// drawn at x + 2, y + 2, while a larger gear gets a negative offset and spills over the
		// 16x16 area.
		Icon use = new Icon() {

        	// center the icon in a 16x16 area
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				int x1 = x + (16 - icon.getIconWidth()) / 2;
				int y1 = y + (16 - icon.getIconHeight()) / 2;
				icon.paintIcon(c, g, x1, y1);
			}

			@Override
			public int getIconWidth() {
				return 16;
			}

			@Override
			public int getIconHeight() {
				return 16;
			}
		};
        option.setIcon(use);
        return option;
    }

    @Override
    public JPopupMenu createOptionMenu(final UINaviBar bar) {
        // The settings entry goes onto the bar through addMenu as a side effect of this call; the
        // returned popup menu itself has no items.
        bar.addMenu(new JMenuItem(new AbstractAction(langBundle.getString("Navigation_bar_settings")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                final UIDialog dlg = new UIDialog(Application.getMainFrame(), true);
                dlg.add(new PelrabexNaviBarSettings(bar, new PelrabexNaviBarSettings.CloseCallback() {

					@Override
					public void closeButtonPressed() {
						dlg.dispose();
					}

                }));
                dlg.pack();
                dlg.setLocationRelativeTo(null);
                dlg.setVisible(true);
            }
        }));

        return new JPopupMenu();
    }

    @Override
    public JSplitPane createSplitPane(UINaviBar bar) {
        JSplitPane sp = new JSplitPane();
        sp.setBorder(BorderFactory.createEmptyBorder());
        return sp;
    }

    @Override
	public JMenu createHideMenu(UINaviBar bar) {
		return new JMenu(langBundle.getString("Add/Remove_buttons"));
	}


    /**
     * Paints itself completely without calling super.paintComponent, so the look and feel's button
     * rendering is replaced; as an inner class it reads the factory's colours and shared
     * desktopHints.
     */
    public class TopButton extends JButton {

        private BufferedImage bg;
        private BufferedImage highlight;
        private Dimension dim;
        private Icon icon;
        private boolean hover = false;

        public TopButton(String text, Icon icon) {
            super(text, icon);
            this.icon = icon;

            if (dim == null) {
            	dim = new Dimension(40, 40);
			}
            setPreferredSize(dim);
            setBorder(BorderFactory.createEmptyBorder());
            setFont(getFont().deriveFont(Font.BOLD, 14f));
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                }

            });
        }

        public void setHover(boolean hover) {
            this.hover = hover;
        }

        @Override
        protected void paintComponent(Graphics g) {
        	Graphics2D g2 = (Graphics2D) g;

        	Rectangle rect = getBounds();
        	rect.x = 0;
        	rect.y = 0;

        	Insets i = getInsets();

        	// Selected takes precedence over hover: it gets the selection background plus an
        	// 8-pixel stripe along the left edge.
        	if (isSelected()) {
				g2.setColor(selectionColorBackground);
				g2.fill(rect);
				Rectangle selection = new Rectangle(rect);
				selection.width = 8;
				g2.setColor(selectionColor);
				g2.fill(selection);
			} else if (hover){
				g2.setColor(hoverColorBackground);
				g2.fill(rect);
			} else {
				g2.setColor(buttonColor);
				g2.fill(rect);
			}

			int iconSpace = 0;
			int iconInset = 12;
			int gapToIcon = 6;
            Icon icon = getIcon();
			if (icon != null) {
				int w = icon.getIconWidth();
				int h = icon.getIconHeight();
				int x = i.left + iconInset;
				// The icon sits 12 pixels inside the left inset and is centred vertically between
				// the insets; with height 40, zero insets and a 16x16 icon it lands at (12, 12),
				// iconSpace becomes 28 and the text starts at x 34. Without an icon the text
				// starts at x 6.
				int y = (getHeight() - i.top - i.bottom - h)/2 + i.top;
				iconSpace = w + x;
                icon.paintIcon(this, g, x, y);
            }
            if (desktopHints == null) {
                Toolkit tk = Toolkit.getDefaultToolkit();
                desktopHints = (Map) tk.getDesktopProperty("awt.font.desktophints");
            }
            if (desktopHints != null) {
                g2.addRenderingHints(desktopHints);
            }
            g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 16f));
            // Text colour follows the same precedence as the background: selected, then hover,
            // then normal.
            g2.setColor(isSelected() ? selectionFontColor : hover ? hoverFontColor : fontColor);
            g2.drawString(getText(), iconSpace + gapToIcon, getBaseline(getWidth(), getHeight()));
		}


    }

    public class BottomButton extends JButton {

		public BottomButton() {
			this("", null);
		}

		public BottomButton(String title, Icon icon) {
			super(title,icon);
			setBorderPainted(false);
			setFocusPainted(false);
			setPreferredSize(new Dimension(24, 24));
			setMargin(new Insets(0,5,0,5));
		}

    }


	/***********************************************************************************************
	 * methods for painting the background images
	 *
	 **********************************************************************************************/

    static void paintBackground(Color baseColor, Rectangle toFill, Graphics2D g2, float alpha, int inset) {
        // Fills toFill's size minus inset on every side at (inset, inset) with a top-to-bottom
        // gradient from baseColor to a brighter shade at the given alpha. It then overlays a
        // white-to-brighter highlight at a fixed 50 percent alpha, clipped to the top 40 percent.
        // Example: 100x30 with inset 2 gives a 96x26 area and a 26 * 4 / 10 = 10 pixel highlight
        // band; the first gradient ends at y 26 and, being non-cyclic, keeps its end colour below
        // that.
        int     vWidth  = toFill.width;
        int     vHeight = toFill.height;
        int     vButtonHeight = vHeight - inset * 2;
        int     vButtonWidth  = vWidth  - inset * 2;
        // Works on a copy so the antialiasing hint, composite and clip set below never reach the
        // caller's Graphics; it is disposed at the end.
        Graphics2D g2d = (Graphics2D)g2.create();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        Color vGradientStartColor = baseColor;
        Color vGradientEndColor   = baseColor.brighter();


        Paint vPaint = new GradientPaint(0, inset,
                                         vGradientStartColor,
                                         0, vButtonHeight,
                                         vGradientEndColor, false);
        g2d.setPaint(vPaint);
        g2d.fillRect(inset,inset, vButtonWidth, vButtonHeight);

        int     vHighlightInset = 0;

        int     vButtonHighlightHeight = vButtonHeight - vHighlightInset * 2;
        int     vButtonHighlightWidth  = vButtonWidth  - vHighlightInset * 2;

        vGradientStartColor = Color.WHITE;
        vGradientEndColor   = baseColor;

        vPaint = new GradientPaint(0, vHighlightInset + inset,
                                   vGradientStartColor,
                                   0, vHighlightInset + inset + (vButtonHighlightHeight / 2),
                                   baseColor.brighter(), false);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.setPaint(vPaint);

        // limit the highlight to the upper part of the button
        g2d.setClip(new Rectangle(inset + vHighlightInset, inset  +  vHighlightInset,
                                  vButtonHighlightWidth,
                                  vButtonHighlightHeight * 4 / 10));

        g2d.fillRect(inset  +  vHighlightInset, inset + vHighlightInset,
                     vButtonHighlightWidth, vButtonHighlightHeight);
        g2d.dispose();

    }

    static BufferedImage createBackgroundImage(Color baseColor, JComponent component, float baseAlpha) {
        int vWidth  = component.getWidth();
        int vHeight = component.getHeight();
        // A zero size, as before the component is laid out, is raised to 1 because a compatible
        // image needs positive dimensions.
        vWidth  = (vWidth  == 0) ? 1 : vWidth;
        vHeight = (vHeight == 0) ? 1 : vHeight;
        BufferedImage vBuffer = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().createCompatibleImage(vWidth, vHeight);
        Graphics2D g2d = vBuffer.createGraphics();
        Rectangle rect = component.getBounds();
        // Only the width and height of the component's bounds matter here, since paintBackground
        // draws from the image origin with inset 0; the component's position in its parent is
        // ignored.
        paintBackground(baseColor,rect, g2d, baseAlpha, 0);
        // EDGE_NO_OP copies the outermost one-pixel border unblurred, since the 3x3 kernel can't
        // be centred there; filter with a null destination returns a new image, and the unblurred
        // buffer is discarded.
        ConvolveOp vBlurOp = new ConvolveOp(new Kernel(3, 3, BLUR), ConvolveOp.EDGE_NO_OP, g2d.getRenderingHints());
        BufferedImage vBlurredBase = vBlurOp.filter(vBuffer, null);
        g2d.dispose();
        return vBlurredBase;
    }



}
