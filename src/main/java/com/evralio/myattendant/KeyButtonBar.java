package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.keyshortcuts.KeyShortCutListener;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons for the attendant's function keys, each with its function and keys. A click runs
 * the function through the main window's KeyShortCutListener, which must exist before the bar.
 */
public class KeyButtonBar extends JPanel {

	private static final long serialVersionUID = 1L;

	public KeyButtonBar() {
		super(new GridLayout(1, 0));
		setOpaque(false);
		KeyShortCutListener keys = (KeyShortCutListener) Application.getInstance().getMainWindow().getKeyListener();
		for (int i = 0; i < KeyShortCutListener.FUNCTIONS.length; i++) {
			String name = Controller.getInstance().getDictionary().getPhrase(KeyShortCutListener.FUNCTIONS[i]);
			JButton button = new JButton("<html>" + name + "<br>" + keys.getKeyText(i) + "</html>",
					ThemeIcons.getInstance().getThemeIcon(KeyShortCutListener.ICONS[i], 20, ThemeColors.getInstance().getTextColor()));
			button.setToolTipText(name);
			button.setActionCommand(Integer.toString(i));
			button.addActionListener(keys);
			button.setFont(ThemeFonts.getFont10());
			button.setForeground(ThemeColors.getInstance().getTextColor());
			button.setCursor(ThemeTools.getHandCursor());
			button.setFocusable(false);
			button.setContentAreaFilled(false);
			button.setBorderPainted(false);
			add(button);
		}
	}
}
