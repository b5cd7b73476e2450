/*
 * Shows four contact directories (internal, personal, company and a server search) in one shared
 * table, swapping the table model when the selected menu id changes, and adds the toolbar buttons,
 * mouse handlers and personal-contact actions around it. setSelectedMenu drives most of the state:
 * it picks the model, shows or hides the buttons and search panels for that view, and reads stored
 * client settings. Mouse handlers on the table show a contact tip, dial on double-click or on the
 * second-to-last column, and open context menus. Personal contacts are added, edited, deleted,
 * imported and exported through editor windows, worker threads and the personal model. Search text
 * is debounced by a timer into a ServerSearchThread, which reports rows to the search model and
 * progress to this panel through the ISearchListener callbacks.
 */
package com.evralio.ui.directories;

import com.evralio.application.Application;
import com.evralio.myattendant.CompanyDirectoryEditor;
import com.evralio.myattendant.DirectoryDialog;
import com.evralio.myportal.mainpanel.TabMenuButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.components.table.CustomTableCellRenderer;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.directories.company.CompanyContactModel;
import com.evralio.ui.directories.internal.InternalDirectoryModel;
import com.evralio.ui.directories.internal.ScopeMenu;
import com.evralio.ui.directories.personal.EditPersonalEntryWindow;
import com.evralio.ui.directories.personal.ExportPersonalDirectoryThread;
import com.evralio.ui.directories.personal.ImportPersonalDirectoryThread;
import com.evralio.ui.directories.personal.MultiSelectionMenu;
import com.evralio.ui.directories.personal.PersonalTableModel;
import com.evralio.ui.directories.search.AdvSearchFieldPanel;
import com.evralio.ui.directories.search.ISearchListener;
import com.evralio.ui.directories.search.ScopePanel;
import com.evralio.ui.directories.search.SearchDirectoryModel;
import com.evralio.ui.directories.search.ServerSearchThread;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.ProgressDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * The menu ids used throughout are 0 internal, 1 personal, 2 company and CONTACT_DIRECTORY_SEARCH
 * for search, and they are kept in the inherited selectedMenu field.
 */
