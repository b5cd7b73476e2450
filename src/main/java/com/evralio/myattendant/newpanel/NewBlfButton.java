/*
 * A Swing panel that draws one BLF button from a MyAttendantButtonModel's contact: an avatar on
 * the west, the name in the centre, and voicemail and note indicator icons on the east. initPanel
 * creates the child components, and only does so when a model with a contact exists. updateButton
 * fills them with current user or contact data, so it depends on initPanel having built them;
 * initAndUpdate runs both. Mouse handlers switch the theme background, border and foreground
 * between normal, highlight and pressed, and forward clicks, presses, releases and exits to the
 * owning NewBlfPanel. The panel's classic mode and scale factor decide the styling and size of
 * every element, and mouse movement shows or hides a contact tip in the main window.
 */
package com.evralio.myattendant.newpanel;

import com.evralio.application.Application;
import com.evralio.login.RoundedPanel3;
import com.evralio.myattendant.MyAttendantMainWindow;
import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.messaging.LanMessage;
import evralio.vsl.backend.myattendant.MyAttendantButtonModel;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.components.buttonpanel.ButtonPanel;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class NewBlfButton extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Source of the contact shown; a null model, or a model without a contact, leaves the button
	 * with no children.
	 */
	private MyAttendantButtonModel buttonModel;
	/**
	 * Stored only through its accessors; nothing in this class reads it.
	 */
	private int index = 0;
	/**
	 * The normal, highlight and pressed colours and borders are read from the theme once, in the
	 * constructor, and the mouse handlers swap between them.
	 */
	private Color foregroundColor;
	private Color foregroundHighlightColor;
	private Color pressedForegroundColor;
	private Border border;
	private Border borderHighlight;
	private Border borderPressed;

	private JLabel nameLabel;
	private JLabel noteLabel;
	private JLabel vmLabel;
	
	private RoundedPanel3 userIconPanel;
	private JLabel userInitialsAndPictureLabel;
	private NewBlfPanel blfPanel;
	
	private JPanel iconPanel;

	/**
	 * Shared static size; initPanel reads it, so a change affects only buttons initialised after
	 * it.
	 */
	public static int buttonWidth = 125;
	public static int minButtonWidth = 125;

	public static int buttonHeight = 50;
	public static int minButtonHeight = 50;
	
	/**
	 * The theme values and blfPanel are assigned before setButtonModel because initPanel reads
	 * blfPanel's scale factor and classic mode.
	 */
	public NewBlfButton(NewBlfPanel blfPanel, MyAttendantButtonModel button) {
		this.setLayout(new BorderLayout());
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonBackground"), this);

		foregroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonForeground"));
		foregroundHighlightColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonHighlightForeground"));
		pressedForegroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonPressedForeground"));

		border = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("BlfButtonBorder"));
		borderPressed = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("BlfButtonPressedBorder"));
		borderHighlight = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("BlfButtonHighlightBorder"));

		setForeground(foregroundColor);
		setBorder(border);

		this.blfPanel = blfPanel;

		// setButtonModel builds the components through initPanel; updateButton then fills them.
		setButtonModel(button);

		updateButton();

		addMouseListener(this);
		
		addMouseMotionListener(this);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setButtonModel(MyAttendantButtonModel buttonModel) {
		this.buttonModel = buttonModel;
		initPanel();
	}

	public MyAttendantButtonModel getButtonModel() {
		return buttonModel;
	}

	/**
	 * The preferred size is set even when there is no contact, so an empty button keeps its slot
	 * size.
	 */
	private void initPanel() {
		this.setPreferredSize(new Dimension(buttonWidth, buttonHeight));

		if (buttonModel == null)
			return;

		ContactItem contact = buttonModel.getContact();
		if (contact == null)
			return;		
		
		// Existing children are removed so that repeated calls replace the components instead of
		// stacking them.
		if (this.getComponentCount() > 0)
			this.removeAll();
			
		nameLabel = new JLabel();
		noteLabel = new JLabel();
		vmLabel = new JLabel();

		nameLabel.setForeground(ThemeColors.getInstance().getTextColor());
		noteLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 3));
		vmLabel.setBorder(noteLabel.getBorder());
		
		JPanel numberPanel = new JPanel(new GridLayout(2, 1));
		numberPanel.setOpaque(false);
		numberPanel.add(noteLabel);
		numberPanel.add(vmLabel);
		
		String contactName = contact.getContactFullName();
		
		// A null layout lets userIconPanel be placed by its setBounds call alone.
		iconPanel = new JPanel(null);
		iconPanel.setOpaque(false);		

		// Avatar radius is 40 times the scale factor, and its colour comes from the name unless
		// the trimmed name is empty. With a scale factor of 2, this gives radius 80, bounds
		// (6,6,88,88) and an icon panel of 100x100.
		userIconPanel = new RoundedPanel3(40 * blfPanel.getScaleFacotor(), contactName.trim().length() > 0? Application.getInstance().getColors().nameToColor(contactName) : ThemeColors.getInstance().getThemeColor("ComposerBackground"));
		userIconPanel.setUserItem(null);
		boolean useProfilePictures = !blfPanel.classicBlf();
		userIconPanel.showUserPictures(useProfilePictures);
		userIconPanel.setHasBorder(useProfilePictures);

		userIconPanel.setLayout(new BorderLayout());

		userInitialsAndPictureLabel = new JLabel();
		userInitialsAndPictureLabel.setHorizontalAlignment(SwingConstants.CENTER);
		userInitialsAndPictureLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		userInitialsAndPictureLabel.setFont(ThemeFonts.getFont(16 * blfPanel.getScaleFacotor()));
		userInitialsAndPictureLabel.setForeground(Color.WHITE);
		userInitialsAndPictureLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 5));

		userIconPanel.setBounds(3 * blfPanel.getScaleFacotor(), 3 * blfPanel.getScaleFacotor(), 44 * blfPanel.getScaleFacotor(), 44 * blfPanel.getScaleFacotor());
				
		iconPanel.setPreferredSize(new Dimension(50 * blfPanel.getScaleFacotor(), 50 * blfPanel.getScaleFacotor()));
		
		// In profile-picture mode the initials appear at once; with no initials, the default
		// contact icon on the ComposerBackground colour is used instead.
		if (useProfilePictures) {
			String initials = Application.getInstance().getColors().nameToLetters(contactName);			
			System.out.println("Contact initials: [" + initials + "]");
			if(initials.length() > 0){
				userInitialsAndPictureLabel.setText(initials);
				userInitialsAndPictureLabel.setName("user_initials");
			}
			
			if(initials.length() == 0) // empty name or field
			{
				userInitialsAndPictureLabel.setName("user_picture");
				userInitialsAndPictureLabel.setText("");
				userIconPanel.setUserIcon(ThemeIcons.getInstance().getThemeIcon("DefaultContact", 40 * blfPanel.getScaleFacotor()));
				userIconPanel.setBgColor(ThemeColors.getInstance().getThemeColor("ComposerBackground"));
			}
			// will query for a profile picture later
		}

		userIconPanel.add(userInitialsAndPictureLabel, BorderLayout.CENTER);

		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonBackground"), userIconPanel);
				
		iconPanel.add(userIconPanel);
		this.add(iconPanel,BorderLayout.WEST);
		this.add(nameLabel, BorderLayout.CENTER);
		this.add(numberPanel, BorderLayout.EAST);
	}

	/**
	 * Clears the children when there is no model or contact. Otherwise it needs the labels and
	 * panels that initPanel created for a contact, then re-applies scaling and mode and fills in
	 * the name, indicators and avatar.
	 */
	public void updateButton() {
		if (buttonModel == null) {
			if (this.getComponentCount() > 0)
				this.removeAll();
			return;
		}

		ContactItem contact = buttonModel.getContact();
		if (contact == null) {
			if (this.getComponentCount() > 0)
				this.removeAll();
			return;
		}
		
		boolean useProfilePictures = !blfPanel.classicBlf();
		userIconPanel.showUserPictures(useProfilePictures);
		userIconPanel.setHasBorder(useProfilePictures);
				
		userIconPanel.setBounds(3 * blfPanel.getScaleFacotor(), 3 * blfPanel.getScaleFacotor(), 44 * blfPanel.getScaleFacotor(), 44 * blfPanel.getScaleFacotor());
		iconPanel.setPreferredSize(new Dimension(50 * blfPanel.getScaleFacotor(), 50 * blfPanel.getScaleFacotor()));
		userInitialsAndPictureLabel.setFont(ThemeFonts.getFont(16 * blfPanel.getScaleFacotor()));
		nameLabel.setFont(ThemeFonts.getFont(ButtonPanel.baseFontSize));
		
		UserItem user = null;
		ImageIcon groupImage = null;
		boolean customImageRequired = false;
		if (contact.getContactSource() == 0) { // user of the system
			// The entry ID is parsed as the integer user ID; a non-numeric ID throws
			// NumberFormatException.
			user = Controller.getInstance().getUserManager().getUser(Integer.parseInt(contact.getEntryID()));

			if (user != null) {
				// Classic mode shows a state image 24 times the scale factor in size; otherwise
				// the profile picture is requested and may still be null.
				if (blfPanel.classicBlf()) {
					groupImage = GraphicsTools.getUserAbsoluteStateImage(user, 24 * blfPanel.getScaleFacotor());
				} else {
					groupImage = getUserProfilePicture(user);
				}

				int[] vmNum = getVmNumber((int) user.getUserID());
				// Only the fourth entry of the returned array decides whether the voicemail icon
				// is shown.
				if (vmNum[3] > 0) {
					ImageIcon icon = ThemeIcons.getInstance().getThemeIcon("Messages_VoiceMail", 14 * blfPanel.getScaleFacotor());
					vmLabel.setIcon(icon);
					vmLabel.setVisible(true);
				} else {
					vmLabel.setIcon(null);
					vmLabel.setVisible(false);
				}

				// The note icon appears when the LAN notes map holds at least one message for this
				// user ID.
				Vector<LanMessage> vctMsg = Controller.getInstance().getLanManager().getLanNotes().get((int) user.getUserID());
				if (vctMsg != null && vctMsg.size() > 0) {
					ImageIcon icon = ThemeIcons.getInstance().getThemeIcon("Email", 14 * blfPanel.getScaleFacotor());
					noteLabel.setIcon(icon);
					noteLabel.setVisible(true);
				} else {
					noteLabel.setIcon(null);
					noteLabel.setVisible(false);
				}

				if (user.getUserFirstname().length() > 0 && user.getUserSurname().length() > 0) {

					String firstname = user.getUserFirstname().trim();
					String lastname = user.getUserSurname().trim();
					nameLabel.setText("<html>" + firstname + "<br/>" + lastname + "</html>");
				} else {
					String name = user.getUserFullname().trim();
					nameLabel.setText("<html>" + name + "</html>");
				}
			}
		} else { // external contact
			
			// In classic mode a found external image sets customImageRequired, which sends
			// initContactIconPanel to its rounded-avatar branch. A missing image falls back to the
			// icon for the contact's source and system type.
			groupImage = (ImageIcon) Controller.getInstance().getExternalImageManager().getIcon(contact, Application.getInstance().getImageConverter());
			if(blfPanel.classicBlf() && groupImage != null)
				customImageRequired = true;
			
			if (blfPanel.classicBlf() && groupImage == null) {
				groupImage = ThemeIcons.getInstance().getContactIcon(contact.getContactSource(), contact.getContactSystemType(), 24 * blfPanel.getScaleFacotor());
			} 
			
			String firstname = contact.getContactFirstname().trim();
			String lastname = contact.getContactSurname().trim();
			String company = contact.getContactCompany().trim();
			String phoneNumber = contact.getDialNum() != null ? contact.getDialNum().getDisplayNumber() : "";

			// Name fallback order is first and last name on two lines, then first name, last name,
			// company and display number. For example, with only a surname it shows just the
			// surname; if every field is empty, nameLabel keeps its earlier text.
			if (firstname.length() > 0 && lastname.length() > 0) {
				nameLabel.setText("<html>" + firstname + "<br/>" + lastname + "</html>");
			} else if (firstname.length() > 0) {
				nameLabel.setText("<html>" + firstname + "</html>");
			} else if (lastname.length() > 0) {
				nameLabel.setText("<html>" + lastname + "</html>");
			} else if (company.length() > 0) {
				nameLabel.setText("<html>" + company + "</html>");
			} else if (phoneNumber.length() > 0) {
				nameLabel.setText("<html>" + phoneNumber + "</html>");
			}
		}
		
		// The radius is reset and the user item is set (null for external contacts) before the
		// avatar content is chosen.
		userIconPanel.setRadius(40 * blfPanel.getScaleFacotor());
		userIconPanel.setUserItem(user);

		initContactIconPanel(contact.getContactFullName(), groupImage, customImageRequired);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		blfPanel.mouseClicked(this, e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Hovering switches the button and its avatar panel to the highlight background, border
		// and foreground; nameLabel is checked for null because it exists only after initPanel has
		// seen a contact.
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonHighlightBackground"), userIconPanel);
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonHighlightBackground"), this);

		setForeground(foregroundHighlightColor);
		setBorder(borderHighlight);
		if (nameLabel != null)
			nameLabel.setForeground(foregroundHighlightColor);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonBackground"), userIconPanel);
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonBackground"), this);

		setForeground(foregroundColor);
		setBorder(border);
		if (nameLabel != null)
			nameLabel.setForeground(foregroundColor);

		// The exit is forwarded only after the normal style has been restored.
		blfPanel.mouseExited(this, e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The pressed style stays until the pointer exits, since mouseReleased only forwards the
		// event.
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonPressedBackground"), userIconPanel);
		ThemeTools.setBackground(ThemeController.getThemeConfiguration().getComponentBrush("BlfButtonPressedBackground"), this);

		setForeground(pressedForegroundColor);
		setBorder(borderPressed);
		if (nameLabel != null)
			nameLabel.setForeground(pressedForegroundColor);

		blfPanel.mousePressed(this, e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		blfPanel.mouseReleased(this, e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// With no contact the tip is hidden rather than shown, and it is also hidden whenever the
		// panel forbids popups.
		if(blfPanel.canShowPopup()) {
			
			if(getButtonModel() == null || getButtonModel().getContact() == null) {
				Application.getInstance().getMainWindow().hideContactTip();
				return;
			}
			
		int x = e.getX();
		int y = e.getY();	
		
		// convert to absolute coordinates by summing up all parent offsets
		if (e.getSource() instanceof Component) {

			Component w = (Component) e.getSource();
			
			// Adds the x and y of the source and of each ancestor up to the top container. For
			// example, mouse (5,8) in a button at (100,40) inside a panel at (0,20) inside a
			// window at (300,200) gives (405,268).
			do {
				x += w.getX();
				y += w.getY();
				
				w = w.getParent();
			} while (w != null);
		}
		
		// The tip is offset 10 pixels right and down from the pointer, so (405,268) becomes
		// (415,278); the main window is then cast to MyAttendantMainWindow to show it.
		x += 10;
		y += 10;

			((MyAttendantMainWindow) Application.getInstance().getMainWindow()).showMyAttendantContactTip(getButtonModel().getContact(), x, y);
		} else {
			Application.getInstance().getMainWindow().hideContactTip();
		}
	}

	
	
	private String fixStringLen(FontMetrics fm, String source, int maxlen)
	{		
		if (source == null || source.length() == 0) return "";
		
		boolean bMod = false;
		boolean lastSpaceMod = false;
		try {
			while (SwingUtilities.computeStringWidth(fm, source) > maxlen)
			{
				lastSpaceMod = (source.charAt(source.length()-1) == ' ');
				source = source.substring(0, source.length()-1);
				bMod = true;
			}
		} catch (Exception ex) {
		}
	    
		if (bMod == true)
		{
			if (!source.endsWith(" ") && !lastSpaceMod)
				source += ".";
		}

		return source;
	}

	private int[] getVmNumber(int userId) {
		return Controller.getInstance().getVoiceMailManager().getVmNum(userId, false);
	}

	/**
	 * Returns null when the user is null or no image is available yet; a non-null result must be
	 * an ImageIcon.
	 */
	private ImageIcon getUserProfilePicture(UserItem oUserItem) {

		ImageIcon profilePictureIcon = null;
		if(oUserItem != null) {
			
			Object oProfilePicture = oUserItem.getUserImageAsyn(Application.getInstance().getImageConverter());
			
			if(oProfilePicture != null)
				profilePictureIcon = (ImageIcon) oProfilePicture;
		}
		return profilePictureIcon;
	}

	/**
	 * In classic mode without a custom image, the picture is set directly as the label icon, and
	 * the panel's own colour and icon are cleared only when a picture exists. Otherwise initials
	 * and a name-based colour are applied first and a picture overrides them; the default icon is
	 * used only when there are neither.
	 */
	private void initContactIconPanel(String contactName, ImageIcon profilePizture, boolean customImageRequired) {
		
		Controller.getInstance().getLogger().LogDebug(getClass(), "initContactIconPanel", "Contact:" + contactName + ", profilePicture?" + (profilePizture != null));
		if (blfPanel.classicBlf() && customImageRequired == false) {
			// will load the picture now
			userInitialsAndPictureLabel.setText("");
			if (profilePizture != null) {
				userIconPanel.setBgColor(null);
				userIconPanel.setUserIcon(null);
				userInitialsAndPictureLabel.setIcon(profilePizture);
			} else {
				userInitialsAndPictureLabel.setIcon(null);
			}
		} else {
			userInitialsAndPictureLabel.setIcon(null);
			String initials = Application.getInstance().getColors().nameToLetters(contactName);			
			if(initials.length() > 0){
				userInitialsAndPictureLabel.setText(initials);
				userInitialsAndPictureLabel.setName("user_initials");
				userInitialsAndPictureLabel.setDisabledIcon(null);
				userIconPanel.setBgColor(Application.getInstance().getColors().nameToColor(contactName));
				userIconPanel.setUserIcon(null);				
			} 
			
			if (profilePizture != null) {
				userInitialsAndPictureLabel.setName("user_picture");
				userInitialsAndPictureLabel.setText("");
				userIconPanel.setUserIcon(profilePizture);
				userIconPanel.setBgColor(null);
			} else { // empty name or contact
				if(initials.length() == 0){
					userInitialsAndPictureLabel.setName("user_picture");
					userInitialsAndPictureLabel.setText("");
					userIconPanel.setUserIcon(ThemeIcons.getInstance().getThemeIcon("DefaultContact", 40 * blfPanel.getScaleFacotor()));
					userIconPanel.setBgColor(ThemeColors.getInstance().getThemeColor("ComposerBackground"));
				}
			}
			
			userIconPanel.revalidate();
			userIconPanel.repaint();
		}	
	}

	/**
	 * Used after the model's contact changes, because updateButton alone does not rebuild the
	 * components that initPanel creates.
	 */
	public void initAndUpdate() {
		initPanel();
		updateButton();
	}
	
}
