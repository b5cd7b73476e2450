package com.evralio.ui.conference;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "schedules" card of the conference window's side panel: its header only, as no action of
 * the window shows this card.
 */
public class ConferenceSchedulesPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public ConferenceSchedulesPanel() {
		super(new BorderLayout());
		setOpaque(false);
		JLabel label = new JLabel(Controller.getInstance().getDictionary().getPhrase("scheduled"));
		label.setFont(ThemeFonts.getFont16Bold());
		label.setForeground(ThemeColors.getInstance().getTextColor());
		label.setPreferredSize(new Dimension(label.getPreferredSize().width, 60));
		label.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()),
				BorderFactory.createEmptyBorder(0, 15, 0, 13)));
		add(label, BorderLayout.NORTH);
	}
}
