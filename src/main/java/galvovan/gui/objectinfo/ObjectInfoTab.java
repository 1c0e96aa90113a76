package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.UIHyperlinkLabel;

/** One section of the object-info panel; subclasses rebuild their content in updateInfo. */
public abstract class ObjectInfoTab extends JPanel
{
	private final TabType type;
	private final ObjectInfoModel model;

	protected ObjectInfoTab(TabType type, ObjectInfoModel model)
	{
		this.type = type;
		this.model = model;
		setOpaque(false);
	}

	public TabType getType()
	{
		return type;
	}

	public ObjectInfoModel getModel()
	{
		return model;
	}

	public abstract String getTitle();

	public abstract Icon getIcon();

	/** True when the tab shows data of the object itself and needs no background loading. */
	public abstract boolean isPreLoaded();

	/** Rebuilds the content; returns whether there is anything to show. */
	public abstract boolean updateInfo(Object data, int resultSize);

	public abstract void disableUserInteraction();

	public boolean isEditable()
	{
		return false;
	}

	public void edit()
	{
	}

	public void dispose()
	{
	}

	/** Replaces the content by rows of bundle key (grey) and value. */
	protected void setRows(Object... keysAndValues)
	{
		removeAll();
		setLayout(new GridBagLayout());
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 1, 8);
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			Object value = keysAndValues[i + 1];
			if (value instanceof Date)
			{
				value = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format((Date) value);
			}
			JLabel key = new JLabel(bundle.getString((String) keysAndValues[i]));
			key.setForeground(Color.GRAY);
			c.gridx = 0;
			c.gridy = i / 2;
			c.weightx = 0;
			add(key, c);
			c.gridx = 1;
			c.weightx = 1;
			add(new JLabel(String.valueOf(value)), c);
		}
		revalidate();
	}

	/** Display name of a model, symbol or edge type ID (from the registered type services). */
	protected static String typeName(String id)
	{
		if (ExtensionFramework.isStarted())
		{
			for (ModelType t : ExtensionFramework.getServices(ModelType.class))
				if (t.getID().equals(id))
					return t.getName();
			for (SymbolType t : ExtensionFramework.getServices(SymbolType.class))
				if (t.getID().equals(id))
					return t.getName();
			for (EdgeType t : ExtensionFramework.getServices(EdgeType.class))
				if (t.getID().equals(id))
					return t.getName();
		}
		return StringUtil.enumToString(id);
	}

	/** Link "show all" that reloads this tab without the result cap. */
	protected Component createMoreItemsLabel(int shownCount, int totalCount)
	{
		String text = MessageFormat.format(Babel.getInstance().getLanguageBundle().getString("ObjectInfoTab.moreItems"),
				shownCount, totalCount);
		UIHyperlinkLabel label = new UIHyperlinkLabel(text);
		label.setAction(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				getModel().reloadTab(getType(), false);
			}
		});
		return label;
	}
}
