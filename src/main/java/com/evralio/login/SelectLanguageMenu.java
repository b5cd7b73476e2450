package com.evralio.login;

import com.evralio.application.Application;
import com.evralio.theme.ThemeController;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeFonts;

import evralio.vsl.backend.tools.Language;

/**
 * The languages of the dictionary, each with its flag. Picking one switches the login window to
 * it.
 */
public class SelectLanguageMenu extends ThemePopupMenu {
	private static final long serialVersionUID = 1L;

	public SelectLanguageMenu(final LoginWindow loginWindow) {
		setFont(ThemeFonts.getFont12());
		for (final Language language : Application.getInstance().getDictionary().getLanguages()) {
			final ThemeMenuItem item = new ThemeMenuItem(language.getDisplayname(), ThemeController.getThemeConfiguration().getImageIcon(
					Application.getInstance().getDictionary().getLanguageFlag(language.getShortname()), 24, 24));
			item.addActionListener(e -> loginWindow.setSelectedLanguage(language.getShortname(), language.getDisplayname(), item.getIcon()));
			add(item);
		}
	}
}
