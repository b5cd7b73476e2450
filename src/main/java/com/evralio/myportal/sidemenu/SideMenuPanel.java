/*
 * Builds the side bar. At the top is a logo with an alert badge over it, in the centre a
 * navigation panel that other code fills through getNavigationPanel, and at the bottom two arrow
 * labels that switch the main window between views 1, 2 and 3. The panel keeps counts of unread
 * instant messages, new calls, voicemails and faxes. Each setter stores its count, updates the
 * matching SideMenuMenu label and calls updateView, which sends the counts to the badge suited to
 * the current view and refreshes the overview popup. Clicking a badge, or hovering over one, shows
 * the popup near the pointer, and clicks elsewhere in the main window hide it.
 */
package com.evralio.myportal.sidemenu;

import com.evralio.application.Application;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.myportal.OverviewWindow;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SideMenuPanel extends JPanel implements MouseListener {

	private static final long serialVersionUID = 1L;
	private MyPortalMainWindow mainWindow;
	private JPanel navigationButtons;
	private ThemeLabel collapseExpandView;
	private ThemeLabel expandToNormalView;
	/**
	 * alert is created here; imAlert and menuAlert are supplied later through setters and may
	 * still be null when updateView runs.
	 */
	private NotificationLabel alert;
	private NotificationLabel imAlert;
	private NotificationLabel menuAlert;

	private int unreadInstantMessages;
	private int newCalls;
	private int newVms;
	private int newFaxes;

	private SideMenuMenu sideMenuMenu;
	private OverviewWindow overviewWindow;
	/**
	 * Set on mouse enter and cleared on mouse exit, and read by the delayed hover task in
	 * mouseEntered.
	 */
	private boolean mouseOver;

	public SideMenuPanel(MyPortalMainWindow mainWindow, SideMenuMenu sideMenuMenu) {
		super(new BorderLayout());
		this.mainWindow = mainWindow;
		this.sideMenuMenu = sideMenuMenu;
		setOpaque(true);
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ThemeColors.getInstance().getAppBorderColor()));
		setBackground(ThemeColors.getInstance().getSideMenuBackgroundColor());
		overviewWindow = new OverviewWindow(mainWindow);
		initPanel();
		// Clicks on alert or menuAlert are ignored here so that the badge's own mouseClicked can
		// toggle the popup. menuAlert is read at click time, so a label set later is also
		// excluded.
		Application.addRecursiveMouseListener(mainWindow, new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getSource() != alert && e.getSource() != menuAlert) {
					overviewWindow.setVisible(false);
				}
			}
		});

		// Open calls are counted when the setting cannot be read.
		boolean showOpenCalls = true;
		try {
			showOpenCalls = Application.getInstance().getMainWindow().getTrayPopManager()
					.showOpenCalls();
		} catch (Exception x) {
			x.printStackTrace();
		}

		// Initial counts. If a lookup throws, fields not yet assigned keep their current value,
		// zero at this point. These counts reach the badges only on the next updateView.
		try {
			/* init new VM and Faxes */
			newVms = Controller.getInstance()
					.getVoiceMailManager()
					.getVmNum(
							(int) Controller.getInstance().getUserManager().getLocalUser().getUserID(),
							true)[3];
			newFaxes = Controller.getInstance().getFaxManager().getFaxCount()[0];

			newCalls = showOpenCalls ? Controller.getInstance().getCallHistoryManager().getOpenCallCount() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initPanel() {
		// Null layout, so the badge and logo are placed by absolute bounds. The badge is added
		// first, so it has the lower z-order index and is painted above the logo.
		JPanel topPanel = new JPanel(null);
		topPanel.setOpaque(false);
		topPanel.setPreferredSize(new Dimension(70, 60));

		JLabel logo = new JLabel(ThemeIcons.getInstance().getAtosLogo());
		logo.setBounds(0, 0, 70, 60);

		alert = new NotificationLabel();
		alert.setBounds(5, 5, 25, 25);
		// Stays hidden until showAlert or a non-zero count in view 3 shows it.
		alert.setVisible(false);
		alert.addMouseListener(this);
		topPanel.add(alert);
		topPanel.add(logo);
		add(topPanel, BorderLayout.NORTH);

		navigationButtons = new JPanel(new BorderLayout());
		navigationButtons.setOpaque(false);
		add(navigationButtons, BorderLayout.CENTER);

		collapseExpandView = new ThemeLabel(ThemeIcons.getInstance().getAngleUpIcon(),
				ThemeIcons.getInstance().getAngleUpSelectedIcon());
		collapseExpandView.setCursor(ThemeTools.getHandCursor());

		expandToNormalView = new ThemeLabel(ThemeIcons.getInstance().getAngleDownIcon(),
				ThemeIcons.getInstance().getAngleDownSelectedIcon());
		expandToNormalView.setCursor(ThemeTools.getHandCursor());

		// Shared by both arrows. The down arrow always selects view 1; the up arrow cycles from 1
		// to 2, from 2 to 3 and from 3 back to 2.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				overviewWindow.setVisible(false);
				if (e.getSource() == expandToNormalView) {
					mainWindow.setSelectedView(1, false);
				} else if (mainWindow.getSelectedView() == 1) {
					mainWindow.setSelectedView(2, false);
				} else if (mainWindow.getSelectedView() == 2) {
					mainWindow.setSelectedView(3, false);
				} else if (mainWindow.getSelectedView() == 3) {
					mainWindow.setSelectedView(2, false);
				}
			}
		};

		collapseExpandView.addMouseListener(mouseAdapter);
		expandToNormalView.addMouseListener(mouseAdapter);

		JPanel viewButtons = new JPanel(new GridBagLayout());
		viewButtons.setOpaque(false);
		viewButtons.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

		// Only gridy changes, so the two arrows stack vertically in one column.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		viewButtons.add(collapseExpandView, c);
		c.gridy = 1;
		viewButtons.add(expandToNormalView, c);
		add(viewButtons, BorderLayout.SOUTH);
	}

	public JPanel getNavigationPanel() {
		return navigationButtons;
	}

	public void hideOverviewPopup() {
		if (overviewWindow.isVisible()) {
			overviewWindow.setVisible(false);
		}
	}

	/**
	 * View 1 hides the top badge without recounting. View 3 leaves the top badge's visibility to
	 * updateView. Other values only hide the popup.
	 */
	public void updateSideMenu(int appView) {
		overviewWindow.setVisible(false);
		if (appView == 1) {
			collapseExpandView.setIcons(ThemeIcons.getInstance().getAngleUpIcon(),
					ThemeIcons.getInstance().getAngleUpSelectedIcon());
			expandToNormalView.setVisible(false);
			navigationButtons.setVisible(true);
			alert.setVisible(false);
		} else if (appView == 2) {
			collapseExpandView.setIcons(ThemeIcons.getInstance().getAngleUpIcon(),
					ThemeIcons.getInstance().getAngleUpSelectedIcon());
			expandToNormalView.setVisible(true);
			navigationButtons.setVisible(true);
			alert.setVisible(false);
			updateView();
		} else if (appView == 3) {
			collapseExpandView.setIcons(ThemeIcons.getInstance().getAngleDownIcon(),
					ThemeIcons.getInstance().getAngleDownSelectedIcon());
			expandToNormalView.setVisible(false);
			navigationButtons.setVisible(false);
			updateView();
		}
	}

	public void showAlert(boolean show) {
		alert.setVisible(show);
	}

	public void setUnreadIMs(int unreadInstantMessages) {
		this.unreadInstantMessages = unreadInstantMessages;
		updateView();
	}

	/**
	 * In view 3 the top badge shows the total, for example 2 messages, 1 call, 0 voicemails and 3
	 * faxes give 6. Otherwise imAlert gets the message count, and menuAlert gets calls plus
	 * voicemails plus faxes only in view 2.
	 */
	private void updateView() {
		if (mainWindow.getSelectedView() == 3) {
			alert.setNotificationCount(unreadInstantMessages + newCalls + newVms + newFaxes);
		} else {
			if (imAlert != null) {
				imAlert.setNotificationCount(unreadInstantMessages);
			}
			if (mainWindow.getSelectedView() == 2 && menuAlert != null) {
				menuAlert.setNotificationCount(newCalls + newVms + newFaxes);
			}
		}
		// The popup includes message counts only in view 3 and passes zero for them otherwise.
		boolean dialerView = mainWindow.getSelectedView() == 3;
		overviewWindow.updateOverview(dialerView ? unreadInstantMessages : 0, newCalls, newVms, newFaxes);
	}

	public void setNewJournalItems(int newCalls) {
		System.err.println("setNewJournalItems: " + newCalls);
		sideMenuMenu.setNewJournalItems(newCalls);
		// The field is stored before updateView so the recount uses the new value; the same order
		// holds in the voicemail and fax setters.
		this.newCalls = newCalls;
		updateView();
	}

	public void setNewVoicemailItems(int newVms) {
		System.err.println("setNewVoicemailItems: " + newVms);
		sideMenuMenu.setNewVoicemailItems(newVms);
		this.newVms = newVms;
		updateView();
	}

	public void setNewFaxItems(int newFaxes) {
		System.err.println("setNewFaxItems: " + newFaxes);
		sideMenuMenu.setNewFaxItems(newFaxes);
		this.newFaxes = newFaxes;
		updateView();
	}

	public void setImAlertLabel(NotificationLabel imAlert) {
		this.imAlert = imAlert;
	}

	public void setMenuAlertLabel(NotificationLabel menuAlert) {
		this.menuAlert = menuAlert;
		// Every call adds this panel as a listener again, so setting the same label twice makes
		// each click toggle the popup twice.
		this.menuAlert.addMouseListener(this);
	}

	/**
	 * Toggles the popup: a click while it is open closes it, otherwise it opens.
	 */
	public void mouseClicked(MouseEvent e) {
		if (overviewWindow.isVisible()) {
			overviewWindow.setVisible(false);
		} else {
			showOverview(e, true);
		}
	}

	private void showOverview(MouseEvent e, boolean show) {
		if (show) {
			boolean dialerView = mainWindow.getSelectedView() == 3;
			// Counts are recomputed just before showing so the popup reflects the current view and
			// values.
			overviewWindow
					.updateOverview(dialerView ? unreadInstantMessages : 0, newCalls, newVms, newFaxes);
			overviewWindow.setLocationRelativeToPoint(e.getLocationOnScreen());
			overviewWindow.setVisible(true);
		} else {
			overviewWindow.setVisible(false);
		}
	}

	/**
	 * mouseOver is shared by both badges. The delayed task shows the popup at the location of this
	 * enter event, and only if the pointer has not left and the popup is still hidden.
	 */
	public void mouseEntered(final MouseEvent e) {
		mouseOver = true;
		Application.setTimeout(2000, new Runnable() {
			public void run() {
				if (mouseOver && !overviewWindow.isVisible()) {
					showOverview(e, true);
				}
			}
		}, false);
	}

	public void mouseExited(MouseEvent e) {
		mouseOver = false;
	}

	/**
	 * Empty because only click, enter and exit drive the popup.
	 */
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {

	}
}
