/*
 * Builds and drives the settings panel for one voicemail status profile of the local user. The
 * panel has eleven rows, one per keypad digit 0 to 9 plus a "none" row, and each row has an action
 * combo, a target field and a notes field. Below them sit an active checkbox, a skip-greeting
 * checkbox and a record button. load() reads the profile and its per-digit action rows from the
 * database, checks whether the greeting file exists on the server, and then pushes the values into
 * the widgets on the event thread. save() copies the widgets back into the shared action, target
 * and notes arrays, inserts or updates the profile row and each digit row, and writes an audit
 * record for every digit row it creates or changes. The combo and key listeners keep the isError
 * flags and the active checkbox's enabled state in step, and checkValid() and isError() report
 * those flags to the settings tree.
 */
package evralio.vsl.ui.settings.model;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.filestream.ServerFileInputStream;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.view.LayoutInfo;
import evralio.vsl.ui.settings.view.PromptRecorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import old.etellicom.vsl.ui.components.SFGLabel;

public class VMProfileConfigItem extends ConfigItem {
	private JPanel pnl = new JPanel();

	/**
	 * Profile status code chosen by the constructor's switch (0 to 8 have a label). It is used in
	 * both SQL filters, in the greeting file name "profile-<status>.wav", in the recorder argument
	 * and in the change-record property code.
	 */
	private int status = 0;
	private boolean isActive = false;
	private boolean isSkipGreeting = false;
	private boolean isRecorded = false;
	/**
	 * Per-row state shared by load, save and the UI: index 0 to 9 is the digit and index 10 is the
	 * row stored with an empty digit. The action value is the combo index, whose order
	 * fillProfileActions fixes: 0 no action, 1 record, 2 transfer.
	 */
	private int[] action = new int[11];
	private String[] target = new String[11];
	private String[] notes = new String[11];

	/**
	 * Rebuilt by checkValid on every call and handed out by getSetupErrors.
	 */
	private Vector<SetupError> errors = new Vector<SetupError>();

	/**
	 * Maps a stored digit string to its row by position, so "7" gives 7 and " " gives 10.
	 * indexOf("") returns 0, which is why load handles the empty digit on its own.
	 */
	private final static String digits = "0123456789 ";

	private SFGLabel lblDigit00 = null;
	private SFGLabel lblDigit01 = null;
	private SFGLabel lblDigit02 = null;
	private SFGLabel lblDigit03 = null;
	private SFGLabel lblDigit04 = null;
	private SFGLabel lblDigit05 = null;
	private SFGLabel lblDigit06 = null;
	private SFGLabel lblDigit07 = null;
	private SFGLabel lblDigit08 = null;
	private SFGLabel lblDigit09 = null;
	private SFGLabel lblDigit10 = null;

	private ThemeComboBox cboAction0 = null;
	private ThemeComboBox cboAction1 = null;
	private ThemeComboBox cboAction2 = null;
	private ThemeComboBox cboAction3 = null;
	private ThemeComboBox cboAction4 = null;
	private ThemeComboBox cboAction5 = null;
	private ThemeComboBox cboAction6 = null;
	private ThemeComboBox cboAction7 = null;
	private ThemeComboBox cboAction8 = null;
	private ThemeComboBox cboAction9 = null;
	private ThemeComboBox cboAction10 = null;

	private SFGLabel lblProfileDigitTitle = null;
	private SFGLabel lblProfileActionTitle = null;
	private SFGLabel lblProfileTargetTitle = null;
	private SFGLabel lblProfileNotesTitle = null;

	private ThemeButton btnRecordProfile = null;

	private ThemeTextField txtProfileTarget0 = null;
	private ThemeTextField txtProfileTarget1 = null;
	private ThemeTextField txtProfileTarget2 = null;
	private ThemeTextField txtProfileTarget3 = null;
	private ThemeTextField txtProfileTarget4 = null;
	private ThemeTextField txtProfileTarget5 = null;
	private ThemeTextField txtProfileTarget6 = null;
	private ThemeTextField txtProfileTarget7 = null;
	private ThemeTextField txtProfileTarget8 = null;
	private ThemeTextField txtProfileTarget9 = null;
	private ThemeTextField txtProfileTarget10 = null;
	/**
	 * Lets the listeners find a field's row index by identity, so the order here must match the
	 * row order of the other widgets.
	 */
	private ThemeTextField[] targets;

	private ThemeTextField txtProfileNotes0 = null;
	private ThemeTextField txtProfileNotes1 = null;
	private ThemeTextField txtProfileNotes2 = null;
	private ThemeTextField txtProfileNotes3 = null;
	private ThemeTextField txtProfileNotes4 = null;
	private ThemeTextField txtProfileNotes5 = null;
	private ThemeTextField txtProfileNotes6 = null;
	private ThemeTextField txtProfileNotes7 = null;
	private ThemeTextField txtProfileNotes8 = null;
	private ThemeTextField txtProfileNotes9 = null;
	private ThemeTextField txtProfileNotes10 = null;

	private JCheckBox chkProfileActive = null;
	private JCheckBox chkProfileSkipDynamic = null;
	private SFGLabel lblGreetingRecorded = null;

	/**
	 * One flag per row, set when a row's target text is empty or not a phone number while that row
	 * is being edited or set to transfer. isError() and checkValid() read these flags.
	 */
	private boolean[] isError = new boolean[11];
	private JTree tree;
	/**
	 * Set on each press of the record button; the polling thread reads it to learn when the
	 * recorder window is closed.
	 */
	private PromptRecorder recorder;
	
	/**
	 * Builds the whole absolute-layout panel without touching the database. The widgets only get
	 * their stored values when load() is called.
	 */
	public VMProfileConfigItem(JTree tree, String name, int status) 
	{
		// Passes the name both as key and label, with an empty value and the OTHER source and UI
		// type, because this item manages its own storage in load and save.
		super(name,"",ConfigSource.OTHER,name,UIType.OTHER);
		
		this.status = status;
		this.tree = tree;

		pnl.setLayout(null);
		pnl.setOpaque(false);
		
		SFGLabel lblIcon = new SFGLabel();
		// Picks the heading text and icon for the status. A status outside 0 to 8 falls through
		// and leaves the heading label empty.
		switch (status) {
		case 0:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_busy"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconPhoneStateTalking"));
			break;

