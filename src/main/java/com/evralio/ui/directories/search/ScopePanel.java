package com.evralio.ui.directories.search;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeCheckbox;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.ui.directories.ComponentDirectories;

import evralio.vsl.backend.Controller;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The search options beside the search results: which directories to search (the bits of the
 * setting "searchOptions": 2 internal, 4 speed dials, 8 personal, 16 company) and whether to match
 * whole words only ("search_fullword").
 */
public class ScopePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int[] BITS = { 2, 4, 8, 16 };
	private final ThemeCheckbox[] boxes = new ThemeCheckbox[BITS.length];
	private final ThemeCheckbox fullWord;

	public ScopePanel(ComponentDirectories directories) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ThemeColors.getInstance()
				.getAppBorderColor()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		JLabel title = new JLabel(Controller.getInstance().getDictionary().getPhrase("directory_search_options"));
		title.setFont(ThemeFonts.getFont12Bold());
		title.setForeground(ThemeColors.getInstance().getTextColor());
		add(title);
		String[] names = { "components_internal_directory", "search_speed_dials", "components_personal_directory",
				"components_company_directory" };
		for (int i = 0; i < BITS.length; i++)
			add(boxes[i] = new ThemeCheckbox(Controller.getInstance().getDictionary().getPhrase(names[i])));
		add(fullWord = new ThemeCheckbox(Application.getPhrase("search_full_word", "Whole words only")));
		fullWord.addActionListener(e -> Application.getInstance().getClientSettings().setBoolean("search_fullword",
				fullWord.isSelected()));
		reloadInternalSearchOptions();
	}

	/** Shows the options as the settings hold them now. */
	public void reloadInternalSearchOptions() {
		int options = Application.getInstance().getClientSettings().getInt("searchOptions");
		for (int i = 0; i < BITS.length; i++)
			boxes[i].setSelected((options & BITS[i]) != 0);
		fullWord.setSelected(Application.getInstance().getClientSettings().getBoolean("search_fullword"));
	}

	/** The setting "searchOptions" with the ticked directories; its other bits stay. */
	public int getOptionVal() {
		int options = Application.getInstance().getClientSettings().getInt("searchOptions");
		for (int i = 0; i < BITS.length; i++)
			options = boxes[i].isSelected() ? options | BITS[i] : options & ~BITS[i];
		return options;
	}

	public int getInternalOptionVal() {
		return Application.getInstance().getClientSettings().getInt("searchInternalOptions");
	}

	/** Keeps the ticked directories and returns the search scope, or -1 when none is ticked. */
	public int checkSearchScope() {
		int options = getOptionVal();
		Application.getInstance().getClientSettings().setInt("searchOptions", options);
		for (int bit : BITS)
			if ((options & bit) != 0)
				return Application.getInstance().getSearchScope();
		return -1;
	}

	public boolean isFullWord() {
		return fullWord.isSelected();
	}
}
