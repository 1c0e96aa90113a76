/*
 * Pairs a tab kind with a mutable visibility flag and order number. The nested TabType enum lists
 * each tab kind that ObjectInfoPanel can place, and each constant carries the resource bundle key
 * for its label.
 */
package galvovan.gui.objectinfo;

public class OrderedObjectTabType {

    public enum TabType {

        Title("InfoPanel.title"),
        Documents("InfoPanel.documents"),
        Relationships("InfoPanel.relations"),
        Participates("InfoPanel.participatesIn"),
        Permissions("InfoPanel.permissions"),
        Properties("InfoPanel.properties"),
        Revision("InfoPanel.revision"),
        ResponsibleFor("InfoPanel.responsibleFor"),
        Descriptions("InfoPanel.descriptions"),
        Lists("InfoPanel.customRelations");

        /**
         * Holds the resource bundle key, not a display name.
         */
        private String name;

        TabType(String name) {
            this.name = name;
        }

        public String getResourceBundleKey() {
            return name;
        }
    }
    private boolean visible;
    /**
     * No range or uniqueness is checked; callers decide how the numbers are compared.
     */
    private int order;
    private TabType type;

    public OrderedObjectTabType(TabType type, boolean visible, int order) {
        this.visible = visible;
        this.order = order;
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public TabType getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setType(TabType type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
