/*
 * Builds one row of the conference setup participant list. The row has a round avatar on the
 * leading side, showing a profile picture, initials or a default icon; the name and company in the
 * middle; and a remove icon on the trailing side that appears only while the mouse is over the
 * row. The three constructors differ only in which participant object they keep, and each then
 * calls init with the contact to build the same layout. The row listens to mouse events on itself
 * and on the delete label: hovering highlights the row, clicking delete asks SetupConferenceWindow
 * to remove it, and a double click elsewhere opens a ParticipantInfoDialog. getParticipant and
 * getScheduledCallParticipant hand the kept model back to the window.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.login.RoundedPanel;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.conference.dialog.ParticipantInfoDialog;
import com.evralio.ui.directories.search.ContactPanel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetupConferenceParticipantItem extends ContactPanel implements MouseListener {
    private static final long serialVersionUID = 1L;

    /**
     * Owner window, used to remove this row, as the parent of the info dialog, and by the
     * contact-only constructor to load a scheduled-call participant.
     */
    private SetupConferenceWindow   setupConferenceWindow;

    private ThemeLabel  deleteLabel;
    private RoundedPanel         contactIconPanel;
    private JLabel  nameLabel;
    private JLabel  companyLabel;


    /**
     * The first constructor fills this field and nulls the other; the other two leave it null,
     * which makes getParticipantID return -1 and isController return false.
     */
    private ConferenceParticipantModel conferenceParticipant;
    private ScheduledCallParticipant   scheduledCallParticipant;



    public SetupConferenceParticipantItem(SetupConferenceWindow scw, ConferenceParticipantModel participant) {
        this.setupConferenceWindow = scw;
        this.conferenceParticipant = participant;
        this.scheduledCallParticipant = null;
        // init receives the participant's contact, so labels and avatar are built from the
        // contact, not from the participant model.
        init(participant.getContactItem());
    }

    public SetupConferenceParticipantItem(SetupConferenceWindow scw, ScheduledCallParticipant participant) {
        this.setupConferenceWindow = scw;
        this.conferenceParticipant = null;
        this.scheduledCallParticipant = participant;
        init(participant.getContactItem());
    }

    public SetupConferenceParticipantItem(SetupConferenceWindow scw, ContactItem contactItem) {
        this.setupConferenceWindow = scw;
        this.conferenceParticipant = null;
        // A plain contact gets its scheduled-call participant from the window, so a row added from
        // the directory carries the same kind of model as one loaded from a scheduled call.
        this.scheduledCallParticipant = scw.loadScheduledCallContact(contactItem);
        init(contactItem);
    }

    /**
     * Only a row built from a ConferenceParticipantModel can report controller status; rows from
     * scheduled calls or plain contacts always answer false.
     */
    public boolean isController() {
        if (this.conferenceParticipant != null) {
            return this.conferenceParticipant.isController();
        }
        return false;
    }

    private void init(ContactItem contactItem) {
        setLayout(new BorderLayout());
        // setContactItem runs before any label or icon is built, because updateContactIconPanel
        // later reads the inherited contact field.
        setContactItem(contactItem);

        // The outer matte border draws a 1 pixel frame in the app border colour on all four sides;
        // the inner empty border pads 3 top, 3 left, 2 bottom and 1 right.
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, ThemeColors.getInstance().getAppBorderColor()),
                    BorderFactory.createEmptyBorder(3, 3, 2, 1)));
        setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
        setForeground(ThemeColors.getInstance().getTextColor());
        // Registering on the row itself is what gives the whole row hover highlighting and
        // double-click handling.
        addMouseListener(this);


        // Name and Company BorderPanel
        JPanel contactPanel = new JPanel(new BorderLayout());
        contactPanel.setOpaque(false);
        contactPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            nameLabel = new JLabel(contactItem.getContactFullName());
            nameLabel.setForeground(ThemeColors.getInstance().getTextColor());
            nameLabel.setFont(ThemeFonts.getFont12());
            contactPanel.add(nameLabel, BorderLayout.CENTER);

            companyLabel = new JLabel(contactItem.getContactCompany());
            companyLabel.setForeground(ThemeColors.getInstance().getColor("App.grayDark"));
            companyLabel.setFont(ThemeFonts.getFont12());
            contactPanel.add(companyLabel, BorderLayout.SOUTH);
            // A company that is blank after trimming, such as "  ", hides the label, so it takes
            // no room in the SOUTH slot.
            companyLabel.setVisible(contactItem.getContactCompany().trim().length() > 0);


        // Delete
        deleteLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIconDisabled("Close", 10),
                ThemeIcons.getInstance().getThemeIconHover("Close", 10));
        // mouseClicked matches this exact name to trigger removal; a label with no name is ignored
        // there.
        deleteLabel.setName("delete");
        deleteLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_menu_participants_remove"));
        deleteLabel.setCursor(ThemeTools.getHandCursor());
        // The delete label's parent is deletePanel, whose parent is this row, so the two-level
        // getParent checks in the mouse handlers resolve to this row. Entering the label therefore
        // keeps the row highlighted.
        deleteLabel.addMouseListener(this);
        // Hidden until mouseEntered shows it, so the remove icon appears only on the hovered row.
        deleteLabel.setVisible(false);


        // Contact icon
        contactIconPanel = new RoundedPanel(40, null);
        contactIconPanel.setOpaque(false);
        contactIconPanel.setLayout(new BorderLayout());
        // This 40 pixel width is also the size initContactIconPanel uses to scale a profile
        // picture and the default contact icon.
        contactIconPanel.setPreferredSize(new Dimension(40, 40));

            JLabel contactInitialsAndPictureLabel = new JLabel();
            contactInitialsAndPictureLabel.setHorizontalAlignment(JLabel.CENTER);
            contactInitialsAndPictureLabel.setHorizontalTextPosition(JLabel.CENTER);
            contactInitialsAndPictureLabel.setForeground(Color.WHITE);
            contactInitialsAndPictureLabel.setFont(ThemeFonts.getFont18());

            // The label is the panel's only child, which updateContactIconPanel fetches back as
            // getComponent(0).
            contactIconPanel.add(contactInitialsAndPictureLabel);

        updateContactIconPanel();


        // Add panels
        add(contactIconPanel, BorderLayout.BEFORE_LINE_BEGINS);

        JPanel deletePanel = new JPanel(new BorderLayout());
        deletePanel.setOpaque(false);
        // A fixed 20 by 30 size keeps the trailing column's width while the delete label is
        // hidden, so the name does not shift on hover.
        deletePanel.setPreferredSize(new Dimension(20, 30));

            deletePanel.add(deleteLabel, BorderLayout.CENTER);

        add(contactPanel, BorderLayout.CENTER);
        add(deletePanel, BorderLayout.AFTER_LINE_ENDS);
    }

    /**
     * The user id comes from parsing the contact's entry id with Application.parseInt. If no user
     * is found, or getUserImageAsyn returns null, userIcon stays null and initContactIconPanel
     * falls back to initials or the default icon.
     */
    private void updateContactIconPanel() {
        ImageIcon userIcon = null;

        // Only user contacts have a profile picture
        if (contact.getContactSource() == 0) {
            UserItem userItem = Controller.getInstance()
                    .getUserManager().getUser(Application.parseInt(contact.getEntryID()));
            if (userItem != null) {
                Object userImage = userItem.getUserImageAsyn(Application.getInstance().getImageConverter());
                if (userImage != null) {
                    userIcon = (ImageIcon) userImage;
                }
            }
        }
        initContactIconPanel(contactIconPanel, (JLabel)contactIconPanel.getComponent(0),
                contact.getContactFullName(), userIcon);
    }


    @Override
    public void mouseClicked(MouseEvent e) {
        // A label two levels below a ContactPanel, in practice the delete label, is dispatched by
        // its name. Because that branch is taken first, a double click on the delete label removes
        // the row instead of opening the dialog.
        if (e.getSource() instanceof JLabel &&
                ((JLabel)e.getSource()).getParent().getParent() instanceof ContactPanel) {
            String action = ((JLabel)e.getSource()).getName();

            if (action == null) {
                return;
            }
            else if (action.equals("delete")) {
                System.out.println(new StringBuilder(">Remove participant: ").append(getParticipantID())
                                        .append(", contact:").append(getContactItem()).toString());
                // The window, not this row, removes it from the list, so the window's own
                // participant bookkeeping is updated too.
                setupConferenceWindow.removeParticipant(this);
            }
        }
        else if (e.getClickCount() == 2) {
            // The dialog is owned by the setup window and receives this row, so it can read the
            // row's contact and participant.
            ParticipantInfoDialog participantInfoDialog = new ParticipantInfoDialog(setupConferenceWindow, this);
            participantInfoDialog.setVisible(true);
        }
    }


    @Override
    public void mouseEntered(MouseEvent e) {
        ContactPanel contactPanel = null;

        // Both the row and the delete label fire this. Resolving either one to the row means the
        // same highlight and delete icon are applied whichever was entered.
        if (e.getSource() instanceof ContactPanel) {
            contactPanel = (ContactPanel)e.getSource();
        }
        else if (e.getSource() instanceof JLabel &&
                ((JLabel)e.getSource()).getParent().getParent() instanceof ContactPanel) {
            contactPanel = (ContactPanel)((JLabel)e.getSource()).getParent().getParent();
        }

        if (contactPanel != null) {
            contactPanel.setBackground(ThemeColors.getInstance().getSelectionColor());
            deleteLabel.setVisible(true);
        }
    }


    @Override
    public void mouseExited(MouseEvent e) {
        ContactPanel contactPanel = null;

        // Moving from the row onto the delete label fires exit on the row, then enter on the
        // label. The row is reset to the list background and then highlighted again, so the
        // highlight persists.
        if (e.getSource() instanceof ContactPanel) {
            contactPanel = (ContactPanel)e.getSource();
        }
        else if (e.getSource() instanceof JLabel &&
                ((JLabel)e.getSource()).getParent().getParent() instanceof ContactPanel) {
            contactPanel = (ContactPanel)((JLabel)e.getSource()).getParent().getParent();
        }

        if (contactPanel != null) {
            contactPanel.setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
            deleteLabel.setVisible(false);
        }
    }


    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}




    /**
     * Order matters. After the reset, non-empty initials set a name-derived colour and text. A
     * picture then overrides them: the text and colour are cleared and the picture is scaled to 40
     * pixels. With no picture and no initials, the default contact icon is shown. Every path sets
     * the text, so it needs no reset. The label's name records the mode: "user_initials",
     * "user_picture", or null for the default icon.
     */
    private void initContactIconPanel(RoundedPanel contactIconPanel, JLabel contactInitialsAndPictureLabel, String contactName, ImageIcon userProfilePicture) {
    	String initial = Application.getInstance().getColors().nameToLetters(contactName);
        // Set default style
        contactInitialsAndPictureLabel.setIcon(null);
        contactInitialsAndPictureLabel.setDisabledIcon(null);
        contactInitialsAndPictureLabel.setName(null);
        contactIconPanel.setBackground(null);

        // Set initials
        if (initial.length() > 0) {
            contactIconPanel.setBgColor(Application.getInstance().getColors().nameToColor(contactName));
            contactInitialsAndPictureLabel.setText(initial);
            contactInitialsAndPictureLabel.setName("user_initials");
        }

        // Set user image
        if (userProfilePicture != null) {
            contactInitialsAndPictureLabel.setName("user_picture");

            contactInitialsAndPictureLabel.setText("");
            contactInitialsAndPictureLabel.setIcon(
                    ThemeTools.scaleImage(userProfilePicture, contactIconPanel.getPreferredSize().width));

            contactIconPanel.setBgColor(null);
        }
        else if (initial.length() == 0) {
            contactIconPanel.setBgColor(null);

            contactInitialsAndPictureLabel.setText("");
            contactInitialsAndPictureLabel.setIcon(
                    ThemeIcons.getInstance().getThemeIcon("DefaultContact", contactIconPanel.getPreferredSize().width));
        }

        // Refresh
        contactIconPanel.revalidate();
        contactIconPanel.repaint();
    }


    /**
     * -1 marks rows without a conference participant, that is rows from scheduled calls or plain
     * contacts.
     */
    public int getParticipantID() {
        if (this.conferenceParticipant != null) {
            return this.conferenceParticipant.getPartID();
        }

        return -1;
    }


    public boolean isParticipant(ConferenceParticipantModel part) {
        if (part == null) {
            return false;
        }
        else if (part.getPartID() > 0  &&  part.getPartID() == getParticipantID()) {
            return true;
        }
        else if (part.getContactItem() != null  &&  getContactItem() != null) {
            // Contacts match only when the contact source is equal and both entry ids are non-null
            // and equal; a missing entry id on either side gives false.
            if ((part.getContactItem().getContactSource() == getContactItem().getContactSource()) &&
                 part.getContactItem().getEntryID() != null  &&  getContactItem().getEntryID() != null  && 
                 part.getContactItem().getEntryID().equals(getContactItem().getEntryID())) {
                
                return true;
            }
        }
        return false;
    }


    /**
     * Applies the same blank-company rule as init, then rebuilds the avatar, since a changed name
     * can change the initials, colour or picture.
     */
    public void updateContact(ContactItem contact) {
        setContactItem(contact);
        nameLabel.setText(contact.getContactFullName());
        companyLabel.setText(contact.getContactCompany());
        companyLabel.setVisible(contact.getContactCompany().trim().length() > 0);
        updateContactIconPanel();
        this.revalidate();
        this.repaint();
    }


    /**
     * Returns the kept model if there is one. Otherwise it builds a new participant for the given
     * conference from the contact on each call, and returns null only when neither exists.
     */
    public ConferenceParticipantModel getParticipant(ConferenceModel conference) {
        if (conferenceParticipant != null) {
            return conferenceParticipant;
        }
        else if (contact != null) {
            return ConferenceParticipantModel.createParticipant(conference, contact);
        }
        return null;
    }


    public ScheduledCallParticipant getScheduledCallParticipant() {
        return scheduledCallParticipant;
    }
}
