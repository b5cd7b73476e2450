package com.evralio.ui.directories.search;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.directories.internal.UserStatusRenderer;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The contacts found for the text of a search field, in a window under the field, added as the
 * search finds them. Up and Down move the selection, Enter or a click acts on a contact (by
 * default: calls it); a typed number stands for itself when nothing is found. It searches the
 * internal directory, or all the user's directories with searchAllDirectories.
 */
public class SearchContactsPopup extends JWindow implements MouseListener {
	private static final long serialVersionUID = 1L;

	protected boolean searchAllDirectories;
	private final JTextField searchField;
	private final JPanel contactsPanel = new JPanel();
	private ServerSearchThread search;
	private ContactPanel selected;

	public SearchContactsPopup(Window owner, JTextField searchField) {
		super(owner);
		this.searchField = searchField;
		setFocusableWindowState(false);
		contactsPanel.setLayout(new BoxLayout(contactsPanel, BoxLayout.Y_AXIS));
		contactsPanel.setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		JScrollPane scroll = new JScrollPane(contactsPanel);
		scroll.setBorder(ThemeTools.getToolTipBorder());
		add(scroll);
		searchField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && isVisible() && selected != null && selected.isEnabled())
					doAction(selected);
			}
		});
	}

	public JTextField getSearchField() {
		return searchField;
	}

	public Container getContactsPanel() {
		return contactsPanel;
	}

	public void showPopup(String text) {
		doSearchAndAddUpdateContactsPanel(text);
		refresh();
	}

	public void hidePopup() {
		cancelSearch();
		search = null;
		setVisible(false);
	}

	public void cancelSearch() {
		if (search != null)
			search.stopSearch();
	}

	public boolean doSearchAndAddUpdateContactsPanel(String what) {
		doLiveSearch(what);
		return true;
	}

	/** Starts a search for the text in place of the last one; its results are added as they come. */
	public void doLiveSearch(String what) {
		cancelSearch();
		contactsPanel.removeAll();
		selected = null;
		final ServerSearchThread thread = new ServerSearchThread(what, false, searchAllDirectories ? 0 : 1);
		thread.addSearchListener(new ISearchListener() {
			public void searchResultFound(final ContactItem ci) {
				SwingUtilities.invokeLater(() -> {
					if (search == thread)
						addContact(ci);
				});
			}

			public void searchFinished() {
				SwingUtilities.invokeLater(() -> {
					if (search == thread && contactsPanel.getComponentCount() == 0) {
						addDefaultSearchItem(what);
						refresh();
					}
				});
			}
		});
		search = thread;
		thread.start();
	}

	private ContactPanel panelOf(ContactItem ci) {
		for (Component c : contactsPanel.getComponents())
			if (c instanceof ContactPanel && ((ContactPanel) c).getContactItem().getContactSource() == ci.getContactSource()
					&& ((ContactPanel) c).getContactItem().getEntryID().equals(ci.getEntryID()))
				return (ContactPanel) c;
		return null;
	}

	/** A contact already shown is updated instead. */
	private void addContact(ContactItem ci) {
		if (panelOf(ci) != null) {
			updateContact(ci);
		} else {
			contactsPanel.add(createContactItemPanel(ci));
			refresh();
		}
	}

	/** Newer details of a contact that is shown: its panel is made again. */
	protected void updateContact(ContactItem ci) {
		ContactPanel old = panelOf(ci);
		if (old != null) {
			int index = contactsPanel.getComponentZOrder(old);
			contactsPanel.remove(index);
			contactsPanel.add(createContactItemPanel(ci), index);
			refresh();
		}
	}

	protected JPanel createContactItemPanel(ContactItem ci) {
		return createContactPanel(ci, false);
	}

	/** A contact's icon, name and company or number; one that exists already cannot be chosen. */
	public ContactPanel createContactPanel(ContactItem ci, boolean exists) {
		ContactPanel panel = new ContactPanel();
		panel.setLayout(new BorderLayout(8, 0));
		panel.setOpaque(false);
		panel.setContactItem(ci);
		panel.setEnabled(!exists);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		String detail = ci.getContactCompany().trim().length() > 0 ? ci.getContactCompany()
				: Application.getDisplayNumber(ci.getFirstAvailablePhone());
		JLabel text = new JLabel("<html><b>" + ci.getContactFullName() + "</b><br>" + detail + "</html>");
		text.setFont(ThemeFonts.getFont12());
		text.setForeground(exists ? ThemeColors.getInstance().getGrayColor() : ThemeColors.getInstance().getTextColor());
		panel.add(new JLabel(UserStatusRenderer.getIcon(ci, 24)), BorderLayout.WEST);
		panel.add(text, BorderLayout.CENTER);
		panel.addMouseListener(this);
		return panel;
	}

	/** A number typed in the field stands for itself. */
	protected void addDefaultSearchItem(String what) {
		if (TypeCasting.isPhoneNumber(what))
			contactsPanel.add(createContactItemPanel(Application.getInstance().createContactForNumber(what)));
	}

	public void doAction(ContactPanel cp) {
		Application.getInstance().makeCall(cp.getContactItem());
		hidePopup();
	}

	public void moveContactSelection(boolean down) {
		Component[] items = contactsPanel.getComponents();
		int index = Arrays.asList(items).indexOf(selected) + (down ? 1 : -1);
		if (index >= 0 && index < items.length && items[index] instanceof ContactPanel)
			select((ContactPanel) items[index]);
	}

	private void select(ContactPanel panel) {
		if (selected != null)
			selected.setSelected(false);
		selected = panel;
		panel.setSelected(true);
		panel.scrollRectToVisible(new Rectangle(panel.getSize()));
	}

	/** Fits the window under the field to its contacts; without contacts it is hidden. */
	private void refresh() {
		if (contactsPanel.getComponentCount() == 0 || !searchField.isShowing()) {
			setVisible(false);
			return;
		}
		Point p = searchField.getLocationOnScreen();
		setBounds(p.x, p.y + searchField.getHeight(), Math.max(searchField.getWidth(), 320),
				Math.min(contactsPanel.getPreferredSize().height + 4, 400));
		validate();
		setVisible(true);
	}

	private static ContactPanel panelOf(MouseEvent e) {
		return e.getComponent() instanceof ContactPanel ? (ContactPanel) e.getComponent()
				: (ContactPanel) SwingUtilities.getAncestorOfClass(ContactPanel.class, e.getComponent());
	}

	public void mouseClicked(MouseEvent e) {
		ContactPanel panel = panelOf(e);
		if (panel != null && panel.isEnabled())
			doAction(panel);
	}

	public void mouseEntered(MouseEvent e) {
		ContactPanel panel = panelOf(e);
		if (panel != null)
			select(panel);
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
}
