/*
 * Wraps one object-info tab with a header and decides when it is visible, driven by events from
 * the shared ObjectInfoModel. On a state change a preloaded tab is filled at once from the current
 * object, while other tabs stay hidden until an infoLoaded event for their type and the current
 * object arrives. In both paths the header is refreshed first, the tab shows only when the
 * delegate's updateInfo reports content, and the parent is revalidated so the panel lays out
 * around hidden tabs. Most other calls pass straight to the wrapped tab.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.ObjectInfoModel.State;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Frame of one tab in the object-info panel: header (icon, title, edit button) above the tab; shows/hides itself. */
public class DecoratorTab extends ObjectInfoTab implements ObjectInfoListener
{
	private final ObjectInfoTab delegate;
	private final JLabel titleLabel = new JLabel();
	private final JButton editButton = new JButton(new HiDpiIcon(URLS.createURL("icon:t16/pencil.png")));

	public DecoratorTab(ObjectInfoTab delegate)
	{
		// Takes the delegate's type and model, so getType and getModel answer as the delegate
		// does.
		super(delegate.getType(), delegate.getModel());
		this.delegate = delegate;
		setLayout(new BorderLayout(0, 3));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		editButton.setToolTipText(Babel.getInstance().getLanguageBundle().getString("Edit"));
		editButton.setMargin(new Insets(1, 1, 1, 1));
		editButton.setFocusable(false);
		editButton.addActionListener(e -> delegate.edit());
		JPanel header = new JPanel(new BorderLayout());
		header.setOpaque(false);
		header.add(titleLabel, BorderLayout.CENTER);
		header.add(editButton, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		// Indents the delegate's content by 8 pixels under the header.
		delegate.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		add(delegate, BorderLayout.CENTER);
		// Starts hidden; the first state or load event decides visibility.
		setVisible(false);
		getModel().addObjectInfoListener(this);
	}

	public ObjectInfoTab getDelegate()
	{
		return delegate;
	}

	@Override
	public void stateChanged(ObjectInfoEvent evt)
	{
		boolean show = false;
		if (evt.getState() != State.NONE && delegate.isPreLoaded() && getModel().getCurrentObject() != null)
		{
			updateHeader();
			// The current object itself serves as the data, with result size 1.
			show = delegate.updateInfo(getModel().getCurrentObject(), 1);
		}
		// tabs loaded in the background stay hidden until their data arrives
		display(show);
	}

	@Override
	public void infoLoaded(ObjectInfoEvent evt)
	{
		// Identity comparison, so a result for an equal but different object instance is dropped
		// too.
		if (evt.getTabType() != delegate.getType() || evt.getObject() != getModel().getCurrentObject())
		{
			return; // another tab's data, or a stale result for an object no longer shown
		}
		updateHeader();
		display(delegate.updateInfo(evt.getData(), evt.getResultSize()));
	}

	private void updateHeader()
	{
		titleLabel.setText(delegate.getTitle());
		titleLabel.setIcon(delegate.getIcon());
		// The edit button follows the delegate's isEditable on each refresh.
		editButton.setVisible(delegate.isEditable());
	}

	private void display(boolean visible)
	{
		setVisible(visible);
		Container parent = getParent();
		if (parent != null)
		{
			parent.revalidate();
			parent.repaint();
		}
	}

	@Override
	public String getTitle()
	{
		return delegate.getTitle();
	}

	@Override
	public Icon getIcon()
	{
		return delegate.getIcon();
	}

	@Override
	public boolean isPreLoaded()
	{
		return delegate.isPreLoaded();
	}

	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		return delegate.updateInfo(data, resultSize);
	}

	@Override
	public void disableUserInteraction()
	{
		delegate.disableUserInteraction();
		// Refreshed after the delegate disables interaction, so the button hides if editing is now
		// off.
		editButton.setVisible(delegate.isEditable());
	}

	@Override
	public void dispose()
	{
		delegate.dispose();
	}
}
