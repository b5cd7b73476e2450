/*
 * Contact search popup owned either by a participants panel or by a setup window. Each constructor
 * sets one owner and leaves the other null, and both turn on searching across all directories.
 * Typing runs a live search, and each result row shows either an "Added" label or an add icon,
 * depending on whether the owner already holds that contact. Choosing a row forwards the contact
 * to the owner, clears the search field and hides the popup.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.directories.search.ContactPanel;
import com.evralio.ui.directories.search.SearchContactsPopup;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConferenceSearchContactsPopup extends SearchContactsPopup {

	private static final long serialVersionUID = 1L;

	private ConferenceParticipantsPanel conferenceParticipantsPanel;
	private SetupConferenceWindow setupConferenceWindow;
	
	public ConferenceSearchContactsPopup(ThemeTextField searchFiled, ConferenceParticipantsPanel participantsPanel) {
		// The base class receives the application's conference window, not the panel.
		super(Application.getInstance().getConferenceWindow(), searchFiled);
		searchAllDirectories = true;
		conferenceParticipantsPanel = participantsPanel;
	}
	
	public ConferenceSearchContactsPopup(ThemeTextField searchFiled, SetupConferenceWindow setupConferenceWindow) {
		super(setupConferenceWindow, searchFiled);
		this.searchAllDirectories = true;
		this.setupConferenceWindow = setupConferenceWindow;
	}

	@Override
	public boolean doSearchAndAddUpdateContactsPanel(String what) {
		if(what == null)
			return false;
		
		boolean isLiveSearch = true;
		
		doLiveSearch(what);
		return isLiveSearch;
	}
	
	@Override
	public void doAction(ContactPanel cp) {
		// Rows without a contact item are ignored. Otherwise the non-null owner gets the contact;
		// the panel adds it only while its search row is visible.
		if(cp == null || cp.getContactItem() == null)
			return;
		Controller.getInstance().getLogger().LogDebug(getClass(), "doAction", "Contact: " + cp.getContactItem());
		if(conferenceParticipantsPanel != null) {
			conferenceParticipantsPanel.addParticipant(cp.getContactItem());
		} else if(setupConferenceWindow != null) {
			setupConferenceWindow.addParticipant(cp.getContactItem());
		}
		getSearchField().setText("");
		hidePopup();
	}

	@Override
	protected JPanel createContactItemPanel(ContactItem ci) {
		boolean exists = false;
		// The second check is a separate if rather than an else-if. With the shown constructors
		// only one owner is set, so at most one lookup runs.
		if(conferenceParticipantsPanel != null) {
			exists = conferenceParticipantsPanel.existsParticipant(ci);
		} if(setupConferenceWindow != null) {
			exists = setupConferenceWindow.existsParticipant(ci);
		}
		
		ContactPanel cp = createContactPanel(ci, exists);
		
		JLabel addIcon = null;
		// An existing contact gets a grey italic "Added" label with the default cursor, while a
		// new one gets the add icon with a hand cursor. Both start hidden and report clicks to
		// this popup.
		if(exists) {
			addIcon = new JLabel("Added");
			addIcon.setFont(ThemeFonts.getFont12Italic());
			addIcon.setForeground(Color.gray);
		} else {
			addIcon = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Add",  20, ThemeColors.getInstance().getSelectedRowTextColor()));
			addIcon.setName("add");
		}
		if(!exists) {
			addIcon.setCursor(ThemeTools.getHandCursor());
		}
		addIcon.setBorder(BorderFactory.createEmptyBorder(15, 10, 15, 10));
		addIcon.addMouseListener(this);
		addIcon.setVisible(false);
		
		cp.setOptionsComponent(addIcon);
		cp.add(addIcon, BorderLayout.AFTER_LINE_ENDS);
		
		return cp;
	}
	
	@Override
	protected void addDefaultSearchItem(String what) {
		// Null or one-character text adds nothing. When TypeCasting.isPhoneNumber accepts the
		// text, an extra row is added for a contact built from that number.
		if(what == null || what.length() <= 1)
			return;
		if (TypeCasting.isPhoneNumber(what)) {
			getContactsPanel().add(
						createContactItemPanel(Application.getInstance().createContactForNumber(what)));
		}
	}
	
	@Override
	protected void updateContact(ContactItem ci) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateContact", "Contact: " + ci);
		
		if(conferenceParticipantsPanel != null) {
			conferenceParticipantsPanel.updateContact(ci);
		}
		if(setupConferenceWindow != null) {
			setupConferenceWindow.updateContact(ci);
		}
	}
}
