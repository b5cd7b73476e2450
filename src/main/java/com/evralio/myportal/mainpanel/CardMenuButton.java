/*
 * A clickable label that acts as one tab in a MainPanel header: it holds the component its tab
 * shows, tracks a selected flag, and draws the selected, hover and unselected looks through its
 * border and text color. A click walks three parents up to the owning MainPanel and asks it to
 * select this button's id. The three-argument constructor does all the styling. The four-argument
 * constructor runs it first, then replaces the visibility with the view manager's answer. For ids
 * 0, 1 and 2 it also seeds a count suffix and, under a MyPortalMainWindow, passes the same count
 * to the side menu.
 */
package com.evralio.myportal.mainpanel;

import com.evralio.application.Application;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CardMenuButton extends JLabel
{
	private static final long serialVersionUID = 1L;
	/**
	 * The mouse handlers read this field when each event fires, so hover drawing follows any later
	 * setSelected call.
	 */
	public boolean selected;
	private int id;
	private String title;
	private JComponent componentPanel;
	    
	public CardMenuButton( JComponent componentPanel, int id, String title, boolean selected)
	{
		this( id, title, selected);
		this.setHorizontalTextPosition( SwingConstants.CENTER);
		this.componentPanel = componentPanel;
		// Runs after the delegated constructor, so its setVisible call wins over the popout_
		// setting applied there.
		checkMenuVisibility();
		if ( id == 1) {
			// The count is element 3 of the array getVmNum returns for the local user, whose id is
			// cast to int.
			int newVms = Controller.getInstance().getVoiceMailManager().getVmNum( (int)Controller.getInstance().getUserManager().getLocalUser().getUserID(), true)[3];
			updateNewItemsCount( newVms);
			if ( Application.getInstance().getMainWindow() instanceof MyPortalMainWindow)
				((MyPortalMainWindow)Application.getInstance().getMainWindow()).getSideMenuPanel().setNewVoicemailItems( newVms);
		} else if ( id == 0) {
			// When open calls are not to be shown, the count is 0 and the label keeps its bare
			// title.
			int newCalls = Application.getInstance().showOpenCalls() ? Controller.getInstance().getCallHistoryManager().getOpenCallCount() : 0;
			updateNewItemsCount( newCalls);
			if ( Application.getInstance().getMainWindow() instanceof MyPortalMainWindow)
				((MyPortalMainWindow)Application.getInstance().getMainWindow()).getSideMenuPanel().setNewJournalItems( newCalls);
		} else if ( id == 2) {
			int newFaxes = Controller.getInstance().getFaxManager().getFaxCount()[0];
			updateNewItemsCount( newFaxes);
			if ( Application.getInstance().getMainWindow() instanceof MyPortalMainWindow)
				((MyPortalMainWindow)Application.getInstance().getMainWindow()).getSideMenuPanel().setNewFaxItems( newFaxes);
		}
	}
	
	public JComponent getComponentPanel() {
		return componentPanel;
	}

	private void checkMenuVisibility() {
		// Needs id already set, which the delegated constructor does; the button shows only if the
		// view manager marks its component visible and not living in a popout window.
		setVisible( Application.getInstance().getMainWindow().getMainViewManager().isCompVisible( getId()) && !Application.getInstance().getMainWindow().getMainViewManager().isCompPopoutWindow( getId()));
	}
	
	public CardMenuButton( int id,String title, boolean selected) {
		super( title);
		this.title = title;
		this.id = id;
		this.selected = selected;
		
		setCursor( ThemeTools.getHandCursor());
		setFont( ThemeFonts.getFont16Bold());
		setForeground( selected ? ThemeColors.getInstance().getThemeColor("TextBlockH1Foreground") : ThemeColors.getInstance().getThemeColor("ButtonDisabledForeground"));
		setBorder( BorderFactory.createCompoundBorder( ThemeTools.getEmptyTopBorder(), selected ? ThemeTools.getBottomSelectedBorder() : ThemeTools.getEmptyBottomBorder()));
		// Height is fixed at 60; the width is the label's preferred width for the title at this
		// point.
		setPreferredSize( new Dimension( getPreferredSize().width, 60));
		
		addMouseListener( new MouseAdapter()
		{
			public void mouseExited( MouseEvent e) 
			{
				setBorder( BorderFactory.createCompoundBorder( ThemeTools.getEmptyTopBorder(), CardMenuButton.this.selected ? ThemeTools.getBottomSelectedBorder() : ThemeTools.getEmptyBottomBorder()));
				setForeground( CardMenuButton.this.selected ? ThemeColors.getInstance().getThemeColor("TextBlockH1Foreground") : ThemeColors.getInstance().getThemeColor("ButtonDisabledForeground"));
			}
			
			public void mouseEntered( MouseEvent e)
			{
				// The hover border applies only to an unselected button; a selected one keeps its
				// selected border.
				setBorder( BorderFactory.createCompoundBorder( ThemeTools.getEmptyTopBorder(), CardMenuButton.this.selected ? ThemeTools.getBottomSelectedBorder() : ThemeTools.getBottomHoverBorder()));
				setForeground( CardMenuButton.this.selected ? ThemeColors.getInstance().getThemeColor("TextBlockH1Foreground") : ThemeColors.getInstance().getThemeColor("ButtonDisabledForeground"));
			}
			
		    public void mouseClicked(MouseEvent e) {
		    	// The button sits in the menus panel, which sits in the header, which sits in
		    	// MainPanel, so three getParent calls reach the panel; at any other nesting depth
		    	// a click does nothing.
		    	if ( getParent().getParent().getParent() instanceof MainPanel)
		    		((MainPanel)getParent().getParent().getParent()).setSelectedMenu( CardMenuButton.this.id);
		    }
		});
		
		// For example, a client setting popout_2 of 1 hides the button with id 2.
		if ( Application.getInstance().getClientSettings().getInt( "popout_"+id) == 1)
			setVisible( false);
	}
	
	public void setSelected( boolean selected)
	{
		// Returns early when the state is unchanged, so no border is rebuilt.
		if ( selected == this.selected)
			return;
		
		this.selected = selected;
		setForeground( selected ? ThemeColors.getInstance().getThemeColor("TextBlockH1Foreground") : ThemeColors.getInstance().getThemeColor("ButtonDisabledForeground"));
		setBorder( BorderFactory.createCompoundBorder( ThemeTools.getEmptyTopBorder(), selected ? ThemeTools.getBottomSelectedBorder() : ThemeTools.getEmptyBottomBorder()));
	}
	
	public boolean isSelected()
	{
		return selected;
	}
		
	public void updateNewItemsCount( int count) {
		
		// For a count of 3, "T" becomes "T (3)"; zero or a negative count shows "T" alone.
		setText( count > 0 ? title+" ("+count+")" : title);
		int width = SwingUtilities.computeStringWidth( getFontMetrics( getFont()), getText()) + 10;
		
		// The preferred size changes only when the text width plus 10 pixels padding differs, so
		// layout is redone only on a real width change.
		if ( width != getPreferredSize().width) {
			setPreferredSize( new Dimension( width, 60));
			revalidate();
			repaint();
		}
	}
	
	public int getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return title;
	}
}
