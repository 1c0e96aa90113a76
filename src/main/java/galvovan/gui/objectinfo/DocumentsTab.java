/*
 * Object-info tab that lists the current object's documents as hyperlink labels, each of which
 * opens its document. A "more items" label follows when fewer documents are shown than the full
 * result holds. After disableUserInteraction the tab reports itself as not editable and its links
 * stop opening documents. edit sends the current object to the Shell's "documents" editor.
 */
package galvovan.gui.objectinfo;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class DocumentsTab extends ObjectInfoTab {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private boolean userInteractionEnabled = true;

    public DocumentsTab(ObjectInfoModel model) {
        super(OrderedObjectTabType.TabType.Documents, model);
        setLayout(new VerticalLayout());
        
    }
    
    @Override
    public boolean isEditable() {
        return userInteractionEnabled;
    }
    
    @Override
    public void edit() {
        // Does nothing when no object is selected.
        if (getModel().getCurrentObject() != null) {
            Shell shell = ExtensionFramework.getService(Shell.class);
            shell.edit(getModel().getCurrentObject(), 0, 0, "documents");
        }
    }

    @Override
    public boolean isPreLoaded() {
        return false;
    }
    
    @Override
    public String getTitle() {
        return langBundle.getString("Documents");
    }

    @Override
    public Icon getIcon() {
        return new HiDpiIcon(URLS.createURL("icon:t16/document_empty.png"));
    }

    @Override
    public void disableUserInteraction() {
        userInteractionEnabled = false;
    }
    
    /**
     * data must be a List of MTDocumentHeader, because the raw cast is unchecked. Old labels are
     * removed first, so each call replaces the list. With 3 documents and a resultSize of 10, a 5
     * px strut and a label built from (3, 10) are added. The result says whether anything was
     * shown.
     */
    @Override
    public boolean updateInfo(Object data, int resultSize) {
        removeAll();
        
        List<MTDocumentHeader> documents = (List) data;

        for (MTDocumentHeader document : documents) {
            UIHyperlinkLabel label = new UIHyperlinkLabel(document.getTitle());
            label.setIcon(new HiDpiIcon(document.getIcon()));
            label.setAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Checked at click time, so labels built before interaction was disabled also
                    // stop opening documents.
                    if (userInteractionEnabled) {
                        Application.open(document);
                    }
                }
            });
            add(label);
        }

        if (resultSize > documents.size()) {
            add(Box.createVerticalStrut(5));
            add(createMoreItemsLabel(documents.size(), resultSize));
        }
        
        // Needed because children were removed and added after the layout last ran.
        revalidate();

        return !documents.isEmpty();
    }
    
    
}
