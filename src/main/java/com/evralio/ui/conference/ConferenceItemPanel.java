/*
 * Builds one row of a conference list: an icon chosen from the conference type, the conference
 * name with a tooltip of dial-in number and participant code, a line with the next date or a
 * status phrase, and, for conferences the local user owns, a hidden pair of edit and delete
 * labels. The constructor lays out the components and then calls update, which fills every text
 * from a ConferenceModel and can be called again later to refresh the same row. One mouse listener
 * passed in is attached to the row, the name label and the option labels, and the options are
 * shown or hidden through setOptionsVisible.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * List item panel for conference item
 */
public class ConferenceItemPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set by update rather than by the constructor directly, so it holds the model last shown;
	 * getConference returns it.
	 */
	private ConferenceModel conference;
	/**
	 * Only stored and returned; nothing in this class changes the row's appearance from it.
	 */
	private boolean selected;
	private JLabel nameLabel;
	private JLabel dateLabel;
	private JPanel optionsPanel;

	public ConferenceItemPanel(ConferenceModel conference, final MouseListener mouseListener)
	{
		super(new BorderLayout());

		setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		setBorder(BorderFactory.createCompoundBorder(ThemeTools.getContactPanelBorder(), BorderFactory.createEmptyBorder(
				5, 5, 5, 5)));
		setCursor(ThemeTools.getHandCursor());

		this.addMouseListener(mouseListener);

		//ICON
		JLabel iconLabel = new JLabel();
		// Ownership is a match between the owner's user ID and the local user ID; a conference
		// with no owner counts as not owned, so it gets the other tooltip and no options panel.
		boolean my = conference.getOwner() != null && conference.getOwner().getUserID() == Application.getInstance().getLocalUserId();
		if (my) {
			iconLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_menu_manage"));
		} else {
			iconLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_managed_others"));
		}
		iconLabel.setIcon(getConferenceIcon(conference));
		iconLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));

		//TEXT
		JPanel namePanel = new JPanel(new BorderLayout());
		namePanel.setOpaque(false);

		nameLabel = new JLabel();
		nameLabel.setForeground(ThemeColors.getInstance().getTextColor());
		nameLabel.setFont(ThemeFonts.getFont14Bold());
		nameLabel.addMouseListener(mouseListener);

		dateLabel = new JLabel();
		dateLabel.setFont(ThemeFonts.getFont12());

		// optins panel
		if (my) {
			optionsPanel = new JPanel(new GridBagLayout());
			optionsPanel.setOpaque(false);
			// The option components get names ("options", "properties", "delete") because they all
			// share the one mouse listener, and getName() can tell them apart.
			optionsPanel.setName("options");

			ThemeLabel propertiesLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Cog", 18,
					ThemeColors.getInstance().getSelectedRowTextColor()));
			propertiesLabel.setName("properties");
			propertiesLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("generic_edit"));
			propertiesLabel.setCursor(ThemeTools.getHandCursor());
			propertiesLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			propertiesLabel.addMouseListener(mouseListener);

			ThemeLabel deleteLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Delete", 18,
					ThemeColors.getInstance().getSelectedRowTextColor()));
			deleteLabel.setName("delete");
			deleteLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("delete"));
			deleteLabel.setCursor(ThemeTools.getHandCursor());
			deleteLabel.setBorder(propertiesLabel.getBorder());
			deleteLabel.addMouseListener(mouseListener);

			optionsPanel.add(propertiesLabel);
			optionsPanel.add(deleteLabel);
			// Starts hidden; setOptionsVisible reveals it.
			optionsPanel.setVisible(false);
			add(optionsPanel, BorderLayout.EAST);
		}

		namePanel.add(nameLabel, BorderLayout.CENTER);
		namePanel.add(dateLabel, BorderLayout.SOUTH);

		add(namePanel, BorderLayout.CENTER);
		add(iconLabel, BorderLayout.WEST);

		// update runs before the size is fixed, so the preferred height read below already
		// includes the name and date text.
		update(conference);

		// Width is fixed at 195 while the height is whatever BorderLayout computed from the filled
		// labels.
		setPreferredSize(new Dimension(195, (int) getPreferredSize().getHeight()));
	}

	/**
	 * Types 0, 1 and 101 map to the schedule-time icon, 2 and 3 to permanent, 4 to open and 100 to
	 * ad hoc; any other type keeps the managed icon set as the default, and every icon is
	 * requested at size 24.
	 */
	private ImageIcon getConferenceIcon(ConferenceModel conference)
	{
		String iconId = "Conference_Managed";

		switch (conference.getConferenceType())
		{
			case 0:
			case 1:
			case 101:
				iconId = "Conference_ScheduleTime";
				break;
			case 2:
			case 3:
				iconId = "Conference_Type_Permanent";
				break;
			case 4:
				iconId = "Conference_Type_Open";
				break;
			case 100:
				iconId = "Conference_Type_AdHoc";
				break;
			default:
				break;
		}
		return ThemeIcons.getInstance().getThemeIcon(iconId, 24);
	}

	/**
	 * Does nothing for rows of conferences the local user does not own, since they have no options
	 * panel.
	 */
	public void setOptionsVisible(boolean visible)
	{
		if (optionsPanel != null)
		{
			optionsPanel.setVisible(visible);
		}
	}

	public ConferenceModel getConference()
	{
		return conference;
	}

	/**
	 * Checks run in a fixed order, so an ad hoc conference gets an empty string and a missing next
	 * time gives the expired phrase before the type is looked at. For example, a type 4 conference
	 * with a next time returns the open phrase, but with a null next time it returns the expired
	 * phrase; only types other than 2, 3 and 4 reach the formatted date.
	 */
	public static String getRecurrenceText(ConferenceModel conference)
	{
		if (conference.isAdhoc()) return "";

		Date nextTime = conference.getNextConferenceTime();

		if (nextTime == null) return Controller.getInstance().getDictionary().getPhrase("conference_infomation_expired");

		if (conference.getConferenceType() == 2
				|| conference.getConferenceType() == 3)
		{
			return Controller.getInstance().getDictionary().getPhrase("permanent_conference");
		}

		if (conference.getConferenceType() == 4)
		{
			return Controller.getInstance().getDictionary().getPhrase("open_conference");
		}

		return Application.getInstance().getDateTimeNoSecondsFormat().format(nextTime);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * Stores the model and rewrites the name, the name tooltip and the date line. Any exception is
	 * printed and the steps after it are skipped, so labels set before it keep their new values
	 * and the rest keep their old ones.
	 */
	public void update(ConferenceModel conference)
	{
		try
		{
			Controller.getInstance().getLogger().LogDebug(getClass(), "update",
					"Conference:[" + conference.getRoomID() + "]: " + conference.getConferenceName() + ", isAdhoc: "
							+ conference.isAdhoc());
			this.conference = conference;

			// set title
			nameLabel.setText(Application.notNull(this.conference.getConferenceName()));

			// The code in the tooltip defaults to the room ID, and a positive customer ID replaces
			// it; otherwise the first participant with contact source 0 whose entry ID equals the
			// local user ID as text supplies its participant ID. For example, room 1200 with
			// customer ID 0 and a matching participant with entry "57" and part ID 8 shows 8; with
			// no match it stays 1200.
			int cid = conference.getRoomID();

			if (conference.getCustomerID() > 0)
			{
				cid = conference.getCustomerID();
			}
			else
			{
				// use the local user's participant id as the code
				for (ConferenceParticipantModel conferenceParticipantModel : conference.getParticipants())
				{
					if (conferenceParticipantModel.getContactItem() != null && //
							conferenceParticipantModel.getContactItem().getContactSource() == 0
							&& conferenceParticipantModel.getContactItem().getEntryID() != null
							&& conferenceParticipantModel.getContactItem().getEntryID().equals(Application.getInstance().getLocalUserId() + ""))
					{
						cid = conferenceParticipantModel.getPartID();
						break;
					}
				}
			}
			// set tooltip
			String tooltip = "<html>";
			// The dial-in line is added only when the configured number is non-empty, so the
			// tooltip may hold just the participant code.
			String conferenceDID = Application.getInstance().getConferenceDID();
			if (conferenceDID.length() > 0)
			{
				tooltip += Controller.getInstance().getDictionary().getPhrase("conference_room_edit_general_indial") + ": <b>"
						+ conferenceDID + "</b><br/>";
			}
			tooltip += Controller.getInstance().getDictionary().getPhrase("conference_participant_id_code") + ": <b>" + cid + "</b></html>";
			nameLabel.setToolTipText(tooltip);

			System.out.println("ConferenceItemPanel.update before getRecurrenceText...");
			dateLabel.setText(getRecurrenceText(conference));
			System.out.println("ConferenceItemPanel.update after getRecurrenceText...");
			// This is the same condition that makes getRecurrenceText return the expired phrase,
			// so that text gets the warning icon, error color and smaller font. Every other case
			// resets all three, because a reused row may still carry them from an earlier update.
			if (!conference.isAdhoc() && conference.getNextConferenceTime() == null)
			{
				dateLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Exclamation", 14));
				dateLabel.setForeground(ThemeColors.getInstance().getErrorColor());
				dateLabel.setFont(ThemeFonts.getFont11());
			}
			else
			{
				dateLabel.setIcon(null);
				dateLabel.setForeground(ThemeColors.getInstance().getTextColor());
				dateLabel.setFont(ThemeFonts.getFont12());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
