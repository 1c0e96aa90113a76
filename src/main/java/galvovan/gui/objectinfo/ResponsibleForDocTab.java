/*
 * Lists the documents the current object is responsible for as hyperlink labels, each showing the
 * document's own icon and opening the document when clicked. updateInfo rebuilds the labels on
 * each call. disableUserInteraction only clears a flag that the link actions check at click time.
 * Failures from opening a document are logged and not propagated.
 */
package galvovan.gui.objectinfo;

import galvovan.Application;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class ResponsibleForDocTab extends ObjectInfoTab {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private boolean userInteractionEnabled = true;

	public ResponsibleForDocTab(ObjectInfoModel model) {
		super(TabType.ResponsibleFor, model);
		setLayout(new VerticalLayout());
	}

	@Override
	public void disableUserInteraction() {
		// Unlike ParticipatesTab, label cursors are left unchanged; only clicks are ignored.
		this.userInteractionEnabled = false;
	}

	@Override
	public String getTitle() {
		return langBundle.getString("Responsible_for_document");
	}

	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/document_empty.png"));
	}

	@Override
	public boolean isPreLoaded() {
		return false;
	}

	@Override
	public boolean updateInfo(Object data, int resultSize) {
		removeAll();
		// data must be a List of MTDocumentHeader; other types fail with ClassCastException.
		List<MTDocumentHeader> documents = (List<MTDocumentHeader>) data;
		for (final MTDocumentHeader document : documents) {
			UIHyperlinkLabel label = new UIHyperlinkLabel(document.getTitle());
			label.setIcon(new HiDpiIcon(document.getIcon()));
			label.setAction(new AbstractAction() {

				public void actionPerformed(ActionEvent e) {
					if (userInteractionEnabled) {
						try {
							Application.open(document);
						} catch (Exception ex) {
							// Inside the anonymous action, getClass() names the action's class, so
							// the log goes under that logger.
							Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
						}
					}
				}
			});
			add(label);
		}
		// When more documents match than were passed in, a spacer and a label for the remainder
		// follow the links.
		if (resultSize > documents.size()) {
			add(Box.createVerticalStrut(5));
			add(createMoreItemsLabel(documents.size(), resultSize));
		}
		revalidate();
		// True only when at least one document was listed.
		return !documents.isEmpty();
	}
}
