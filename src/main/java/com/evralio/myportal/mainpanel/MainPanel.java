/*
 * Builds a header row that holds one CardMenuButton per menu id the main window supplies a
 * component for, plus split-view and options icons, above a card area that shows the selected
 * button's component. All selection goes through setSelectedMenu. In split modes below 4 it stores
 * the id in client settings, marks only the matching button selected, and swaps that button's
 * component into the card area. Pop-out, pop-in and visibility toggles coming from
 * MainPanelOptionsMenu hide or show buttons through setVisibleMenu, which then selects a button
 * again. The constructor runs init, which creates the panels and popups every other method relies
 * on.
 */
package com.evralio.myportal.mainpanel;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.ComponentPanel;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MainPanel extends JPanel {
    
	private static final long serialVersionUID = 1L;
	private SelectSplitViewMode selectSplitViewMode;
	private ThemeLabel splitViewLabel;
	private JPanel cardPanel;
	/**
	 * Mode 1 restores one saved tab, modes 2 and 3 restore two, and mode 4 starts with every
	 * button selected.
	 */
	private int splitMode;
	private int view;
	/**
	 * Set true when the ids include 0 in mode 2 or 3; it picks the "myPortalSelectedTab2" key when
	 * a selection is saved.
	 */
	private boolean secondView = false;
    private MainPanelOptionsMenu mainPanelOptionsMenu;
	private JPanel menus;
    private int[]menuIds;
    /**
     * -1 means nothing is chosen yet; createMenu overwrites it with each selected button it makes.
     */
    private int defaultSelectedMenu = -1;
    
	public MainPanel( int[] menuIds, int mode, int view) {
		super( new BorderLayout());
		setOpaque( false);
		splitMode=mode;
		this.menuIds = menuIds;
		this.view = view;
		init();
	}
	
	public void init() {
    	menus = new JPanel();
    	menus.setOpaque( false);
    	menus.setLayout(new FlowLayout( FlowLayout.LEFT, 25, 0));
    	
		cardPanel = new JPanel();
		cardPanel.setLayout( new BorderLayout());
		cardPanel.setOpaque( false);
		int idx1 = -1;
		int idx2 = -1;
		if ( splitMode == 1) {
			idx1 = Application.getInstance().getClientSettings().getInt( "myPortalSelectedTab");
			// A saved tab outside 0..3 falls back to 3; modes 2 and 3 read both keys without a
			// range check.
			if ( idx1 < 0 || idx1 > 3)
				idx1 = 3;
		} else if ( splitMode == 3 || splitMode==2) {
			idx1 = Application.getInstance().getClientSettings().getInt( "myPortalSelectedTab");
			idx2 = Application.getInstance().getClientSettings().getInt( "myPortalSelectedTab2");
		}
		
		for ( int menuId : menuIds) {
			createMenu( menuId, idx1, idx2);
			if ( menuId == 0 && ( splitMode == 2 || splitMode == 3))
				secondView = true;
		}
		
		// If no button started selected, the first configured id is used even when it got no
		// button; an empty menuIds array throws here.
		if ( defaultSelectedMenu==-1)
			defaultSelectedMenu = menuIds[0];

		JPanel header = new JPanel( new BorderLayout());
		header.setOpaque( false);
				
		selectSplitViewMode = new SelectSplitViewMode( splitMode);
		mainPanelOptionsMenu = new MainPanelOptionsMenu( this);
		
		splitViewLabel = new ThemeLabel( selectSplitViewMode.getDefaultIcon( splitMode), selectSplitViewMode.getSelectedIcon( splitMode));
		splitViewLabel.addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e) {
				showSplitViewMenu();
			}
		});

		ThemeLabel menuLabel = new ThemeLabel( ThemeIcons.getInstance().getThemeIcon( "BurgerMenu", 18, ThemeColors.getInstance().getTextColor()), ThemeIcons.getInstance().getThemeIconHover( "BurgerMenu", 18));
		menuLabel.addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e) {
				showMenu();
			}
		});
		
		splitViewLabel.setCursor( ThemeTools.getHandCursor());
		menuLabel.setCursor( ThemeTools.getHandCursor());

		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder( BorderFactory.createEmptyBorder( 21, 0, 21, 0));
		GridLayout gridLayout = new GridLayout( 1, 2);
		gridLayout.setHgap( 15);
		optionsPanel.setLayout( gridLayout);
		optionsPanel.setOpaque( false);
		optionsPanel.add( splitViewLabel);
		optionsPanel.add( menuLabel);
		
		header.add( optionsPanel, BorderLayout.LINE_END);
		header.add( menus, BorderLayout.LINE_START);
		header.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()), BorderFactory.createEmptyBorder( 0, 15, 0, 13)));
		
		add( header, BorderLayout.NORTH);
		add( cardPanel, BorderLayout.CENTER);
		setMinimumSize( new Dimension( 370, 300));
		System.out.println( "defaultSelectedMenu:"+this.defaultSelectedMenu);
		// A default menu that lives in a popout window is not selected, so its component is not
		// put into cardPanel.
		if ( defaultSelectedMenu != -1 && Application.getInstance().getMainWindow().getMainViewManager().isCompPopoutWindow( defaultSelectedMenu))
			defaultSelectedMenu = -1;
		
		if ( defaultSelectedMenu != -1)
			setSelectedMenu( defaultSelectedMenu);
		// Runs after selection, so the options menu sees the selected button when it enables its
		// items.
		mainPanelOptionsMenu.checkEnabledMenus();
	}
	
	public int[] getMenuIds() {
		return menuIds;
	}
	
	public SelectSplitViewMode getSelectSplitViewMode() {
		return selectSplitViewMode;
	}
	
	private void createMenu( int menuId, int idx1, int idx2) {
		System.out.println( ">>>>create CardMenuButton "+menuId);

		// Ids for which the main window returns no component get no button.
		JComponent component = Application.getInstance().getMainWindow().getMenuComponent( menuId, false);
		if ( component != null) {
			CardMenuButton menu = new CardMenuButton( component, menuId, component.getName(), checkSelected( menuId, idx1, idx2));
			menus.add( menu);
			System.out.println( "CREATE CardMenuButton "+menuId+", selected:"+menu.isSelected()+", id:"+menu.getId());
			// With several selected buttons, as in mode 4, the last one created becomes the
			// default.
			if ( menu.isSelected())
				defaultSelectedMenu = menu.getId();
		}
	}
	
	private boolean checkSelected( int idx, int idx1, int idx2) {
		// Mode 4 marks every button selected; otherwise an id is selected if it equals either
		// saved index, so with idx1=0 and idx2=3 ids 0 and 3 both start selected.
		if ( this.splitMode == 4)
			return true;
		if ( idx != idx1 && idx != idx2)
			return false;
		return true;
	}
	
	protected void showMenu() {
		if ( mainPanelOptionsMenu.isPopupShown()) {
			mainPanelOptionsMenu.setVisible( false);
			return;
		}
		mainPanelOptionsMenu.checkVmLicense();
		// The popup opens right-aligned to the panel, 50 pixels down; a second click while it is
		// open closes it.
		mainPanelOptionsMenu.show( this, getWidth() - mainPanelOptionsMenu.getPreferredSize().width, 50);
	}
	
	protected void showSplitViewMenu() {
		if ( selectSplitViewMode.isPopupShown()) {
			selectSplitViewMode.setVisible( false);
			return;
		}
		selectSplitViewMode.show( this, getWidth() - selectSplitViewMode.getPreferredSize().width  - 40, 50);
	}
	
	public void setSelectedMenu( int menuId) {
		System.out.println( "setSelectedMenu:"+menuId+", hasMenu:"+hasMenu(menuId));
		// Mode 4 does not store the selection.
		if ( splitMode < 4) 
			Application.getInstance().getClientSettings().setInt( secondView ? "myPortalSelectedTab2" : "myPortalSelectedTab", menuId);
		if ( !hasMenu( menuId))
			createMenu( menuId, 1, 1);
		
		for ( Component component : menus.getComponents()) {
			if ( component instanceof CardMenuButton) {
				System.out.println( "component: "+((CardMenuButton)component).getId());
				((CardMenuButton)component).setSelected( menuId == ((CardMenuButton)component).getId());
				if ( ((CardMenuButton)component).isSelected()) {
					((CardMenuButton)component).setVisible( true);
					showCard( ((CardMenuButton)component).getComponentPanel());
				}
			}
		}
	}

	private void showCard( JComponent component) {
		// The old card is removed first; a ComponentPanel is initialised with this panel's view
		// each time it is shown.
		cardPanel.removeAll();
		if ( component instanceof ComponentPanel)
			((ComponentPanel)component).init( view);
		cardPanel.add( component, BorderLayout.CENTER);
		cardPanel.revalidate();
		cardPanel.repaint();
	}
	
	public void setVisibleMenu( int menuId, boolean visible) {
		int newSelected = visible ? menuId : -1;
		System.out.println( "setVisibleMenu:"+menuId+", visible:"+visible+", newSelected:"+newSelected);
		for ( Component comp : menus.getComponents()) {
			if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).getId() == menuId)
				((CardMenuButton)comp).setVisible( visible);
		}
		// After a hide, the last visible button in header order gets selected: hiding 2 among
		// visible 0, 2, 3 selects 3. If none stay visible, nothing is selected and the card area
		// keeps its old content.
		if ( newSelected == -1) {
			for ( Component comp : menus.getComponents()) {
				if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).isVisible())
					newSelected = ((CardMenuButton)comp).getId();
			}
		}

		if ( newSelected > -1) {
			setSelectedMenu( newSelected);
		}
	}
	
	public int getSelectedMenu() {
		for ( Component comp : menus.getComponents()) {
			if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).isSelected())
				return ((CardMenuButton)comp).getId();
		}
		return -1;
	}
	
	public int getOtherVisibleMenu( int current) {
		// Returns the first visible button in header order whose id differs, or -1 when there is
		// none.
		for ( Component comp : menus.getComponents()) {
			if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).isVisible() && ((CardMenuButton)comp).getId() != current)
				return ((CardMenuButton)comp).getId();
		}
		return -1;
	}
	
	public void popOutMenu( int menuId) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "popOutWindow", "Menu: "+menuId);
		// Marks the options item as popped out, asks the view manager to open the window, then
		// hides the button, which also selects a remaining one.
		mainPanelOptionsMenu.setPopOutMenu( menuId);
		Application.getInstance().getMainWindow().getMainViewManager().popOutWindow( menuId);
		setVisibleMenu( menuId, false);
	}
	
	public void popInMenu( int menuId) {
		System.out.println( "popInMenu:"+menuId);
		// Showing the button also selects it, and the options menu is then refreshed.
		setVisibleMenu( menuId, true);
		mainPanelOptionsMenu.checkEnabledMenus();
	}
	
	public int countVisibleMenus() {
		int menus = 0;
		for ( Component comp : this.menus.getComponents()) {
			if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).isVisible())
				menus ++;
		}
		return menus;
	}
	
	public boolean hasMenu( int menuId) {
		for ( Component comp : this.menus.getComponents()) {
			if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).getId() == menuId)
				return true;
		}
		return false;
	}
	
	public boolean supportMenu( int menuId) {
		// Checks the configured ids, unlike hasMenu, which only sees buttons that were actually
		// created.
		for ( int id : menuIds) {
			if ( id == menuId)
				return true;
		}
		return false;
	}
	
	public void updateNewItemsCount( int menuId, int count) {
		for ( Component comp : this.menus.getComponents()) {
			// Updates the first matching button only; an id with no button is ignored.
			if ( comp instanceof CardMenuButton && ((CardMenuButton)comp).getId() == menuId) {
				((CardMenuButton)comp).updateNewItemsCount( count);
				break;
			}
		}
	}
}
