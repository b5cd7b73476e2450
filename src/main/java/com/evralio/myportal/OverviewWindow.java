/*
 * Shows a small borderless, draggable summary window, owned by the main portal window, with counts
 * of unread chat messages, new voicemails, new faxes and open calls. The constructor builds the
 * panel once. Each category gets a name label and a count label that share one click handler, and
 * each pair sits in its own row panel. updateOverview later sets the counts, hides every row whose
 * count is zero, and repacks so the window fits the rows still shown. Clicking a row hides the
 * window, restores the main window and opens the matching view, or raises the chat window for
 * messages.
 */
package com.evralio.myportal;

import com.evralio.application.Application;
import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import old.etellicom.vsl.ui.components.SFGLabel;

public class OverviewWindow extends JWindow {

    private static final long serialVersionUID = 1L;
    /**
     * Name labels for each row; the click handler compares the event source to these fields by
     * identity, so each must stay the same instance that got the listener.
     */
    private SFGLabel lblMessages;
    private SFGLabel lblVoicemails;
    private SFGLabel lblFaxes;
    private SFGLabel lblCalls;
    /**
     * Count labels on the right of each row; updateOverview uses each one's parent, the row panel,
     * to show or hide the whole row.
     */
    private SFGLabel valMessages;
    private SFGLabel valVoicemails;
    private SFGLabel valFaxes;
    private SFGLabel valCalls;
    /**
     * Starts true and is refreshed only when updateOverview gets a positive call count, so a zero
     * count keeps the last value.
     */
    private boolean showOpenCalls = true;