		case 1:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_noAnswer"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconPhoneStateRinging"));
			break;

		case 2:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_meeting"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusMeeting"));
			break;

		case 3:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_sick"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusSick"));
			break;
			
		case 4:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_break"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusBreak"));
			break;

		case 5:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_goneOut"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusOut"));
			break;

		case 6:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_holiday"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusHoliday"));
			break;

		case 7:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_lunch"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusLunch"));
			break;

		case 8:
			lblIcon.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_home"));
			lblIcon.setIcon(UIManager.getIcon("Skin.iconUserStatusHome"));
			break;
		}
		lblIcon.setFont(UIManager.getFont("Label.font").deriveFont(12F).deriveFont(Font.BOLD));
		lblIcon.setBounds(0, 0, 500, 30);
		
		pnl.add(lblIcon);
		
		lblProfileNotesTitle = new SFGLabel();
		lblProfileNotesTitle.setBounds(new Rectangle(430, 30, 123, 17));
		lblProfileNotesTitle.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_MyNotes"));
		lblProfileNotesTitle.setFont(UIManager.getFont("Label.font").deriveFont(10F));

		lblProfileTargetTitle = new SFGLabel();
		lblProfileTargetTitle.setBounds(new Rectangle(275, 30, 123, 17));
		lblProfileTargetTitle.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_Targets"));
		lblProfileTargetTitle.setFont(UIManager.getFont("Label.font").deriveFont(10F));

		lblProfileActionTitle = new SFGLabel();
		lblProfileActionTitle.setBounds(new Rectangle(54, 30, 123, 17));
		lblProfileActionTitle.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_Actions"));
		lblProfileActionTitle.setFont(UIManager.getFont("Label.font").deriveFont(10F));

		lblProfileDigitTitle = new SFGLabel();
		lblProfileDigitTitle.setBounds(new Rectangle(15, 30, 35, 17));
		lblProfileDigitTitle.setFont(UIManager.getFont("Label.font").deriveFont(10F));
		lblProfileDigitTitle.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_Digit"));


		// Row n sits at y = 52 + 28n, so digit 0 is at 52, digit 5 at 192 and the "none" row 10 at
		// 332. The combos, target fields and notes fields below use the same y values so that each
		// row lines up.
		lblDigit00 = new SFGLabel();
		lblDigit00.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit00.setBounds(new Rectangle(12, 52, 35, 25));
		lblDigit00.setDisplayedMnemonic(0);
		lblDigit00.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit00.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitZero"));

		lblDigit01 = new SFGLabel();
		lblDigit01.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit01.setBounds(new Rectangle(12, 80, 35, 25));
		lblDigit01.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit01.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitOne"));
		lblDigit01.setDisplayedMnemonic(0);

		lblDigit02 = new SFGLabel();
		lblDigit02.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit02.setBounds(new Rectangle(12, 108, 35, 25));
		lblDigit02.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit02.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitTwo"));
		lblDigit02.setDisplayedMnemonic(0);

		lblDigit03 = new SFGLabel();
		lblDigit03.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit03.setBounds(new Rectangle(12, 136, 35, 25));
		lblDigit03.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit03.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitThree"));
		lblDigit03.setDisplayedMnemonic(0);

		lblDigit04 = new SFGLabel();
		lblDigit04.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit04.setBounds(new Rectangle(12, 164, 35, 25));
		lblDigit04.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit04.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitFour"));
		lblDigit04.setDisplayedMnemonic(0);

		lblDigit05 = new SFGLabel();
		lblDigit05.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit05.setBounds(new Rectangle(12, 192, 35, 25));
		lblDigit05.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit05.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitFive"));
		lblDigit05.setDisplayedMnemonic(0);

		lblDigit06 = new SFGLabel();
		lblDigit06.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit06.setBounds(new Rectangle(12, 220, 35, 25));
		lblDigit06.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit06.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitSix"));
		lblDigit06.setDisplayedMnemonic(0);

		lblDigit07 = new SFGLabel();
		lblDigit07.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit07.setBounds(new Rectangle(12, 248, 35, 25));
		lblDigit07.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit07.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitSeven"));
		lblDigit07.setDisplayedMnemonic(0);

		lblDigit08 = new SFGLabel();
		lblDigit08.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit08.setBounds(new Rectangle(12, 276, 35, 25));
		lblDigit08.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit08.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitEight"));
		lblDigit08.setDisplayedMnemonic(0);

		lblDigit09 = new SFGLabel();
		lblDigit09.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit09.setBounds(new Rectangle(12, 304, 35, 25));
		lblDigit09.setHorizontalAlignment(SwingConstants.CENTER);
		lblDigit09.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_DigitNine"));
		lblDigit09.setDisplayedMnemonic(0);

		lblDigit10 = new SFGLabel();
		lblDigit10.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblDigit10.setBounds(new Rectangle(12, 332, 35, 25));
		lblDigit10.setHorizontalAlignment(SwingConstants.CENTER);
		// Row 10 has no keypad digit and is labelled with the "none" phrase. Its data is the
		// action row stored with an empty digit string.
		lblDigit10.setText(Controller.getInstance().getDictionary().getPhrase("generic_none"));
		lblDigit10.setDisplayedMnemonic(0);

		// The target fields are created before the combos because each ActionComboListener is
		// bound to its row's target field.
		txtProfileTarget0 = new ThemeTextField(50);
		txtProfileTarget1 = new ThemeTextField(50);
		txtProfileTarget2 = new ThemeTextField(50);
		txtProfileTarget3 = new ThemeTextField(50);
		txtProfileTarget4 = new ThemeTextField(50);
		txtProfileTarget5 = new ThemeTextField(50);
		txtProfileTarget6 = new ThemeTextField(50);
		txtProfileTarget7 = new ThemeTextField(50);
		txtProfileTarget8 = new ThemeTextField(50);
		txtProfileTarget9 = new ThemeTextField(50);
		txtProfileTarget10 = new ThemeTextField(50);

		targets = new ThemeTextField[] { txtProfileTarget0, txtProfileTarget1, txtProfileTarget2, txtProfileTarget3,
				txtProfileTarget4, txtProfileTarget5, txtProfileTarget6, txtProfileTarget7, txtProfileTarget8,
				txtProfileTarget9, txtProfileTarget10 };

		cboAction0 = new ThemeComboBox();
		cboAction1 = new ThemeComboBox();
		cboAction2 = new ThemeComboBox();
		cboAction3 = new ThemeComboBox();
		cboAction4 = new ThemeComboBox();
		cboAction5 = new ThemeComboBox();
		cboAction6 = new ThemeComboBox();
		cboAction7 = new ThemeComboBox();
		cboAction8 = new ThemeComboBox();
		cboAction9 = new ThemeComboBox();
		cboAction10 = new ThemeComboBox();

		txtProfileNotes0 = new ThemeTextField(50);
		txtProfileNotes1 = new ThemeTextField(50);
		txtProfileNotes2 = new ThemeTextField(50);
		txtProfileNotes3 = new ThemeTextField(50);
		txtProfileNotes4 = new ThemeTextField(50);
		txtProfileNotes5 = new ThemeTextField(50);
		txtProfileNotes6 = new ThemeTextField(50);
		txtProfileNotes7 = new ThemeTextField(50);
		txtProfileNotes8 = new ThemeTextField(50);
		txtProfileNotes9 = new ThemeTextField(50);
		txtProfileNotes10 = new ThemeTextField(50);

		// Target fields start disabled. ActionComboListener enables one only while its row's combo
		// is on index 2 (transfer).
		txtProfileTarget0.setBounds(new Rectangle(275, 52, 150, 25));
		txtProfileTarget0.setEnabled(false);
		txtProfileTarget0.addKeyListener(new TargetKeyAdapter(txtProfileTarget0));

		txtProfileTarget1.setBounds(new Rectangle(275, 80, 150, 25));
		txtProfileTarget1.setEnabled(false);
		txtProfileTarget1.addKeyListener(new TargetKeyAdapter(txtProfileTarget1));

		txtProfileTarget2.setBounds(new Rectangle(275, 108, 150, 25));
		txtProfileTarget2.setEnabled(false);
		txtProfileTarget2.addKeyListener(new TargetKeyAdapter(txtProfileTarget2));

		txtProfileTarget3.setBounds(new Rectangle(275, 136, 150, 25));
		txtProfileTarget3.setEnabled(false);
		txtProfileTarget3.addKeyListener(new TargetKeyAdapter(txtProfileTarget3));

		txtProfileTarget4.setBounds(new Rectangle(275, 164, 150, 25));
		txtProfileTarget4.setEnabled(false);
		txtProfileTarget4.addKeyListener(new TargetKeyAdapter(txtProfileTarget4));

		txtProfileTarget5.setBounds(new Rectangle(275, 192, 150, 25));
		txtProfileTarget5.setEnabled(false);
		txtProfileTarget5.addKeyListener(new TargetKeyAdapter(txtProfileTarget5));

		txtProfileTarget6.setBounds(new Rectangle(275, 220, 150, 25));
		txtProfileTarget6.setEnabled(false);
		txtProfileTarget6.addKeyListener(new TargetKeyAdapter(txtProfileTarget6));

		txtProfileTarget7.setBounds(new Rectangle(275, 248, 150, 25));
		txtProfileTarget7.setEnabled(false);
		txtProfileTarget7.addKeyListener(new TargetKeyAdapter(txtProfileTarget7));

		txtProfileTarget8.setBounds(new Rectangle(275, 276, 150, 25));
		txtProfileTarget8.setEnabled(false);
		txtProfileTarget8.addKeyListener(new TargetKeyAdapter(txtProfileTarget8));

		txtProfileTarget9.setBounds(new Rectangle(275, 304, 150, 25));
		txtProfileTarget9.setEnabled(false);
		txtProfileTarget9.addKeyListener(new TargetKeyAdapter(txtProfileTarget9));

		txtProfileTarget10.setBounds(new Rectangle(275, 332, 150, 25));
		txtProfileTarget10.setEnabled(false);
		txtProfileTarget10.addKeyListener(new TargetKeyAdapter(txtProfileTarget10));

		cboAction0.setBounds(new Rectangle(54, 52, 211, 25));
		// Each combo is filled before its listener is attached, so the items added during filling
		// reach no listener and do not run validateAction while the panel is half built.
		fillProfileActions(cboAction0);
		cboAction0.addActionListener(new ActionComboListener(cboAction0, txtProfileTarget0));

		cboAction1.setBounds(new Rectangle(54, 80, 211, 25));
		fillProfileActions(cboAction1);
		cboAction1.addActionListener(new ActionComboListener(cboAction1, txtProfileTarget1));

		cboAction2.setBounds(new Rectangle(54, 108, 211, 25));
		fillProfileActions(cboAction2);
		cboAction2.addActionListener(new ActionComboListener(cboAction2, txtProfileTarget2));

		cboAction3.setBounds(new Rectangle(54, 136, 211, 25));
		fillProfileActions(cboAction3);
		cboAction3.addActionListener(new ActionComboListener(cboAction3, txtProfileTarget3));

		cboAction4.setBounds(new Rectangle(54, 164, 211, 25));
		fillProfileActions(cboAction4);
		cboAction4.addActionListener(new ActionComboListener(cboAction4, txtProfileTarget4));

		cboAction5.setBounds(new Rectangle(54, 192, 211, 25));
		fillProfileActions(cboAction5);
		cboAction5.addActionListener(new ActionComboListener(cboAction5, txtProfileTarget5));

		cboAction6.setBounds(new Rectangle(54, 220, 211, 25));
		fillProfileActions(cboAction6);
		cboAction6.addActionListener(new ActionComboListener(cboAction6, txtProfileTarget6));

		cboAction7.setBounds(new Rectangle(54, 248, 211, 25));
		fillProfileActions(cboAction7);
		cboAction7.addActionListener(new ActionComboListener(cboAction7, txtProfileTarget7));

		cboAction8.setBounds(new Rectangle(54, 276, 211, 25));
		fillProfileActions(cboAction8);
		cboAction8.addActionListener(new ActionComboListener(cboAction8, txtProfileTarget8));

		cboAction9.setBounds(new Rectangle(54, 304, 211, 25));
		fillProfileActions(cboAction9);
		cboAction9.addActionListener(new ActionComboListener(cboAction9, txtProfileTarget9));

		cboAction10.setBounds(new Rectangle(54, 332, 211, 25));
		fillProfileActions(cboAction10);
		cboAction10.addActionListener(new ActionComboListener(cboAction10, txtProfileTarget10));

		// The notes fields have no listener and no validation. Their text is only read by save and
		// written by load.
		txtProfileNotes0.setBounds(new Rectangle(430, 52, 150, 25));
		txtProfileNotes1.setBounds(new Rectangle(430, 80, 150, 25));
		txtProfileNotes2.setBounds(new Rectangle(430, 108, 150, 25));
		txtProfileNotes3.setBounds(new Rectangle(430, 136, 150, 25));
		txtProfileNotes4.setBounds(new Rectangle(430, 164, 150, 25));
		txtProfileNotes5.setBounds(new Rectangle(430, 192, 150, 25));
		txtProfileNotes6.setBounds(new Rectangle(430, 220, 150, 25));
		txtProfileNotes7.setBounds(new Rectangle(430, 248, 150, 25));
		txtProfileNotes8.setBounds(new Rectangle(430, 276, 150, 25));
		txtProfileNotes9.setBounds(new Rectangle(430, 304, 150, 25));
		txtProfileNotes10.setBounds(new Rectangle(430, 332, 150, 25));

		// The enabled state of this checkbox is recomputed by load, checkProfile and
		// validateAction from the greeting-recorded flag and the row actions.
		chkProfileActive = new JCheckBox();
		chkProfileActive.setBounds(new Rectangle(15, 394, 118, 16));
		chkProfileActive.setMnemonic(0);
		chkProfileActive.setFont(UIManager.getFont("Label.font").deriveFont(10F));
		chkProfileActive.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_Active"));
		chkProfileActive.setOpaque(false);

		chkProfileSkipDynamic = new JCheckBox();
		chkProfileSkipDynamic.setBounds(new Rectangle(15, 411, 256, 18));
		chkProfileSkipDynamic.setFont(UIManager.getFont("Label.font").deriveFont(10F));
		chkProfileSkipDynamic.setMnemonic(0);
		chkProfileSkipDynamic.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_skipDynamic"));
		chkProfileSkipDynamic.setOpaque(false);

		// Shows "not recorded" until load finds the greeting file on the server.
		lblGreetingRecorded = new SFGLabel();
		lblGreetingRecorded.setBounds(new Rectangle(215, 398, 300, 17));
		lblGreetingRecorded.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGreetingRecorded.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		lblGreetingRecorded.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_NotRecorded"));

		btnRecordProfile = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_record"));
		btnRecordProfile.setBounds(new Rectangle(522, 391, 100, 42));
		// Opens the prompt recorder for this profile, passing the status offset by two. A separate
		// thread then checks once per second whether the recorder window is still visible and
		// calls load() after it closes, so that the recorded label and the active checkbox pick up
		// a newly recorded greeting.
		btnRecordProfile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				recorder = new PromptRecorder(Application.getInstance().getMainWindow().getSetupWindow(), Controller.getInstance(),
						status + 2, VMProfileConfigItem.this);

				// reload once the recorder window has been closed
				Thread t = new Thread() {
					public void run() {
						while (recorder.isVisible()) {
							try {
								Thread.sleep(1000L);
							} catch (Exception e) {
							}
						}
						load();
					}
				};
				t.start();
			}
		});

		
		// With the null layout set above, the bounds given to each widget decide where it appears.
		// Adding a widget only makes it visible.
		pnl.add(lblProfileNotesTitle);
		pnl.add(lblProfileTargetTitle);
		pnl.add(lblProfileActionTitle);
		pnl.add(lblProfileDigitTitle);

		pnl.add(lblDigit00);
		pnl.add(lblDigit01);
		pnl.add(lblDigit02);
		pnl.add(lblDigit03);
		pnl.add(lblDigit04);
		pnl.add(lblDigit05);
		pnl.add(lblDigit06);
		pnl.add(lblDigit07);
		pnl.add(lblDigit08);
		pnl.add(lblDigit09);
		pnl.add(lblDigit10);

		pnl.add(cboAction0);
		pnl.add(cboAction1);
		pnl.add(cboAction2);
		pnl.add(cboAction3);
		pnl.add(cboAction4);
		pnl.add(cboAction5);
		pnl.add(cboAction6);
		pnl.add(cboAction7);
		pnl.add(cboAction8);
		pnl.add(cboAction9);
		pnl.add(cboAction10);

		pnl.add(txtProfileTarget0);
		pnl.add(txtProfileTarget1);
		pnl.add(txtProfileTarget2);
		pnl.add(txtProfileTarget3);
		pnl.add(txtProfileTarget4);
		pnl.add(txtProfileTarget5);
		pnl.add(txtProfileTarget6);
		pnl.add(txtProfileTarget7);
		pnl.add(txtProfileTarget8);
		pnl.add(txtProfileTarget9);
		pnl.add(txtProfileTarget10);

		pnl.add(txtProfileNotes0);
		pnl.add(txtProfileNotes1);
		pnl.add(txtProfileNotes2);
		pnl.add(txtProfileNotes3);
		pnl.add(txtProfileNotes4);
		pnl.add(txtProfileNotes5);
		pnl.add(txtProfileNotes6);
		pnl.add(txtProfileNotes7);
		pnl.add(txtProfileNotes8);
		pnl.add(txtProfileNotes9);
		pnl.add(txtProfileNotes10);

		pnl.add(chkProfileActive);
		pnl.add(chkProfileSkipDynamic);
		pnl.add(lblGreetingRecorded);
		pnl.add(btnRecordProfile);		
	}
	
	/**
	 * Returns the same panel on every call. When locked is true it disables the combos, notes
	 * fields, both checkboxes and the record button. Nothing here enables them again when locked
	 * is false, and the target fields are left to ActionComboListener.
	 */
	public JComponent getComponent(LayoutInfo layout,boolean locked) 
	{
				
		if(locked) {
			cboAction0.setEnabled(false);
			cboAction1.setEnabled(false);
			cboAction2.setEnabled(false);
			cboAction3.setEnabled(false);
			cboAction4.setEnabled(false);
			cboAction5.setEnabled(false);
			cboAction6.setEnabled(false);
			cboAction7.setEnabled(false);
			cboAction8.setEnabled(false);
			cboAction9.setEnabled(false);
			cboAction10.setEnabled(false);
			txtProfileNotes0.setEnabled(false);
			txtProfileNotes1.setEnabled(false);
			txtProfileNotes2.setEnabled(false);
			txtProfileNotes3.setEnabled(false);
			txtProfileNotes4.setEnabled(false);
			txtProfileNotes5.setEnabled(false);
			txtProfileNotes6.setEnabled(false);
			txtProfileNotes7.setEnabled(false);
			txtProfileNotes8.setEnabled(false);
			txtProfileNotes9.setEnabled(false);
			txtProfileNotes10.setEnabled(false);
			chkProfileActive.setEnabled(false);
			chkProfileSkipDynamic.setEnabled(false);
			btnRecordProfile.setEnabled(false);									
		}
		return pnl;
	}

	/**
	 * The query and file check run inside the runnable given to Application.setTimeout with zero
	 * delay. All widget writes are then queued with SwingUtilities.invokeLater so they happen on
	 * the event dispatch thread.
	 */
	public void load() 
	{
		Application.setTimeout(0, new Runnable() {
			public void run() {
				try 
				{
					// Joins the profile row with its action rows for the local user and this
					// status, so each result row repeats the profile columns. isActive and
					// isSkipGreeting end up with the values of the last row read. If nothing
					// matches, the arrays keep whatever they held before.
					String sql = "SELECT * FROM tblvoicemailprofiles,tblvoicemailprofileactions WHERE " + " vmp_user_id = "
							+ Controller.getInstance().getUserManager().getLocalUser().getUserID() + " AND " + " vmp_status = " + status
							+ " AND vmp_id=vmpa_vmp_id";

					IResultSet rs = Controller.getInstance().getDatabase().getRS(sql);

					while (rs.next()) 
					{
						isActive = rs.getInt("vmp_active") == 1;
						isSkipGreeting = rs.getInt("vmp_skip_dynamic_greeting") == 1;

						// Example: digit "3" maps to row 3. An empty digit makes indexOf return 0,
						// so it is overridden to 10 below. A string not found in digits gives -1
						// and the range check drops it.
						int digit = digits.indexOf(rs.getString("vmpa_digit"));

						if (rs.getString("vmpa_digit").length() == 0)
							digit = 10;

						if (digit >= 0 && digit < action.length) 
						{
							action[digit] = rs.getInt("vmpa_action");
							target[digit] = TypeCasting.nullToEmpty(rs.getString("vmpa_action_params"));
							notes[digit] = TypeCasting.nullToEmpty(rs.getString("vmpa_notes"));
						}
					}

					// Greeting file location on the server, built from the local user's patterned
					// ID; status 4, for example, looks for ".../greetings/profile-4.wav".
					String path = "audio/voicemail/mailboxes/"
							+ TypeCasting.VSLObjectIDToPatternedID(Controller.getInstance().getUserManager().getLocalUser()
									.getUserID()) + "/greetings/";

					ServerFileInputStream sfis = new ServerFileInputStream(Controller.getInstance().getLogger(), Controller
							.getInstance().getConnection(), 0, (int) Controller.getInstance().getUserManager().getLocalUser()
							.getUserID(), path + "profile-" + status + ".wav");
					// The finally block closes the stream even if the existence check or the log
					// call throws.
					try {

					if (sfis.exists()) 
						isRecorded = true;
					 else 
						isRecorded = false;

					Controller.getInstance().getLogger().LogDebug(getClass(), "load", "isRecorded:" + isRecorded);
					} finally {
						sfis.close();
					}

				} catch (Exception ex) {
					// Any failure while reading is only printed. The UI update below is still
					// queued and shows whatever the arrays and isRecorded hold.
					ex.printStackTrace();
				}

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						// numSel is true when any combo currently has a selection other than index
						// 0 (no action).
						boolean numSel = false;
						JComboBox[] arr = { cboAction0, cboAction1, cboAction2, cboAction3, cboAction4, cboAction5, cboAction6,
								cboAction7, cboAction8, cboAction9, cboAction10 };

						for (int i = 0; i < arr.length; i++) {
							if (arr[i].getSelectedIndex() != 0) {
								numSel = true;
								break;
							}
						}

						// A recorded greeting shows the normal text colour and enables the active
						// checkbox when some row has an action. Without a greeting the label turns
						// to the error colour and the checkbox is disabled.
						if (isRecorded) {
							lblGreetingRecorded.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_Recorded"));
							lblGreetingRecorded.setForeground(ThemeColors.getInstance().getTextColor());

							if (numSel)
								chkProfileActive.setEnabled(true);
						} else {
							lblGreetingRecorded
								.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_NotRecorded"));

							lblGreetingRecorded.setForeground(ThemeColors.getInstance().getErrorColor());

							chkProfileActive.setEnabled(false);
						}

						// The target texts are set before the combo selections below, so the combo
						// listeners check the loaded text rather than the old text.
						txtProfileTarget0.setText(target[0]);
						txtProfileTarget1.setText(target[1]);
						txtProfileTarget2.setText(target[2]);
						txtProfileTarget3.setText(target[3]);
						txtProfileTarget4.setText(target[4]);
						txtProfileTarget5.setText(target[5]);
						txtProfileTarget6.setText(target[6]);
						txtProfileTarget7.setText(target[7]);
						txtProfileTarget8.setText(target[8]);
						txtProfileTarget9.setText(target[9]);
						txtProfileTarget10.setText(target[10]);

						txtProfileNotes0.setText(notes[0]);
						txtProfileNotes1.setText(notes[1]);
						txtProfileNotes2.setText(notes[2]);
						txtProfileNotes3.setText(notes[3]);
						txtProfileNotes4.setText(notes[4]);
						txtProfileNotes5.setText(notes[5]);
						txtProfileNotes6.setText(notes[6]);
						txtProfileNotes7.setText(notes[7]);
						txtProfileNotes8.setText(notes[8]);
						txtProfileNotes9.setText(notes[9]);
						txtProfileNotes10.setText(notes[10]);

						// Each setSelectedIndex fires that row's ActionComboListener. The listener
						// enables or disables the target field, updates isError for the row and
						// runs validateAction, which may disable and uncheck the active checkbox.
						cboAction0.setSelectedIndex(action[0]);
						cboAction1.setSelectedIndex(action[1]);
						cboAction2.setSelectedIndex(action[2]);
						cboAction3.setSelectedIndex(action[3]);
						cboAction4.setSelectedIndex(action[4]);
						cboAction5.setSelectedIndex(action[5]);
						cboAction6.setSelectedIndex(action[6]);
						cboAction7.setSelectedIndex(action[7]);
						cboAction8.setSelectedIndex(action[8]);
						cboAction9.setSelectedIndex(action[9]);
						cboAction10.setSelectedIndex(action[10]);

						// These run after the combo selections, so the loaded flags replace any
						// clearing done by validateAction during those selections.
						chkProfileActive.setSelected(isActive);
						chkProfileSkipDynamic.setSelected(isSkipGreeting);
						// Repaints the settings tree so that it reflects the row error flags the
						// combo listeners just changed.
						tree.updateUI();
					}

				});
			}
		}, true, "VMProfileConfig");
	}

	/**
	 * Works in two steps on the caller's thread. It first copies every widget into the action,
	 * target and notes arrays and the two flags, then writes them out: it inserts or updates the
	 * single profile row for this user and status, reads the existing action rows, and for each of
	 * the 11 rows updates it if changed or inserts it if missing. Any database error stops the
	 * remaining writes and is only printed.
	 */
	public void save() 
	{
		/** Get current data from input fields into objects */
		target[0] = txtProfileTarget0.getText();
		target[1] = txtProfileTarget1.getText();
		target[2] = txtProfileTarget2.getText();
		target[3] = txtProfileTarget3.getText();
		target[4] = txtProfileTarget4.getText();
		target[5] = txtProfileTarget5.getText();
		target[6] = txtProfileTarget6.getText();
		target[7] = txtProfileTarget7.getText();
		target[8] = txtProfileTarget8.getText();
		target[9] = txtProfileTarget9.getText();
		target[10] = txtProfileTarget10.getText();

		notes[0] = txtProfileNotes0.getText();
		notes[1] = txtProfileNotes1.getText();
		notes[2] = txtProfileNotes2.getText();
		notes[3] = txtProfileNotes3.getText();
		notes[4] = txtProfileNotes4.getText();
		notes[5] = txtProfileNotes5.getText();
		notes[6] = txtProfileNotes6.getText();
		notes[7] = txtProfileNotes7.getText();
		notes[8] = txtProfileNotes8.getText();
		notes[9] = txtProfileNotes9.getText();
		notes[10] = txtProfileNotes10.getText();

		action[0] = cboAction0.getSelectedIndex();
		action[1] = cboAction1.getSelectedIndex();
		action[2] = cboAction2.getSelectedIndex();
		action[3] = cboAction3.getSelectedIndex();
		action[4] = cboAction4.getSelectedIndex();
		action[5] = cboAction5.getSelectedIndex();
		action[6] = cboAction6.getSelectedIndex();
		action[7] = cboAction7.getSelectedIndex();
		action[8] = cboAction8.getSelectedIndex();
		action[9] = cboAction9.getSelectedIndex();
		action[10] = cboAction10.getSelectedIndex();

		isActive = chkProfileActive.isSelected();
		isSkipGreeting = chkProfileSkipDynamic.isSelected();

		try {
			String SQL = "SELECT * from tblvoicemailprofiles WHERE vmp_status = " + status + " AND vmp_user_id = "
					+ Controller.getInstance().getUserManager().getLocalUser().getUserID();

			IResultSet oRS = Controller.getInstance().getDatabase().getRS(SQL);

			// The profile ID used as the foreign key for every action row written below, taken
			// either from a new sequence value or from the existing row.
			long _vmp_id = 0;
			// No profile row exists yet, so a new ID is taken from the sequence and the row is
			// inserted with empty notes.
			if (!oRS.next()) {
				_vmp_id = Controller.getInstance().getDatabase().getNextSequenceValue("tblvoicemailprofiles_vmp_id_seq");
	
				SQL = "INSERT INTO tblvoicemailprofiles (" + "vmp_id, " + "vmp_user_id, " + "vmp_status, " + "vmp_active, "
						+ "vmp_skip_dynamic_greeting, " + "vmp_notes) " + "VALUES (" + _vmp_id + ", "
						+ Controller.getInstance().getUserManager().getLocalUser().getUserID() + ", " + status + ", "
						+ (isActive ? 1 : 0) + ", " + (isSkipGreeting ? 1 : 0) + ", " + "'')";
	
			} else {
				_vmp_id = oRS.getLong("vmp_id");
				SQL = "UPDATE tblvoicemailprofiles SET " + "vmp_user_id = "
						+ Controller.getInstance().getUserManager().getLocalUser().getUserID() + ", " + "vmp_status = " + status
						+ ", " + "vmp_active = " + (isActive ? 1 : 0) + ", " + "vmp_skip_dynamic_greeting = "
						+ (isSkipGreeting ? 1 : 0) + ", " + "vmp_notes = '' WHERE " + "vmp_id = " + _vmp_id;
			}

			Controller.getInstance().getDatabase().execute(SQL);

			// get the actions records for updating
			String sql = "SELECT * FROM tblvoicemailprofileactions WHERE vmpa_vmp_id=" + _vmp_id;
			IResultSet rs = Controller.getInstance().getDatabase().getRS(sql);

			String t1, t2, t3;
			// Existing action rows keyed by row index, each holding its action, params and notes
			// as strings for the comparison below.
			Hashtable<Integer, String[]> mapTemp = new Hashtable<Integer, String[]>();

			while (rs.next()) {
				t1 = rs.getInt("vmpa_action").toString();
				t2 = rs.getString("vmpa_action_params");
				t3 = rs.getString("vmpa_notes");

				// If reading vmpa_digit as an int throws, the row is filed under slot 10, the same
				// slot that load uses for the empty digit.
				int idx = 10;

				try {
					idx = rs.getInt("vmpa_digit");
				} catch (Exception ex) {
				}

				mapTemp.put(idx, new String[] { t1, t2, t3 });
			}

			String digit;
			// Rows 0 to 9 are written with their digit character and row 10 with an empty digit
			// string. This matches how load maps digits back to rows.
			for (int x = 0; x < 11; x++) {
				digit = "";
				if (x >= 0 && x < 10)
					digit += digits.charAt(x);

				if (mapTemp.get(x) != null) {
					// already have a record in the database for this action,
					// check if its changed
					t1 = mapTemp.get(x)[0];
					t2 = mapTemp.get(x)[1];
					t3 = mapTemp.get(x)[2];

					// Compares as strings, so a stored "2" equals action value 2. A row whose
					// action, target and notes are all unchanged is neither written nor audited.
					if (!t1.equals(Integer.toString(action[x])) || !t2.equals(target[x]) || !t3.equals(notes[x])) {
						// has changed, update
							sql = "UPDATE tblvoicemailprofileactions SET vmpa_action=" + action[x] + ",vmpa_action_params=E'"
									+ DBConnection.escapeString(target[x]) + "',vmpa_notes=E'" + DBConnection.escapeString(notes[x])
									+ "' WHERE vmpa_vmp_id=" + _vmp_id + " AND vmpa_digit='" + digit + "'";

						Controller.getInstance().getDatabase().execute(sql);

						// record the change!
						writeChangeRecord(200 + (status * 11) + x, t1 + "|" + t2 + "|" + t3, action[x] + "|" + target[x] + "|"
							+ notes[x]);
					}
				} 
				else {
					// record does not exist, so create it
					Controller.getInstance().getDatabase().execute(
							"INSERT INTO tblvoicemailprofileactions (vmpa_vmp_id, vmpa_digit, vmpa_action, vmpa_action_params, vmpa_notes) VALUES ("
									+ "" + _vmp_id + ", " + "'" + digit + "', " + "" + action[x] + ", " + "E'"
									+ DBConnection.escapeString(target[x]) + "', " + "E'"
									+ DBConnection.escapeString(notes[x]) + "')");

					// A newly created row is audited with an empty old value.
					writeChangeRecord(200 + (status * 11) + x, "", action[x] + "|" + target[x] + "|" + notes[x]);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Inserts one audit row: a sequence ID, the current local time as "yyyy-MM-dd HH:mm:ss", the
	 * constants 3 and 0 for application and target type, the local user ID as target, the property
	 * code, and the escaped old and new values. A failure is only logged and not rethrown, so save
	 * carries on with the next row.
	 */
	private void writeChangeRecord(int sc_property, String oldValue, String newValue) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String sql = "INSERT INTO tblsensitivitychanges (sc_id,sc_date,sc_application,sc_targettype,sc_targetid,sc_property,sc_oldvalue,sc_newvalue) VALUES("
				+ "nextval('tblsensitivitychanges_sc_id_seq'),E'"
				+ sdf.format(new Date())
				+ "',"
				+ 3
				+ ","
				+ 0
				+ ","
				+ Controller.getInstance().getUserManager().getLocalUser().getUserID()
				+ ","
				+ sc_property
				+ ",E'"
				+ DBConnection.escapeString(oldValue) + "',E'" + DBConnection.escapeString(newValue) + "')";

		// Logs the full SQL text at debug level before running it.
		Controller.getInstance().getLogger().LogDebug(getClass(), "writeChangeRecord", "SQL:" + sql);

		try {
			Controller.getInstance().getDatabase().execute(sql);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}

	}

	/**
	 * Checks a target field on every key release. An empty or non-phone-number text turns the
	 * field red and sets its row's isError flag; valid text restores the theme background and
	 * clears the flag. Both paths then repaint the tree and run validateAction.
	 */
	private class TargetKeyAdapter extends KeyAdapter {
		private ThemeTextField txtTarget;

		TargetKeyAdapter(ThemeTextField txtTarget) {
			this.txtTarget = txtTarget;
		}

		public void keyReleased(KeyEvent e) {
			if (txtTarget.getText().length() == 0 || !TypeCasting.isPhoneNumber(txtTarget.getText())) 
			{
				txtTarget.setBackground(new Color(255, 120, 120));
				
				// Finds the row by identity in targets; a field not in the array changes no flag.
				for (int i = 0; i < targets.length; i++) {
					if (txtTarget == targets[i]) {
						isError[i] = true;
						break;
					}
				}
			} 
			else 
			{
				txtTarget.setBackground(txtTarget.getBackgroundColor());

				for (int i = 0; i < targets.length; i++) 
				{
					if (txtTarget == targets[i]) 
					{
						isError[i] = false;
						break;
					}
				}
			}
			
			tree.updateUI();
			validateAction();
		}
	};

	/**
	 * Refreshes the recorded label and the active checkbox from the current widgets and flags,
	 * optionally calling load() first. When the greeting is recorded and some row has an action,
	 * the checkbox is enabled and its selection restored from isActive. validateAction then has
	 * the final say.
	 */
	public void checkProfile(boolean reload) {
		if (reload)
			load();

		boolean numSel = false;
		JComboBox[] arr = { cboAction0, cboAction1, cboAction2, cboAction3, cboAction4, cboAction5, cboAction6, cboAction7,
				cboAction8, cboAction9, cboAction10 };

		for (int i = 0; i < arr.length; i++) {
			if (arr[i].getSelectedIndex() != 0) {
				numSel = true;
				break;
			}
		}

		if (isRecorded) {
			lblGreetingRecorded.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_Recorded"));
			lblGreetingRecorded.setForeground(ThemeColors.getInstance().getTextColor());

			if (numSel) {
				chkProfileActive.setEnabled(true);
				chkProfileActive.setSelected(isActive);
			}
		} else {
			lblGreetingRecorded.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_NotRecorded"));
			lblGreetingRecorded.setForeground(ThemeColors.getInstance().getErrorColor());
			chkProfileActive.setEnabled(false);
		}

		validateAction();
	}

	/**
	 * Starts with the active checkbox disabled. It enables it again only when some row's combo is
	 * on record (index 1), or on transfer (index 2) with a non-empty target, and the greeting is
	 * recorded and some combo has an action. The transfer check only tests for non-empty text;
	 * phone-number validity is tracked in isError. Example: greeting recorded and row 4 on
	 * transfer with "1234" means enabled. All rows on no action means it stays disabled.
	 */
	private void validateAction() {
		boolean numSel = false;
		chkProfileActive.setEnabled(false);

		JComboBox[] arr = { cboAction0, cboAction1, cboAction2, cboAction3, cboAction4, cboAction5, cboAction6, cboAction7,
				cboAction8, cboAction9, cboAction10 };

		for (int i = 0; i < arr.length; i++) {
			if (arr[i].getSelectedIndex() != 0) {
				numSel = true;
				break;
			}
		}

		if (cboAction0.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction0.getSelectedIndex() == 2 && txtProfileTarget0.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction1.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction1.getSelectedIndex() == 2 && txtProfileTarget1.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction2.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction2.getSelectedIndex() == 2 && txtProfileTarget2.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction3.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction3.getSelectedIndex() == 2 && txtProfileTarget3.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction4.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction4.getSelectedIndex() == 2 && txtProfileTarget4.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction5.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction5.getSelectedIndex() == 2 && txtProfileTarget5.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction6.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction6.getSelectedIndex() == 2 && txtProfileTarget6.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction7.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction7.getSelectedIndex() == 2 && txtProfileTarget7.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded);
		}

		if (cboAction8.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction8.getSelectedIndex() == 2 && txtProfileTarget8.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction9.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction9.getSelectedIndex() == 2 && txtProfileTarget9.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction10.getSelectedIndex() == 1) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		if (cboAction10.getSelectedIndex() == 2 && txtProfileTarget10.getText().length() > 0) {
			chkProfileActive.setEnabled(isRecorded && numSel);
		}

		// A disabled checkbox is also unchecked, so save never stores a profile as active when
		// these conditions fail.
		if (!chkProfileActive.isEnabled()) 
			chkProfileActive.setSelected(false);
	}

	/**
	 * Keeps a row's target field in step with its action combo; selecting any item fires it,
	 * including the setSelectedIndex calls in load.
	 */
	private class ActionComboListener implements ActionListener {
		private ThemeComboBox combo;

		private ThemeTextField txtTarget;

		public ActionComboListener(ThemeComboBox combo, ThemeTextField txtTarget) {
			this.combo = combo;
			this.txtTarget = txtTarget;
		}

		public void actionPerformed(ActionEvent e) {
			// Transfer (index 2) enables the target field and checks its text at once, so choosing
			// transfer with an empty target flags the row right away.
			if (combo.getSelectedIndex() == 2) {
				txtTarget.setEnabled(true);
				if (txtTarget.getText().length() == 0 || !TypeCasting.isPhoneNumber(txtTarget.getText())) {
					txtTarget.setBackground(new Color(255, 120, 120));

					for (int i = 0; i < targets.length; i++) {
						if (txtTarget == targets[i]) {
							isError[i] = true;
							break;
						}
					}
				} else {
					txtTarget.setBackground(txtTarget.getBackgroundColor());

					for (int i = 0; i < targets.length; i++) {
						if (txtTarget == targets[i]) {
							isError[i] = false;
							break;
						}
					}
				}
			} else {
				// Any other action disables the target, restores its background and clears the
				// row's error, so a row can only block validation while it is set to transfer.
				txtTarget.setEnabled(false);
				txtTarget.setBackground(txtTarget.getBackgroundColor());

				for (int i = 0; i < targets.length; i++) {
					if (txtTarget == targets[i]) {
						isError[i] = false;
						break;
					}
				}
			}
			
			tree.updateUI();
			validateAction();
		}
	}

	/**
	 * The order of the items fixes what the saved action numbers mean: index 0 no action, 1
	 * record, 2 transfer. validateAction and ActionComboListener test those same indexes.
	 * removeAllItems makes a repeated call give the same three items.
	 */
	private void fillProfileActions(ThemeComboBox cbo) 
	{
		cbo.removeAllItems();
		cbo.addItem(Controller.getInstance().getDictionary().getPhrase("setup_profile_action_noAction"));
		cbo.addItem(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_record"));
		cbo.addItem(Controller.getInstance().getDictionary().getPhrase("setup_profile_action_transfer"));
	}
	
	/**
	 * Reports whether any row is flagged, without building error objects.
	 */
	public boolean isError()
	{		
		for(int i=0;i<isError.length;i++) {
			if(isError[i]) 
				return true;
		}		
		return false;
	}
	
	/**
	 * Rebuilds the error list with one SetupError per flagged row, passing the row index as text
	 * to the message phrase; a flag on row 3 passes "3" and on the "none" row passes "10". It
	 * repaints the tree and returns false when any error was added.
	 */
	public boolean checkValid()
	{
		errors.clear();
		
		for(int i=0;i<isError.length;i++) {
			if(isError[i]) 
				errors.add(new SetupError(0,Controller.getInstance().getDictionary().getPhrase("profile_transfer_err",Integer.toString(i))));
		}
	
		tree.updateUI();
		
		if(errors.size()>0) 
			return false;
		
		return true;
	}
	
	/**
	 * Returns the live list, which the next checkValid call clears and refills.
	 */
	public Vector<SetupError> getSetupErrors() 
	{
		return errors;
	}
} // end VMProfileConfigItem
