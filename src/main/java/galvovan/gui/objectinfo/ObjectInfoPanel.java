/*
 * Stacks the info tabs for the object held by an ObjectInfoModel into one vertical column. The
 * constructor wraps one instance of each fixed tab kind in a DecoratorTab and records it in
 * allTabs. reset loads attribute type headers on a SwingWorker, then on the event thread rebuilds
 * the children in the order of the given tab list. It inserts one pooled description tab per
 * header where Descriptions appears. dispose releases every tab ever recorded, and paintComponent
 * draws a localized placeholder while the model has no current object.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.gui.objectinfo.listtab.ListTab;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.mt.ui.laf.UIColorScheme;

public class ObjectInfoPanel extends JComponent {

    private ObjectInfoModel model;
    private DecoratorTab titleTab;
    private DecoratorTab propertiesTab;
    private DecoratorTab permissionsTab;
    private DecoratorTab revisionTab;
    private DecoratorTab participatesTab;
    private DecoratorTab responsibleForTab;
    private DecoratorTab relationsTab;
    private DecoratorTab documentsTab;
    private DecoratorTab listTab;
    /**
     * Holds every tab created, fixed or description, whether or not it is currently a child, so
     * dispose can reach tabs that reset has left off the panel.
     */
    private Collection<ObjectInfoTab> allTabs = new HashSet<ObjectInfoTab>();
    /**
     * Pool of description tabs reused across resets; entry i is bound to the i-th header of the
     * latest reset and is inserted at the same offset.
     */
    private List<DecoratorTab> descriptionTabs = new ArrayList<DecoratorTab>();

    public ObjectInfoPanel(ObjectInfoModel model) {
        this.model = model;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setOpaque(false);
        setLayout(new VerticalLayout(10));
        add(Box.createHorizontalStrut(1));

        allTabs.add(titleTab = new DecoratorTab(new TitleTab(model)));
        allTabs.add(propertiesTab = new DecoratorTab(new PropertiesTab(model)));
        allTabs.add(permissionsTab = new DecoratorTab(new PermissionsTab(model)));
        allTabs.add(revisionTab = new DecoratorTab(new RevisionTab(model)));
        allTabs.add(participatesTab = new DecoratorTab(new ParticipatesTab(model)));
        allTabs.add(responsibleForTab = new DecoratorTab(new ResponsibleForDocTab(model)));
        allTabs.add(relationsTab = new DecoratorTab(new RelationshipsTab(model)));
        allTabs.add(documentsTab = new DecoratorTab(new DocumentsTab(model)));
        allTabs.add(listTab = new DecoratorTab(new ListTab(model)));
        // Fixes the preferred width at 10; getPreferredSize keeps that width and only raises the
        // height from the children.
        setPreferredSize(new Dimension(10, 10));

    }

    public ObjectInfoModel getModel() {
        return model;
    }

    /**
     * visibleTabs gives display order, and types missing from it are not shown. The method returns
     * at once, and the children are replaced later on the event thread. An empty list leaves the
     * panel empty, though the description pool is still resized.
     */
    public void reset(final List<OrderedObjectTabType.TabType> visibleTabs) {

        try {
            new SwingWorker<List<MTAttributeTypeHeader>, Object>() {

                @Override
                protected List<MTAttributeTypeHeader> doInBackground() throws Exception {
                    MTRepository repo = ExtensionFramework.getStore().getCurrentRepository();
                    // With no current repository the header list is empty, so addDescriptionTabs
                    // disposes every pooled description tab.
                    return repo == null ? new ArrayList<MTAttributeTypeHeader>() : repo.findAttributeTypeHeaders();
                }

                @Override
                protected void done() {
                    try {
                        // get() throws before removeAll runs, so a failed load leaves the previous
                        // children on screen.
                        List<MTAttributeTypeHeader> types = get();
                        // Only detaches the children; the tabs stay in allTabs and are added again
                        // below.
                        removeAll();
                        // Stays -1 when Descriptions is not requested, and addDescriptionTabs then
                        // adds nothing.
                        int descriptionsIndex = -1;
                        for (int i = 0; i < visibleTabs.size(); i++) {
                            TabType type = visibleTabs.get(i);
                            Object obj = getTab(type);
                            // Descriptions maps to the pool list rather than a DecoratorTab, so it
                            // is not cast and added here. Its index i equals the child count at
                            // that point. For [Title, Descriptions, Documents] with two headers,
                            // Title sits at 0, the two description tabs at 1 and 2, and Documents
                            // ends at 3.
                            if (type == TabType.Descriptions) {
                                descriptionsIndex = i;
                            } else {
                                add((DecoratorTab) obj);
                            }
                        }

                        addDescriptionTabs(types, descriptionsIndex);
                        revalidate();
                        repaint();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ObjectInfoPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (ExecutionException ex) {
                        Logger.getLogger(ObjectInfoPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }.execute();
        } catch (MTAccessException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void dispose() {
        for (ObjectInfoTab tab: allTabs){
            tab.dispose();
        }
    }

    /**
     * Reaches only tabs that are current children; tabs left off by reset keep their interaction.
     */
    public void disableUserInteraction() {
        for (Component c : this.getComponents()) {
            if (c instanceof ObjectInfoTab) {
                ObjectInfoTab tab = (ObjectInfoTab) c;
                tab.disableUserInteraction();
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // Starts with 5 + 5 for the empty border, then adds each visible child's height plus a
        // 10-pixel gap. Two visible children of 40 and 60 give 10 + 50 + 70 = 130.
        int height = 10; // top and bottom border

        for (Component c : this.getComponents()) {
            if (c.isVisible()) {
                height += c.getPreferredSize().height + 10;
            }
        }
        // Never drops below the inherited height, which the constructor's preferred size sets to
        // 10.
        dim.height = Math.max(height, dim.height);
        return dim;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (model.getCurrentObject() == null) {
            g.setColor(UIColorScheme.PELRABEX_GRAY_LIGHT);
            g.setFont(new JLabel().getFont());
            FontMetrics fm = g.getFontMetrics();
            String text = Babel.getInstance().getLanguageBundle().getString("ObjectInfoPanel.noSelection");
            // Centres the text horizontally; y is the baseline, placed at half the height.
            int x = (getWidth() - fm.stringWidth(text)) / 2;
            int y = getHeight() / 2;
            g.drawString(text, x, y);
        }
    }

    /**
     * Resizes the pool to one tab per header, then rebinds every tab to its header by index. With
     * three pooled tabs and one header, the first two are disposed, unregistered and dropped, and
     * the last is rebound to header 0.
     */
    private void addDescriptionTabs(List<MTAttributeTypeHeader> descriptionTypes, int firstIndex) {
        while (descriptionTabs.size() > descriptionTypes.size()) {
            DecoratorTab tab = descriptionTabs.remove(0);
            tab.dispose();
            allTabs.remove(tab);
            getModel().removeObjectInfoListener(tab);
        }
        while (descriptionTabs.size() < descriptionTypes.size()) {
            DecoratorTab tab = new DecoratorTab(new DescriptionTab(model));
            // New tabs start hidden.
            tab.setVisible(false);
            descriptionTabs.add(tab);
            allTabs.add(tab);
        }
        for (int i = 0; i < descriptionTypes.size(); i++) {
            ((DescriptionTab) descriptionTabs.get(i).getDelegate()).setDescriptionType(descriptionTypes.get(i));
            // With firstIndex -1 the tabs are still rebound but not added to the panel.
            if (firstIndex >= 0) {
                add(descriptionTabs.get(i), firstIndex+ i);
            }
        }
    }

    /**
     * Every TabType constant has a case, so the trailing null is only reached by code paths
     * outside the switch. Descriptions yields the pool list and all others yield a DecoratorTab.
     */
    private Object getTab(TabType type) {
        switch (type) {
            case Descriptions:
                return descriptionTabs;
            case Documents:
                return documentsTab;
            case Participates:
                return participatesTab;
            case Permissions:
                return permissionsTab;
            case Properties:
                return propertiesTab;
            case Relationships:
                return relationsTab;
            case ResponsibleFor:
                return responsibleForTab;
            case Revision:
                return revisionTab;
            case Title:
                return titleTab;
            case Lists:
                return listTab;
        }
        return null;
    }
}
