package com.evralio.myportal.mainpanel;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.ComponentPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A sub-tab label of a ComponentPanel, styled like CardMenuButton. A click selects its menu id on
 * the enclosing ComponentPanel, which then marks the tabs.
 */
public class TabMenuButton extends JLabel {

	private static final long serialVersionUID = 1L;
	private int id;
	private boolean selected;

	public TabMenuButton(int id, String text, boolean selected) {
		super(text);
		this.id = id;
		setFont(ThemeFonts.getFont14Bold());
		setCursor(ThemeTools.getHandCursor());
		setSelected(selected);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				updateStyle(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				updateStyle(false);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				ComponentPanel panel = (ComponentPanel) SwingUtilities.getAncestorOfClass(ComponentPanel.class, TabMenuButton.this);
				if (panel != null)
					panel.setSelectedMenu(TabMenuButton.this.id);
			}
		});
	}

	public int getId() {
		return id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		updateStyle(false);
	}

	/**
	 * A hovered tab that is not selected gets the hover underline.
	 */
	private void updateStyle(boolean hover) {
		setForeground(ThemeColors.getInstance().getThemeColor(selected ? "TextBlockH1Foreground" : "ButtonDisabledForeground"));
		setBorder(BorderFactory.createCompoundBorder(ThemeTools.getEmptyTopBorder(), selected ? ThemeTools.getBottomSelectedBorder()
				: hover ? ThemeTools.getBottomHoverBorder() : ThemeTools.getEmptyBottomBorder()));
	}
}
