/*
 * Builds and runs the main portal window. It has a side navigation column, a top bar with the
 * search/dial box and the user status, a central split view, and a favorites panel beside the
 * split view or in its own frame. Window bounds, the maximized flag, the view mode, the favorites
 * side, the popout flag and the hidden flag are all read from and written back to client settings.
 * setSelectedView arranges the three view modes (normal, mini and dialer) and starts a repeating
 * timer that reapplies the mode while the window size does not fit it. A debounced resize handler
 * switches modes when the user drags the window. Side-menu clicks reach actionPerformed, which
 * dispatches on the button name. CountsHandler listens to the call history, voicemail and fax
 * managers and passes new-item counts to the split view and the side menu on the event thread.
 */
package com.evralio.myportal;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.application.MemoryMonitor;
import com.evralio.myportal.favorite.FavoritePanel;
import com.evralio.myportal.mainpanel.MainViewManager;
import com.evralio.myportal.mainpanel.SplitViewPanel;
import com.evralio.myportal.sidemenu.NotificationLabel;
import com.evralio.myportal.sidemenu.SideMenuMenu;
import com.evralio.myportal.sidemenu.SideMenuPanel;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.conference.ConferenceWindow;
import com.evralio.ui.dial.SearchOrDialPanel;
import com.evralio.ui.directories.ComponentDirectories;
import com.evralio.ui.directories.ContactTip;
import com.evralio.ui.faxes.ComponentFaxes;
import com.evralio.ui.journal.ComponentJournal;
import com.evralio.ui.presence.UserStatusPanel;
import com.evralio.ui.voicemail.ComponentVoiceMails;
import com.evralio.vsl.hm550.HM550Message;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callsjournal.CallHistoryItem;
import evralio.vsl.backend.callsjournal.ICallHistory;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.fax.FaxEntry;
import evralio.vsl.backend.fax.IFaxListener;
import evralio.vsl.backend.jni.NativeEventListener;
import evralio.vsl.backend.voicemail.IVoiceMailListener;
import evralio.vsl.backend.voicemail.VoiceMailEntry;
import evralio.vsl.ui.keyshortcuts.KeyShortCutListener;
import evralio.vsl.ui.settings.SetupWindow;
import evralio.vsl.ui.tools.GraphicsTools;
import evralio.vsl.ui.tools.PleaseWaitWindow;
import evralio.vsl.ui.tools.WaitLayerUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import old.etellicom.vsl.ui.traypop.TraypopManager;

/**
 * Serves as its own window listener for the close handling in windowClosing and as the action
 * listener of every side-menu button built by createMenuButton.
 */
public class MyPortalMainWindow extends MainWindow implements WindowListener, ActionListener, NativeEventListener {

	private static final long serialVersionUID = 1L;
	private MemoryMonitor memoryMonitor;
	private JPanel mainPanel;
	private JButton favoriteMenuItem;
	private JButton conferenceMenuItem;
	private JButton chatMenuItem;
	private JButton menuMenuItem;
	private FavoritePanel favoritePanel;
	private JFrame favoritesPopOutWindow;
	private SplitViewPanel splitViewPanel;
	/**
	 * A value of -1 means the position has not yet been read from settings, and
	 * getFavoritesPosition then loads it. A value of 2 puts the favorites panel on the right; any
	 * other value puts it on the left.
	 */
	private int favoritesPosition = -1;
	private MainViewManager mainViewManager;
	private ContactTip contactTip;
	private WaitLayerUI waitLayerUI;
	private TraypopManager traypopManager;
	private SearchOrDialPanel searchOrDialPanel;
	private UserStatusPanel userStatusPanel;
	
	/**
	 * View modes, stored under "application_view". init falls back to VIEW_NORMAL for any stored
	 * value outside 1..3.
	 */
	public static final int VIEW_NORMAL = 1;
	public static final int VIEW_MINI = 2;
	public static final int VIEW_DIALER = 3;
	private int selectedView;
	private SideMenuPanel menuPanel;
	/**
	 * Size of the mini view and minimum size of the split view. The resize thresholds in
	 * resizeComponent and setSelectedView use the same numbers, 500 and 610, as literals.
	 */
	private final int MIN_WINDOW_WIDTH = 500;
	private final int MIN_WINDOW_HEIGHT = 610;
	private SideMenuMenu sideMenuMenu;
	private NotificationLabel menuAlert;
	private NotificationLabel imAlert;
	private JPanel topPanel;
	/**
	 * One-shot debounce timer; each resize event stops it and replaces it with a new one.
	 */
	private Timer resizeTimer;
	/**
	 * These four panels are created on first request in getMenuComponent and reused afterwards.
	 */
	private ComponentPanel journal;
	private ComponentPanel voicemails;
	private ComponentPanel directories;
	private ComponentPanel faxes;
	private SetupWindow setupWindow;
	private KeyShortCutListener keyListener;
	/**
	 * The transfer prompt currently shown, if any. askTransferCall disposes of it and replaces it,
	 * and the transfer callbacks hide it.
	 */
	private ThemeDialog transferDialog;
	/**
	 * Repeating timer from setSelectedView that reapplies the selected view until the window size
	 * matches it.
	 */
	private Timer sizeTimer;
		
