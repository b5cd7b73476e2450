package com.evralio.theme.components;

import com.evralio.theme.tools.ThemeIcons;

/**
 * A menu item with a check mark. A click does not toggle it: the action listeners set the state.
 */
public class ThemeCheckMenuItem extends ThemeMenuItem {
	private static final long serialVersionUID = 1L;

	public ThemeCheckMenuItem(String text) {
		super(text);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setIcon(selected ? ThemeIcons.getInstance().getAcceptMenuIcon() : null);
	}
}
