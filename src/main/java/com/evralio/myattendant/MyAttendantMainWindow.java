/*
 * Builds the attendant console's main frame: a side menu, a search-or-dial bar with the user's
 * status, a split pane with the calls panel on the left and tabs on the right, and a key button
 * bar at the bottom. The first tabs hold one scrollable BLF button panel per attendant group,
 * followed by the journal and directories. Attendant-manager callbacks add, remove, rename and
 * rebuild the group tabs, keeping three parallel vectors index-aligned with them. Window bounds,
 * maximized state, zoom level, calls-panel width and calls-panel visibility are read from client
 * settings at start-up and written back as they change.
 */
package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.application.MemoryMonitor;
import com.evralio.myattendant.messagecenter.MessageCenter;
import com.evralio.myattendant.newpanel.NewBlfPanel;
import com.evralio.myportal.favorite.FavoritePanel;
import com.evralio.myportal.mainpanel.MainViewManager;
import com.evralio.myportal.mainpanel.SplitViewPanel;
import com.evralio.myportal.sidemenu.NotificationLabel;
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

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallEventAdapter;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.myattendant.MyAttendGroupListener;
import evralio.vsl.backend.myattendant.MyAttendantGroupModel;
import evralio.vsl.ui.keyshortcuts.KeyShortCutListener;
import evralio.vsl.ui.settings.SetupWindow;
import evralio.vsl.ui.tools.GraphicsTools;
import evralio.vsl.ui.tools.PleaseWaitWindow;
import evralio.vsl.ui.tools.WaitLayerUI;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import old.etellicom.vsl.ui.traypop.TraypopManager;

/**
 * The FrontEnd MainWindow.
 */
