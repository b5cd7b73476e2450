package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.ui.directories.ContactTip;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.GridBagConstraints;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Contact tip of the BLF buttons. For an internal user it adds a line with the user's new
 * voicemails and the notes left for the user.
 */
public class MyAttendantContactTip extends ContactTip {

	private static final long serialVersionUID = 1L;
	// No initializer: addAttendantProperties sets it while the ContactTip constructor runs.
	private JLabel attendantLabel;

	public MyAttendantContactTip(MyAttendantMainWindow frame) {
		super(frame);
	}

	@Override
	protected void addAttendantProperties(JPanel panel, GridBagConstraints c) {
		attendantLabel = new JLabel();
		attendantLabel.setFont(ThemeFonts.getFont12());
		attendantLabel.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		attendantLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 0));
		c.gridy = 7;
		panel.add(attendantLabel, c);
	}

	@Override
	public boolean initContactPanel(Object contact) {
		if (!super.initContactPanel(contact))
			return false;
		attendantLabel.setVisible(false);
		if (contact instanceof ContactItem && ((ContactItem) contact).getContactSource() == 0) {
			int userID = Application.parseInt(((ContactItem) contact).getEntryID());
			int voicemails = Controller.getInstance().getVoiceMailManager().getVmNum(userID, false)[3];
			Vector<?> notes = Controller.getInstance().getLanManager().getLanNotes().get(userID);
			int noteCount = notes == null ? 0 : notes.size();
			if (voicemails + noteCount > 0) {
				attendantLabel.setText(Controller.getInstance().getDictionary().getPhrase("components_voicemail") + ": " + voicemails + "   "
						+ Controller.getInstance().getDictionary().getPhrase("caller_notice") + ": " + noteCount);
				attendantLabel.setVisible(true);
			}
		}
		pack();
		return true;
	}
}
