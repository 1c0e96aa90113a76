/*
 * Lists the models the current object participates in as hyperlink labels that open the model when
 * clicked. Models whose map value is true get a composite icon with a home badge. updateInfo
 * rebuilds all labels on each call. disableUserInteraction clears a flag that each link action
 * reads at click time, so links that already exist stop opening models.
 */
package galvovan.gui.objectinfo;

import galvovan.Application;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class ParticipatesTab extends ObjectInfoTab {

	/**
	 * Read once when the class is initialized and shared by all instances.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private boolean userInteractionEnabled = true;

	public ParticipatesTab(ObjectInfoModel model) {
		super(TabType.Participates, model);
		setLayout(new VerticalLayout());
	}

	@Override
	public void disableUserInteraction() {
		this.userInteractionEnabled = false;
		// Resets the cursor only on labels present now; labels built by later updateInfo calls
		// keep their own cursor, though their actions still check the flag.
		for (Component c : getComponents()) {
			if (c instanceof JLabel) {
				JLabel label = (JLabel) c;
				label.setCursor(Cursor.getDefaultCursor());
			}
		}
	}


	public String getTitle() {
		return langBundle.getString("Participates_in");
	}

	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/element_selection.png"));
	}

	@Override
	public boolean isPreLoaded() {
		return false;
	}

	@Override
	public boolean updateInfo(Object data, int resultSize) {
		removeAll();
		// data must be a Map from MTModelHeader to Boolean; any other type fails with
		// ClassCastException once iteration starts.
		Map<MTModelHeader, Boolean> modelMap = (Map<MTModelHeader, Boolean>) data;
		for (Map.Entry<MTModelHeader, Boolean> modelEntry : modelMap.entrySet()) {
			final MTModelHeader model = modelEntry.getKey();
			Boolean owner = modelEntry.getValue();
			UIHyperlinkLabel label = new UIHyperlinkLabel(model.getTitle());
			label.setAction(new AbstractAction() {

				public void actionPerformed(ActionEvent e) {
					if (userInteractionEnabled){
						Application.open(model);
					}
				}
			});
			// owner is unboxed here, so map values must be non-null.
			Icon icon = owner ? createHomeModelIcon(model.getTypeID())
					: new HiDpiIcon(URLS.createURL("icon:model/24/" + model.getTypeID()));
			label.setIcon(icon);
			add(label);
		}
		// resultSize is the total number of matches. When 25 exist and 10 are in the map, a spacer
		// and a label for the remaining items are appended.
		if (resultSize > modelMap.size()) {
			add(Box.createVerticalStrut(5));
			add(createMoreItemsLabel(modelMap.size(), resultSize));
		}
		revalidate();
		// Reports whether at least one model was listed.
		return !modelMap.isEmpty();
	}

	/**
	 * Paints the 24x24 model icon at the origin and the 16x16 home icon at (8, 8) into one ARGB
	 * image. The badge covers exactly the lower-right corner.
	 */
	private Icon createHomeModelIcon(String typeId) {
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Icon icon = new HiDpiIcon(URLS.createURL("icon:model/24/" + typeId));
		icon.paintIcon(null, g, 0, 0);
		Icon home = new HiDpiIcon(URLS.createURL("icon:t16/home.png"));
		home.paintIcon(null, g, 8, 8);
		g.dispose();

		return new HiDpiIcon(new Image[]{img});
	}
}
