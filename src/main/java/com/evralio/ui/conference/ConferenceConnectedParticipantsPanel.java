/*
 * Shows the conference participants as a grid of ConferenceConnectedParticipantItem children. A
 * participants vector is kept alongside the children, and a placeholder label is shown when the
 * vector is empty. Adding removes the placeholder on the first entry and regrids before appending
 * the item. Updates, disconnects and removals find items among the children by part ID. Most
 * changes also schedule a one-second-delayed reset of the window's status text. Contacts dropped
 * onto the panel reach the window's participants panel through ConferenceDropTarget.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.conference.ConferenceManager;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;
import evralio.vsl.backend.users.UserItem;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ConferenceConnectedParticipantsPanel extends JPanel
{

    private static final long serialVersionUID = 1L;

    private JLabel noParticipantsLabel;

    private ConferenceWindow conferenceWindow;

    /**
     * Holds ConferenceParticipantModel or ScheduledCallParticipant objects, in the order they were
     * added; the grid dimensions are derived from its size.
     */
    private Vector<Object> participants;

    private int cols = 1;

    private int rows = 1;

    public ConferenceConnectedParticipantsPanel(ConferenceWindow conferenceWindow)
    {

        // Starts as a 1x1 grid holding only the placeholder label.
        super(new GridLayout(1, 1));

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        this.conferenceWindow = conferenceWindow;

        participants = new Vector<Object>();

        noParticipantsLabel = new JLabel(Application.getPhrase("conference_no_connected_participants",
                "There are no connected participants at this time."));
        noParticipantsLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Conference_NoParticipants", 64,
                ThemeColors.getInstance().getTextColor()));
        noParticipantsLabel.setHorizontalTextPosition(JLabel.CENTER);
        noParticipantsLabel.setVerticalTextPosition(JLabel.BOTTOM);
        noParticipantsLabel.setHorizontalAlignment(JLabel.CENTER);
        noParticipantsLabel.setForeground(ThemeColors.getInstance().getTextColor());
        noParticipantsLabel.setFont(ThemeFonts.getFont16());
        add(noParticipantsLabel);

        // The drop target receives this panel, and forwards dropped contacts to the window's
        // participants panel.
        setDropTarget(new ConferenceDropTarget(this));
    }

    public ConferenceWindow getConferenceWindow()
    {

        return this.conferenceWindow;
    }

    public Vector<Object> getParticipants()
    {

        // Returns the live vector itself, so changes by callers alter the state that this panel's
        // layout depends on.
        return participants;
    }

    public synchronized void addParticipant(Object participant)
    {

        // Once the room limit is reached, further participants are ignored silently, and no status
        // reset is scheduled.
        if (participants.size() >= ConferenceManager.MAX_PERROOM_PARTICIPANTS)
        {
            return;
        }

        // Duplicates are detected with equals on the vector. A duplicate only triggers the status
        // reset.
        if (!participants.contains(participant))
        {
            if (participants.size() == 0)
            {
                // With an empty vector, the only child is the placeholder label, so removeAll
                // clears it before the first item goes in.
                removeAll();
            }
            participants.add(participant);
            // Rows and columns are recomputed for the new count before the item is appended.
            updateGridLayout();
            add(createParticipantPanel(participant));
        }
        setDefaultConferenceStatus();
    }

    public synchronized void updateParticipant(Object participant)
    {

        System.out.println("updateParticipant: " + participant);
        for (Object object : participants)
        {
            System.out.println("Part: " + object);
        }

        // The looser matching in existsParticipant decides whether to add. The item is then looked
        // up strictly by part ID, so a participant matched only by number or object id may find no
        // item and return without an update.
        if (!existsParticipant(participant))
        {
            System.out.println("updateParticipant>addParticipant: " + participant);
            addParticipant(participant);
        }

        // Types other than the two checked keep -1, which matches only items whose own part ID is
        // -1.
        int partID = -1;
        if (participant instanceof ConferenceParticipantModel)
        {
            partID = ((ConferenceParticipantModel) participant).getPartID();
        }
        else if (participant instanceof ScheduledCallParticipant)
        {
            partID = ((ScheduledCallParticipant) participant).getIndex();
        }

        ConferenceConnectedParticipantItem ccpp = null;
        for (Component component : getComponents())
        {
            if (component instanceof ConferenceConnectedParticipantItem)
            {
                if (((ConferenceConnectedParticipantItem) component).getPartID() == partID)
                {
                    ccpp = ((ConferenceConnectedParticipantItem) component);
                    break;
                }
            }
        }
        if (ccpp == null)
        {
            return;
        }
        ccpp.updateView(participant);
        setDefaultConferenceStatus();

    }

    /**
     * Conference models match an existing model on an equal part ID, or on equal dial numbers when
     * the stored number has a non-empty display number. Scheduled participants match an existing
     * one through the condition below. Any other type never matches.
     */
    private synchronized boolean existsParticipant(Object participant)
    {

        try
        {
            if (participant instanceof ConferenceParticipantModel)
            {
                ConferenceParticipantModel confPart = (ConferenceParticipantModel) participant;
                int partId = -1;
                PhoneNumber dialNum = null;

                for (Object part : participants)
                {
                    if (part instanceof ConferenceParticipantModel)
                    {
                        partId = ((ConferenceParticipantModel) part).getPartID();
                        dialNum = ((ConferenceParticipantModel) part).getDialNum();
                        System.out.println("existsParticipant: " + part);

                        if (partId == confPart.getPartID() || (!(dialNum == null) && dialNum.getDisplayNumber() != null
                                && dialNum.getDisplayNumber().length() > 0 && dialNum.equals(confPart.getDialNum())))
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
            else if (participant instanceof ScheduledCallParticipant)
            {
                ScheduledCallParticipant schCallPart = (ScheduledCallParticipant) participant;
                for (Object part : participants)
                {
                    if (part instanceof ScheduledCallParticipant)
                    {

                        // Because && binds tighter than ||, this matches on (same non-negative
                        // source and equal object id) OR equal phone number OR (same index, index
                        // not -1). For example, two entries with source -1 but equal phone numbers
                        // still match.
                        if (schCallPart.getSource() != -1
                                && ((ScheduledCallParticipant) part).getSource() == schCallPart.getSource()
                                && (schCallPart.getSource() != -1 && ((ScheduledCallParticipant) part)
                                        .getObject_id().equals(schCallPart.getObject_id()))
                                || ((ScheduledCallParticipant) part).getPhonenumber().equals(
                                        schCallPart.getPhonenumber())
                                || (schCallPart.getIndex() != -1 && ((ScheduledCallParticipant) part).getIndex() == schCallPart
                                        .getIndex()))
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // An exception counts as "not present", so updateParticipant would then try to add the
            // participant.
            Controller.getInstance().getLogger().LogException(e);
            return false;
        }
    }

    public synchronized void disconnectParticipant(ConferenceParticipantModel participant)
    {

        // The status reset is scheduled even when no item is found.
        setDefaultConferenceStatus();

        ConferenceConnectedParticipantItem ccpp = null;
        for (Component component : getComponents())
        {
            if (component instanceof ConferenceConnectedParticipantItem)
            {
                if (((ConferenceConnectedParticipantItem) component).getPartID() == participant.getPartID())
                {
                    ccpp = ((ConferenceConnectedParticipantItem) component);
                    break;
                }
            }
        }
        if (ccpp == null)
        {
            return;
        }
        // The vector entry goes now, but the component stays until its fade-out completes. In
        // between, the vector is one shorter than the item count.
        participants.remove(ccpp.getParticipant());

        final ConferenceConnectedParticipantItem ccppFinal = ccpp;
        ccpp.fadeOut(new Runnable()
        {

            public void run()
            {

                // Runs when the fade finishes; regridding then uses the already-reduced vector
                // size and re-adds the placeholder if it is empty.
                remove(ccppFinal);
                updateGridLayout();
            }
        });

    }

    public synchronized void removeParticipant(ConferenceConnectedParticipantItem ccpp)
    {

        if (ccpp == null)
        {
            return;
        }

        Controller.getInstance().getLogger().LogStandard(
                this.getClass(),
                "removeParticipant",
                "Part: " + ccpp.getParticipant() + ", exists: "
                        + participants.contains(ccpp.getParticipant()));

        // If the item's stored object is not in the vector, this falls back to a conference model
        // with the same part ID. The loop does not break, so the last such entry is removed. If
        // there is none, remove(null) returns false.
        if (!participants.remove(ccpp.getParticipant()))
        {
            Object partToDelete = null;
            for (Object part : participants)
            {
                if (part instanceof ConferenceParticipantModel)
                {
                    if (((ConferenceParticipantModel) part).getPartID() == ccpp.getPartID())
                    {
                        partToDelete = part;
                    }
                }
            }
            Controller.getInstance().getLogger().LogStandard(
                    this.getClass(),
                    "removeParticipant",
                    "Part found: " + partToDelete + ", deleted: " + participants.remove(partToDelete));
        }

        // The component is removed even when no vector entry was found.
        remove(ccpp);
        updateGridLayout();
    }

    public synchronized void removeParticipant(ConferenceParticipantModel participant)
    {

        ConferenceConnectedParticipantItem ccpp = null;
        for (Component component : getComponents())
        {
            if (component instanceof ConferenceConnectedParticipantItem)
            {
                if (((ConferenceConnectedParticipantItem) component).getPartID() == participant.getPartID())
                {
                    ccpp = ((ConferenceConnectedParticipantItem) component);
                    break;
                }
            }
        }

        // A null item, when no child matches the part ID, makes the overload return at once.
        removeParticipant(ccpp);
    }

    public ConferenceConnectedParticipantsPanel getThisPanel()
    {

        return this;
    }

    private synchronized void updateGridLayout()
    {

        // Tiers by count: 1 gives 1x1, 2 gives 1x2, 3-4 give 2x2, 5-6 give 2x3, 7-9 give 3x3,
        // 10-12 give 3x4, 13-16 give 4x4; other counts keep 1x1. GridLayout uses the row count
        // whenever it is nonzero and derives the columns from the component count.
        int size = participants.size();
        rows = 1;
        cols = 1;

        if (size > 2 && size < 7)
        {
            rows = 2;
        }
        else if (size > 6 && size < 13)
        {
            rows = 3;
        }
        else if (size > 12 && size < 17)
        {
            rows = 4;
        }

        if (size > 1 && size < 5)
        {
            cols = 2;
        }
        else if (size > 4 && size < 10)
        {
            cols = 3;
        }
        else if (size > 9 && size < 17)
        {
            cols = 4;
        }

        ((GridLayout) this.getLayout()).setColumns(cols);
        ((GridLayout) this.getLayout()).setRows(rows);

        // Restores the placeholder once the last participant is gone.
        if (size == 0)
        {
            add(noParticipantsLabel);
        }

        revalidate();
        repaint();
    }

    private JPanel createParticipantPanel(Object participant)
    {

        return new ConferenceConnectedParticipantItem(conferenceWindow, participant);
    }

    public void setDefaultConferenceStatus()
    {

        // A one-shot Swing timer fires on the event thread one second later. It restores the
        // normal text colour and shows the "running" phrase only if the window has an active
        // conference, otherwise empty text. Each call starts its own timer.
        Timer timer = new Timer(1000, new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {

                conferenceWindow.getStatusLabel().setForeground(ThemeColors.getInstance().getTextColor());
                String status = "";
                if (conferenceWindow.getConference() != null && conferenceWindow.isConferenceActive())
                {
                    status = Controller.getInstance().getDictionary().getPhrase("conference_active_status_running");
                }
                conferenceWindow.setStatusText(status);
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    public void removeParticipants()
    {

        // Clears every child, placeholder included, before re-adding the placeholder in a 1x1
        // grid.
        removeAll();

        participants.removeAllElements();
        ((GridLayout) this.getLayout()).setColumns(1);
        ((GridLayout) this.getLayout()).setRows(1);
        add(noParticipantsLabel);
        revalidate();
        repaint();
    }

    public void updateUserSate(UserItem user)
    {

        ConferenceConnectedParticipantItem ccpp = null;
        // Only the first item whose user item ID equals the user's ID is refreshed.
        for (Component component : getComponents())
        {
            if (component instanceof ConferenceConnectedParticipantItem)
            {
                if (((ConferenceConnectedParticipantItem) component).getUserItemID() == user.getUserID())
                {
                    ccpp = ((ConferenceConnectedParticipantItem) component);
                    break;
                }
            }
        }
        if (ccpp == null)
        {
            return;
        }
        ccpp.updateUserItem();
    }

}
