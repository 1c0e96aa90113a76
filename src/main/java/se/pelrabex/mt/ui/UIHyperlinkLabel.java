package se.pelrabex.mt.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JLabel;

/** Label that looks like a link and performs its action when clicked. */
public class UIHyperlinkLabel extends JLabel
{
	private static final Color LINK = new Color(0x1a5fb4);

	private Action action;

	public UIHyperlinkLabel(String text)
	{
		super(text);
		setForeground(LINK);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1 && action != null && action.isEnabled() && isEnabled())
				{
					action.actionPerformed(new ActionEvent(UIHyperlinkLabel.this, ActionEvent.ACTION_PERFORMED,
							getText()));
				}
			}
		});
	}

	/** Only the behaviour is taken from the action, not its name or icon. */
	public void setAction(Action action)
	{
		this.action = action;
	}
}
