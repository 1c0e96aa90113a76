/*
 * Shows the text of one attribute type, set with setDescriptionType, taken from the map passed to
 * updateInfo; the tab reports content only for a non-empty value.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import se.pelrabex.extensions.store.MTAttributeTypeHeader;

/** Value of one attribute (description) type of the shown object. */
public class DescriptionTab extends BasicInfoTab
{
	private MTAttributeTypeHeader descriptionType;
	private final JTextArea text = new JTextArea();

	public DescriptionTab(ObjectInfoModel model)
	{
		// Passes no title key; getTitle below takes the title from the attribute type instead.
		super(TabType.Descriptions, model, null, "document_text.png", false);
		setLayout(new BorderLayout());
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setOpaque(false);
		text.setFont(new JLabel().getFont());
		add(text, BorderLayout.CENTER);
	}

	public void setDescriptionType(MTAttributeTypeHeader type)
	{
		descriptionType = type;
	}

	@Override
	public String getTitle()
	{
		return descriptionType == null ? "" : descriptionType.getTitle();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		// data must be a Map from attribute type to text; a missing entry gives null, which clears
		// the text and hides the tab.
		String value = ((Map<MTAttributeTypeHeader, String>) data).get(descriptionType);
		text.setText(value);
		revalidate();
		return value != null && !value.isEmpty();
	}
}
