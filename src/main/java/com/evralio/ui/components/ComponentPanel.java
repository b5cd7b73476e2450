/*
 * Builds a themed Swing panel with a row of tab menu buttons and a collapsible search combo box on
 * top, and a scrollable table below. Typing in the search box filters the table's rows live
 * through a shared TableRowSorter, which is created lazily and discarded whenever a different menu
 * is selected. The selected menu, whether the search box is visible and the last ten search
 * entries are kept in the application's client settings. After construction, init must be called
 * with a view id, because that id picks which visibility setting is read and later saved.
 */
package com.evralio.ui.components;

import com.evralio.application.Application;
import com.evralio.myportal.mainpanel.TabMenuButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.journal.IMXCallHistoryTable;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ComponentPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JPanel menus;
	/**
	 * Index of the active tab menu, restored from the "component_sub_" + component setting; the
	 * value 99 gets special search handling in init.
	 */
	protected int selectedMenu = 0;
	private CustomTable table;
	/**
	 * Scroll pane width below which columns stop auto-resizing; setMinWidth can raise it.
	 */
	private int min_width = 700;
	protected ThemeComboBox filterField;
	private TableRowSorter<TableModel> rowSorter;
	private JPanel buttonsPanel;
	int component = -1;
	int mode = -1;
	private ThemeLabel tableFilterLabel;
	private JPanel mainPanel;
	
	
	private JPanel mainCenterPanel;
	private JScrollPane sp;
	
	/**
	 * Saved search entries in order, oldest first, held at no more than ten; defaultComboBoxModel
	 * holds the same entries in the same order.
	 */
	protected Vector<String> searchHistory;
	protected DefaultComboBoxModel<Object> defaultComboBoxModel;
	private int view;



	/**
	 * The top menus are built before the main container. Both must exist before init or any filter
	 * call, because those use table, filterField and menus.
	 */
	public ComponentPanel(int component, int mode)
	{
		super(new BorderLayout());
		setOpaque(false);		

		this.mode = mode;
		this.component = component;
		selectedMenu = Application.getInstance().getClientSettings().getInt("component_sub_" + component);
		// A negative stored value falls back to the first menu.
		if (selectedMenu < 0)
		{
			selectedMenu = 0;
		}
		add(createTopMenus(), BorderLayout.NORTH);
		add(createMainContainer(), BorderLayout.CENTER);
	}


	/**
	 * Same as the two-argument constructor, but mode stays at -1.
	 */
	public ComponentPanel(int component)
	{
		super(new BorderLayout());
		setOpaque(false);		

		this.component = component;
		selectedMenu = Application.getInstance().getClientSettings().getInt("component_sub_" + component);
		if (selectedMenu < 0)
		{
			selectedMenu = 0;
		}
		add(createTopMenus(), BorderLayout.NORTH);
		add(createMainContainer(), BorderLayout.CENTER);
	}
	
	public int getViewId()
	{
		return view;
	}


	/**
	 * A per-view setting wins over the global "search_visible" setting when it exists; only a
	 * stored value of 1 counts as visible.
	 */
	public boolean isSearchVisible()
	{
		int search_visible = 0;
		if (Application.getInstance().getClientSettings().hasKey("search_visible_" + view))
		{
			search_visible = Application.getInstance().getClientSettings().getInt("search_visible_" + view);
		}
		else
		{
			search_visible = Application.getInstance().getClientSettings().getInt("search_visible");

		}
		if (search_visible == 1)
		{
			return true;
		}
		return false;
	}

	public void init(int view)
	{
		this.view = view;
		
		boolean searchVisible = isSearchVisible();

		// Menu 99 ignores the visibility setting: the field shows unless "search_mode" is 1.
		// Because save is false, this choice is not written back.
		if (selectedMenu == 99)
		{
			// For this menu the search field visibility follows the saved search mode
			searchVisible = Application.getInstance().getClientSettings().getInt("search_mode") != 1;
		}

		showFilterField(searchVisible, false);
		table.clearSelection();
	}
	
	
	public JPanel getMainPanel()
	{
		return mainPanel;
	}
	
	
	public JPanel getMainCenterPanel()
	{
		return mainCenterPanel;
	}


	private Component createMainContainer()
	{
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		
		sp = new JScrollPane();
		sp.setOpaque(false);
		// initTable installs the table into sp, so sp has to be created first. The lines after it
		// read the table's header and row height.
		initTable();
		sp.getViewport().setOpaque(false);
		sp.setColumnHeaderView(table.getTableHeader());
		sp.getVerticalScrollBar().setUnitIncrement(table.getRowHeight());
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createEmptyBorder());

		sp.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				// Below min_width, columns keep their own widths and the horizontal scroll bar can
				// appear; otherwise all columns are stretched to fill the viewport.
				if (sp.getSize().width < min_width)
				{
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				}
				else
				{
					table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				}
				updateMenuSize();
			}
		});
		
		
		mainCenterPanel = new JPanel(new BorderLayout());
		mainCenterPanel.setOpaque(false);
		mainCenterPanel.add(sp, BorderLayout.CENTER);
		
		mainPanel.add(mainCenterPanel, BorderLayout.CENTER);
		return mainPanel;
	}


	/**
	 * Component 0 gets the call history table and every other component a CustomTable. For
	 * example, component 3 with mode 2 gets static selection and keeps the table's default
	 * selection mode, because only components other than 3 are switched to multiple-interval
	 * selection.
	 */
	protected void initTable()
	{
		if (component == 0)
		{
			table = new IMXCallHistoryTable();			
		}
		else
		{
			boolean staticSelection = component == 3 && mode == 2;
			table = new CustomTable(staticSelection);
		}
		if (component != 3)
		{
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		sp.setViewportView(table);
	}


	private JPanel createTopMenus()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.setBorder(ThemeTools.getTabMenusBorder());

		menus = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		menus.setOpaque(false);
		
		tableFilterLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Search", 18, ThemeColors.getInstance().getTextColor()), ThemeIcons.getInstance().getThemeIconHover("Search", 18));
		tableFilterLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("components_directories_search"));
	    tableFilterLabel.setCursor(ThemeTools.getHandCursor());
	    tableFilterLabel.setVerticalAlignment(SwingConstants.TOP);
	    tableFilterLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 3));
	    tableFilterLabel.addMouseListener(new MouseAdapter()
	    {
	      @Override
	      public void mouseClicked(MouseEvent e)
	      {
	        showFilterField(!filterField.isVisible(), true);
	      }
	    });		
	    
	    // A missing stored history becomes an empty list, so later code can read searchHistory
	    // without a null check.
	    searchHistory = Application.getInstance().getClientSettings().getVector("search_his");
		if (searchHistory == null)
		{
			searchHistory = new Vector<String>();
		}
		defaultComboBoxModel = new DefaultComboBoxModel<Object>();
		for (String string : searchHistory)
		{
			defaultComboBoxModel.addElement(string);
		}
		
		filterField = new ThemeComboBox(Controller.getInstance().getDictionary().getPhrase("components_directories_search"),
				ThemeIcons.getInstance().getThemeIcon("Search", 12, ThemeColors.getInstance().getTextColor()));
		filterField.setModel(defaultComboBoxModel);
		filterField.setVisible(false);
		filterField.setEditable(true);
		// Starts with no item selected, so the editor opens empty instead of showing the first
		// history entry.
		filterField.setSelectedIndex(-1);		
		filterField.setPreferredSize(new Dimension(getPreferredSize().width, 30));

		((JTextField)filterField.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() 
		{
			// Each insert or removal re-filters the table right away, so results follow every
			// keystroke.
			@Override
			public void insertUpdate(DocumentEvent e) 
			{ 
				updateRawFilter(true);				 
			}    

			@Override
			public void removeUpdate(DocumentEvent e) 
			{ 
				updateRawFilter(true);				 
			}    

			@Override
			public void changedUpdate(DocumentEvent e) { /* plain text components do not fire these events */ }
		});

		((JTextField)filterField.getEditor().getEditorComponent()).addActionListener(new ActionListener()
		{			
			// Pressing Enter in the editor logs the search and applies the filter again.
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Controller.getInstance().getLogger().LogDebug(ComponentPanel.this.getClass(), "actionPerformed", "doSearch(" + getSearchText() + ")");
				updateRawFilter(false);
		
			}
		});
		
		JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.setOpaque(false);
		filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		filterPanel.add(filterField, BorderLayout.CENTER);
		// Hides the wrapper panel too, so the hidden field takes no space in the layout.
		filterField.getParent().setVisible(filterField.isVisible());
		
		panel.add(menus, BorderLayout.CENTER);
		buttonsPanel = new JPanel(new BorderLayout());
		buttonsPanel.setOpaque(false);
		
		buttonsPanel.add(tableFilterLabel, BorderLayout.EAST);

		panel.add(buttonsPanel, BorderLayout.EAST);
		panel.add(filterPanel, BorderLayout.SOUTH);
		return panel;
	}


	 protected void doSearch(boolean autosearch)
	 {
		 
	 }
	  
	protected void showFilterOption(boolean b)
	{
		tableFilterLabel.setVisible(b);
	}


	/**
	 * Hiding the field does not clear its text, so any filter already applied stays in place. With
	 * save set, the state goes to the per-view key when view is greater than 0, and to the global
	 * key otherwise.
	 */
	protected void showFilterField(boolean b, boolean save)
	{
		Controller.getInstance().getLogger().LogDebug(this.getClass(), "showFilterField", "visible: " + b + ", save: " + save);
		
		filterField.setVisible(b);
		filterField.getParent().setVisible(b);
		if (filterField.isVisible())
		{
			filterField.requestFocus();
		}

		// The top area's height depends on whether the field is visible, so it is recomputed here.
		updateMenuSize();

		if (save)
		{
			if (view > 0)
			{
				Application.getInstance().getClientSettings().setInt("search_visible_" + view, (b) ? 1 : 0);
			}
			else
			{
				Application.getInstance().getClientSettings().setInt("search_visible", (b) ? 1 : 0);
			}
		}
	}


	public JPanel getButtonsPanel()
	{
		return buttonsPanel;
	}


	/**
	 * Creates the sorter on first use and re-binds it when the table's model has been replaced. It
	 * returns null while there is no table or model.
	 */
	public TableRowSorter<TableModel> getRawSorter()
	{		

		if (table != null && table.getModel() != null)
		{
			if (rowSorter == null)
			{
				rowSorter = new TableRowSorter<TableModel>(table.getModel());
				table.setRowSorter(rowSorter);
			}
			else
			{
				if (!table.getModel().equals(rowSorter.getModel()))
				{
					rowSorter.setModel(table.getModel());
					table.setRowSorter(rowSorter);
				}
			}
			return rowSorter;
		}
		else
		{
			return null;
		}
	}


	protected String getSearchText()
	{
		return filterField.getValue().trim();
	}
	
	public void setSearchText(String searchText)
	{
		((JTextField)filterField.getEditor().getEditorComponent()).setText(searchText);
	}


	/**
	 * Selects the trimmed text in the combo box and then moves the caret to its end on a later
	 * event. Only texts longer than two characters that are not already stored get added to the
	 * history.
	 */
	public void addSearchItem(String currentText)
	{
		if (currentText == null)
		{
			currentText = "";
		}
		currentText = currentText.trim();
		
		try
		{
			filterField.setSelectedItem(currentText);
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					((JTextField) filterField.getEditor().getEditorComponent()).select(0, 0);
					((JTextField) filterField.getEditor().getEditorComponent()).setCaretPosition(((JTextField) filterField.getEditor().getEditorComponent()).getText().length());
		
				}
			});
		}
		catch (Exception e1)
		{
		}		
		
		if (currentText.length() > 2)
		{
			if (!searchHistory.contains(currentText))
			{
				// Keep at most 10 entries in the history
				if (searchHistory.size() >= 10)
				{
					searchHistory.remove(0);
					defaultComboBoxModel.removeElementAt(0);
				}
				searchHistory.add(currentText);
				defaultComboBoxModel.addElement(currentText);
								
				Application.getInstance().getClientSettings().setVector("search_his", searchHistory);
			}
		}		
	}
	
	/**
	 * Empty text removes the filter entirely. Otherwise, a row passes when any of its cell values
	 * starts or ends with the text.
	 */
	protected void updateRawFilter(boolean b)
	{
		String text = getSearchText();
		if (text.length() == 0)
		{
			getRawSorter().setRowFilter(null);
		}
		else
		{
			try
			{
				if (TypeCasting.isPhoneNumber(text))
				{
					// Match the digits in order, ignoring any non-digit characters between them
					StringBuilder patternBuilder = new StringBuilder();
					for (char c : text.toCharArray()) 
					{
						if (Character.isDigit(c)) 
						{
							// Digits must appear in order, and any run of non-digits may come
							// before each one. For example, "12-3" becomes \D*1\D*2\D*\D*3, so a
							// cell ending in "1 2 3" also matches.
							patternBuilder.append("\\D*").append(c);
						} 
						else 
						{
							patternBuilder.append("\\D*");
						}
					}
					String flexiblePattern = patternBuilder.toString();
					
					String startRegex = "^(?i)"+flexiblePattern; 					
					String endRegex = "(?i)"+flexiblePattern+"$";					
					String combinedRegex = startRegex + "|" + endRegex; 					
					
					getRawSorter().setRowFilter(RowFilter.regexFilter(combinedRegex));
						
				}
				else
				{					
					// Keep only rows with a value starting or ending with the entered text, case-insensitive with Unicode support
					getRawSorter().setRowFilter(RowFilter.regexFilter("^(?iu)" + Pattern.quote(text)+"|" + "(?iu)" + Pattern.quote(text) + "$"));	
				}	
			}
			catch (Exception e)
			{
				// A filter that cannot be built is only logged, and the previous filter stays on
				// the table.
				Controller.getInstance().getLogger().LogWarning(this.getClass(), "updateRawFilter", "Filter: '"+text+"', error: "+e.getMessage());
			}
			
			
		}
		// Selection indexes may no longer point at the same rows once filtering changes, so the
		// selection is cleared.
		table.clearSelection();
	}


	/**
	 * Persists the choice and marks only the button whose id matches as selected.
	 */
	public void setSelectedMenu(int id)
	{
		selectedMenu = id;
		Application.getInstance().getClientSettings().setInt("component_sub_" + component, id);
		table.clearSelection();
		for (Component component : menus.getComponents())
		{
			if (component instanceof TabMenuButton)
			{
				( (TabMenuButton) component).setSelected(id == ( (TabMenuButton) component).getId());
			}
		}

		// Clearing the text can fire the document listener, which calls getRawSorter and may
		// create a sorter again. The sorter is therefore dropped after this call, not before.
		setSearchText("");
		
		table.setRowSorter(null); // drop the sorter so no previous search filter stays applied
		rowSorter = null;
		
	}


	public int getSelectedMenu()
	{
		return selectedMenu;
	}


	/**
	 * Returns the id of the first selected TabMenuButton in the menu row, or -1 when none is
	 * selected.
	 */
	public int checkSelectedMenu()
	{
		for (Component component : menus.getComponents())
		{
			if (component instanceof TabMenuButton)
			{
				if ( ( (TabMenuButton) component).isSelected())
				{
					return ( (TabMenuButton) component).getId();
				}
			}
		}
		return -1;
	}


	public CustomTable getTable()
	{
		return table;
	}


	public void addMenu(Component component)
	{
		menus.add(component);
	}

	/**
	 * The top area's height is 94 when it is narrower than its preferred width and 58 otherwise,
	 * plus the filter panel's height while the field shows. For example, a 30-pixel field with a
	 * 10-pixel top border gives 58 + 40 = 98. The layout is revalidated only when the height
	 * actually changes.
	 */
	public void updateMenuSize()
	{
		Dimension newDimension = menus.getParent().getPreferredSize();
		int newHeight = menus.getParent().getSize().getWidth() < menus.getParent().getPreferredSize().getWidth() ? 94 : 58;
		if (filterField.isVisible())
		{
			newHeight += filterField.getParent().getPreferredSize().height;
		}
		if (newHeight != menus.getParent().getPreferredSize().getHeight())
		{
			newDimension.setSize(newDimension.getWidth(), newHeight);
			menus.getParent().setPreferredSize(newDimension);
			validate();
		}
	}

	public void reload() {}

	/**
	 * Also sets the header height to 35. The threshold becomes the larger of the table's preferred
	 * width minus 50 and i. For example, a width of 800 with i = 700 gives 750, and a width of 600
	 * gives 700.
	 */
	public void setMinWidth(int i)
	{
		int tableWidth = table.getPreferredSize().width;
		table.getTableHeader().setPreferredSize(new Dimension(tableWidth, 35));
		tableWidth = tableWidth - 50;
		min_width = tableWidth > i ? tableWidth : i;
	}

}