    public OverviewWindow(MyPortalMainWindow mw) {
        super(mw);
        getContentPane().add(createOverviewPanel());
        // The move cursor marks the window as draggable; the labels set a hand cursor of their
        // own.
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
		setMinimumSize(new Dimension(180,60));
        // Drags the window by offsets. mouseMoved records the last screen point, and each drag
        // step moves the window by the difference: last point (100,200), dragged to (110,195),
        // moves it 10 right and 5 up. Screen coordinates are used because window-relative ones
        // shift as the window moves.
        addMouseMotionListener(new MouseMotionListener() {
            private int mx;
            private int my;

            public void mouseMoved(MouseEvent e) {
                mx = e.getXOnScreen();
                my = e.getYOnScreen();
            }

            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                p.x += e.getXOnScreen() - mx;
                p.y += e.getYOnScreen() - my;
                // Resetting the reference point after each step keeps the moves incremental;
                // without it each event would add the whole drag distance again.
                mx = e.getXOnScreen();
                my = e.getYOnScreen();
                setLocation(p);
            }
        });
    }

    private JPanel createOverviewPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(ThemeController.getThemeConfiguration().getComponentColor("ToolTipBackground"));
        // Uses the theme's tooltip colour and border, or a one-pixel light grey line when the
        // theme gives no border, with 10 pixels of inner padding in either case.
        Border brd = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("ToolTipBorder"));
        if (brd == null) {
            brd = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
        }
        panel.setBorder(BorderFactory.createCompoundBorder(brd, new EmptyBorder(10, 10, 10, 10)));

        JLabel titleLabel = new JLabel(Controller.getInstance().getDictionary().getPhrase("navigation_overview"));
        titleLabel.setFont(ThemeFonts.getFont12Bold());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        panel.add(titleLabel, BorderLayout.NORTH);

        JPanel dataPanel = new JPanel();
        // Transparent so the outer panel's tooltip background shows through; the rows stack top to
        // bottom.
        dataPanel.setOpaque(false);
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        // One handler serves all eight labels and picks the action by comparing the event source
        // with the label fields.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
            	// Hidden first, so a click closes the window even when the main window is not a
            	// MyPortalMainWindow.
            	hideWindow();                
                if (Application.getInstance().getMainWindow() instanceof MyPortalMainWindow) {
                    MyPortalMainWindow mw = (MyPortalMainWindow) Application.getInstance().getMainWindow();
                    // Restores the main window from a minimized state before switching its view.
                    mw.setState(Frame.NORMAL);
                    if (evt.getSource() == lblVoicemails || evt.getSource() == valVoicemails) {
                        mw.getMainSplitViewPanel().popOutWindow(1);
                        mw.showNewVoiceMail();
                    } else if (evt.getSource() == lblFaxes || evt.getSource() == valFaxes) {
                        mw.getMainSplitViewPanel().popOutWindow(2);
                        mw.showNewFax();
                    } else if (evt.getSource() == lblCalls || evt.getSource() == valCalls) {
                        mw.getMainSplitViewPanel().popOutWindow(0);
                        mw.showNewCallsJournal();
                    } else if (evt.getSource() == lblMessages || evt.getSource() == valMessages) {
                        // Messages go to the separate chat window instead of the main window: it
                        // is restored, shown and raised.
                        Application.getInstance().getChatWindow().setState(Frame.NORMAL);
                        Application.getInstance().getChatWindow().setVisible(true);
                        Application.getInstance().getChatWindow().toFront();
                    }
                }
            }
        };
        lblMessages = createCustomLabel(Controller.getInstance().getDictionary().getPhrase("messages"),
                ThemeIcons.getInstance().getThemeIcon("Messages_Chat", 20), mouseAdapter);
        lblVoicemails = createCustomLabel(Controller.getInstance().getDictionary().getPhrase("components_voicemail"),
                ThemeIcons.getInstance().getThemeIcon("Messages_VoiceMail", 20), mouseAdapter);
        lblFaxes = createCustomLabel(Controller.getInstance().getDictionary().getPhrase("components_faxes"),
                ThemeIcons.getInstance().getThemeIcon("Messages_Faxes", 20), mouseAdapter);
        // The calls row uses getThemeIconNoChanges while the others use getThemeIcon, all at size
        // 20.
        lblCalls = createCustomLabel(Controller.getInstance().getDictionary().getPhrase("callsjournal_opencalls"),
                ThemeIcons.getInstance().getThemeIconNoChanges("Journal", 20), mouseAdapter);
        // Count labels get no text and no icon; the null phrase is what right-aligns them in
        // createCustomLabel.
        valMessages = createCustomLabel(mouseAdapter);
        valVoicemails = createCustomLabel(mouseAdapter);
        valFaxes = createCustomLabel(mouseAdapter);
        valCalls = createCustomLabel(mouseAdapter);

        // The order of these calls fixes the display order: messages, voicemails, faxes, calls.
        dataPanel.add(createCustomPanel(lblMessages, valMessages));
        dataPanel.add(createCustomPanel(lblVoicemails, valVoicemails));
        dataPanel.add(createCustomPanel(lblFaxes, valFaxes));
        dataPanel.add(createCustomPanel(lblCalls, valCalls));

        panel.add(dataPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * The argument order differs from the row order. For example (2, 0, 1, 0) means 2 messages, 0
     * calls, 1 voicemail and 0 faxes, so only the messages and voicemails rows stay visible.
     */
    public void updateOverview(int unreadInstantMessages, int newCalls, int newVms, int newFaxes) {
        if (newCalls > 0)
            try {
                showOpenCalls = Application.getInstance().getMainWindow().getTrayPopManager().showOpenCalls();
            } catch (Exception e) {
                // A failure to read the preference only prints the stack trace and keeps the
                // previous value.
                e.printStackTrace();
            }
        // getParent is the row panel from createCustomPanel, so the name label hides along with
        // the count.
        valMessages.getParent().setVisible(unreadInstantMessages > 0);
        valMessages.setText("" + unreadInstantMessages);
        valVoicemails.getParent().setVisible(newVms > 0);
        valVoicemails.setText("" + newVms);
        valFaxes.getParent().setVisible(newFaxes > 0);
        valFaxes.setText("" + newFaxes);
        // The calls row needs both a positive count and the open-calls preference.
        valCalls.getParent().setVisible(showOpenCalls && newCalls > 0);
        valCalls.setText("" + newCalls);
        
        // pack resizes the window to the rows still visible, bounded below by the 180 by 60
        // minimum set in the constructor.
        pack();
    }

    private SFGLabel createCustomLabel(MouseAdapter mouseAdapter) {
        // A null phrase and icon select the right-aligned count layout below.
        return createCustomLabel(null, null, mouseAdapter);
    }

    private SFGLabel createCustomLabel(String phrase, ImageIcon themeIcon, MouseAdapter mouseAdapter) {
        SFGLabel label = new SFGLabel(phrase);
        if (themeIcon != null) {
            label.setIcon(themeIcon);
            label.setIconTextGap(10);
        }
        label.addMouseListener(mouseAdapter);
        // A null phrase marks a count label. Right alignment keeps the number at the row's right
        // edge, and the 10-pixel left border keeps it off the name.
        if (phrase == null) {
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        }
        label.setCursor(ThemeTools.getHandCursor());
        label.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
        return label;
    }

    private JPanel createCustomPanel(JLabel lbl, JLabel val) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        panel.setOpaque(false);
        // The name takes CENTER so it absorbs spare width, which pushes the count to the EAST
        // edge.
        panel.add(lbl, BorderLayout.CENTER);
        panel.add(val, BorderLayout.EAST);
        return panel;
    }

    public void setLocationRelativeToPoint(Point locationOnScreen) {
        // Places the window 15 pixels right of the given screen point, at the same height.
        setLocation(locationOnScreen.x + 15, locationOnScreen.y);
    }

    protected void hideWindow() {
    	// The isVisible guard makes a call on an already hidden window do nothing.
    	if(isVisible())
    		setVisible(false);
    }
    
}
