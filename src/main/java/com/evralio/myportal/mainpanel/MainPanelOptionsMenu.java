/*
 * A popup menu opened from MainPanel's burger icon. Index 0 holds the pop-out item (id 100) and
 * index 1 a separator; from index 2 on there is one check item per configured menu id, and the
 * loops that start at 2 depend on this layout. Checking or unchecking an item saves the visibility
 * and then shows or hides either the popout window or the header button. The pop-out item pops out
 * the panel's selected menu. checkEnabledMenus runs after each action and keeps the pop-out item,
 * and the item of the selected menu, disabled while no more than one button is visible.
 */
package com.evralio.myportal.mainpanel;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeCheckMenuItem;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MainPanelOptionsMenu extends ThemePopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;
	private ThemeMenuItem popInOut;
	private MainPanel mainPanel;
	
	public MainPanelOptionsMenu( MainPanel mainPanel) {
		this.mainPanel = mainPanel;
		setFont( ThemeFonts.getFont12());
		
		// Id 100 is kept for the pop-out item and is never matched against menu ids.
		popInOut = createMenuItem( 100, Application.getPhrase( "pop_out_view", "Pop out View"));
		popInOut.setIcon( ThemeIcons.getInstance().getThemeIcon( "PopOut", 16, ThemeColors.getInstance().getTextColor()));
		add( popInOut);
		add( ThemeTools.createSeparator());
		
		for ( int  menuId : mainPanel.getMenuIds())
			add( createMenuItem( menuId, getTitle( menuId)));
	}
	
	private String getTitle( int menuId) {
		// Ids 0 to 3 get their own phrase; any other id falls back to a generic phrase.
		if ( menuId == 0)
			return Controller.getInstance().getDictionary().getPhrase( "show_journal");
		else if ( menuId == 1)
			return Controller.getInstance().getDictionary().getPhrase( "show_vm");
		else if ( menuId == 3)
			return Controller.getInstance().getDictionary().getPhrase( "show_directories");
		else if ( menuId == 2)
			return Controller.getInstance().getDictionary().getPhrase( "show_faxes");
		return Controller.getInstance().getDictionary().getPhrase( "conference_active_status_unknown");
	}
	
	private CustomMenuItem createMenuItem( int id, String title) {
		CustomMenuItem menu = new CustomMenuItem( id, title);
		menu.addActionListener( this);
		if ( id != 100)
			menu.setSelected( Application.getInstance().getMainWindow().getMainViewManager().isCompVisible( id));
		return menu;
	}
	
    public void actionPerformed( ActionEvent actionEvent) {
    	if ( actionEvent.getSource() instanceof CustomMenuItem) {
    		CustomMenuItem menu = (CustomMenuItem)actionEvent.getSource();
    		if ( menu == popInOut) {
    			int selected = mainPanel.getSelectedMenu();
    			mainPanel.popOutMenu( selected);
    		} else {
    			// Inverts the check state, then stores it before sending it to either the popout
    			// window or the header button.
    			menu.setSelected( !menu.isSelected());
    			Application.getInstance().getMainWindow().getMainViewManager().saveCompVisibility( menu.getId(), menu.isSelected());
    			if ( Application.getInstance().getMainWindow().getMainViewManager().isCompPopoutWindow( menu.getId()))
    				Application.getInstance().getMainWindow().getMainViewManager().setVisibleWindow( menu.getId(), menu.isSelected());
    			else
    				mainPanel.setVisibleMenu( menu.getId(), menu.isSelected());
    		}
    		checkEnabledMenus();
    	}
    }
    
    public void setPopOutMenu( int selected) {
    	// Starts at 2 to skip the pop-out item and the separator; only the first matching item is
    	// marked.
    	for ( int i=2;i<getComponentCount();i++) {
    		if ( getComponent( i) instanceof CustomMenuItem && ((CustomMenuItem)getComponent( i)).getId() == selected) {
    			((CustomMenuItem)getComponent( i)).setPopOut( true);
    			return;
    		}
    	}
    }
    
    public void checkEnabledMenus() {
    	int visibleMenus = mainPanel.countVisibleMenus();
    	popInOut.setEnabled( visibleMenus>1);
    	int selected = mainPanel.getSelectedMenu();
    	Application.getInstance().getMainWindow().getMainViewManager().checkVisibleSplitOptions();
    	for ( int i=2;i<getComponentCount();i++) {
    		if ( getComponent( i) instanceof CustomMenuItem) {
    			CustomMenuItem menu = (CustomMenuItem)getComponent( i);
    			System.out.println( "Menu["+menu.getId()+"] - "+menu.isVisible()+", visible:"+visibleMenus+", selected:"+selected);
    			// Every item is shown again here; checkVmLicense, which MainPanel.showMenu calls
    			// before the popup opens, hides the item for id 1 again when it is not licensed.
    			menu.setVisible( true);
    			if ( menu.getId() == selected) {
    				// The selected menu's item stays enabled only while another button is visible,
    				// and its pop-out flag is cleared because the view is back in the panel.
    				menu.setEnabled( visibleMenus>1);
    				menu.setPopOut( false);
    			} else if ( menu.isPopOut()) {
    				menu.setEnabled( true);
    			} else {
    				menu.setEnabled( true);
    			}
    		}
    	}
    }
    
    private class CustomMenuItem extends ThemeCheckMenuItem {
    	private static final long serialVersionUID = 1L;
    	private int id;
    	private boolean popOut;
    	
		public CustomMenuItem( int id, String title) {
			super( title);
			this.id = id;
			popOut = false;
		}
		
		@Override
		public int getId() {
			return id;
		}

		public boolean isPopOut() {
			return popOut;
		}

		public void setPopOut(boolean popout) {
			this.popOut = popout;
		}
    }

    /**
     * Shows or hides the VM item according to the user's license.
     */
    public void checkVmLicense(){
    	for ( int i=0;i<getComponentCount();i++) {
    		if ( getComponent( i) instanceof CustomMenuItem && ((CustomMenuItem)getComponent( i)).getId() == 1){
    			boolean isVmEnabled = isVmEnabled(); 
    			// An item that is hidden and now licensed is unchecked before it is shown again.
    			if(!getComponent(i).isVisible() && isVmEnabled){
    				((CustomMenuItem) getComponent(i)).setSelected( false);
    				getComponent( i).setVisible(true);
    			}       			
    			else
    				getComponent( i).setVisible(isVmEnabled);
    		}
    	}
    }
    
    private boolean isVmEnabled(){
    	// Without a licensing manager, the item counts as enabled.
    	boolean vmEnabled = true;
    	if (Controller.getInstance().getLicensingManager() != null) {
    		vmEnabled = Controller.getInstance().getLicensingManager().getUserLicenseInfo( (int)(Application.getInstance().getLocalUserId())).isVmEnabled();
    	}
       	
    	return vmEnabled;
    }
}