public class MyAttendantMainWindow extends MainWindow implements WindowListener, ActionListener, MyAttendGroupListener, PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;

	private MemoryMonitor memoryMonitor;

	/**
	 * Holds the Calls side-menu button. Its name switches between "calls" (panel hidden) and
	 * "calls_selected" (panel shown), and toggleCallsPanelMenuItem reads that name to decide which
	 * way to toggle.
	 */
	private JButton callsPanelMenuItem;
	private JButton conferenceMenuItem;
	/**
	 * Set only when instant messaging is enabled; otherwise it stays null.
	 */
	private JButton chatMenuItem;

	// Favorites
	private JFrame favoritesPopOutWindow;

	// main view manager
	private MainViewManager mainViewManager;

	// contact tip
	private ContactTip contactTip;

	// Wait Layer
	private WaitLayerUI waitLayerUI;

	// tray pop manager
	private TraypopManager traypopManager;
	
	// dial or search panel
	private SearchOrDialPanel searchOrDialPanel;
	
	//split Pane
	private JSplitPane mainSp;
	/**
	 * Strip placed along the bottom edge of the main panel, with a fixed preferred height of 60.
	 */
	private KeyButtonBar keyBar;
	private CallsPanel callPanel;
	/**
	 * Right side of the split pane. Tabs 0 to n-1 are the attendant group panels, in the same
	 * order as attendantGroups, and the journal and directories tabs come after them.
	 */
	private JTabbedPane mainTabs;
	
	private MessageCenter msgCenter;
	private UserStatusPanel userStatusPanel;
	/**
	 * btnPnls, scrollPanes and attendantGroups are kept index-aligned: entry i of each belongs to
	 * the same group, and it is shown in tab i of mainTabs. groupRemoved and groupUpdated use one
	 * list's index to reach the others and the tab, so any change must update all of them
	 * together.
	 */
	private Vector<NewBlfPanel> btnPnls;
	private Vector<JScrollPane> scrollPanes;
	private Vector<MyAttendantGroupModel> attendantGroups;
	
	/**
	 * Divider width captured after the split pane is styled. showCallsPanel restores it after
	 * hideCallsPanel has set the width to 0.
	 */
	private int defaultDividerSize;
	private CallHandler callHandler;
	
	/**
	 * Unread-message badge drawn over the chat button. It is null when instant messaging is
	 * disabled, so notifyUnreadInstantMessages checks for null first.
	 */
	private NotificationLabel imAlert;
	private ComponentPanel journal;
	private ComponentPanel voicemails;
	private ComponentPanel directories;
	private ComponentPanel faxes;
	private SetupWindow setupWindow;
	private KeyShortCutListener keyListener;
	/**
	 * One-shot timer that hides the contact tip after 3 seconds. It is replaced on each start and
	 * set to null when stopped while running.
	 */
	private Timer contactTipTimer;
	/**
	 * The most recent transfer prompt. It is kept so that transferFailed, transferCompleted or a
	 * later prompt can hide it.
	 */
	private ThemeDialog transferDialog;
	
	/**
	 * The call order matters. The scale factor is set before createMainPanel builds the BLF
	 * panels, init then restores the bounds, and the frame is left hidden so that a later
	 * setVisible(true) can place the divider.
	 */
	public MyAttendantMainWindow() {
		
		// set "myself" as main window
		Application.getInstance().setMainWindow(this);
		
		// create tray pop manager
		traypopManager = new TraypopManager(this);

		// checking movement and resize
		addComponentListener(new ComponentAdapter() {
			// Stores the bounds only while the frame is visible and not maximized. Un-maximizing
			// therefore returns the frame to its last normal size rather than to the full screen.
			@Override
			public void componentMoved(ComponentEvent componentEvent) {
				// This guard also protects componentResized, which uses mainTabs and btnPnls.
				// Neither exists until createMainPanel has run later in this constructor.
				if (!isVisible())
					return;
				boolean mainWindowMaximized = ((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
				System.out.println("componentMoved:" + getBounds() + ", maximized:" + mainWindowMaximized);
				if (!mainWindowMaximized) {
					Application.getInstance().getClientSettings().setRect("mainwindow", getBounds());
				}
			}
			@Override
			public void componentResized(ComponentEvent componentEvent) {
				if (!isVisible())
					return;
				boolean mainWindowMaximized = ((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
				System.out.println("componentResized:" + getBounds() + ", maximized:" + mainWindowMaximized);
				if (!mainWindowMaximized) {
					Application.getInstance().getClientSettings().setRect("mainwindow", getBounds());
				}
				// Each BLF panel gets the tab area's size minus 35 pixels, leaving room for the
				// tab headers. For example, a 900x600 tab pane gives every panel a preferred size
				// of 900x535.
				Dimension newSize = new Dimension(mainTabs.getSize().width, mainTabs.getSize().height - 35);
				
				for (NewBlfPanel btnPnl : btnPnls) {
					btnPnl.setPreferredSize(newSize);
					btnPnl.revalidate();
				}
				
			}
		});

		// set blf scale factor from client setting
		setBlfScaleFactor(Application.getInstance().getClientSettings().getInt("blf_scale_factor"));
		
		// create wait layer ui
		waitLayerUI = new WaitLayerUI();
		// The whole main panel is wrapped in a JLayer, so the wait layer returned by
		// getWaitLayerUI can paint over every part of the window at once.
		JLayer<JPanel> jlayer = new JLayer<JPanel>(createMainPanel(), waitLayerUI);
		add(jlayer);
		init();
		
		// register a key event dispatcher for the zoom shortcuts
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The dispatcher sees key presses before any focused component does, so the zoom shortcuts
		// work whichever field has focus.
		manager.addKeyEventDispatcher(new MyKeyEventDispatcher());
		
		callHandler = new CallHandler();
		Controller.getInstance().getCallManager().subscribe(callHandler);
		
		setVisible(false);
		
	}
	 
	/**
	 * Ctrl with plus, equals or keypad add steps the zoom in, and Ctrl with minus or keypad
	 * subtract steps it out. Key releases and keys pressed without Ctrl are ignored.
	 */
	private class MyKeyEventDispatcher implements KeyEventDispatcher {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				if (e.isControlDown()) {
					if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_EQUALS || e.getKeyCode() == KeyEvent.VK_ADD) {
						System.out.println(">>>>>>>>>>>>>>dispatchKeyEvent: CTRL +");
						zoomIn(true);
					} else if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
						System.out.println(">>>>>>>>>>>>>>dispatchKeyEvent: CTRL -");
						zoomIn(false);
					}
				}
			}

			// return false will cause the event to be dispatched
			// to the rest of the dispatchers
			return false;
		}
	}

	@Override
	public WaitLayerUI getWaitLayerUI() {
		return waitLayerUI;
	}

	/**
	 * Adds the listener to the frame itself through the superclass method.
	 */
	public void addCustomMouseListener(final MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
	}
	
	/**
	 * Builds the component tree and initializes most of the fields the other methods use: the
	 * split pane, the tabs, the BLF panel vectors, the key bar, the calls panel and the side-menu
	 * buttons. The constructor calls it once, before init.
	 */
	public JPanel createMainPanel() {
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setOpaque(true);
		topPanel.setBackground(ThemeColors.getInstance().getTitleHeaderBackground());
		topPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()));

		JPanel menuPanel = new JPanel(new BorderLayout());
		menuPanel.setOpaque(true);
		menuPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ThemeColors.getInstance().getAppBorderColor()));
		menuPanel.setBackground(ThemeColors.getInstance().getSideMenuBackgroundColor());

		// The top grid has four rows: the logo, Calls, Chat when instant messaging is enabled, and
		// Conference.
		JPanel menuBarTop = new JPanel(new GridLayout(4, 1));
		menuBarTop.setOpaque(false);
		JLabel logo = new JLabel(ThemeIcons.getInstance().getAtosLogo());
		logo.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		menuBarTop.add(logo);
		
		// For Calls, the disabled-style icon is passed as the normal icon and the coloured icon as
		// the selected one. showCallsPanel switches to the pressed (coloured) icon, and
		// hideCallsPanel switches back to the disabled-style icon.
		JComponent callsMenuComponent = createMenuButton("calls", Application.getPhrase("generic_calls", "Calls"), 
				ThemeIcons.getInstance().getThemeIconDisabled("ContactSource_SystemUcdGroup", 32), 
				ThemeIcons.getInstance().getThemeIcon("ContactSource_SystemUcdGroup", 32, ThemeColors.getInstance().getSideMenuForegroundColor()));
		// Each menu component is a layered pane whose only child at this point is the button, so
		// index 0 is the button.
		callsPanelMenuItem = (JButton) callsMenuComponent.getComponent(0);
		menuBarTop.add(callsMenuComponent);
		
		
		if (!Application.getInstance().isDisabledIM()) {
			JComponent chatMenuComponent = createMenuButton("chat", Controller.getInstance().getDictionary().getPhrase("messages"), 
					ThemeIcons.getInstance().getThemeIcon("Messages_Chat", 32, ThemeColors.getInstance().getSideMenuForegroundColor()),
					ThemeIcons.getInstance().getThemeIconDisabled("Messages_Chat", 32));
			imAlert = new NotificationLabel();
			imAlert.setVisible(false);
			// The badge sits in the top-left corner of the 70x60 button pane. It is placed at
			// layer 2, above the button at layer 1, so the badge draws on top of the icon.
			imAlert.setBounds(5, 0, 25, 25);
			chatMenuItem = (JButton) chatMenuComponent.getComponent(0);
			chatMenuComponent.add(imAlert, Integer.valueOf(2));
			menuBarTop.add(chatMenuComponent);
		}
		
		JComponent confMenuComponent = createMenuButton("conference", Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"), 
				ThemeIcons.getInstance().getThemeIcon("Conference_Managed", 32, ThemeColors.getInstance().getSideMenuForegroundColor()),
				ThemeIcons.getInstance().getThemeIconDisabled("Conference_Managed", 32));
		
		menuBarTop.add(confMenuComponent);
		conferenceMenuItem = (JButton) confMenuComponent.getComponent(0);
		
		JPanel menuBarBottom = new JPanel(new GridLayout(3, 1));
		menuBarBottom.setOpaque(false);
		menuBarBottom.add(createMenuButton("setup", Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_setup"), 
				ThemeIcons.getInstance().getThemeIcon("Cog", 32, ThemeColors.getInstance().getSideMenuForegroundColor()),
				ThemeIcons.getInstance().getThemeIconDisabled("Cog", 32)));
		menuBarBottom.add(createMenuButton("help", Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_help"), 
				ThemeIcons.getInstance().getThemeIcon("Help", 32, ThemeColors.getInstance().getSideMenuForegroundColor()),
				ThemeIcons.getInstance().getThemeIconDisabled("Help", 32)));

		mainSp = new JSplitPane();
		mainSp.setBorder(null);
		mainSp.setOpaque(false);
		
		keyListener = new KeyShortCutListener();
		// The shortcut listener receives every key event in the application. getKeyListener hands
		// out this same instance.
		Toolkit.getDefaultToolkit().addAWTEventListener(keyListener, AWTEvent.KEY_EVENT_MASK);
		
		keyBar = new KeyButtonBar();
		keyBar.setPreferredSize(new Dimension(300, 60));
		keyBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ThemeColors.getInstance().getAppBorderColor()));
		
		callPanel = new CallsPanel();
		mainSp.setLeftComponent(callPanel);
		// The frame listens for the split pane's lastDividerLocation changes. propertyChange uses
		// them to resize the BLF panels and to save the calls-panel width.
		mainSp.addPropertyChangeListener(this);
			
		mainTabs = new JTabbedPane();
		mainTabs.setOpaque(false);
		mainTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		mainTabs.setUI(new CustomTabbedPaneUI());
		
		mainTabs.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// The directories component is initialized with 1 each time its tab becomes
				// selected, not only the first time.
				if (mainTabs.getSelectedComponent() != null && 
					mainTabs.getSelectedComponent() instanceof ComponentDirectories) {
					((ComponentDirectories)mainTabs.getSelectedComponent()).init(1);
				}
			}
		});
		
		// Mirrors the frame's resize handling. A resize of the tab pane on its own, such as a
		// divider drag, also resizes every BLF panel to the tab area minus 35 pixels of height.
		mainTabs.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				Dimension newSize = new Dimension(mainTabs.getSize().width, mainTabs.getSize().height - 35);
				for (NewBlfPanel btnPnl : btnPnls) {
					btnPnl.setPreferredSize(newSize);
					btnPnl.revalidate();
				}
			}
		});
		
		attendantGroups = Controller.getInstance().getMyAttendantManager().getAttendantGroup();
			
		Controller.getInstance().getLogger().LogStandard(getClass(), "createMainPanel", "attendantGroups: " + attendantGroups.size());
		btnPnls = new Vector<NewBlfPanel>();
		scrollPanes = new Vector<JScrollPane>();
		for (int i = 0; i < attendantGroups.size(); i++) {
			// The group is read again from the manager by the same index, so the tab order follows
			// the manager's list.
			MyAttendantGroupModel gp = Controller.getInstance().getMyAttendantManager().getAttendantGroup().get(i);		
			NewBlfPanel btnPnl = new NewBlfPanel(gp);
			JScrollPane scp = new JScrollPane(btnPnl);
			scp.setOpaque(false);
			scp.setBorder(BorderFactory.createEmptyBorder());
			scp.getViewport().setOpaque(false);
			scp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			
			// One wheel notch or one page step scrolls by exactly one button row. zoomIn resets
			// these increments when the button height changes.
			scp.getVerticalScrollBar().setUnitIncrement(btnPnl.getButtonHeight());
			scp.getVerticalScrollBar().setBlockIncrement(btnPnl.getButtonHeight());
			scp.addMouseWheelListener(new ScrollPaneMouseAdapter());
			// The group name is padded with a space on each side to widen the tab label.
			mainTabs.add(scp, " " + gp.getGroupName() + " ");
			scrollPanes.add(scp);
			btnPnls.add(btnPnl);
		}
		
		// The journal and directories tabs are added after the group loop. This is why the group
		// tabs occupy the first indexes.
		mainTabs.add(getJournal(false), " " + Controller.getInstance().getDictionary().getPhrase("components_calls_journal") + " ");
		mainTabs.add(getDirectories(false), " " + Controller.getInstance().getDictionary().getPhrase("components_directories") + " ");
			
		// Registered after the initial tabs exist, so later group callbacks find the vectors
		// already filled.
		Controller.getInstance().getMyAttendantManager().addMyAttendantGroupListener(this);
		
		mainSp.setRightComponent(mainTabs);
		initDivider(mainSp);
		defaultDividerSize = mainSp.getDividerSize();
		
		mainViewManager = new MainViewManager();

		menuPanel.add(menuBarTop, BorderLayout.NORTH);
		menuPanel.add(menuBarBottom, BorderLayout.SOUTH);

		searchOrDialPanel = new SearchOrDialPanel();
		userStatusPanel = new UserStatusPanel();

		topPanel.add(searchOrDialPanel, BorderLayout.CENTER);
		topPanel.add(userStatusPanel, BorderLayout.AFTER_LINE_ENDS);
		
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(mainSp, BorderLayout.CENTER);
		
		main.add(menuPanel, BorderLayout.WEST);
		main.add(mainPanel, BorderLayout.CENTER);
		
		main.add(keyBar, BorderLayout.SOUTH);

		// Pins the side menu to 70 pixels wide, the width of each menu button, while keeping the
		// height its layout asks for.
		menuPanel.setPreferredSize(new Dimension(70, menuPanel.getPreferredSize().height));
				
		// Applying the saved visibility also sets the Calls button's name and icon, and writes
		// calls_hidden back to the same value.
		if (Application.getInstance().getClientSettings().getInt("calls_hidden") == 1) {
			hideCallsPanel();
		} else {
			showCallsPanel();
		}

		searchOrDialPanel.setSearchBoxSize();
		return main;
	}
	
	/**
	 * A resize weight of 0 gives any extra width to the tabs, so the calls panel keeps its width.
	 * The location is applied later on the event thread, after pending layout. If CallPnlWidth is
	 * 0 or missing, the width becomes 350 and that value is stored.
	 */
	private void setDividerLocation() {
		mainSp.setResizeWeight(0.0);
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("setDividerLocation:" + Application.getInstance().getClientSettings().getInt("CallPnlWidth"));
				if (Application.getInstance().getClientSettings().getInt("CallPnlWidth") > 0) {
					mainSp.setDividerLocation(Application.getInstance().getClientSettings().getInt("CallPnlWidth"));
				} else {
					Application.getInstance().getClientSettings().setInt("CallPnlWidth", 350);
					mainSp.setDividerLocation(350);
				}
			}
		});
	}
	
	/**
	 * Styles the split pane's divider with the theme border colour. A horizontal split gets a
	 * 1-pixel line on the divider's left edge, and a vertical split gets one on its top edge.
	 */
	private void initDivider(JSplitPane splitPane) {
        for (Component c : splitPane.getComponents()) {
            if (c instanceof BasicSplitPaneDivider) {
            	// The divider is fetched as child 0 of the split pane, not through the loop
            	// variable.
            	BasicSplitPaneDivider divider = (BasicSplitPaneDivider)splitPane.getComponent(0);
            	divider.setBackground(ThemeColors.getInstance().getAppBorderColor());
            	divider.setBorder(BorderFactory.createMatteBorder(0, splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? 1 : 0, splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? 1 : 0, 0, ThemeColors.getInstance().getAppBorderColor()));
            }
        }
    }
	
	public int getUserID() {
		return (int) Application.getInstance().getLocalUserId();
	}

	/**
	 * Return the journal ComponentPanel.
	 * 
	 * @return
	 */
	@Override
	public ComponentPanel getJournal(final boolean reload) {
		// The ids passed to getMenuComponent are 0 for the journal, 1 for voicemails, 2 for faxes
		// and 3 for directories.
		return getMenuComponent(0, reload);
	}

	@Override
	public ComponentPanel getVoicemails(final boolean reload) {
		return getMenuComponent(1, reload);
	}

	@Override
	public ComponentPanel getFaxes(final boolean reload) {
		return getMenuComponent(2, reload);
	}

	@Override
	public ComponentPanel getDirectories(final boolean reload) {
		return getMenuComponent(3, reload);
	}
	
	@Override
	public boolean isVmEnabled() {
		// With no licensing manager present, voicemail is treated as enabled.
		if (Controller.getInstance().getLicensingManager() != null) {
			return Controller.getInstance().getLicensingManager().getUserLicenseInfo(getUserID()).isVmEnabled();
		} else {
			return true;
		}
	}
	
	/**
	 * With no licensing manager present, inbound fax is treated as enabled.
	 */
	private boolean isInboundFaxEnabled() {
		if (Controller.getInstance().getLicensingManager() != null) {
			return Controller.getInstance().getLicensingManager().getUserLicenseInfo(getUserID()).isInboundFaxEnabled();
		} else {
			return true;
		}
		
	}

	/**
	 * ComponentPanel of all menu items
	 * 
	 * @param compId
	 * @param reload
	 * @return
	 */
	@Override
	public ComponentPanel getMenuComponent(final int compId, final boolean reload) {

		ComponentPanel component;
		// comp_visibility is a bit mask: 1 is the journal, 2 voicemails, 4 faxes and 8
		// directories. For example, 9 (8+1) shows the journal and directories, so requests for
		// voicemails or faxes return null.
		final int intCompVis = Application.getInstance().getClientSettings().getInt("comp_visibility");
		
		component = null;

		if (compId == 0) {
			final boolean showJournal = (intCompVis & 1) == 1;
			if (showJournal) {
				// Each component is created on first request and cached. Later calls return the
				// same instance, and reload decides only whether that instance is refreshed.
				if (journal == null) {
					journal = new ComponentJournal();
				}

				component = journal;
			}
		} else if (compId == 1) {
			final boolean showVM = (intCompVis & 2) == 2;

			// Voicemails need both the visibility bit and the user's voicemail licence. Faxes
			// below follow the same rule with the inbound-fax licence.
			if (showVM && isVmEnabled()) {
				if (voicemails == null) {
					voicemails = new ComponentVoiceMails(getUserID());
				}
				component = voicemails;
			}

		} else if (compId == 2) {
			final boolean showFax = (intCompVis & 4) == 4;
			if (showFax && isInboundFaxEnabled()) {
				if (faxes == null) {
					faxes = new ComponentFaxes(getUserID());
				}
				component = faxes;
			}

		} else if (compId == 3) {
			final boolean showDir = (intCompVis & 8) == 8;
			
			if (showDir) {

				if (directories == null) {
					directories = new ComponentDirectories();
				}
				component = directories;
			}
		} else {
			component = null;
		}
		
		// reload is applied only when a component is returned. An id outside 0 to 3, or a hidden
		// component, yields null without any reload.
		if (component != null) {
			if (reload) {
				component.reload();
			}
		}
		return component;

	}
	
	public JPanel createTestPanel(final String name) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		JLabel lbl = new JLabel(name);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lbl, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Generate a button of the side menu on the left
	 * 
	 * @param name
	 * @param text
	 * @param icon
	 * @param selectedIcon
	 * 
	 * @return JComponent the layered pane holding the menu button
	 */
	private JComponent createMenuButton(final String name, final String text, final ImageIcon icon, ImageIcon selectedIcon) {
		
		// The button sits at layer 1 of a 70x60 layered pane, which leaves higher layers free for
		// overlays such as the chat badge.
		JLayeredPane buttonPanel = new JLayeredPane();
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(70, 60));
		
		// With no separate selected icon, pressed and rollover show the same icon as the normal
		// state.
		if (selectedIcon == null) {
			selectedIcon = icon;
		}
		
		MouseAdapter mouseListener = new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}
		};
		
		JButton button = new JButton();
		
		// The name is the key actionPerformed uses to route the click, so it must match one of the
		// names handled there.
		button.setName(name);
		if (text != null && text.length() > 0) {
			button.setText(text);
			button.setToolTipText(text);
		}
		button.setFont(ThemeFonts.getFont10());
		button.setForeground(ThemeColors.getInstance().getSideMenuForegroundColor());
		button.setBackground(ThemeColors.getInstance().getSideMenuBackgroundColor());
		button.setFocusable(false);
		button.setIcon(icon);
		button.addMouseListener(mouseListener);
		button.setCursor(ThemeTools.getHandCursor());
		// The disabled icon is the normal icon. hideCallsPanel relies on this when it reads
		// getDisabledIcon to reset the Calls button.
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
		// Every menu button reports to this frame's actionPerformed.
		button.addActionListener(this);
		button.setBounds(0, 0, 70, 60);
		
		buttonPanel.add(button, Integer.valueOf(1));
		
		return buttonPanel;
	}

	/**
	 * Called to initialize the main frame.
	 */
	public void init() {
		Controller.getInstance().getLogger().LogStandard(getClass(), "init()", "start init main frame");
		
		// load voice mails
		Controller.getInstance().getVoiceMailManager().loadVMs();

		// Restores the saved bounds. On first run, the screen rectangle is used and stored. A
		// saved origin that GraphicsTools.checkLocation rejects, for example after a monitor was
		// removed, is moved to 0,0 while keeping the saved size.
		Rectangle rect = Application.getInstance().getClientSettings().getRect("mainwindow");

		if (rect == null) {
			rect = GraphicsTools.getScreenRectangle(this);
			Application.getInstance().getClientSettings().setRect("mainwindow", rect);
		} else {
			System.out.println("RECT:" + rect + ", location: " + rect.getLocation());
			Point point = GraphicsTools.checkLocation(rect.getLocation());
			if (point == null) {
				rect.setLocation(0, 0);
			}
		}
		setBounds(rect);
		try {
			// The frame is maximized when the saved flag is 1, or when the saved size reaches the
			// default screen's width or height. For example, a 1920x1040 rectangle on a 1920x1080
			// display is maximized because its width matches.
			if (Application.getInstance().getClientSettings().getInt("mainwindow_maximized") == 1) {
				setExtendedState(getExtendedState() | Frame.MAXIMIZED_BOTH);
			} else {
				GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				int width = gd.getDisplayMode().getWidth();
				int height = gd.getDisplayMode().getHeight();
				if (rect.getWidth() >= width || rect.getHeight() >= height) {
					setExtendedState(getExtendedState() | Frame.MAXIMIZED_BOTH);

				}
			}
		} catch (Exception e) {
		}
		
		// closing is handled in windowClosing, which prompts before quitting
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		setTitle("myAttendant".replace("_", " "));
		// The layout is not allowed to shrink below 1100x700 pixels.
		setMinimumSize(new Dimension(1100, 700));
		addMemoryMonitor();

	}
	
	/**
	 * Registers at most one memory monitor with the controller's timer, however many times it is
	 * called.
	 */
	private void addMemoryMonitor() {
		if (memoryMonitor == null) {
			Controller.getInstance().getLogger().LogStandard(getClass(), "addMemoryMonitor", "Add MemoryMonitor!");
			memoryMonitor = new MemoryMonitor();
			Controller.getInstance().addTimmerListener(memoryMonitor);
		} else {
			Controller.getInstance().getLogger().LogStandard(getClass(), "addMemoryMonitor", "MemoryMonitor already added!");
		}
	}

	/**
	 * Called if activated.
	 * 
	 * @param e
	 *            WindowEvent
	 */
	@Override
	public void windowActivated(final WindowEvent e) {
	}

	/**
	 * Called after closed.
	 * 
	 * @param e
	 *            WindowEvent
	 */
	@Override
	public void windowClosed(final WindowEvent e) {
	}

	/**
	 * Called when window is closing. Saves the location to settings and prompts
	 * for shutdown confirmation.
	 * 
	 * @param e
	 *            WindowEvent
	 */
	@Override
	public void windowClosing(final WindowEvent e) {
		// Everything is saved before the quit prompt, so the settings are stored even if the user
		// then cancels the quit.
		mainViewManager.savePopoutWindowsBounds();

		if (favoritesPopOutWindow != null && favoritesPopOutWindow.isVisible()) {
			Application.getInstance().getClientSettings().setRect("favorites_window", favoritesPopOutWindow.getBounds());
		}
		// When the frame is maximized, only the flag is stored and the last normal bounds are
		// kept. This way un-maximizing next session restores the earlier size.
		boolean mainWindowMaximized = ((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
		Application.getInstance().getClientSettings().setInt("mainwindow_maximized", mainWindowMaximized ? 1 : 0);
		if (!mainWindowMaximized) {
			Application.getInstance().getClientSettings().setRect("mainwindow", getBounds());
		}

		Application.getInstance().getClientSettings().setInt("blf_scale_factor", getBlfScaleFactor());
		
		// A hidden calls panel has width 0, so hiding it does not overwrite the last width shown.
		if (callPanel.getWidth() > 0) {
			Application.getInstance().getClientSettings().setInt("CallPnlWidth", callPanel.getWidth());
		}
		
		Application.getInstance().promptQuitApplication(this);
	}

	/**
	 * Called after lost activation.
	 * 
	 * @param e
	 *            WindowEvent
	 */
	@Override
	public void windowDeactivated(final WindowEvent e) {
	}

	@Override
	public void windowDeiconified(final WindowEvent e) {
	}

	@Override
	public void windowIconified(final WindowEvent e) {
	}

	/**
	 * Called after first opened.
	 * 
	 * @param e
	 *            WindowEvent
	 */
	@Override
	public void windowOpened(final WindowEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		
		// Side-menu buttons are matched by their component name. A button without a name is
		// ignored.
		if (event.getSource() instanceof JButton) {
			String name = ((JButton)event.getSource()).getName();
			
			if (name == null) {
				return;
			}
			
			// Both names of the Calls button lead to the toggle, which reads the current name to
			// decide whether to show or hide the panel.
			if (name.equals("calls") || name.equals("calls_selected")) {
				toggleCallsPanelMenuItem();
			} else if (name.equals("conference")) {
				showConference();
			} else if (name.equals("help")) {
				Application.getInstance().showHelp();
			} else if (name.equals("chat")) {
				// The chat window is restored from the iconified state before being shown and
				// raised.
				Application.getInstance().getChatWindow().setState(JFrame.NORMAL);
				Application.getInstance().getChatWindow().setVisible(true);
				Application.getInstance().getChatWindow().toFront();
			} else if (name.equals("setup")) {
				showSetupWindow((Component) event.getSource());
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		// The divider is placed only when the frame becomes visible, since the saved width is
		// applied after pending layout on the event thread.
		if (visible) {
			setDividerLocation();
		}
		super.setVisible(visible);
	}

	/**
	 * Set while a setup load is in progress, so repeated clicks on Setup do not start a second
	 * load.
	 */
	private boolean isSetupLoading = false;
	
	@Override 
	public void showSetupWindow(final Component comp) {
		
		// The password dialog is shown first, and the method continues only after it closes with a
		// correct password.
		PasswordCheckDialog passwordCheckDialog = new PasswordCheckDialog(Application.getInstance().getMainWindow());
		passwordCheckDialog.setVisible(true);
		if (!passwordCheckDialog.isPasswordOK()) {
			return;
		}
		
		// Opens only if no load is running and the setup window is either not created yet or not
		// showing. Otherwise a passed check has no further effect.
		if (!isSetupLoading && (setupWindow == null || !setupWindow.isVisible())) {
			// call loading setup window, ignore next time user clicks the setup
			// button
			isSetupLoading = true;

			final PleaseWaitWindow pleaseWaitWindow = new PleaseWaitWindow(this,
					Controller.getInstance()
							.getDictionary()
							.getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_setup")));

			final Cursor defaultCursor = getCursor();
			if (comp != null) {
				comp.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			}
			// The reload runs through Application.setTimeout. The showing of the dialog, the
			// cursor reset and the clearing of isSetupLoading are then posted back to the event
			// thread.
			Application.setTimeout(0, new Runnable() {
				@Override
				public void run() {
					final SetupWindow dlg = Application.getInstance().getMainWindow().getSetupWindow();
					try {
						dlg.reload();
					} catch (Exception e) {
						Controller.getInstance().getLogger().LogException(e);
					}

					// When a position is saved under setwindow, it is used if checkLocation
					// accepts it. Otherwise the dialog is centred on the main window. With no
					// saved rectangle, the dialog keeps its current location.
					Rectangle rect = Application.getInstance().getClientSettings().getRect("setwindow");
					if (rect != null) {
						Point point = GraphicsTools.checkLocation(rect.getLocation());
						if (point != null) {
							Controller.getInstance().getLogger().LogDebug(getClass(), "actionPerformed", "SetupWindow location: " + point);
							dlg.setLocation(rect.getLocation());
						} else {
							Controller.getInstance().getLogger().LogDebug(getClass(), "actionPerformed", "SetupWindow location relative to main window!");
							dlg.setLocationRelativeTo(Application.getInstance().getMainWindow());
						}
					}

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (comp != null) {
								comp.setCursor(defaultCursor);
							}							
							pleaseWaitWindow.dispose();
							dlg.setVisible(true);

							isSetupLoading = false;
							Controller.getInstance().getLogger().LogDebug(getClass(), "actionPerformed", "SetupWindow loaded!");
						}
					});
				}
			}, true);

			return;
		}
	}

	/**
	 * Constructs a ConferenceWindow when the application reports none, then shows the window if it
	 * is hidden or hides it if it is showing.
	 */
	public void toggleConferenceMenuItem() {
		if (Application.getInstance().getConferenceWindow() == null) {
			new ConferenceWindow();
		}

		if (Application.getInstance().getConferenceWindow().isVisible()) {
			hideConference();
		} else {
			showConference();
		}
	}

	@Override
	public void hideConference() {
		// The bounds are saved under conferencewindow before the window is hidden.
		Application.getInstance().getClientSettings().setRect("conferencewindow", Application.getInstance().getConferenceWindow().getBounds());
		Application.getInstance().getConferenceWindow().setVisible(false);
	}

	@Override
	public void showConference() {
		// Setting NORMAL first un-iconifies the window, so toFront brings up a window the user can
		// see.
		Application.getInstance().getConferenceWindow().setState(JFrame.NORMAL);
		Application.getInstance().getConferenceWindow().setVisible(true);
		Application.getInstance().getConferenceWindow().toFront();
	}

	/**
	 * The favorites and recent-contacts operations of MainWindow have empty bodies in this window,
	 * and getFavoritePanel returns null.
	 */
	@Override
	public void showFavoritesRight() {		
	}

	@Override
	public void showFavoritesLeft() {		
	}

	@Override
	public void showRecentContacts(boolean show) {
	}

	@Override
	public MainViewManager getMainViewManager() {
		return mainViewManager;
	}

	@Override
	public FavoritePanel getFavoritePanel() {
		return null;
	}

	@Override
	public void reloadRecentCall() {
	}
	@Override
	public boolean isMyAttendant() {
		return true;
	}
	@Override
	public void hideContactTip() {
		// Cancels any pending auto-close first, so a timer started for an earlier tip cannot fire
		// later.
		stopAutoClosingContactTipTimer();
		if (contactTip != null && contactTip.isVisible()) {
			contactTip.setVisible(false);
		}
	}
	
	@Override
	public void showContactTip(final Object object, final int x, final int y) {
		// The plain tip and the attendant tip share the contactTip field. Each show method
		// replaces the other variant, and the plain one also replaces a null field.
		if (contactTip == null || contactTip instanceof MyAttendantContactTip) {
			contactTip = new ContactTip(this);
		}
		contactTip.initContactPanel(object);
		contactTip.setLocation(x, y);
		// The 3-second auto-close starts only when the tip becomes visible. Moving an already
		// visible tip to a new contact does not restart the timer.
		if (!contactTip.isVisible()) {
			contactTip.setVisible(true);
			startAutoClosingContactTipTimer();
		} 
	}
	
	public void showMyAttendantContactTip(final Object object, final int x, final int y) {
		// Requests whose x coordinate falls between 0 and 5 inclusive are dropped without showing
		// anything.
		if (x >= 0 && x <= 5 ) {
			return;
		}
		if (contactTip == null || !(contactTip instanceof MyAttendantContactTip)) {
			contactTip = new MyAttendantContactTip(this);
		}
		contactTip.initContactPanel(object);
		// Uses the three-argument setLocation of the attendant tip, unlike the two-argument call
		// in showContactTip.
		contactTip.setLocation(x, y, true);
		if (!contactTip.isVisible()) {
			contactTip.setVisible(true);
			startAutoClosingContactTipTimer();
		} 
	}
	
	private void startAutoClosingContactTipTimer() {
		stopAutoClosingContactTipTimer();
		contactTipTimer = new javax.swing.Timer(3000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				hideContactTip();
			}
		});
		// The timer fires once and then stays stopped.
		contactTipTimer.setRepeats(false);
		contactTipTimer.start();
	}
	
	private void stopAutoClosingContactTipTimer() {
		// The reference is cleared only when the timer was still running. A timer that has already
		// fired stays referenced until the next start replaces it.
		if (contactTipTimer != null && contactTipTimer.isRunning()) {
			contactTipTimer.stop();
			contactTipTimer = null;
		}
	}
	
	@Override
	public void showContactTipCheckSize(Object contact, int x, int y) {
		if (contactTip == null) {
			contactTip = new ContactTip(this);
		}
		contactTip.initContactPanel(contact);
		// The tip's right edge is placed at x by shifting it left by its own width. For example, a
		// 300-pixel-wide tip at x=1000 starts at 700. This path starts no auto-close timer.
		contactTip.setStaticLocation(x - contactTip.getSize().width, y);
		if (!contactTip.isVisible()) {
			contactTip.setVisible(true);
		}
		
	}

	@Override
	public void resetContactTip(Object contact) {
		if (contactTip != null) {
			contactTip.resetContact(contact);
		}
	}
	
	/**
	 * Check call status (Internal or External call)
	 */
	@Override
	public boolean isInternal() {
		
		// A result of 0 from the confirm pane means internal, and any other value means external.
		int result = ThemeDialog.showCallConfirmPane();
		if (result == 0) {
			return true;
		}
		return false;
	}

	@Override
	public int isVideo(int state) {
		// Always returns 0 in this window.
		return 0;
	}
	
	@Override
	public void transferStarted() {

	}

	@Override
	public void transferFailed(final CallEntry call) {
		
		Controller.getInstance().getLogger().LogStandard(getClass(), "transferFailed", "transfer failed:" + call);
		if (transferDialog != null) {
			transferDialog.setVisible(false);
		}
		ThemeDialog.showWarningPane(Controller.getInstance().getDictionary().getPhrase("unable_to_transfer"), Controller.getInstance().getDictionary().getPhrase("unable_to_transfer_text"), -1);
	}

	@Override
	public int askTransferCall(final CallEntry call) {

		// Any earlier prompt is hidden and disposed, so at most one transfer dialog exists at a
		// time.
		if (transferDialog != null) {
			Controller.getInstance().getLogger().LogStandard(getClass(), "transferCompleted", "hide old transfer window");
			transferDialog.setVisible(false);
			transferDialog.dispose();
			transferDialog = null;
		}

		Controller.getInstance().getLogger().LogStandard(getClass(), "transferCompleted", "show new transfer window");
		transferDialog = new ThemeDialog(Controller.getInstance().getDictionary().getPhrase("transfer_directory_title"), Controller.getInstance().getDictionary().getPhrase("windows_transfer_prompt_message"), 0, 4);
		// The dialog is modal, so setVisible blocks until the user answers and getReturnValue is
		// then read.
		transferDialog.setModal(true);
		transferDialog.setVisible(true);
		int returnValue = transferDialog.getReturnValue();
		
		// Maps the dialog's answer to the caller's codes: a return value of 0 gives 1, and any
		// other value, including closing the dialog, gives 2.
		return returnValue == 0 ? 1 : 2;
	}

	@Override
	public void transferCompleted(final CallEntry call) {
		
		Controller.getInstance().getLogger().LogStandard(getClass(), "transferCompleted", "transfer completed:" + call);	
		if (transferDialog != null) {
			transferDialog.setVisible(false);
		}
	}

	/**
	 * Browsing the contact Panel
	 */
	@Override
	public void contactSearch(String searchString) {
		// getDirectories returns null when the directories bit of comp_visibility is off, and in
		// that case the search does nothing.
		ComponentDirectories dirs = (ComponentDirectories)getDirectories(false);
		if (dirs !=null) {
			mainTabs.setSelectedComponent(dirs);
			Application.getInstance().getClientSettings().setInt("search_mode", 0);
			// Sets search_mode to 0 and selects menu 99 before setting the text, so the text is
			// applied under that search mode and menu.
			dirs.setSelectedMenu(99);
			dirs.setSearchText(searchString);
		}
	}

	@Override
	public TraypopManager getTrayPopManager() {
		return traypopManager;
	}

	@Override
	public void showVoiceMail() {
		showNewVoiceMail();
	}

	public void showNewVoiceMail() {
	}

	@Override
	public void showNewFax() {
	}

	@Override
	public void addMessageSession(ContactItem item) {
		Application.getInstance().addMessageSession(item);
	}

	public void showNewCallsJournal() {
		// Opens the journal on menu 11.
		showJournal(11);
	}

	@Override
	public void showJournal(final int menu) {
		// When the journal is hidden by comp_visibility, the call returns without changing tabs.
		final ComponentJournal journal = (ComponentJournal) getJournal(false);
		if (journal == null) {
			return;
		}
		journal.setSelectedMenu(menu);
		mainTabs.setSelectedComponent(journal);
	}

	@Override
	public void showScheduleCall() {
		showConference();
	}

	/**
	 * The journal, voicemail and fax counters are only logged, and nothing in this window displays
	 * them.
	 */
	public void setJournalNumber(int newCalls) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "setJournalNumber", "newCalls: " + newCalls);
	}

	public void setVoicemailNumber(int newVms) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "setVoicemailNumber", "newVms: " + newVms);
	}

	public void setFaxNumber(int newFaxes) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "setFaxNumber", "newFaxes: " + newFaxes);
	}

	public void setComponentVisibile(String string, boolean selected) {
	}

	@Override
	public void notifyUnreadInstantMessages(int unreadInstantMessages) {
		if (imAlert != null) {
			imAlert.setNotificationCount(unreadInstantMessages);
		}
	}
	
	/**
	 * @return SetupWindow
	 */
	@Override
	public SetupWindow getSetupWindow() {
		// Created on first request and then reused. showSetupWindow reaches it through the
		// application's main window, which is this frame.
		if (setupWindow == null) {
			setupWindow = new SetupWindow();
		}
		return setupWindow;
	}

	@Override
	public void checkCompVisibility() {
	}
	
	@Override
	public void dialOrSearch(String text) {
		if (searchOrDialPanel != null) {
			searchOrDialPanel.dialOrSearch(text);
		}
	}

	@Override
	public void openMenu(int menu) {
	}
	
	@Override
	public KeyShortCutListener getKeyListener() {
		return keyListener;
	}

	@Override
	public void hideSetup() {
		if (setupWindow != null && setupWindow.isVisible()) {
			setupWindow.setVisible(false);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the split pane's lastDividerLocation change is handled. A new value of -1 is
		// skipped.
		if (evt.getPropertyName().equals("lastDividerLocation")) {
			if (evt.getNewValue().toString().equals("-1")) {
				return;
			}
			for (int i = 0; i < mainTabs.getTabCount(); i++) {
				// Only group tabs hold a JScrollPane, so the journal and directories tabs are
				// passed over.
				if (mainTabs.getComponentAt(i) instanceof JScrollPane) {
					JScrollPane t = (JScrollPane) mainTabs.getComponentAt(i);
					
					if (t == null) {
						return;
					}
					
					NewBlfPanel pnl = (NewBlfPanel) t.getViewport().getComponent(0);
					
					if (pnl != null) {
						// The target width is the space right of the divider, but never less than
						// one button plus 40. The panel is set to that width minus 30, but only if
						// it differs by more than 10 pixels. For example, a 1200-wide split with
						// the divider at 350 gives 850, so a 700-wide panel becomes 820x100.
						int width = mainSp.getWidth() - mainSp.getDividerLocation();
						if (width < pnl.getButtonWidth()+40) {
							width = pnl.getButtonWidth()+40;	
						}
						// check size difference
						if (Math.abs((width-30) - pnl.getWidth()) > 10) {
							pnl.setSize(width-30, 100);
							pnl.setPreferredSize(new Dimension(width-30, 100));
						}
					}
				}
			}
			if (callPanel.getWidth() > 0) {
				// The saved calls-panel width never drops below 350. A 280-pixel panel stores 350.
				Application.getInstance().getClientSettings().setInt("CallPnlWidth", Math.max(350, callPanel.getWidth()));
			}
			
			
		}
	}
	
	/**
	 * BLF zoom level, from 1 to 5. zoomIn steps it and tells each panel to zoom, and windowClosing
	 * saves it as blf_scale_factor.
	 */
	private int blfScaleFactor = 1;
	
	public int getBlfScaleFactor() {
		return blfScaleFactor;
	}
	
	/**
	 * Clamps to 1 to 5: 0 becomes 1, and 7 becomes 5. The existing panels are not notified here.
	 */
	public void setBlfScaleFactor(int sf) {
		if (sf < 1) {
			sf = 1;
		} else if (sf > 5) {
			sf = 5;
		}
		blfScaleFactor = sf;
	}
	
	public MessageCenter getMessageCenter() {
		// Created on first request and then reused.
		if (msgCenter == null) {
			msgCenter = new MessageCenter();
		}
		return msgCenter;
	}
	
	@Override
	public UserStatusPanel getUserStatusPanel() {
		return userStatusPanel;
	}
	
	/**
	 * Added to every group scroll pane. With Ctrl held, wheel up (negative rotation) zooms in and
	 * wheel down zooms out, and the event is consumed so the pane does not also scroll. Without
	 * Ctrl, the wheel scrolls normally.
	 */
	class ScrollPaneMouseAdapter extends MouseAdapter {
		
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (e.isControlDown()) {
				zoomIn(e.getWheelRotation() < 0);
			    e.consume();
			}
		}
		
	}
	
	private void zoomIn(boolean in) {
		System.out.println(">>>>>>>>>>>>>>zoom: " + in);
		// Steps past the limits are ignored, so the field and all panels stay at the same level.
		// For example, at level 5 zooming in does nothing.
		if (in && blfScaleFactor == 5) {
			return;
		} else if (!in && blfScaleFactor == 1){
			return;
		}
		
		blfScaleFactor = in ? blfScaleFactor + 1 : blfScaleFactor - 1;
		
		for (int i = 0; i < btnPnls.size(); i++) {
			btnPnls.get(i).zoomIn(in);
			// The panel's parent is the viewport and the viewport's parent is the scroll pane.
			// Scrolling is reset to one row of the new button height, and each pane returns to the
			// top. Any exception in this block is ignored.
			try {
				((JScrollPane)(btnPnls.get(i).getParent().getParent())).getVerticalScrollBar().setUnitIncrement(btnPnls.get(i).getButtonHeight());
				((JScrollPane)(btnPnls.get(i).getParent().getParent())).getVerticalScrollBar().setBlockIncrement(btnPnls.get(i).getButtonHeight());
				((JScrollPane)(btnPnls.get(i).getParent().getParent())).getVerticalScrollBar().setValue(0);
			} catch (Exception e) {
				
			}
			btnPnls.get(i).getParent().revalidate();
			btnPnls.get(i).getParent().repaint();
		}
	}

	@Override
	public void groupAdded(MyAttendantGroupModel group) {
		// Group callbacks may arrive off the event thread, so the call is re-posted to the event
		// thread with the same group.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> groupAdded(group));
			return;
		}
		NewBlfPanel panelModel = new NewBlfPanel(group);
		JScrollPane scp = new JScrollPane(panelModel);
		scp.setOpaque(false);
		scp.getViewport().setOpaque(false);
		scp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scp.getVerticalScrollBar().setUnitIncrement(panelModel.getButtonHeight());
		scp.getVerticalScrollBar().setBlockIncrement(panelModel.getButtonHeight());
		scp.addMouseWheelListener(new ScrollPaneMouseAdapter());
		// Inserting at scrollPanes.size() places the new tab right after the existing group tabs,
		// ahead of the journal and directories tabs. This keeps the tab index equal to the vector
		// index.
		mainTabs.insertTab(" " + group.getGroupName() + " ", null, scp, "", scrollPanes.size());
		
		// The group is added to attendantGroups only if it is not already in it. scrollPanes and
		// btnPnls always get the new entries.
		if (!attendantGroups.contains(group)) {
			attendantGroups.add(group);
		}
		scrollPanes.add(scp);
		btnPnls.add(panelModel);
		selectGroup(group);
	}

	@Override
	public void groupRemoved(MyAttendantGroupModel group) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> groupRemoved(group));
			return;
		}
		Controller.getInstance().getLogger().LogStandard(getClass(), "groupRemoved", "Attendant Group REMOVED," + group.getGroupName());
		for (int i = 0; i < btnPnls.size(); i++) {
			MyAttendantGroupModel gpModel = btnPnls.get(i).getModel();
			// Groups are matched by their id, not by object identity. The first match is removed
			// from all three vectors and from the tab at the same index, which relies on the
			// alignment of those indexes.
			if (gpModel.getGroupID() == group.getGroupID()) {
				attendantGroups.remove(gpModel);
				mainTabs.remove(i);
				scrollPanes.remove(i);
				btnPnls.remove(i);
				break;
			}
		}
		// Tab 0 is selected afterwards, whichever tab was selected before.
		mainTabs.setSelectedIndex(0);
	}

	@Override
	public void groupUpdated(MyAttendantGroupModel group) {
		
		Controller.getInstance().getLogger().LogStandard(getClass(), "groupUpdated", "Attendant Group UPDATED: " + group.getGroupName());
		
		int index = -1;
		// The match is by id in attendantGroups, whose index is also used for the panel, the
		// scroll pane and the tab. Only the panel's model is replaced, and the entry in
		// attendantGroups is left as it was.
		for (int i = 0; i < attendantGroups.size(); i++) {
			MyAttendantGroupModel g = attendantGroups.get(i);
			if (g.getGroupID() == group.getGroupID()) {
				index = i;
				btnPnls.get(index).setModel(group);
				btnPnls.get(index).repaint();
				scrollPanes.get(index).getViewport().repaint();
				scrollPanes.get(index).updateUI();
				break;
			}
		}
		if (index >= 0) {
			// The tab title is set to the bare group name, without the padding spaces used when
			// the tab was created.
			mainTabs.setTitleAt(index, group.getGroupName());
			selectGroup(group);
		}
	}
	
	@Override
	public void groupAllRemoved() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::groupAllRemoved);
			return;
		}
		// Tabs are removed by their component rather than by index, so the shifting indexes during
		// removal do not matter. The journal and directories tabs stay.
		for (int i = 0; i < scrollPanes.size(); i++) {
			JScrollPane jscp = scrollPanes.get(i);
			mainTabs.remove(jscp);
		}
		
		attendantGroups.clear();
		scrollPanes.clear();
		btnPnls.clear();
		mainTabs.setSelectedIndex(0);
	}
	
	@Override
	public void allGroupLoaded() {
		
		// The attendant manager reports on the connection's thread; the tabs change on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::allGroupLoaded);
			return;
		}
		
		// Drops the current group tabs and panels, then rebuilds them in the manager's order. Each
		// insert at index i keeps group tab i in front of the journal and directories tabs.
		for (int i = 0; i < scrollPanes.size(); i++) {
			JScrollPane jscp = scrollPanes.get(i);
			mainTabs.remove(jscp);
		}
		
		scrollPanes.clear();
		btnPnls.clear();
		
		// attendantGroups is replaced with the list the manager returns, and later callbacks work
		// on that list.
		attendantGroups = Controller.getInstance().getMyAttendantManager().getAttendantGroup();
		Controller.getInstance().getLogger().LogStandard(getClass(), "allGroupLoaded", "attendantGroups: " + attendantGroups.size());
		for (int i = 0; i < attendantGroups.size(); i++) {
			MyAttendantGroupModel gp = Controller.getInstance().getMyAttendantManager().getAttendantGroup().get(i);		
			NewBlfPanel panelModel = new NewBlfPanel(gp);
			JScrollPane scp = new JScrollPane(panelModel);
			scp.setOpaque(false);
			scp.getViewport().setOpaque(false);
			scp.setViewportView(panelModel);
			scp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			
			scp.getVerticalScrollBar().setUnitIncrement(panelModel.getButtonHeight());
			scp.getVerticalScrollBar().setBlockIncrement(panelModel.getButtonHeight());
			scp.addMouseWheelListener(new ScrollPaneMouseAdapter());
			mainTabs.insertTab(" " + gp.getGroupName() + " ", null, scp, "", i);
			scrollPanes.add(scp);
			btnPnls.add(panelModel);
			// Called with a null event so the new panel sizes itself right away, without waiting
			// for a real resize.
			panelModel.componentResized(null);
		}
		
		mainTabs.setSelectedIndex(0);
	}
	
	/**
	 * Finds the tab for the group by matching its id in attendantGroups. If no id matches, the
	 * index stays -1, and setSelectedIndex(-1) leaves no tab selected.
	 */
	private void selectGroup(MyAttendantGroupModel group) {
		int index = -1;
		for (int i = 0; i < attendantGroups.size(); i++) {
			MyAttendantGroupModel g = attendantGroups.get(i);
			if (g.getGroupID() == group.getGroupID()) {
				index = i;
				break;
			}
		}
		
		mainTabs.setSelectedIndex(index);
	}
	
	@Override
	public void hideFavorites() {
		
	}

	@Override
	public void popInFavorites() {
		
	}

	@Override
	public void popOutFavorites() {
		
	}
	
	@Override
	public SplitViewPanel getMainSplitViewPanel() {
		return null;
	}
	
	private void toggleCallsPanelMenuItem() {
		// The button's name records the current state: "calls" means the panel is hidden and will
		// be shown, and "calls_selected" means it is shown and will be hidden.
		if (callsPanelMenuItem.getName().equals("calls")) {
			showCallsPanel();
		} else if (callsPanelMenuItem.getName().equals("calls_selected")) {
			hideCallsPanel();
		}
	}

	public void showCallsPanel() {
		// Shows the pressed (coloured) icon, restores the divider width and places the divider
		// from CallPnlWidth, then records calls_hidden as 0.
		callsPanelMenuItem.setIcon(callsPanelMenuItem.getPressedIcon());
		callsPanelMenuItem.setName("calls_selected");
		callPanel.setVisible(true);
		mainSp.setDividerSize(defaultDividerSize);
		setDividerLocation(); 

		Application.getInstance().getClientSettings().setInt("calls_hidden", 0);

	}

	public void hideCallsPanel() {
		callsPanelMenuItem.setIcon(callsPanelMenuItem.getDisabledIcon());
		callsPanelMenuItem.setName("calls");

		callPanel.setVisible(false);
		// A zero divider width together with a divider placed at the split pane's own x coordinate
		// gives the tabs the whole width. calls_hidden is stored as 1, so the next start-up stays
		// hidden.
		mainSp.setDividerSize(0);
		mainSp.setDividerLocation(mainSp.getLocation().x);
		Application.getInstance().getClientSettings().setInt("calls_hidden", 1);
	}
	
	/**
	 * Tab styling: keeps only the top content border inset, uses 5-pixel insets around tab labels,
	 * and draws light grey tab edges. The right, bottom and left content-border edges are not
	 * painted, leaving only the line under the tabs.
	 */
	private static class CustomTabbedPaneUI extends BasicTabbedPaneUI {
        @Override protected void installDefaults() {
            super.installDefaults();
            if (contentBorderInsets != null) { contentBorderInsets = new Insets(contentBorderInsets.top,0,0,0); }
            tabInsets = new Insets(5, 5, 5, 5);
            selectedTabPadInsets = new Insets(5, 5, 5, 5);
            shadow = Color.LIGHT_GRAY;
            lightHighlight = Color.LIGHT_GRAY;
        }
        @Override protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) { }
        @Override protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) { }
        @Override protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) { }
    }
	
	/**
	 * Returns the live vector, so callers see later additions and removals.
	 */
	public Vector<NewBlfPanel> getAttendantPanels() {
		return btnPnls;
	}
	
	public KeyButtonBar getKeyBar() {
		return keyBar;
	}
	
	/**
	 * Subscribed to the call manager in the constructor. It opens the dial box when an inbound
	 * call goes from ringing to active with fasttransfer set to 1, and closes the dial box when
	 * any call is cleared.
	 */
	private class CallHandler extends CallEventAdapter {

		@Override
		public void OnEventCallStateChanged(CallEntry call, int oldStat, int newStat) {
			if (oldStat == CallManager.STATE_RINGING && newStat == CallManager.STATE_ACTIVE) {
				if (!call.isOutboundCall() && Application.getInstance().getClientSettings().getInt("fasttransfer") == 1) {
					KeyShortCutListener.showDialBox();
				}
			}
			if (newStat == CallManager.STATE_CLEARED) {
				KeyShortCutListener.hideDialBox();
			}
		}
		
		@Override
		public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
			
			// Only missed calls that were not outbound are considered.
			if (!call.isOutboundCall() && missed) {
				// The miss-call traypop covers only missed inbound calls where either number equals
				// the local user's extension, and only when misscall_traypop is 1.
				if ((call.getCalledNumber().getPureNumber().equals(Controller.getInstance().getUserManager().getLocalUser().getUserExtension().getPureNumber()) 
						|| call.getCallingNumber().getPureNumber().equals(Controller.getInstance().getUserManager().getLocalUser().getUserExtension().getPureNumber()))) {
					if (Application.getInstance().getClientSettings().getInt("misscall_traypop") == 1) {
						Application.getInstance().getMainWindow().getTrayPopManager().showMissCallTraypop();
					}
				}
			}
		}
		
	}
	
	public void updateBlfButtons() {
		// btnPnls is null until createMainPanel has run, so early calls return without doing
		// anything.
		if (btnPnls == null) return;
		for (NewBlfPanel btnPnl : btnPnls) {
			btnPnl.updateBlfButtons();
		}
	}
	
	@Override
	public int getSelectedView() {
		// Always reports view 1 for this window.
		return 1;
	}
	
}