	public MyPortalMainWindow() {
		super();
		Application.getInstance().setMainWindow(this);
		traypopManager = new TraypopManager(this);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent event) {
				// Any open overview popup of the side menu is closed whenever the window moves or
				// resizes.
				if(menuPanel != null)
					menuPanel.hideOverviewPopup();
				// Moves of a hidden window are ignored, so the stored bounds only ever come from a
				// visible window.
				if(!isVisible())
					return;
				
				boolean mainWindowMaximized = (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
				System.out.println("componentMoved:"+getBounds()+", maximized:"+mainWindowMaximized);	
				
				// Bounds are saved only while the window is not maximized, so the stored rectangle
				// keeps the restored size that init applies. The maximized flag is saved
				// separately in windowClosing.
				if(!mainWindowMaximized)
					Application.getInstance().getClientSettings().setRect("mainwindow", getBounds()); 
			}
			@Override
			public void componentResized(ComponentEvent componentEvent) {
				if(menuPanel != null)
					menuPanel.hideOverviewPopup();
				resizeComponent();
			}
		});
		waitLayerUI = new WaitLayerUI();
		// Wrapping the whole content in a JLayer lets the WaitLayerUI returned by getWaitLayerUI
		// paint over every child panel.
		add(new JLayer<JPanel>(createMainPanel(), waitLayerUI));
		// init must run after createMainPanel because it uses favoritePanel, splitViewPanel,
		// menuPanel and the side-menu buttons that createMainPanel creates.
		init();
		// The new-item counts follow the journal, the voicemails and the faxes.
		CountsHandler counts = new CountsHandler();
		Controller.getInstance().getCallHistoryManager().addCallHistoryListener(counts);
		Controller.getInstance().getVoiceMailManager().addVMListener(counts);
		Controller.getInstance().getFaxManager().addFaxListener(counts);
		// The window starts hidden. Showing it later goes through the setVisible override, which
		// checks the component windows first.
		setVisible(false);
	}

	/**
	 * Saves the bounds like componentMoved does, then waits for the resize to settle for 200 ms
	 * before choosing a view mode.
	 */
	protected void resizeComponent() {
		if(!isVisible())
			return;
		boolean mainWindowMaximized = (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
		System.out.println("componentResized:"+getBounds()+", maximized:"+mainWindowMaximized);	
		if(!mainWindowMaximized)
			Application.getInstance().getClientSettings().setRect("mainwindow", getBounds());

		// Stopping sizeTimer matters here. Otherwise it would keep forcing the old view's size
		// back while the user is dragging the window.
		if(sizeTimer != null && sizeTimer.isRunning())
			sizeTimer.stop();
		if(resizeTimer != null && resizeTimer.isRunning())
			resizeTimer.stop();

		// switch the view mode once the resize has settled
		resizeTimer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A javax.swing.Timer already fires on the event dispatch thread. invokeLater only
				// puts the check behind any events that are still pending.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				    	int w = getBounds().width;
				    	int h = getBounds().height;
				    	
						if(selectedView == VIEW_NORMAL && (w < 1100 || h < 610)) {
				    		if(h < 610)
				    			setSelectedView(MyPortalMainWindow.VIEW_DIALER, true);
				    		else
				    			setSelectedView(MyPortalMainWindow.VIEW_MINI, true);
				    	}else if(selectedView == VIEW_MINI && w > 500) {
			    			setSelectedView(MyPortalMainWindow.VIEW_NORMAL, true);
				    	}else if(selectedView == VIEW_MINI && h < 610) {
			    			setSelectedView(MyPortalMainWindow.VIEW_DIALER, true);
				    	}else if(selectedView == VIEW_DIALER) {
				    		if(w > 500)
				    			setSelectedView(MyPortalMainWindow.VIEW_NORMAL, true);
				    		else if(h > 100)
				    			setSelectedView(MyPortalMainWindow.VIEW_MINI, true);
				    	}
					}
				});
			}
		});
		// Fires once; the next resize event creates a fresh timer.
		resizeTimer.setRepeats(false);
		resizeTimer.start();
	}

	public WaitLayerUI getWaitLayerUI() {
		return waitLayerUI;
	}
	public void addCustomMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
	}
	/**
	 * Assembles the content. The side menu goes WEST and mainPanel goes CENTER. Inside mainPanel,
	 * the top bar is NORTH, the split view is CENTER, and the favorites panel is WEST or EAST.
	 */
	public JPanel createMainPanel() {		
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		
		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setOpaque(true);
		topPanel.setBackground(ThemeColors.getInstance().getTitleHeaderBackground());
		topPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()));

		sideMenuMenu = new SideMenuMenu();
		menuPanel = new SideMenuPanel(this, sideMenuMenu);

		JPanel menuBarTop = new JPanel();
		menuBarTop.setLayout(new BoxLayout(menuBarTop, BoxLayout.Y_AXIS));
		menuBarTop.setOpaque(false);
		
		// The favorites button gets the disabled icon as its normal icon and the themed icon as
		// its selected icon. showFavorites and hideFavorites swap between the two to show the
		// toggle state.
		JComponent favMenuComponent = createMenuButton("favorites", Controller.getInstance().getDictionary().getPhrase("components_favorites"), ThemeIcons.getInstance().getThemeIconDisabled("Favorite", 32), ThemeIcons.getInstance().getThemeIcon("Favorite", 32, ThemeColors.getInstance().getSideMenuForegroundColor()));
		// Index 0 is the JButton, because createMenuButton adds it first. Alert badges are added
		// later on a higher layer.
		favoriteMenuItem = (JButton) favMenuComponent.getComponent(0);
		menuBarTop.add(favMenuComponent);

		// The chat button exists only when IM is enabled. Otherwise chatMenuItem and imAlert stay
		// null, which notifyUnreadInstantMessages checks.
		if(!Application.getInstance().isDisabledIM()){
			JComponent imMenuComponent = createMenuButton("chat", Controller.getInstance().getDictionary().getPhrase("messages"), ThemeIcons.getInstance().getThemeIcon("Messages_Chat", 32, ThemeColors.getInstance().getSideMenuForegroundColor()), ThemeIcons.getInstance().getThemeIconDisabled("Messages_Chat", 32));
			imAlert = new NotificationLabel();
			imAlert.setVisible(false);
			imAlert.setBounds(5, 0, 25, 25);
			chatMenuItem = (JButton) imMenuComponent.getComponent(0);
			// Layer 2 sits above the button's layer 1, so the badge at (5,0) is drawn over the
			// top-left corner of the button.
			imMenuComponent.add(imAlert, Integer.valueOf(2));
			menuBarTop.add(imMenuComponent);
			menuPanel.setImAlertLabel(imAlert);
		}
		
		JComponent confMenuComponent = createMenuButton("conference", Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"), ThemeIcons.getInstance().getThemeIcon("Conference_Managed", 32, ThemeColors.getInstance().getSideMenuForegroundColor()), ThemeIcons.getInstance().getThemeIconDisabled("Conference_Managed", 32));
		menuBarTop.add(confMenuComponent);
		conferenceMenuItem = (JButton)confMenuComponent.getComponent(0);
		
		// The overflow menu button has an empty label, so createMenuButton gives it neither text
		// nor a tooltip.
		JComponent menuMenuComponent = createMenuButton("menu", "", ThemeIcons.getInstance().getThemeIcon("Layout_Overflow", 32, ThemeColors.getInstance().getSideMenuForegroundColor()), ThemeIcons.getInstance().getThemeIconDisabled("Layout_Overflow", 32));
		menuAlert = new NotificationLabel();
		menuAlert.setVisible(false);
		
		menuAlert.setBounds(5, 10, 25, 25);
		menuMenuItem = (JButton) menuMenuComponent.getComponent(0);
		menuMenuComponent.add(menuAlert, Integer.valueOf(2));
		menuBarTop.add(menuMenuComponent);
		menuPanel.setMenuAlertLabel(menuAlert);

		// Setup and help sit in a two-row grid pinned to the bottom of the navigation panel.
		JPanel menuBarBottom = new JPanel(new GridLayout(2, 1));
		menuBarBottom.setOpaque(false);
		menuBarBottom.add(createMenuButton("setup", Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_setup"), ThemeIcons.getInstance().getThemeIcon("Cog", 32, ThemeColors.getInstance().getSideMenuForegroundColor()), ThemeIcons.getInstance().getThemeIconDisabled("Cog", 32)));
		menuBarBottom.add(createMenuButton("help", Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_help"), ThemeIcons.getInstance().getThemeIcon("Help", 32, ThemeColors.getInstance().getSideMenuForegroundColor()), ThemeIcons.getInstance().getThemeIconDisabled("Help", 32)));

		menuPanel.getNavigationPanel().add(menuBarTop, BorderLayout.NORTH);
		menuPanel.getNavigationPanel().add(menuBarBottom, BorderLayout.SOUTH);
		
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBorder(null);
		
		// The split view mode is limited to 1..4. Any other stored value, including 0 when nothing
		// is stored, becomes 1.
		int idx = Application.getInstance().getClientSettings().getInt("split_view_mode");
		if(idx < 1 || idx > 4)
			idx = 1;
		favoritePanel = new FavoritePanel();
		mainViewManager = new MainViewManager();
		splitViewPanel = new SplitViewPanel(idx);
		splitViewPanel.setMinimumSize(new Dimension(MIN_WINDOW_WIDTH, MIN_WINDOW_HEIGHT));
		// This needs both mainPanel and favoritePanel to exist already, because it adds the
		// favorites panel into mainPanel on the stored side.
		setFavoritesPosition(getFavoritesPosition());
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(splitViewPanel, BorderLayout.CENTER);
		
		searchOrDialPanel = new SearchOrDialPanel();
		userStatusPanel = new UserStatusPanel();
		topPanel.add(searchOrDialPanel, BorderLayout.CENTER);
		topPanel.add(userStatusPanel, BorderLayout.LINE_END);
		
		main.add(menuPanel, BorderLayout.WEST);
		main.add(mainPanel, BorderLayout.CENTER);
		// The side column is fixed at 70 pixels wide to match the 70x60 menu buttons; only its
		// height follows the layout.
		menuPanel.setPreferredSize(new Dimension(70, menuPanel.getPreferredSize().height));
		return main;
	}
	/**
	 * The local user id is narrowed to int for the licensing and component calls.
	 */
	public int getUserID() {
		return (int) Application.getInstance().getLocalUserId();
	}
	/**
	 * The four getters map to the fixed component ids used across this class: 0 journal, 1
	 * voicemails, 2 faxes, 3 directories.
	 */
	public ComponentPanel getJournal(boolean reload){
		return getMenuComponent(0, reload);
	}
	public ComponentPanel getVoicemails(boolean reload){
		return getMenuComponent(1, reload);
	}
	public ComponentPanel getFaxes(boolean reload){
		return getMenuComponent(2, reload);
	}
	public ComponentPanel getDirectories(boolean reload){
		return getMenuComponent(3, reload);
	}
	/**
	 * When there is no licensing manager, voicemail counts as enabled; isInboundFaxEnabled behaves
	 * the same way for faxes.
	 */
	public boolean isVmEnabled(){
		if(Controller.getInstance().getLicensingManager() != null)
			return (Controller.getInstance().getLicensingManager().getUserLicenseInfo(getUserID()).isVmEnabled());
		else
			return true;
	}
	private boolean isInboundFaxEnabled(){
		if(Controller.getInstance().getLicensingManager() != null)
			return (Controller.getInstance().getLicensingManager().getUserLicenseInfo(getUserID()).isInboundFaxEnabled());
		else
			return true;
	}
	/**
	 * Returns the panel for compId, or null when it may not be shown. "comp_visibility" is a
	 * bitmask: 1 journal, 2 voicemails, 4 faxes, 8 directories. The bits only apply in the normal
	 * view; the mini and dialer views show every component. Voicemails and faxes also need a
	 * license. For example, a mask of 5 in the normal view gives the journal and faxes, and null
	 * for ids 1 and 3. Unknown ids always give null.
	 */
	public ComponentPanel getMenuComponent(int compId, boolean reload) {
		int intCompVis = Application.getInstance().getClientSettings().getInt("comp_visibility");
		ComponentPanel componentPanel = null;
		if(compId == 0) {
			boolean showJournal = (intCompVis & 1) == 1;
			if(showJournal || getSelectedView() != VIEW_NORMAL) {
				if(journal == null)
					journal = new ComponentJournal();
				componentPanel = journal;
			}
		}else if(compId == 1) {
			boolean showVM = (intCompVis & 2) == 2;
			if((showVM || getSelectedView() != VIEW_NORMAL) && isVmEnabled()) {
				if(voicemails == null)
					voicemails = new ComponentVoiceMails(getUserID());
				componentPanel = voicemails;
			}
		}else if(compId == 2) {
			boolean showFax = (intCompVis & 4) == 4;
			if((showFax || getSelectedView() != VIEW_NORMAL) && isInboundFaxEnabled()) {
				if(faxes == null)
					faxes = new ComponentFaxes(getUserID());
				componentPanel = faxes;
			}
		}else if(compId == 3) {
			boolean showDir = (intCompVis & 8) == 8;
			if(showDir || getSelectedView() != VIEW_NORMAL){
				if(directories == null)
					directories = new ComponentDirectories();
				componentPanel = directories;
			}
		}
		// Only a panel that is actually returned is reloaded, so a hidden component is neither
		// created nor reloaded.
		if(componentPanel != null && reload)
			componentPanel.reload();
		return componentPanel;
	}
	public JPanel createTestPanel(String name){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		JLabel lbl = new JLabel(name);
		lbl.setHorizontalAlignment(JLabel.CENTER);
		panel.add(lbl, BorderLayout.CENTER);
		return panel;
	}
	/**
	 * Builds a 70x60 layered pane holding one borderless button. The name becomes the action key
	 * in actionPerformed. An empty or null label gives neither text nor a tooltip. A null
	 * selectedIcon falls back to icon. The pressed and rollover images use selectedIcon, and the
	 * disabled image uses icon, which the favorites toggle reads back.
	 */
	private JComponent createMenuButton(String name, String string, ImageIcon icon, ImageIcon selectedIcon) {
		JLayeredPane buttonPanel = new JLayeredPane();
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(70, 60));
		if(selectedIcon == null)
			selectedIcon = icon;
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		};
		JButton button = new JButton();
		button.setName(name);
		if(string != null && string.length() > 0){
			button.setText(string);
			button.setToolTipText(string);
		}
		button.setFont(ThemeFonts.getFont10());
		button.setForeground(ThemeColors.getInstance().getSideMenuForegroundColor());
		button.setBackground(ThemeColors.getInstance().getSideMenuBackgroundColor());
		button.setFocusable(false);
		button.setIcon(icon);
		button.addMouseListener(mouseListener);
		button.setCursor(ThemeTools.getHandCursor());
		button.setDisabledIcon(icon);
		button.setPressedIcon(selectedIcon);
		button.setRolloverIcon(selectedIcon);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setBorder(null);
		button.setOpaque(false);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.addActionListener(this);
		// Explicit bounds are required because JLayeredPane has no layout manager, so an
		// unpositioned child would have zero size.
		button.setBounds(0, 0, 70, 60);
		buttonPanel.add(button, Integer.valueOf(1));
		return buttonPanel;
	}
	
	/**
	 * Restores the stored geometry and maximized state, wires the close handling, applies the
	 * stored view mode and favorites visibility, initializes the split view and starts the memory
	 * monitor.
	 */
	public void init() {
		Controller.getInstance().getLogger().LogStandard(getClass(), "init()", "start init main frame");

		Rectangle rect = Application.getInstance().getClientSettings().getRect("mainwindow");
		// On the first run there is no stored rectangle, so the screen rectangle is used and saved
		// at once.
		if(rect == null)
		{
			rect = GraphicsTools.getScreenRectangle(this);
			Application.getInstance().getClientSettings().setRect("mainwindow", rect);
		}else{
			System.out.println("RECT:"+rect+", location: "+rect.getLocation());
			// When checkLocation returns null for the stored location, the window is placed at 0,0
			// but keeps its stored size.
			Point point = GraphicsTools.checkLocation(rect.getLocation());
			if(point == null)
				rect.setLocation(0, 0);
		}		
		setBounds(rect);
		// The window is maximized when the stored flag is 1, or when the stored rectangle is at
		// least as wide or as tall as the default display. For example, a 1920x1080 rectangle on a
		// 1920x1080 display is maximized. An exception from the display query leaves the extended
		// state as it was.
		try{
			if(Application.getInstance().getClientSettings().getInt("mainwindow_maximized") == 1)
				setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
			else{
			    GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			    int width = gd.getDisplayMode().getWidth();
			    int height = gd.getDisplayMode().getHeight();
				if(rect.getWidth() >= width || rect.getHeight() >= height)
					setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
			}
		}catch(Exception ex){}
		// Closing does nothing on its own; windowClosing saves the state and leaves the decision
		// to promptQuitApplication.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		setTitle("myPortal");
		int appView = Application.getInstance().getClientSettings().getInt("application_view");
		if(appView < 1 || appView > 3)
			appView = VIEW_NORMAL;
		favoritePanel.setPreferredSize(new Dimension(250, favoritePanel.getPreferredSize().height));
		// A minimum height of 100 lets the dialer view shrink to a single bar, because that view
		// uses the minimum size as its preferred size.
		setMinimumSize(new Dimension(500, 100));
		if(favoritesHidden())
			hideFavorites();
		else	
			showFavorites();
		// checkSize is false at startup, so the mini view opens at its default 610 height and not
		// at the restored height.
		setSelectedView(appView, false);
		splitViewPanel.init();
		addMemoryMonitor();
	}
	@Override
	public void setVisible(boolean visible){
		if(visible){
			mainViewManager.checkCompWindows();
		}
		super.setVisible(visible);
	}
	/**
	 * Stores the mode, updates the side menu, lays out the window for that mode and packs it. It
	 * then starts sizeTimer, which corrects the size if the platform does not honour the packed
	 * size.
	 */
	public void setSelectedView(int appView, boolean checkSize) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "setSelectedView", "view: "+appView);

		Application.getInstance().getClientSettings().setInt("application_view", appView);
		this.selectedView = appView;
		menuPanel.updateSideMenu(appView);
		
		// Dialer view: the split view is hidden and the window packs to its 500x100 minimum,
		// leaving only the top bar.
		if(selectedView == VIEW_DIALER){
			splitViewPanel.setVisible(false);
			hideSideMenu();
			userStatusPanel.showUserName(false);
			searchOrDialPanel.setMinSearchBoxSize();
			setPreferredSize(getMinimumSize());
			if(Versions.mac)
				topPanel.setPreferredSize(new Dimension(topPanel.getPreferredSize().width, topPanel.getParent().getPreferredSize().width));
			pack();
		}else if(selectedView == VIEW_MINI){
			splitViewPanel.setVisible(false);
			favoriteMenuItem.getParent().setVisible(false);
			menuMenuItem.getParent().setVisible(true);
			showSideMenu();
			userStatusPanel.showUserName(false);
			searchOrDialPanel.setMinSearchBoxSize();
			// Mini view is 500 wide. With checkSize, a taller current window keeps its height: a
			// 500x800 window stays 800 high, while 500x400 grows to 610.
			int w = MIN_WINDOW_WIDTH;
			int h = MIN_WINDOW_HEIGHT;
			if(checkSize && getSize().height > h)
				h = getSize().height;
			setPreferredSize(new Dimension(w, h));
			setSize(getPreferredSize());
			System.out.println("this.getPreferredSize()"+getPreferredSize());
			System.out.println("this.getSize()"+getSize());
			// The favorites panel fills the width left after the 70-pixel side menu, minus 16 more
			// off Mac. For example, 500 - 70 - 16 = 414.
			favoritePanel.setPreferredSize(new Dimension(getPreferredSize().width - 70 - (Versions.mac?0:16), favoritePanel.getPreferredSize().height));
			favoritePanel.updateView();
			if(Versions.mac)
				topPanel.setPreferredSize(new Dimension(topPanel.getPreferredSize().width, 70));
			pack();
		}else{
			splitViewPanel.setVisible(true);
			favoriteMenuItem.getParent().setVisible(true);
			menuMenuItem.getParent().setVisible(false);
			showSideMenu();
			userStatusPanel.showUserName(true);
			searchOrDialPanel.setSearchBoxSize();
			// The normal view is at least 1100x700. Larger current sizes are kept. While
			// maximized, neither setSize nor pack runs, so the maximized bounds stay untouched.
			boolean mainWindowMaximized = (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
			if(!mainWindowMaximized){
				int w = 1100;
				int h = 700;
				if(getSize().width > w)
					w = getSize().width;
				if(getSize().height > h)
					h = getSize().height;
				setPreferredSize(new Dimension(w, h));
				setSize(getPreferredSize());
				System.out.println("this.getPreferredSize2()"+getPreferredSize());
				System.out.println("this.getSize2()"+getSize());
			}
			
			favoritePanel.setPreferredSize(new Dimension(250, favoritePanel.getPreferredSize().height));
			favoritePanel.updateView();
			if(Versions.mac)
				topPanel.setPreferredSize(new Dimension(topPanel.getPreferredSize().width, 70));
			if(!mainWindowMaximized)
				pack();
		}
		favoritePanel.getOptionsMenu().updateViewMode();
		if(sizeTimer != null && sizeTimer.isRunning())
			sizeTimer.stop();
		// The start time bounds the correction loop to about 15 seconds.
		final long time = System.currentTimeMillis();
		// re-apply the view while the window size does not match it, for at most 15 seconds
		sizeTimer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				    	int w = getBounds().width;
				    	int h = getBounds().height;
				    	
				    	System.out.println("VIEW:"+selectedView+", size="+getBounds());
				    	// These tests match the resize thresholds. For example, a mini view that
				    	// packed to 640 wide is reapplied. A reapplication goes through
				    	// setSelectedView, which replaces this timer with a new one and a new
				    	// start time.
				    	if((selectedView == VIEW_NORMAL && w < 1100 && (getExtendedState() & JFrame.MAXIMIZED_BOTH) != JFrame.MAXIMIZED_BOTH) ||
				    			(selectedView == VIEW_MINI && (w > 500 || h < 610)) ||
				    			(selectedView == VIEW_DIALER && (w > 500 || h > 100))){
							setSelectedView(selectedView, checkSize);				    		
				    	}
				    	if(System.currentTimeMillis() - time > 15000)
				    		sizeTimer.stop();
					}
				});
			}
		});
		// Unlike resizeTimer, this timer repeats every 200 ms until it is stopped.
		sizeTimer.setRepeats(true);
		sizeTimer.start();
	}

	private void showSideMenu() {
	}

	private void hideSideMenu() {
	}

	/**
	 * Registers one MemoryMonitor with the controller's timer listeners. Repeated calls only log
	 * that it already exists.
	 */
	private void addMemoryMonitor() {
		if(memoryMonitor == null) {
			Controller.getInstance().getLogger().LogStandard(getClass(), "addMemoryMonitor", "Add MemoryMonitor!");
			memoryMonitor = new MemoryMonitor();
			Controller.getInstance().addTimmerListener(memoryMonitor);
		}else
			Controller.getInstance().getLogger().LogStandard(getClass(), "addMemoryMonitor", "MemoryMonitor already added!");
	}
	public void windowActivated(WindowEvent e) { }
	public void windowClosed(WindowEvent e) { }
	/**
	 * Saves the popout window bounds, the favorites frame bounds, the maximized flag and, when not
	 * maximized, the window bounds, all before asking whether to quit.
	 */
	public void windowClosing(WindowEvent e) {
		mainViewManager.savePopoutWindowsBounds();
		if(favoritesPopOutWindow != null && favoritesPopOutWindow.isVisible())
			Application.getInstance().getClientSettings().setRect("favorites_window", favoritesPopOutWindow.getBounds());
		
		boolean mainWindowMaximized = (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
		Application.getInstance().getClientSettings().setInt("mainwindow_maximized", mainWindowMaximized ? 1 : 0);
		if(!mainWindowMaximized)
			Application.getInstance().getClientSettings().setRect("mainwindow", getBounds());
		Application.getInstance().promptQuitApplication(this);
	}
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { 	}
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }

	/**
	 * Dispatches side-menu clicks on the button name. The favorites button's name alternates
	 * between "favorites" and "favorites_selected", so both names lead to the toggle.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() instanceof JButton) {
			String name = ((JButton)event.getSource()).getName();
			if(name == null)
				return;
			if(name.equals("favorites") || name.equals("favorites_selected") )
				toggleFavoriteMenuItem();
			else if(name.equals("conference")){
				showConference();
			}else if(name.equals("help")) {
				Application.getInstance().showHelp();
			}else if(name.equals("chat")){
				// setState(NORMAL) restores an iconified chat window before it is shown and
				// raised.
				Application.getInstance().getChatWindow().setState(JFrame.NORMAL);
				Application.getInstance().getChatWindow().setVisible(true);
				Application.getInstance().getChatWindow().toFront();
			}else if(name.equals("setup")) {
			    showSetupWindow((Component) event.getSource());
			}else if(name.equals("menu")){
				showSideMenuMenu();
			}
		}
	}

	/**
	 * A second click closes an open menu. Otherwise the voicemail license is checked before the
	 * menu opens at 77,220 relative to this window.
	 */
	protected void showSideMenuMenu() {
		if(sideMenuMenu.isPopupShown()) {
			sideMenuMenu.setVisible(false);
			return;
		}
		sideMenuMenu.checkVmLicense();
		sideMenuMenu.show(this, 77, 220);
		
	}

	/**
	 * Set while a setup load is in progress, so repeated clicks cannot start a second load. It is
	 * cleared only on the event thread after the dialog is shown.
	 */
	private boolean isSetupLoading = false;
	public void showSetupWindow(final Component comp) {
		if(!isSetupLoading && (setupWindow == null || !setupWindow.isVisible())) {
			isSetupLoading = true;
			final PleaseWaitWindow pleaseWaitWindow = new PleaseWaitWindow(this, Controller.getInstance().getDictionary().getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_setup")));
			final Cursor defaultCursor = this.getCursor();
			if(comp != null)
				comp.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// The reload and placement work is handed to Application.setTimeout. The cursor reset,
			// disposal of the wait window and showing of the dialog are queued back on the event
			// thread with invokeLater.
			Application.setTimeout(0, new Runnable() {
				public void run() {
					final SetupWindow dlg = Application.getInstance().getMainWindow().getSetupWindow();
					// A failed reload is logged and the setup window is still shown.
					try {
						dlg.reload();
					}catch(Exception e) {
						Controller.getInstance().getLogger().LogException(e);
					}
					// A stored "setwindow" location is used when checkLocation accepts it;
					// otherwise the dialog is centered on the main window. With no stored
					// rectangle, the dialog keeps whatever location it already had.
					Rectangle rect = Application.getInstance().getClientSettings().getRect("setwindow"); 
					if(rect != null) {
						Point point = GraphicsTools.checkLocation(rect.getLocation());
						if(point != null){
							Controller.getInstance().getLogger().LogDebug(getClass(), "actionPerformed", "SetupWindow location: "+point);
							dlg.setLocation(rect.getLocation());
						}else{
							Controller.getInstance().getLogger().LogDebug(getClass(), "actionPerformed", "SetupWindow location relative to main window!");
							dlg.setLocationRelativeTo(Application.getInstance().getMainWindow());
						}	
						
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if(comp != null)
								comp.setCursor(defaultCursor);
							pleaseWaitWindow.dispose();
							dlg.setVisible(true);
							isSetupLoading = false;
							Controller.getInstance().getLogger().LogDebug(getClass(), "actionPerformed", "SetupWindow loaded!");
						}
					});
				}
			}, true);
		}
	}

	/**
	 * Creates a ConferenceWindow when the application has none, then shows the conference window
	 * if hidden or hides it if visible.
	 */
	public void __toggleConferenceMenuItem() {
		if(Application.getInstance().getConferenceWindow() == null) {
			new ConferenceWindow();
		}
		if(!Application.getInstance().getConferenceWindow().isVisible())
			showConference();
		else
			hideConference();
	}
	/**
	 * The bounds are saved under "conferencewindow" before the window is hidden.
	 */
	public void hideConference() {
		Application.getInstance().getClientSettings().setRect("conferencewindow", Application.getInstance().getConferenceWindow().getBounds());
		Application.getInstance().getConferenceWindow().setVisible(false);
	}
	
	public void showConference() {
		Application.getInstance().getConferenceWindow().setState(JFrame.NORMAL);
		Application.getInstance().getConferenceWindow().setVisible(true);
		Application.getInstance().getConferenceWindow().toFront();
	}
	
	/**
	 * The button's name holds the toggle state: "favorites" means hidden, and "favorites_selected"
	 * means shown.
	 */
	private void toggleFavoriteMenuItem() {
		if(favoriteMenuItem.getName().equals("favorites")) {
			showFavorites();
		}else if(favoriteMenuItem.getName().equals("favorites_selected")) {
			hideFavorites();
		}
	}			

	/**
	 * Marks the button as selected and shows the panel. In popout mode it reuses the existing
	 * frame, or creates one through popOutFavorites. It records favorites_hidden = 0 so init
	 * restores this state.
	 */
	public void showFavorites() {
		favoriteMenuItem.setIcon(favoriteMenuItem.getPressedIcon());
		favoriteMenuItem.setName("favorites_selected");
		favoritePanel.setVisible(true);
		if(favoritesPopout()) {
			if(favoritesPopOutWindow != null) {
				favoritesPopOutWindow.setVisible(true);
				favoritesPopOutWindow.toFront();
			}else
				popOutFavorites();
		}
		favoritePanel.getFavoriteOptionsMenu().updateViewMode();
		Application.getInstance().getClientSettings().setInt("favorites_hidden", 0);
	}

	/**
	 * The reverse of showFavorites: hides the popout frame if there is one, resets the button icon
	 * and name, and records favorites_hidden = 1.
	 */
	public void hideFavorites() {
		if(favoritesPopout() && favoritesPopOutWindow != null)
			favoritesPopOutWindow.setVisible(false);
		favoriteMenuItem.setIcon(favoriteMenuItem.getDisabledIcon());
		favoriteMenuItem.setName("favorites");
		favoritePanel.setVisible(false);
		Application.getInstance().getClientSettings().setInt("favorites_hidden", 1);
	}

	/**
	 * Loaded once from settings. Values below 1, including a missing 0, become 1, the left side.
	 */
	private int getFavoritesPosition() {
		if(favoritesPosition == -1) {
			favoritesPosition = Application.getInstance().getClientSettings().getInt("favorites_position");
			if(favoritesPosition < 1)
				favoritesPosition = 1;
		}
		return favoritesPosition;
	}

	private boolean favoritesPopout() {
		if(Application.getInstance().getClientSettings().getInt("favorites_popout") == 1)
			return true;
		return false;
	}

	private boolean favoritesHidden() {
		if(Application.getInstance().getClientSettings().getInt("favorites_hidden") == 1)
			return true;
		return false;
	}

	/**
	 * Adding favoritePanel to mainPanel moves it there from any earlier parent, such as the popout
	 * frame. The border line goes on the edge facing the split view: the left edge when on the
	 * right, the right edge when on the left.
	 */
	private void setFavoritesPosition(int position) {
		favoritesPosition = position;
		if(2 == favoritesPosition) {
			favoritePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, ThemeColors.getInstance().getAppBorderColor()));
			mainPanel.add(favoritePanel, BorderLayout.EAST);
		}else{
			favoritePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ThemeColors.getInstance().getAppBorderColor()));
			mainPanel.add(favoritePanel, BorderLayout.WEST);
		}
		favoritePanel.getFavoriteOptionsMenu().setDisplayPosition(favoritesPosition);
		Application.getInstance().getClientSettings().setInt("favorites_position", favoritesPosition);
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Sets the popout flag and builds the frame once; closing the frame pops the panel back in.
	 * Stored bounds are raised to at least 260x400, so 200x300 becomes 260x400. A rejected stored
	 * location leaves the frame's bounds as they were, and only a missing rectangle places it
	 * relative to the panel.
	 */
	public void popOutFavorites() {
		Application.getInstance().getClientSettings().setInt("favorites_popout", 1);
		if(favoritesPopOutWindow == null) {
			favoritesPopOutWindow = new JFrame(Controller.getInstance().getDictionary().getPhrase("components_favorites"));
			favoritesPopOutWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			ThemeIcons.getInstance().setFrameTitleIcons(favoritesPopOutWindow);
			favoritesPopOutWindow.addWindowListener(new WindowListener() {
				public void windowOpened(WindowEvent arg0) {}
				public void windowIconified(WindowEvent arg0) {}
				public void windowDeiconified(WindowEvent arg0) {}
				public void windowDeactivated(WindowEvent arg0) {}
				public void windowClosing(WindowEvent arg0){
					popInFavorites();
				}
				public void windowClosed(WindowEvent arg0) {}
				public void windowActivated(WindowEvent arg0) {}
				
			});
			favoritesPopOutWindow.setMinimumSize(new Dimension(260, 400));
			ThemePanel panel = new ThemePanel();
			panel.setLayout(new BorderLayout());
			favoritesPopOutWindow.setContentPane(panel);
		}
		Rectangle rect = Application.getInstance().getClientSettings().getRect("favorites_window");
		Point point = null;
		if(rect != null)
		{
			point = GraphicsTools.checkLocation(rect.getLocation());
			if(point != null){
				if(rect.getWidth() < 260)
					rect.setSize(260, (int)rect.getHeight());
				if(rect.getHeight() < 400)
					rect.setSize((int)rect.getWidth(), 400);
				favoritesPopOutWindow.setBounds(rect);
				favoritesPopOutWindow.setPreferredSize(new Dimension((int)rect.getWidth(), (int)rect.getHeight()));
			}
		} else
			favoritesPopOutWindow.setLocationRelativeTo(favoritePanel);

		// Adding the panel to the frame takes it out of mainPanel, which is why mainPanel is
		// revalidated and repainted here.
		favoritesPopOutWindow.getContentPane().add(favoritePanel, BorderLayout.CENTER);
		favoritesPopOutWindow.pack();
		mainPanel.revalidate();
		mainPanel.repaint();
		favoritesPopOutWindow.setVisible(true);
		// After 300 ms the frame is raised again and the options menu is refreshed once the frame
		// is showing.
		Timer timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				favoritesPopOutWindow.toFront();
				favoritePanel.getFavoriteOptionsMenu().updateViewMode();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * The order matters. The flag is cleared first so that showFavorites, called at the end, keeps
	 * the panel inline and does not reopen the frame. The frame bounds are saved before the frame
	 * is hidden and the panel is re-added on its stored side.
	 */
	public void popInFavorites() {
		Controller.getInstance().getLogger().LogDebug(getClass(), "popInFavorites", "selectedView: "+selectedView);		
		Application.getInstance().getClientSettings().setInt("favorites_popout", 0);
		Application.getInstance().getClientSettings().setRect("favorites_window", favoritesPopOutWindow.getBounds());
		favoritesPopOutWindow.setVisible(false);
		setFavoritesPosition(getFavoritesPosition());
		showFavorites();
		favoritePanel.getFavoriteOptionsMenu().updateViewMode();
	}
	public void showFavoritesRight() {
		setFavoritesPosition(2);
		showFavorites();
	}
	public void showFavoritesLeft() {
		setFavoritesPosition(1);
		showFavorites();
	}
	
	/**
	 * The panel updates at once. Key 36000 is then written to the user settings and the database,
	 * and a reload request for the local user is sent. Any failure in these steps is logged.
	 */
	public void showRecentContacts(final boolean show) {
		favoritePanel.showRecentContacts(show);
		
		Application.setTimeout(0, new Runnable() {
			public void run() {
				try{
					
					Controller.getInstance().getLogger().LogStandard(MyPortalMainWindow.this.getClass(), "showRecentContacts", ""+show);
					Controller.getInstance().getUserManager().getUserSettings().putKey(36000, show?"1":"0");
					Controller.getInstance().getDatabase().setUserConfig((int) Controller.getInstance().getUserManager().getLocalUser().getUserID(), 36000, show?"1":"0");
					Thread.sleep(100);
					HM550Message msg = Controller.getInstance().getConnection().Request_User_ReloadUser(Controller.getInstance().getUserManager().getLocalUser().getUserID());
					Controller.getInstance().getConnection().SendData(msg);
				}catch(Exception e) {
					Controller.getInstance().getLogger().LogException(e);
				}
			}
		}, true);		
		
	}
	public SplitViewPanel getMainSplitViewPanel() {
		return splitViewPanel;
	}

	public MainViewManager getMainViewManager() {
		return mainViewManager;
	}

	public FavoritePanel getFavoritePanel() {
		return favoritePanel;
	}

	public void reloadRecentCall() {
	}
	@Override
	public boolean isMyAttendant() {
		return false;
	}

	public void hideContactTip() {
		if(contactTip != null && contactTip.isVisible())
			contactTip.setVisible(false);
	}

	/**
	 * One ContactTip is created lazily and reused for every contact. It is re-initialized and
	 * moved on each call, and shown only if it is hidden.
	 */
	public void showContactTip(Object object, int x, int y) {
		if(contactTip == null)
			contactTip = new ContactTip(this);
		contactTip.initContactPanel(object);
		contactTip.setLocation(x, y, true);
		if(!contactTip.isVisible())
			contactTip.setVisible(true);
	}
	/**
	 * Subtracting the tip's width puts its right edge at x.
	 */
	public void showContactTipCheckSize(Object object, int x, int y) {
		if(contactTip == null)
			contactTip = new ContactTip(this);
		contactTip.initContactPanel(object);
		contactTip.setStaticLocation(x-contactTip.getSize().width, y);
		if(!contactTip.isVisible())
			contactTip.setVisible(true);
	}

	public void resetContactTip(Object contact) {
		if(contactTip != null)
			contactTip.resetContact(contact);
	}

	/**
	 * Returns true only when the confirm pane returns YES_OPTION.
	 */
	public boolean isInternal() {
		int result = ThemeDialog.showCallConfirmPane();
		if(result == JOptionPane.YES_OPTION)
			return true;
		return false;
	}
	public int isVideo(int type) {
		return 0;
	}
	public void transferStarted() {
	}

	public void transferFailed(CallEntry call) {
		Controller.getInstance().getLogger().LogStandard(getClass(), "transferFailed", "transfer failed:"+call);
		if(transferDialog != null)
			transferDialog.setVisible(false);
		ThemeDialog.showWarningPane(Controller.getInstance().getDictionary().getPhrase("unable_to_transfer"), Controller.getInstance().getDictionary().getPhrase("unable_to_transfer_text"), -1);
	}

	/**
	 * Any earlier transfer dialog is disposed first. The modal dialog blocks until it closes; a
	 * return value of 0 maps to 1, and any other value maps to 2.
	 */
	public int askTransferCall(CallEntry call) {
		if(transferDialog != null) {
			Controller.getInstance().getLogger().LogStandard(getClass(), "transferCompleted", "hide old transfer window");
			transferDialog.setVisible(false);
			transferDialog.dispose();
			transferDialog = null;
		}
		Controller.getInstance().getLogger().LogStandard(getClass(), "transferCompleted", "show new transfer window");
		transferDialog = new ThemeDialog(Controller.getInstance().getDictionary().getPhrase("transfer_directory_title"), Controller.getInstance().getDictionary().getPhrase("windows_transfer_prompt_message"), 0, 4);
		transferDialog.setModal(true);
		transferDialog.setVisible(true);
		int returnValue = transferDialog.getReturnValue();
		return returnValue == 0 ? 1 : 2;
	}

	public void transferCompleted(CallEntry call) {
		Controller.getInstance().getLogger().LogStandard(getClass(), "transferCompleted", "transfer completed:"+call);
		if(transferDialog != null)
			transferDialog.setVisible(false);
	}
	/**
	 * Does nothing when directories may not be shown. Otherwise it selects directory tab 3, resets
	 * search_mode to 0, selects menu 99 and fills in the search text.
	 */
	public void contactSearch(String searchString) {
		ComponentDirectories dirs = (ComponentDirectories) getDirectories(false);
		if(dirs != null) {
			splitViewPanel.selectMenu(3);
			Application.getInstance().getClientSettings().setInt("search_mode", 0);
			dirs.setSelectedMenu(99);
			dirs.setSearchText(searchString);
		}
	}
	public TraypopManager getTrayPopManager() {
		return traypopManager;
	}

	public void showVoiceMail() {
		showNewVoiceMail();
	}
	/**
	 * Shows voicemails through showComponentPanelOrWindow, then selects menu 0 of that panel.
	 */
	public void showNewVoiceMail() {
		ComponentVoiceMails voicemails = (ComponentVoiceMails) getVoicemails(false);
		if(voicemails != null){
			showComponentPanelOrWindow(1);
			voicemails.setSelectedMenu(0);
		}
	}
	public void showNewFax() {
		ComponentFaxes faxes = (ComponentFaxes) getFaxes(false);
		if(faxes != null){
			showComponentPanelOrWindow(2);
			faxes.setSelectedMenu(0);
		}
	}
	/**
	 * Components set to pop out, and every component outside the normal view, open in their own
	 * window: a visible window is restored and raised, otherwise a new one is popped out. In the
	 * normal view, an inline component is selected in the split view.
	 */
	private void showComponentPanelOrWindow(int compId) {
		if(mainViewManager != null && (mainViewManager.isCompPopoutWindow(compId) || selectedView != VIEW_NORMAL)){
			if(mainViewManager.getPopOutWindows().get(compId) != null && mainViewManager.getPopOutWindows().get(compId).isVisible()){
				mainViewManager.getPopOutWindows().get(compId).setState(NORMAL);
				mainViewManager.getPopOutWindows().get(compId).toFront();
			}else
				mainViewManager.popOutWindow(compId);
		}else
			splitViewPanel.selectMenu(compId);
	}
	public void addMessageSession(ContactItem item) {
		Application.getInstance().addMessageSession(item);
	}
	/**
	 * Opens the journal on menu 11.
	 */
	public void showNewCallsJournal() {
		showJournal(11);
	}
	public void showJournal(int menu) {
		ComponentJournal journal = (ComponentJournal) getJournal(false);
		if(journal != null){
			showComponentPanelOrWindow(0);
			journal.setSelectedMenu(menu);
		}
	}
	public void showScheduleCall() {
		showConference();
	}
	/**
	 * Each count setter updates both the split view tab and the side menu for its component id: 0,
	 * 1 or 2.
	 */
	public void setJournalNumber(int newCalls) {		
		Controller.getInstance().getLogger().LogDebug(getClass(), "setJournalNumber", "newCalls: "+newCalls);		
		splitViewPanel.updateNewItemsCount(0, newCalls);
		menuPanel.setNewJournalItems(newCalls);
	}
	public void setVoicemailNumber(int newVms) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "setVoicemailNumber", "newVms: "+newVms);		
		splitViewPanel.updateNewItemsCount(1, newVms);
		menuPanel.setNewVoicemailItems(newVms);
	}
	public void setFaxNumber(int newFaxes) {	
		Controller.getInstance().getLogger().LogDebug(getClass(), "setFaxNumber", "newFaxes: "+newFaxes);		
		splitViewPanel.updateNewItemsCount(2, newFaxes);		
		menuPanel.setNewFaxItems(newFaxes);
	}
	/** Hands each change of the open calls, new voicemails and new faxes to the setters above. */
	private class CountsHandler implements ICallHistory, IVoiceMailListener, IFaxListener {
		/**
		 * The open-call count is 0 unless showOpenCalls is true. The count is read on the calling
		 * thread, and the setter runs on the event thread.
		 */
		private void journalChanged() {
			int newCalls = Application.getInstance().showOpenCalls() ? Controller.getInstance().getCallHistoryManager().getOpenCallCount() : 0;
			SwingUtilities.invokeLater(() -> setJournalNumber(newCalls));
		}
		private void faxesChanged() {
			// Only the first element of the fax count array is passed on.
			int newFaxes = Controller.getInstance().getFaxManager().getFaxCount()[0];
			SwingUtilities.invokeLater(() -> setFaxNumber(newFaxes));
		}
		public void newItemsLoaded(CallHistoryItem chi) { journalChanged(); }
		public void infoUpdatedForItem(CallHistoryItem chi) {}
		public void itemRemoved(CallHistoryItem chi) { journalChanged(); }
		public void stateUpdatedForItem(CallHistoryItem chi) { journalChanged(); }
		public void OnEventNewVoiceMail(VoiceMailEntry vme) {}
		/**
		 * Voicemail count changes for other users are ignored. For the local user, element 3 of
		 * the numbers array is shown.
		 */
		public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers) {
			if(userID == getUserID())
				SwingUtilities.invokeLater(() -> setVoicemailNumber(numbers[3]));
		}
		public void newVioceMail(VoiceMailEntry entry) {}
		public void updateVoiceMail(VoiceMailEntry entry, int oldStatus, int newStatus) {}
		public void deleteVoiceMail(VoiceMailEntry entry) {}
		/**
		 * Widens the window's int user id to the long the listener interface expects.
		 */
		public long getUserID() { return MyPortalMainWindow.this.getUserID(); }
		public void newFax(FaxEntry fax) { faxesChanged(); }
		public void updateFax(FaxEntry fax, int oldStatus, int newStatus) { faxesChanged(); }
		public void deleteFax(FaxEntry fax) { faxesChanged(); }
	}

	public void mouseMoved(int x, int y) {}
	public void keyPressed(String key, int flag, int keyCode) {
		
	}
	public void wordSelected(String text) {}
	public void setComponentVisibile(String string, boolean selected) {}
	/**
	 * Badges are only touched when the chat button exists; imAlert is created together with it, so
	 * it is non-null here. The badge shows only for a count above 0.
	 */
	public void notifyUnreadInstantMessages(int unreadInstantMessages) {
		if(chatMenuItem != null){
			menuPanel.setUnreadIMs(unreadInstantMessages);
			imAlert.setVisible(unreadInstantMessages > 0);
		}
	}
	/**
	 * The setup window is created on first request and reused afterwards, including by the setup
	 * loader in showSetupWindow.
	 */
	public SetupWindow getSetupWindow() {
		if(setupWindow == null)
			setupWindow = new SetupWindow();
		return setupWindow;
	}
	public void hideSetup() {
		if(setupWindow != null && setupWindow.isVisible())
			setupWindow.setVisible(false);
	}
	@Override
	public void checkCompVisibility() {
		splitViewPanel.checkCompVisibility();
	}
	public void dialOrSearch(String text) {
		if(searchOrDialPanel != null)
			searchOrDialPanel.dialOrSearch(text);
	}
	@Override
	public void openMenu(int menu) {
		splitViewPanel.selectMenu(menu);
	}
	/**
	 * This window supplies no key listener.
	 */
	@Override
	public ActionListener getKeyListener() {
		return null;
	}
	@Override
	public UserStatusPanel getUserStatusPanel() {
		return userStatusPanel;
	}
	@Override
	public int getSelectedView() {
		return selectedView;
	}
	public SideMenuPanel getSideMenuPanel() {
		return menuPanel;
	}
}
