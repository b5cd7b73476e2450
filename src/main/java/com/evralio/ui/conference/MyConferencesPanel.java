package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.licensing.LicenseInfo;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The conference window's list: the user's conferences (as ConferenceManager holds them) and the
 * scheduled calls (those saved when it was made, then those it was told of). A click loads the
 * entry into the window; the selected own conference offers edit and delete. Running rooms are
 * marked green. Without a conference licence a notice says so.
 */
public class MyConferencesPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final String ITEM = "item";
	private final ConferenceWindow conferenceWindow;
	/** ConferenceModel and ScheduleCallItemNew entries, in list order. */
	private final Vector<Object> items = new Vector<Object>();
	private final JPanel listPanel = new JPanel(new GridLayout(0, 1));
	private final JLabel notice = new JLabel();
	private Object selected;

	private final MouseAdapter listener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			Component source = (Component) e.getSource();
			Component row = source;
			while (!(row instanceof JComponent && ((JComponent) row).getClientProperty(ITEM) != null))
				row = row.getParent();
			Object item = ((JComponent) row).getClientProperty(ITEM);
			if ("properties".equals(source.getName()))
				conferenceWindow.editConference(item);
			else if ("delete".equals(source.getName()))
				delete((ConferenceModel) item);
			else
				select(item);
		}
	};

	public MyConferencesPanel(ConferenceWindow conferenceWindow) {
		super(new BorderLayout());
		this.conferenceWindow = conferenceWindow;
		setOpaque(false);
		JLabel header = new JLabel(Application.getPhrase("conferences", "Conferences"));
		header.setFont(ThemeFonts.getFont16Bold());
		header.setForeground(ThemeColors.getInstance().getTextColor());
		header.setPreferredSize(new Dimension(header.getPreferredSize().width, 60));
		header.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 13));
		notice.setText("<html>" + Application.getPhrase("conference_not_licensed", "Conferencing is not licensed for you.") + "</html>");
		notice.setIcon(ThemeIcons.getInstance().getThemeIcon("Exclamation", 14));
		notice.setForeground(ThemeColors.getInstance().getErrorColor());
		notice.setBorder(BorderFactory.createEmptyBorder(0, 15, 10, 13));
		notice.setVisible(!conferenceWindow.isConferenceEnabled());
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()));
		top.add(header, BorderLayout.NORTH);
		top.add(notice, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);

		listPanel.setOpaque(false);
		JPanel column = new JPanel(new BorderLayout());
		column.setOpaque(false);
		column.add(listPanel, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(column);
		scroll.getVerticalScrollBar().setUnitIncrement(47);
		scroll.setBorder(null);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		add(scroll, BorderLayout.CENTER);
		items.addAll(Controller.getInstance().getScheduleCallManager().getScheduledCalls());
		load();
	}

	/** Reads the conferences again from the manager; the scheduled calls stay. */
	public void load() {
		items.removeIf(item -> item instanceof ConferenceModel);
		items.addAll(0, Controller.getInstance().getConferenceManagerNew().getConferences());
		if (!items.contains(selected))
			selected = null;
		rebuild();
	}

	public void addConference(ConferenceModel conference) {
		if (!items.contains(conference))
			items.add(conference);
		rebuild();
	}

	public void addAndSelectConference(ConferenceModel conference) {
		selected = conference;
		addConference(conference);
	}

	public void removeConference(ConferenceModel conference) {
		remove(conference);
	}

	public void conferenceInfoUpdated(ConferenceModel conference) {
		rebuild();
	}

	public void roomStatusUpdated(ConferenceModel conference) {
		rebuild();
	}

	public void addScheduledCall(ScheduleCallItemNew call) {
		if (!items.contains(call))
			items.add(call);
		rebuild();
	}

	public void removeScheduledCall(ScheduleCallItemNew call) {
		remove(call);
	}

	public void callUpdated(ScheduleCallItemNew call) {
		rebuild();
	}

	public void licensingUpdated(LicenseInfo info) {
		notice.setVisible(!info.isConferenceEnabled());
	}

	private void remove(Object item) {
		items.remove(item);
		if (selected == item)
			selected = null;
		rebuild();
	}

	private void select(Object item) {
		selected = item;
		if (item instanceof ConferenceModel)
			conferenceWindow.loadConference((ConferenceModel) item);
		else
			conferenceWindow.loadScheduledCall((ScheduleCallItemNew) item);
		rebuild();
	}

	private void delete(ConferenceModel conference) {
		String message = Application.getPhrase("conference_delete_confirm", "Are you sure you want to delete the conference\n%1?",
				"<b>" + conference.getConferenceName() + "</b>").replace("\\n", "<br/>").replace("\n", "<br/>");
		if (ThemeDialog.showConfirmPane(conferenceWindow, Controller.getInstance().getDictionary().getPhrase("delete") + "?",
				message) == JOptionPane.YES_OPTION)
			Application.getInstance().removeConference(conference);
	}

	/** Makes the rows again; the selected one is highlighted and shows its options. */
	private void rebuild() {
		listPanel.removeAll();
		for (Object item : items.toArray()) {
			JComponent row;
			if (item instanceof ConferenceModel) {
				ConferenceModel conference = (ConferenceModel) item;
				ConferenceItemPanel panel = new ConferenceItemPanel(conference, listener);
				panel.setSelected(item == selected);
				panel.setOptionsVisible(item == selected);
				if (conference.getRoomStatus() == 2 || conference.getRoomStatus() == 3)
					panel.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(0, 4, 0, 0, ThemeColors.getInstance().getGreenColor()), panel.getBorder()));
				row = panel;
			} else {
				row = scheduledCallRow((ScheduleCallItemNew) item);
			}
			row.putClientProperty(ITEM, item);
			if (item == selected)
				row.setBackground(ThemeColors.getInstance().getSelectionColor());
			listPanel.add(row);
		}
		listPanel.revalidate();
		listPanel.repaint();
	}

	/** A scheduled call's row: its name and when it is due. */
	private JComponent scheduledCallRow(ScheduleCallItemNew call) {
		JPanel row = new JPanel(new BorderLayout());
		row.setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		row.setBorder(BorderFactory.createCompoundBorder(ThemeTools.getContactPanelBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		row.setCursor(ThemeTools.getHandCursor());
		row.addMouseListener(listener);
		JLabel icon = new JLabel(ThemeIcons.getInstance().getThemeIcon("Conference_ScheduleTime", 24));
		icon.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
		JLabel name = new JLabel(Application.notNull(call.getName()));
		name.setForeground(ThemeColors.getInstance().getTextColor());
		name.setFont(ThemeFonts.getFont14Bold());
		JLabel time = new JLabel(call.getScheduleTime() == null ? ""
				: Application.getInstance().getDateTimeNoSecondsFormat().format(call.getScheduleTime()));
		time.setForeground(ThemeColors.getInstance().getTextColor());
		time.setFont(ThemeFonts.getFont12());
		row.add(icon, BorderLayout.WEST);
		row.add(name, BorderLayout.CENTER);
		row.add(time, BorderLayout.SOUTH);
		return row;
	}
}