public class ComponentDirectories extends ComponentPanel implements ISearchListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Menu id of the search view, and the upper bound when initComponent checks a stored
	 * selectedMenu value.
	 */
	public static final int CONTACT_DIRECTORY_SEARCH = 99;
	/**
	 * Smallest text length that starts a live search while typing; shorter live text stops the
	 * running search instead.
	 */
	public static final int CONTACT_DIRECTORY_SEARCH_LIMIT = 3;

	private InternalDirectoryModel internalDirectoryModel;
	private PersonalTableModel personalDirectoryModel;
	private CompanyContactModel companyDirectoryModel;
	private ScopePanel searchPanel;
	private ThemeLabel searchOptionsButton, settingsButton;
	private ScopeMenu searchMenuOptions;
	private JPanel customButtonsPanel;
	private ThemeLabel removeButton, addButton, importButton, exportButton;
	private SearchDirectoryModel serachDirectoryModel;
	private JPanel searchResultsPanel;
	private AdvSearchFieldPanel advancedSearchPanel;
	/**
	 * Search currently running, if any; doLiveSearch stops it before replacing it, and
	 * searchFinished compares against it.
	 */
	protected ServerSearchThread _serverThread;
	private JLabel searchResults;
	/**
	 * Pending debounce timer; doSearch cancels it on every call, so at most one is scheduled.
	 */
	private java.util.Timer searchTimer;
	/**
	 * Owner window for the company contact editor opened by addExternalContact.
	 */
	private Window parentWindow;

	public ComponentDirectories()
	{
		// Mode -1 builds the tabbed view with all four directory tabs, owned by the main window.
		this(Application.getInstance().getMainWindow(), -1);
	}

	public ComponentDirectories(Window parent, int mode)
	{
		super(3, mode);

		parentWindow = parent;
		setName(Controller.getInstance().getDictionary().getPhrase("components_directories"));

		initComponent(mode);
		// The personal model is created up front even when another tab opens first, while the
		// other models are created only when their view is first selected.
		getPersonalDirectoryModel();
	}

	private void initComponent(int mode)
	{
		Controller.getInstance().getLogger().LogDebug(getClass(), "initComponent", "Mode:" + mode);

		// Multiple intervals are allowed so export, delete and the multi-selection menu can act on
		// several rows at once.
		getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// An out-of-range stored selection falls back to the internal view, e.g. 150 becomes 0; an
		// explicit mode then overrides whatever was chosen.
		if (selectedMenu < 0 || selectedMenu > CONTACT_DIRECTORY_SEARCH)
		{
			selectedMenu = 0;
		}
		if (mode != -1)
			selectedMenu = mode;

		// Buttons must exist before setSelectedMenu runs below, because setSelectedMenu sets their
		// visibility and selection without null checks.
		initButtons();

		getTable().setKeepOrder(true);
		getTable().setKeepWidth(true);
		// Registered for Object.class, so every column without a more specific renderer uses
		// DirectoryTableRender.
		getTable().setDefaultRenderer(Object.class, new DirectoryTableRender());

		// Without a mode the user can switch among four tabs; with a mode only one view is shown,
		// titled by DirectoryDialog for that mode.
		if (mode == -1)
		{
			super.addMenu(new TabMenuButton(0,
				Controller.getInstance().getDictionary().getPhrase("components_internal_directory"), selectedMenu == 0));
			super.addMenu(new TabMenuButton(1,
				Controller.getInstance().getDictionary().getPhrase("components_personal_directory"), selectedMenu == 1));
			super.addMenu(new TabMenuButton(2,
				Controller.getInstance().getDictionary().getPhrase("components_company_directory"), selectedMenu == 2));
			super.addMenu(new TabMenuButton(CONTACT_DIRECTORY_SEARCH, Controller.getInstance().getDictionary().getPhrase(
				"components_directories_search"), selectedMenu == CONTACT_DIRECTORY_SEARCH));
		}
		else
		{
			JLabel titleLabel = new JLabel(DirectoryDialog.getTitlePerMode(mode));
			titleLabel.setForeground(ThemeColors.getInstance().getTextColor());
			titleLabel.setFont(ThemeFonts.getFont16Bold());
			titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
			super.addMenu(titleLabel);
		}

		// Installs the table model and button layout for the chosen view; nothing is loaded into
		// the table before this call.
		setSelectedMenu(selectedMenu);

		// Right-clicking the header opens the options menu only while the internal directory model
		// is in the table.
		getTable().getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (getTable().getModel() instanceof InternalDirectoryModel && Application.isRightClickEvent(e))
				{
					showOptionsMenu(getTable().getTableHeader(), e.getX(), e.getY(), false);
				}
			}
		});

		// Hover over the first column shows a contact tip for the row under the pointer, and hover
		// over any other column hides it.
		getTable().addMouseMotionListener(new MouseMotionListener()
		{
			// Dragging hides the tip so it does not stay behind while rows are being selected.
			public void mouseDragged(MouseEvent e)
			{
				Application.getInstance().getMainWindow().hideContactTip();
			}

			public void mouseMoved(MouseEvent e)
			{
				if (getTable().getModel() instanceof CustomTableModel)
				{
					int column = getTable().columnAtPoint(e.getPoint());
					// The column is mapped through getRealColumnId and the row through
					// convertRowIndexToModel, so the tip shows the model row under the pointer
					// even when the table is sorted.
					column = getTable().getRealColumnId(column);

					if (column == 0)
					{
						int row = getTable().rowAtPoint(e.getPoint());
						row = getTable().convertRowIndexToModel(row);

						Object object = ((CustomTableModel) getTable().getModel()).getValueAtRow(row);

						int x = e.getX();
						int y = e.getY();

						// add up the offsets of all parents to get coordinates relative to the top-level container
						if (e.getSource() instanceof Component)
						{
							Component component = (Component) e.getSource();

							do
							{
								x += component.getX();
								y += component.getY();
								component = component.getParent();
							}
							while (component != null);
						}

						// Shifts the tip away from the pointer; e.g. a pointer at (40,12) in a
						// table at (5,100) inside a root at (200,50) puts the tip at (255,172).
						x += 10;
						y += 10;

						Application.getInstance().getMainWindow().showContactTip(object, x, y);
					}
					else
					{
						Application.getInstance().getMainWindow().hideContactTip();
					}
				}
			}
		});

		// Handles dialing and context menus on table clicks; its lastDialTime is shared by every
		// dial made through this listener.
		getTable().addMouseListener(new MouseAdapter()
		{
			// Time of the last accepted dial request; it starts at zero, so the first request
			// always passes the 3000 ms check.
			private long lastDialTime;

			public void mouseExited(MouseEvent e)
			{
				if (getTable().getModel() instanceof CustomTableModel)
				{
					Application.getInstance().getMainWindow().hideContactTip();
				}
			}

			public void mouseClicked(MouseEvent e)
			{
				// A double-click dials when the cell text is a phone number and opens the contact
				// menu otherwise; with more than one row selected it does nothing.
				if (e.getClickCount() == 2)
				{
					if (getTable().getSelectedRowCount() > 1)
						return;

					int column = getTable().columnAtPoint(e.getPoint());
					column = getTable().getRealColumnId(column);

					int row = getTable().rowAtPoint(e.getPoint());
					row = getTable().convertRowIndexToModel(row);

					String strNumber = getTable().getModel().getValueAt(row, column).toString();

					if (TypeCasting.isPhoneNumber(strNumber))
						makeCall(strNumber, ((CustomTableModel) getTable().getModel()).getValueAtRow(row));
					else
						showContactMenu(e.getComponent(), e.getX(), e.getY(), row, false);
				}
				else
				{
					// A right-click shows the multi-selection menu when several rows are selected,
					// otherwise the contact menu for the row under the pointer.
					if (Application.isRightClickEvent(e))
					{
						int row = getTable().rowAtPoint(e.getPoint());
						row = getTable().convertRowIndexToModel(row);

						if (getTable().getSelectedRowCount() > 1)
						{
							MultiSelectionMenu menu = new MultiSelectionMenu(ComponentDirectories.this);
							menu.show(e.getComponent(), e.getX(), e.getY() + 15);
						}
						else
						{
							showContactMenu(e.getComponent(), e.getX(), e.getY(), row, false);
						}
					}
					else if (e.getButton() == MouseEvent.BUTTON1)
					{
						int column = getTable().columnAtPoint(e.getPoint());
						int nbCol = getTable().getTableHeader().getColumnModel().getColumnCount();

						if (column == nbCol - 2)
						{
							int row = getTable().rowAtPoint(e.getPoint());
							row = getTable().convertRowIndexToModel(row);

							makeCall(null, ((CustomTableModel) getTable().getModel()).getValueAtRow(row));
						}
						else if (column == nbCol - 1)
						{
							int row = getTable().rowAtPoint(e.getPoint());
							row = getTable().convertRowIndexToModel(row);

							showContactMenu(e.getComponent(), e.getX(), e.getY(), row, true);
						}
					}
				}
			}

			// Returns true only for a SystemDirectoryEntry of type 1 or a ContactItem of system
			// type 1; null and other objects give false.
			private boolean isSpeedDialContact(Object object)
			{
				if (object == null)
					return false;

				if (object instanceof SystemDirectoryEntry)
				{
					if (((SystemDirectoryEntry) object).getType() == 1)
						return true;
					else
						return false;
				}
				else if (object instanceof ContactItem)
				{
					if (((ContactItem) object).getContactSystemType() == 1)
						return true;
					else
						return false;
				}

				return false;
			}

			// Resolves the number to dial from the row object and passes it to the application; a
			// null object dials nothing.
			private void makeCall(String clickedNumber, Object object)
			{
				if (object == null)
					return;

				// Drops requests within 3000 ms of the last accepted one; e.g. accepted at t=1000,
				// another at t=2500 is ignored, one at t=4500 dials. The time is stored before any
				// number is found.
				if (System.currentTimeMillis() - lastDialTime > 3000)
				{
					lastDialTime = System.currentTimeMillis();

					PhoneNumber number = null;
					String strNumber = null;
					boolean uPrefix = false;

					// A String is dialed as is; a SystemDirectoryEntry gives a plain extension
					// string, so its uPrefix flag has no effect because the prefix is applied only
					// when a PhoneNumber was found.
					if (object instanceof String)
					{
						strNumber = object.toString();
					}
					else if (object instanceof UserItem)
					{
						number = ((UserItem) object).getUserExtension();
						uPrefix = true;
					}
					else if (object instanceof SystemDirectoryEntry)
					{
						strNumber = ((SystemDirectoryEntry) object).getExtension();
						uPrefix = true;
					}
					else if (object instanceof ContactItem)
					{
						number = ((ContactItem) object).getFirstAvailablePhone();

						if (number != null && number.getSource() == 0)
						{
							uPrefix = true;
						}
						else if (((ContactItem) object).getContactSource() == 32)
						{
							uPrefix = true;
						}
					}

					// A clicked cell number that differs from the object's first number wins
					// unprefixed; otherwise the "U" prefix is added when flagged. E.g. first phone
					// "5551234" with source 0: clicking "5559999" dials "5559999", clicking
					// "5551234" dials "U5551234".
					if (number != null)
					{
						strNumber = number.getRawNumber();

						if (clickedNumber != null && clickedNumber.length() > 0 && !clickedNumber.equals(strNumber))
							strNumber = clickedNumber;
						else if (uPrefix || isSpeedDialContact(object))
							strNumber = "U" + strNumber;
					}

					Application.getInstance().makeCall(strNumber);
				}
			}
		});

		// In the personal view only, the remove button is shown while any rows are selected.
		getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				if (getTable().getModel() == personalDirectoryModel && removeButton != null)
				{
					// Deferred until the current event has been handled, so the interval count is
					// read after the selection change is complete.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							removeButton.setVisible(getTable().getSelectionIntervalsCount() > 0);
						}
					});
				}
			}
		});
	}

	/**
	 * Builds a ContactMenu for the row's object; a ContactItem also gets a flag for the personal
	 * view, and any other object type, or a null row, shows no menu.
	 */
	private void showContactMenu(final Component c, int x, int y, int row, boolean menu)
	{
		if (getTable().getModel() instanceof CustomTableModel)
		{
			Object obj = ((CustomTableModel) getTable().getModel()).getValueAtRow(row);

			if (obj == null)
				return;

			ContactMenu contactMenu = null;

			if (obj instanceof UserItem)
			{
				contactMenu = new ContactMenu((UserItem) obj);
			}
			else if (obj instanceof SystemDirectoryEntry)
			{
				contactMenu = new ContactMenu((SystemDirectoryEntry) obj);
			}
			else if (obj instanceof ContactItem)
			{
				contactMenu = new ContactMenu((ContactItem) obj, getTable().getModel() instanceof PersonalTableModel);
			}

			if (contactMenu != null)
			{
				// Opened from the menu column, the popup is shifted left so its right edge sits
				// near the click; e.g. x=600 with width 200 becomes 415.
				if (menu)
					x = x - contactMenu.getPreferredSize().width + 15;

				contactMenu.show(c, x, y + 15);
			}
		}
	}

	/**
	 * Created on first use and added once to the west of the main panel; later calls return the
	 * same panel.
	 */
	private ScopePanel getSearchScopePanel()
	{
		if (searchPanel == null)
		{
			searchPanel = new ScopePanel(this);
			super.getMainPanel().add(searchPanel, BorderLayout.WEST);
			revalidate();
			repaint();
		}

		return searchPanel;
	}

	/**
	 * Created on first use and added above the table; its button toggles between starting a search
	 * and stopping the running one.
	 */
	private JPanel getAdvancedSearchPanel()
	{
		if (advancedSearchPanel == null)
		{
			ActionListener searchActionListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String cmd = e.getActionCommand();

					if (cmd == null || cmd.length() == 0)
						return;

					// With a null text doLiveSearch builds its query from the advanced panel's
					// keys and limit instead of the search field.
					if (cmd.equals("search"))
					{
						doLiveSearch(null);
					}
					else
					{
						// Any other non-empty command stops the running search and turns the
						// button back into a search button right away.
						if (_serverThread != null)
						{
							_serverThread.stopSearch();
						}

						advancedSearchPanel.getBtnSearch().setText(
							Controller.getInstance().getDictionary().getPhrase("components_directories_search"));
						advancedSearchPanel.getBtnSearch().setActionCommand("search");
					}
				}
			};
			advancedSearchPanel = new AdvSearchFieldPanel(searchActionListener);
			super.getMainCenterPanel().add(advancedSearchPanel, BorderLayout.NORTH);
			revalidate();
			repaint();
		}

		return advancedSearchPanel;
	}

	/**
	 * Created on first use below the table, with a result label that starts at zero and is updated
	 * by the search callbacks.
	 */
	private JPanel getSearchResultsPanel()
	{
		if (searchResultsPanel == null)
		{
			searchResultsPanel = new JPanel(new BorderLayout());
			searchResultsPanel.setOpaque(false);
			searchResultsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				ThemeColors.getInstance().getAppBorderColor()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

			searchResults = new JLabel(Controller.getInstance().getDictionary().getPhrase("search_results") + ": " + 0);
			searchResults.setForeground(ThemeColors.getInstance().getTextColor());
			searchResults.setFont(ThemeFonts.getFont12());
			searchResultsPanel.add(searchResults, BorderLayout.WEST);

			super.getMainCenterPanel().add(searchResultsPanel, BorderLayout.SOUTH);
			revalidate();
			repaint();
		}

		return searchResultsPanel;
	}

	/**
	 * Builds the six toolbar labels once; which ones are visible for each view is decided later in
	 * setSelectedMenu.
	 */
	private void initButtons()
	{
		addButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Add", 18, ThemeColors.getInstance().getTextColor()),
			ThemeIcons.getInstance().getThemeIconHover("Add", 18));
		addButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("generic_add"));
		addButton.setCursor(ThemeTools.getHandCursor());
		addButton.setVerticalAlignment(SwingConstants.TOP);
		addButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		addButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// The company view opens the company editor; every other view adds a personal
				// contact, and setSelectedMenu limits where the button is shown.
				if (selectedMenu == 2)
				{
					addExternalContact();
				}
				else
				{
					addPersonalContact();
				}
			}
		});

		removeButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Delete", 18, ThemeColors.getInstance().getTextColor()),
			ThemeIcons.getInstance().getThemeIconHover("Delete", 18));
		removeButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("generic_remove"));
		removeButton.setCursor(ThemeTools.getHandCursor());
		removeButton.setVerticalAlignment(SwingConstants.TOP);
		removeButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		removeButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// In the search view this clears the text, the stored and inherited search
				// history, the result count and the search rows; elsewhere it deletes the selected
				// personal contacts.
				if (selectedMenu == CONTACT_DIRECTORY_SEARCH)
				{
					setSearchText("");

					Application.getInstance().getClientSettings().setVector("search_his", new Vector<String>());
					searchHistory.clear();
					defaultComboBoxModel.removeAllElements();

					searchResults.setText(Controller.getInstance().getDictionary().getPhrase("search_results") + ": " + 0);
					getSearchDirectoryModel().clear();
				}
				else
				{
					deleteSelectedPersonalContacts();
				}
			}
		});
		// Hidden until setSelectedMenu or the selection listener decides it should show.
		removeButton.setVisible(false);

		exportButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Export", 18, ThemeColors.getInstance().getTextColor()),
			ThemeIcons.getInstance().getThemeIconHover("Export", 18));
		exportButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("export"));
		exportButton.setCursor(ThemeTools.getHandCursor());
		exportButton.setVerticalAlignment(SwingConstants.TOP);
		exportButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		exportButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// exportContacts(true) takes the whole personal model, so the selection plays no
				// part in the export.
				getTable().clearSelection();
				exportContacts(true);
			}
		});

		importButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Minimize", 18, ThemeColors.getInstance().getTextColor()),
			ThemeIcons.getInstance().getThemeIconHover("Minimize", 18));
		importButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("import"));
		importButton.setCursor(ThemeTools.getHandCursor());
		importButton.setVerticalAlignment(SwingConstants.TOP);
		importButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		importButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				importContacts();
			}
		});

		searchOptionsButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Search", 18, ThemeColors.getInstance()
			.getTextColor()), ThemeIcons.getInstance().getThemeIconHover("Search", 18));
		searchOptionsButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("directory_search_options"));
		searchOptionsButton.setCursor(ThemeTools.getHandCursor());
		searchOptionsButton.setVerticalAlignment(SwingConstants.TOP);
		searchOptionsButton.setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 0));
		searchOptionsButton.setSelectable(true);
		// Toggles the scope panel in the search view and stores the choice as search_options 1 or
		// 0, which is read back below and in setSelectedMenu.
		searchOptionsButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (selectedMenu == CONTACT_DIRECTORY_SEARCH)
				{
					getSearchScopePanel().setVisible(searchOptionsButton.isSelected());
					Application.getInstance().getClientSettings()
						.setInt("search_options", searchOptionsButton.isSelected() ? 1 : 0);
				}
			}
		});
		searchOptionsButton.setSelected(Application.getInstance().getClientSettings().getInt("search_options") == 1);

		settingsButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIconLocal("settings", 18,
			ThemeColors.getInstance().getTextColor()), ThemeIcons.getInstance().getThemeIconLocalHover("settings", 18));
		settingsButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("advanced"));
		settingsButton.setCursor(ThemeTools.getHandCursor());
		settingsButton.setVerticalAlignment(SwingConstants.TOP);
		settingsButton.setBorder(BorderFactory.createEmptyBorder(5, 4, 0, 1));
		// In the internal view this opens the options menu; in the search view it toggles the
		// advanced panel, shows the plain filter field only when that panel is off, and stores
		// search_mode.
		settingsButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// searchOptionsButton is a JLabel, so showOptionsMenu places the menu at a fixed
				// spot near the panel's top right; a second click while it is open closes it.
				if (selectedMenu == 0)
				{
					searchOptionsButton.setSelected(false);
					showOptionsMenu(searchOptionsButton, e.getX(), e.getY(), true);
				}
				else if (selectedMenu == CONTACT_DIRECTORY_SEARCH)
				{
					boolean selected = settingsButton.isSelected();
					getAdvancedSearchPanel().setVisible(selected);

					showFilterField(!selected, false);
					Application.getInstance().getClientSettings().setInt("search_mode", selected ? 1 : 0);
				}
			}
		});

		// Only the search view makes this button a toggle; setSelectedMenu resets both flags
		// whenever the view changes.
		if (selectedMenu == CONTACT_DIRECTORY_SEARCH)
		{
			settingsButton.setSelectable(true);
			settingsButton.setSelected(Application.getInstance().getClientSettings().getInt("search_mode") == 1);
		}

		// The order of adds sets the left-to-right order of the toolbar buttons.
		customButtonsPanel = new JPanel();
		customButtonsPanel.setOpaque(false);
		customButtonsPanel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		customButtonsPanel.add(addButton);
		customButtonsPanel.add(removeButton);
		customButtonsPanel.add(exportButton);
		customButtonsPanel.add(importButton);
		customButtonsPanel.add(settingsButton);
		customButtonsPanel.add(searchOptionsButton);

		getButtonsPanel().add(customButtonsPanel, BorderLayout.CENTER);
		getButtonsPanel().revalidate();
		getButtonsPanel().repaint();
	}

	/**
	 * Collects personal contacts and hands them to an export thread that reports to a progress
	 * dialog.
	 */
	public void exportContacts(boolean all)
	{
		ProgressDialog dialog = new ProgressDialog(Application.getInstance().getMainWindow());
		Vector<ContactItem> selectedContacts = new Vector<ContactItem>();

		if (all)
		{
			// With all set, every row of the personal model is exported, whatever view is showing.
			selectedContacts.addAll(getPersonalDirectoryModel().getDataVector());
		}
		else if (getTable().getSelectedRowCount() > 0)
		{
			// Selected view rows are mapped to model rows and cast to ContactItem, so this branch
			// expects the personal model in the table; with no selection an empty vector is
			// exported.
			for (int i = 0; i < getTable().getSelectedRows().length; i++)
			{
				int row = getTable().convertRowIndexToModel(getTable().getSelectedRows()[i]);
				ContactItem ci = (ContactItem) getPersonalDirectoryModel().getValueAtRow(row);

				selectedContacts.add(ci);
			}
		}

		ExportPersonalDirectoryThread thread = new ExportPersonalDirectoryThread(dialog, selectedContacts);
		dialog.setVisible(true);
		thread.start();
	}

	/**
	 * Lets the user pick a CSV file and, after a warning is confirmed, imports it into the
	 * personal model on a worker thread.
	 */
	private void importContacts()
	{
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileFilter()
		{
			public boolean accept(File file)
			{
				// Directories stay visible so the chooser can navigate; files match on a ".csv"
				// ending in any letter case.
				if (file.isDirectory() || file.getName().toLowerCase().endsWith(".csv"))
					return true;
				return false;
			}

			public String getDescription()
			{
				return "*.csv";
			}
		});

		int returnVal = fc.showOpenDialog(Application.getInstance().getMainWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String myFile = fc.getSelectedFile().getPath();
			int result = ThemeDialog.showWarningPane(Controller.getInstance().getDictionary().getPhrase("import"), Controller
				.getInstance().getDictionary().getPhrase("import_personal_delete"), 2);

			// Only a result of 0 from the warning pane starts the import; any other answer leaves
			// the directory as it is.
			if (result == 0)
			{
				ProgressDialog dialog = new ProgressDialog(Application.getInstance().getMainWindow());
				ImportPersonalDirectoryThread thread = new ImportPersonalDirectoryThread(dialog, myFile,
					getPersonalDirectoryModel(), getTable().getSorter());
				dialog.setVisible(true);
				thread.start();
			}
		}
	}

	/**
	 * Shows the options menu, creating it on first use and reinitialising it on later calls.
	 */
	protected void showOptionsMenu(Component component, int x, int y, boolean hideIfShown)
	{
		if (searchMenuOptions == null)
		{
			searchMenuOptions = new ScopeMenu(getTable());
		}
		else
		{
			searchMenuOptions.init();
		}

		// With hideIfShown set, a call while the menu is open closes it instead, so the settings
		// button acts as a toggle.
		if (hideIfShown && searchMenuOptions.isPopupShown())
		{
			searchMenuOptions.setVisible(false);
			return;
		}

		// A label anchor gets a fixed position; e.g. panel width 900 and menu width 300 give x =
		// 560 and y = 50. Other anchors use the click point.
		if (component instanceof JLabel)
		{
			searchMenuOptions.show(ComponentDirectories.this, getWidth() - searchMenuOptions.getPreferredSize().width - 40, 50);
		}
		else
		{
			searchMenuOptions.show(component, x, y);
		}
	}

	/**
	 * Each model getter creates its model once, bound to the shared table, and returns it on every
	 * later call, so switching views keeps each view's rows.
	 */
	private InternalDirectoryModel getInternalDirectoryModel()
	{
		if (internalDirectoryModel == null)
		{
			internalDirectoryModel = new InternalDirectoryModel(getTable());
		}

		return internalDirectoryModel;
	}

	private PersonalTableModel getPersonalDirectoryModel()
	{
		if (personalDirectoryModel == null)
		{
			personalDirectoryModel = new PersonalTableModel(getTable());
		}

		return personalDirectoryModel;
	}

	private CompanyContactModel getCompanyDirectoryModel()
	{
		if (companyDirectoryModel == null)
		{
			companyDirectoryModel = new CompanyContactModel(getTable());
		}

		return companyDirectoryModel;
	}

	private SearchDirectoryModel getSearchDirectoryModel()
	{
		if (serachDirectoryModel == null)
		{
			serachDirectoryModel = new SearchDirectoryModel(getTable(), 100);
		}

		return serachDirectoryModel;
	}

	/**
	 * Switches the visible directory: sets button visibility and selection, shows or hides the
	 * search panels and filter field, installs the matching model, then resizes the menu.
	 */
	public void setSelectedMenu(int id)
	{
		super.setSelectedMenu(id);

		Controller
			.getInstance()
			.getLogger()
			.LogDebug(getClass(), "setSelectedMenu",
				"id:" + id + ", search_mode:" + Application.getInstance().getClientSettings().getInt("search_mode"));

		// The personal view always shows Add; the company view shows it only when the stored
		// logintype is 3, e.g. logintype 1 on the company view hides it.
		addButton.setVisible((Application.getInstance().getClientSettings().getInt("logintype") == 3 && id == 2) || id == 1);
		exportButton.setVisible(id == 1);
		importButton.setVisible(id == 1);
		searchOptionsButton.setVisible(id == CONTACT_DIRECTORY_SEARCH);
		removeButton.setVisible(id == CONTACT_DIRECTORY_SEARCH);

		settingsButton.setVisible(id == 0 || id == CONTACT_DIRECTORY_SEARCH);
		settingsButton.setToolTipText(Controller.getInstance().getDictionary()
			.getPhrase(id == 0 ? "contacts_directory_options" : "advanced"));
		settingsButton.setSelectable(id == CONTACT_DIRECTORY_SEARCH);
		settingsButton.setSelected(id == CONTACT_DIRECTORY_SEARCH
			&& Application.getInstance().getClientSettings().getInt("search_mode") == 1);

		// Leaving the search view hides whichever search panels were created; entering it restores
		// the scope toggle from settings.
		if (id != CONTACT_DIRECTORY_SEARCH)
		{
			if (advancedSearchPanel != null)
				advancedSearchPanel.setVisible(false);

			if (searchPanel != null)
				searchPanel.setVisible(false);

			if (searchResultsPanel != null)
				searchResultsPanel.setVisible(false);
		}
		else
		{
			searchOptionsButton.setSelected(Application.getInstance().getClientSettings().getInt("search_options") == 1);

			if (searchPanel != null)
			{
				searchPanel.reloadInternalSearchOptions();
			}
		}

		// Read before showFilterOption runs, so views other than search keep the filter field
		// state they had before the switch.
		boolean searchVisible = isSearchVisible();
		showFilterOption(id != CONTACT_DIRECTORY_SEARCH);
		// In the search view the plain field shows unless advanced mode is on; in other views it
		// keeps its earlier visibility.
		showFilterField((id == CONTACT_DIRECTORY_SEARCH && !settingsButton.isSelected()) || (id != CONTACT_DIRECTORY_SEARCH && searchVisible),
			id != CONTACT_DIRECTORY_SEARCH);

		// The model is replaced only when a different one is installed, so reselecting the current
		// view keeps its model and renderers untouched.
		if (id == 0)
		{
			// The internal model resets its columns before it is installed and gets its renderers
			// after, and it is the only view marked as having hidden columns.
			if (getTable().getModel() != getInternalDirectoryModel())
			{
				getTable().setName("TBLInternal");

				getInternalDirectoryModel().resetColumns();

				getTable().setHasHiddenColumns(true);
				getTable().setModel(getInternalDirectoryModel());

				getInternalDirectoryModel().setCellRenderers();
			}
		}
		else if (id == 1)
		{
			if (getTable().getModel() != getPersonalDirectoryModel())
			{
				getTable().setName("TBLPersonal");

				getTable().setHasHiddenColumns(false);
				getTable().setModel(getPersonalDirectoryModel());

				getPersonalDirectoryModel().setCellRenderers();
			}
		}
		else if (id == 2)
		{
			if (getTable().getModel() != getCompanyDirectoryModel())
			{
				getTable().setName("TBLExternal");

				getTable().setHasHiddenColumns(false);
				getTable().setModel(getCompanyDirectoryModel());

				getCompanyDirectoryModel().setCellRenderers();
			}
		}
		else if (id == CONTACT_DIRECTORY_SEARCH)
		{
			if (getTable().getModel() != getSearchDirectoryModel())
			{
				getTable().setName("TBLSearch");

				getTable().setHasHiddenColumns(false);
				getTable().setModel(getSearchDirectoryModel());

				getSearchDirectoryModel().setCellRenderers();
			}

			getSearchScopePanel().setVisible(searchOptionsButton.isSelected());
			getAdvancedSearchPanel().setVisible(settingsButton.isSelected());
			getSearchResultsPanel().setVisible(true);
		}

		super.updateMenuSize();
		super.setMinWidth(getTable().getPreferredSize().width);
	}

	/**
	 * Adds nothing to CustomTableCellRenderer: it runs the parent's setup and returns itself as
	 * the cell component.
	 */
	private class DirectoryTableRender extends CustomTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public DirectoryTableRender()
		{
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			return this;
		}
	}

	/**
	 * Asks for confirmation with a count of 1 and deletes one personal contact; null contacts and
	 * contacts whose source is 3 are ignored.
	 */
	public void deletePersonalContact(final ContactItem contact)
	{
		if (contact == null || contact.getContactSource() == 3)
			return;

		int result = ThemeDialog.showConfirmPane(Controller.getInstance().getDictionary().getPhrase("contact_confirm_delete_title"),
			Controller.getInstance().getDictionary().getPhrase("contact_confirm_delete_content", "1"));

		if (result == 0)
		{
			Vector<String> vct = new Vector<String>();
			vct.add(contact.getEntryID());

			deletePersonalContacts(vct);
		}
	}

	/**
	 * Runs on its own thread and removes only rows owned by the local user id. Each id is parsed
	 * as a long, so only numeric values reach the statement; ids that fail to parse are logged and
	 * skipped. Example: ids "12", " 7" and "x" give "contact_id IN (12,7)". If no id parses, no
	 * statement runs, but removeRows still gets the full vector. When execute throws, the
	 * exception is logged and no rows are removed.
	 */
	public void deletePersonalContacts(final Vector<String> vct)
	{
		if (vct == null || vct.size() == 0)
		{
			return;
		}

		Thread deletePersonal = new Thread()
		{
			public void run()
			{
				String sql = "DELETE FROM tblpersonaldirectory WHERE contact_user_id = " + Application.getInstance().getLocalUserId()
					+ " AND " + "contact_id IN (";

				String ids = "";

				for (int i = 0; i < vct.size(); i++)
				{
					try
					{
						long id = Long.parseLong(String.valueOf(vct.get(i)).trim());
						ids += ("," + id);
					}
					catch (NumberFormatException e)
					{
						Controller.getInstance().getLogger().LogException(e);
					}
				}

				if (ids.length() > 0)
				{
					ids = ids.substring(1);

					sql += ids + ")";

					try
					{
						Controller.getInstance().getDatabase().execute(sql);
					}
					catch (Exception e)
					{
						Controller.getInstance().getLogger().LogException(e);
						return;
					}
				}

				getPersonalDirectoryModel().removeRows(vct);
			}
		};

		// The thread id in the name lets each delete run be told apart, e.g. in thread dumps.
		deletePersonal.setName("DeletePersonal-" + deletePersonal.getId());
		deletePersonal.start();
	}

	/**
	 * Deletes the selected personal contacts after one confirmation, skipping null rows and rows
	 * whose source is 3.
	 */
	public void deleteSelectedPersonalContacts()
	{
		if (getTable().getSelectedRowCount() < 1)
		{
			return;
		}

		Vector<String> vct = new Vector<String>();

		for (int i = 0; i < getTable().getSelectedRows().length; i++)
		{
			int row = getTable().convertRowIndexToModel(getTable().getSelectedRows()[i]);
			ContactItem ci = (ContactItem) getPersonalDirectoryModel().getValueAtRow(row);

			if (ci != null && ci.getContactSource() != 3)
			{
				vct.add(ci.getEntryID());
			}
		}

		// The confirmation shows only the eligible count; e.g. three selected rows with one of
		// source 3 ask about 2. If none are eligible the selection is cleared and nothing is
		// asked.
		if (vct.size() > 0)
		{
			int result = ThemeDialog.showConfirmPane(Controller.getInstance().getDictionary().getPhrase("contact_confirm_delete_title"),
				Controller.getInstance().getDictionary().getPhrase("contact_confirm_delete_content", vct.size() + ""));

			if (result == 0)
			{
				deletePersonalContacts(vct);
			}
		}
		else
		{
			getTable().clearSelection();
		}
	}

	/**
	 * Opens the personal editor for an existing contact and adds it to the model only when the
	 * editor accepts and the database write succeeds.
	 */
	public void editPersonalContact(final ContactItem contactItem)
	{
		Controller.getInstance().getLogger().LogDebug(getClass(), "editPersonalContact", "Contact: " + contactItem);

		if (contactItem == null)
			return;

		try
		{
			EditPersonalEntryWindow editor = new EditPersonalEntryWindow();

			if (editor.editPersonalContact(contactItem))
			{
				if (contactItem.writeToDatabase())
				{
					getPersonalDirectoryModel().addRow(contactItem);
				}
			}

			// Sorting and refreshing run whatever the editor returned, so a cancelled edit still
			// re-sorts the table.
			getPersonalDirectoryModel().sort();
			getPersonalDirectoryModel().fireTableDataChanged();
		}
		catch (Exception ex)
		{
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	protected void addExternalContact()
	{
		CompanyDirectoryEditor dlg = new CompanyDirectoryEditor(parentWindow, null, getCompanyDirectoryModel());
		dlg.setVisible(true);
	}

	/**
	 * Creates a personal contact whose entry id is the next value of the personal contact
	 * sequence, then adds it only when the editor accepts and the write succeeds.
	 */
	public void addPersonalContact()
	{
		try
		{
			// The sequence value is taken before the editor opens, so a cancelled add still uses
			// up one id.
			String objID = new StringBuilder().append(
				Controller.getInstance().getDatabase().getNextSequenceValue("tblpersonaldirectory_contact_id_seq")).toString();
			String dn = "SourceID=1" + "ObjectID='" + objID + "'";

			ContactItem contact = new ContactItem(dn, Controller.getInstance().getLogger(), Controller.getInstance()
				.getConnection(), Controller.getInstance().getUserManager());
			contact.setContactSource(1);
			contact.setEntryID(objID);

			EditPersonalEntryWindow editor = new EditPersonalEntryWindow();

			// Unlike editPersonalContact, sorting and refresh happen only when the editor accepts.
			if (editor.editPersonalContact(contact))
			{
				if (contact.writeToDatabase())
					getPersonalDirectoryModel().addRow(contact);

				getPersonalDirectoryModel().sort();
				getPersonalDirectoryModel().fireTableDataChanged();
			}
		}
		catch (Exception ex)
		{
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/**
	 * Debounces the server search. Every call cancels the pending timer, so typing "smi" quickly
	 * starts one search 800 ms after the last key. Empty text always stops the running search. A
	 * live search with one or two characters also stops it. An explicit search runs from one
	 * character. The search is then started on the event thread.
	 */
	protected void doSearch(boolean live)
	{
		final String searchFor = getSearchText();

		System.out.println("doSearch(" + live + "): " + searchFor);

		if (searchTimer != null)
		{
			searchTimer.cancel();
			searchTimer = null;
		}

		if (searchFor.length() >= 1)
		{
			if (!live || searchFor.length() >= CONTACT_DIRECTORY_SEARCH_LIMIT)
			{
				searchTimer = new java.util.Timer();
				searchTimer.schedule(new java.util.TimerTask()
				{
					public void run()
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								doLiveSearch(searchFor);
							}
						});
					}
				}, 800);
			}
			else
			{
				if (_serverThread != null)
				{
					_serverThread.stopSearch();
				}
			}
		}
		else
		{
			if (_serverThread != null)
			{
				_serverThread.stopSearch();
			}
		}
	}

	/**
	 * Outside the search view the inherited filter handles the text; in the search view the same
	 * text drives a debounced server search.
	 */
	public void updateRawFilter(boolean live)
	{
		System.out.println("updateRawFilter(" + live + "):" + selectedMenu);

		if (selectedMenu != CONTACT_DIRECTORY_SEARCH)
		{
			super.updateRawFilter(live);
		}
		else
		{
			doSearch(live);
		}
	}

	/**
	 * Clears the results and starts a server search from the text or, when the text is empty and
	 * the advanced panel is visible, from its keys and limit. It needs searchPanel and
	 * advancedSearchPanel, which setSelectedMenu creates for the search view.
	 */
	protected void doLiveSearch(final String search)
	{
		getSearchDirectoryModel().clear();
		getSearchDirectoryModel().setInternalSearchOption(searchPanel.getOptionVal(), searchPanel.getInternalOptionVal());

		int scope = searchPanel.checkSearchScope();

		// A scope of -1 runs no search and only resets the button and result count.
		if (scope == -1)
		{
			searchContactsFinishedUpdateUI();
			return;
		}

		if (_serverThread != null)
		{
			_serverThread.stopSearch();
		}

		advancedSearchPanel.getBtnSearch().setText(Controller.getInstance().getDictionary().getPhrase("windows_traypop_voicemail_stop"));
		advancedSearchPanel.getBtnSearch().setActionCommand("stop");
		_serverThread = null;

		// Non-empty text is also stored in the search history before the thread is built.
		if (Application.notEmpty(search))
		{
			addSearchItem(search);
			_serverThread = new ServerSearchThread(search, searchPanel.isFullWord(), scope);
		}
		else if (advancedSearchPanel.isVisible())
		{
			_serverThread = new ServerSearchThread(advancedSearchPanel.getKeys(), searchPanel.isFullWord(), scope,
				advancedSearchPanel.getLimit());
		}

		// Both the search model and this panel listen to the thread, so rows and the result count
		// are updated from the same events.
		if (_serverThread != null)
		{
			_serverThread.addSearchListener(getSearchDirectoryModel());
			_serverThread.addSearchListener(this);
			_serverThread.start();
		}
	}

	/**
	 * Refreshes the result label from the search model's row count; the contact passed in is not
	 * read.
	 */
	public void searchResultFound(ContactItem ci)
	{
		searchResults.setText(Controller
			.getInstance()
			.getDictionary()
			.getPhrase("directory_search_result",
				new StringBuilder().append(getSearchDirectoryModel().getRowCount()).toString()));
	}

	/**
	 * Acts only when the current thread reports it is done, so a finish from an earlier stopped
	 * thread does not reset the UI while a newer search runs.
	 */
	public void searchFinished()
	{
		if (_serverThread != null && _serverThread.isSearchFinished())
		{
			searchContactsFinishedUpdateUI();
		}
	}

	/**
	 * Turns the advanced button back into a search button and shows the final row count; it is
	 * used both on finish and when no scope is selected.
	 */
	private void searchContactsFinishedUpdateUI()
	{
		if (advancedSearchPanel != null)
		{
			advancedSearchPanel.getBtnSearch().setText(
				Controller.getInstance().getDictionary().getPhrase("components_directories_search"));
			advancedSearchPanel.getBtnSearch().setActionCommand("search");
		}

		searchResults.setText(Controller
			.getInstance()
			.getDictionary()
			.getPhrase("directory_search_result",
				new StringBuilder().append(getSearchDirectoryModel().getRowCount()).toString()));
	}
}
