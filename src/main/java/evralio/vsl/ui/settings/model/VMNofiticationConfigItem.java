/*
 * Builds and backs a settings panel for voicemail notifications. It holds a table of outbound, SMS
 * and email selections driven by VMNotificationTableModel, a choice between business hours and
 * twenty-four hours, an outbound number field and five retry fields. load copies the model, the
 * SMS provider setting, the user's outbound number and the retry row from the database into the
 * widgets, and save writes them back. checkValid rebuilds the shared error list and is rerun on
 * outbound typing and on configChanged. getComponent applies the lock state to the one panel it
 * always returns, and the SMS provider rule reads a value that only load sets.
 */
package evralio.vsl.ui.settings.model;

import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableCellRenderer;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import old.etellicom.vsl.ui.components.LimitedTextField;
import old.etellicom.vsl.ui.components.SFGLabel;

public class VMNofiticationConfigItem extends ConfigItem implements ConfigChangedListener {

    /**
     * Single panel with a null layout. Every widget is placed by absolute bounds in the
     * constructor, and getComponent hands out this same instance on every call.
     */
    private JPanel pnl = new JPanel();
    private VMNotificationTableModel vmNotificationTblModel = null;
    private CustomTable vmTableNotifications = null;
    private SFGLabel lblNotificationTimes = null;
    private JRadioButton optNotifyBusiness = null;
    private JRadioButton optNotifyTwentyFour = null;
    private SFGLabel lblNotificationFirst = null;
    private SFGLabel lblNotificationSecond = null;
    private SFGLabel lblNotificationThird = null;
    private SFGLabel lblNotificationSubsequent = null;
    private SFGLabel lblNotificationMax = null;
    private JTextField txtNotificationFirst = null;
    private JTextField txtNotificationSecond = null;
    private JTextField txtNotificationThird = null;
    private JTextField txtNotificationSubsequent = null;
    private JTextField txtNotificationMax = null;
    private JTextField txtOuboundNotifications = null;
    private SFGLabel lblMinutes = null;
    private SFGLabel lblMinutes1 = null;
    private SFGLabel lblMinutes2 = null;
    private SFGLabel lblMinutes3 = null;
    private SFGLabel lblMaximum = null;
    private SFGLabel lblNotificationNumber = null;
    private SFGLabel lblGreetingRecorded = null;

    private SFGLabel lblLocked = null;

    private JTree tree;

    /**
     * Filled only by checkValid, which clears it first. getSetupErrors returns this very vector,
     * so callers see each rebuild.
     */
    private Vector<SetupError> errors = new Vector<SetupError>();

    /**
     * Neighbouring config items. Only the live text of their text fields is read, to decide
     * whether SMS or email can be sent, not any saved value.
     */
    private ConfigItem mobile;
    private ConfigItem email;
    /**
     * Set by load from the "sms_provider" system data. It stays null until load succeeds, and
     * while it is null or empty, selecting SMS in the table yields an error.
     */
    private String strSmsProvider;

    /**
     * Builds every widget and adds it to the panel without reading the database. Fields keep their
     * defaults ("5" for the three retry times and subsequent, "3" for the maximum, twenty-four
     * hours selected) until load overwrites them.
     */
    public VMNofiticationConfigItem(JTree tree, String name, ConfigItem mobile, ConfigItem email) {
        super(name, "", ConfigSource.TBLUSERCONFIG, "notification", UIType.OTHER);
        this.tree = tree;
        this.mobile = mobile;
        this.email = email;

        lblLocked = new SFGLabel();
        lblLocked.setBounds(0, 0, 16, 16);

        // The model is given this item so it can refer back to it. It must exist before the table
        // is configured, because packColumns sizes columns from the model's contents.
        vmNotificationTblModel = new VMNotificationTableModel(this);
        vmTableNotifications = new CustomTable();
        vmTableNotifications.setDefaultRenderer(Object.class, new CustomTableCellRenderer());
        vmTableNotifications.setDefaultRenderer(Boolean.class, new CustomBooleanRenderer());
        vmTableNotifications.getTableHeader().setResizingAllowed(true);
        vmTableNotifications.getTableHeader().setReorderingAllowed(false);
        vmTableNotifications.setModel(vmNotificationTblModel);
        vmTableNotifications.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        vmTableNotifications.setShowGrid(true);
        vmTableNotifications.getTableHeader().setFont(vmTableNotifications.getTableHeader().getFont().deriveFont(10f));
        vmTableNotifications.setCustomHeader();
        // Columns are packed once, here, so widths come from the model as it stands at
        // construction, before load fills it. With auto-resize off, columns wider than 670 pixels
        // in total scroll horizontally.
        CustomTable.packColumns(vmTableNotifications, 24);
        vmTableNotifications.getTableHeader().setPreferredSize(new Dimension(vmTableNotifications.getPreferredSize().width, 35));

        JScrollPane spVM = new JScrollPane(vmTableNotifications);
        spVM.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        int scrollbarHeight = spVM.getHorizontalScrollBar().getPreferredSize().height;

        System.out.println("Horizontal scrollbar height: " + scrollbarHeight);
        // Guards against a look and feel that reports no preferred height. Without it the pane
        // would be sized as if no horizontal scrollbar could appear, so a fallback of 17 pixels is
        // used instead.
        if (scrollbarHeight < 1) {
            scrollbarHeight = 17;
        }

        // The pane height adds the scrollbar to the table area, so the last row is not hidden
        // behind it. For example, with a 15 pixel scrollbar the pane is 153 pixels high off macOS
        // and 155 on it.
        spVM.setBounds(0, 20, 670, Versions.mac ? (140 + scrollbarHeight) : (138 + scrollbarHeight));
        spVM.setOpaque(true);
        spVM.getViewport().setOpaque(true);


        pnl.setOpaque(false);

        Font font10 = UIManager.getFont("Label.font").deriveFont(10f);
        int height = 25;
        int x = 332;
        int width = 229;
        lblNotificationTimes = new SFGLabel();
        lblNotificationTimes.setBounds(new Rectangle(21, 183, width, height));
        lblNotificationTimes.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_labelTimes") + ":");
        optNotifyBusiness = new JRadioButton();
        optNotifyBusiness.setBounds(new Rectangle(17, 209, width, height));
        optNotifyBusiness.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_periodBusinessHours"));
        optNotifyBusiness.setFont(font10);
        optNotifyBusiness.setOpaque(false);
        // The two radio buttons share no ButtonGroup. These listeners keep them exclusive:
        // selecting one clears the other. save stores 1 only when the twenty-four hour button is
        // selected and 0 in every other state.
        optNotifyBusiness.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (optNotifyBusiness.isSelected()) {
                    optNotifyTwentyFour.setSelected(false);
                }
            }
        });
        optNotifyTwentyFour = new JRadioButton();
        optNotifyTwentyFour.setBounds(new Rectangle(17, 229, width, height));
        optNotifyTwentyFour.setFont(font10);
        optNotifyTwentyFour.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_period24Hours"));
        optNotifyTwentyFour.setOpaque(false);
        optNotifyTwentyFour.setSelected(true);
        optNotifyTwentyFour.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (optNotifyTwentyFour.isSelected()) {
                    optNotifyBusiness.setSelected(false);
                }
            }
        });

        lblNotificationNumber = new SFGLabel();
        lblNotificationNumber.setBounds(new Rectangle(400, 183, width, height));
        lblNotificationNumber.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_OutboundNumber"));
        txtOuboundNotifications = new LimitedTextField(50);
        txtOuboundNotifications.setBounds(new Rectangle(400, 205, width, height));
        txtOuboundNotifications.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // Typed characters outside digits and '+' are consumed, so they never reach the
                // field. Text placed in the field by other means, such as load's setText, is not
                // filtered here.
                if (e.isActionKey()) {
                    return;
                }

                if ("01234567890+".indexOf(e.getKeyChar()) == -1) {
                    e.consume();
                }
            }

            // Validation reruns after each key release, so outbound errors appear and clear as the
            // user types. checkOutbound skips it while the table is disabled.
            public void keyReleased(KeyEvent e) {
                checkOutbound();
            }
        });

        // The right column of labels sits at x = 332, 100 pixels wide. The rows are at y = 278,
        // 308, 340, 370 and 400, beside the retry fields. The bottom row says retries instead of
        // minutes because it belongs to the maximum field.
        width = 100;
        lblMaximum = new SFGLabel();
        lblMaximum.setBounds(new Rectangle(x, 400, width, height));
        lblMaximum.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_labelRetries"));
        lblMaximum.setFont(font10);

        lblMinutes3 = new SFGLabel();
        lblMinutes3.setBounds(new Rectangle(x, 370, width, height));
        lblMinutes3.setText(Controller.getInstance().getDictionary().getPhrase("conference_menu_conference_extend_minutes", ""));
        lblMinutes3.setFont(font10);
        lblMinutes2 = new SFGLabel();
        lblMinutes2.setBounds(new Rectangle(x, 340, width, height));
        lblMinutes2.setText(Controller.getInstance().getDictionary().getPhrase("conference_menu_conference_extend_minutes", ""));
        lblMinutes2.setFont(font10);
        lblMinutes1 = new SFGLabel();
        lblMinutes1.setBounds(new Rectangle(x, 308, width, height));
        lblMinutes1.setText(Controller.getInstance().getDictionary().getPhrase("conference_menu_conference_extend_minutes", ""));
        lblMinutes1.setFont(font10);
        lblMinutes = new SFGLabel();
        lblMinutes.setBounds(new Rectangle(x, 278, width, height));
        lblMinutes.setFont(font10);
        lblMinutes.setText(Controller.getInstance().getDictionary().getPhrase("conference_menu_conference_extend_minutes", ""));
        lblNotificationMax = new SFGLabel();
        // x and width are reset here so the left column of captions lines up at x = 21 with the
        // 229-pixel width used for the upper widgets.
        x = 21;
        width = 229;
        lblNotificationMax.setBounds(new Rectangle(x, 400, width, height));
        lblNotificationMax.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_MaximumNotifications") + ":");
        lblNotificationMax.setFont(font10);
        lblNotificationSubsequent = new SFGLabel();
        lblNotificationSubsequent.setBounds(new Rectangle(x, 370, width, height));
        lblNotificationSubsequent.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_timeSubsequent") + ":");
        lblNotificationSubsequent.setFont(font10);
        lblNotificationThird = new SFGLabel();
        lblNotificationThird.setBounds(new Rectangle(x, 340, width, height));
        lblNotificationThird.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_timeThird") + ":");
        lblNotificationThird.setFont(font10);
        lblNotificationSecond = new SFGLabel();
        lblNotificationSecond.setBounds(new Rectangle(x, 308, width, height));
        lblNotificationSecond.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_timeSecond") + ":");
        lblNotificationSecond.setFont(font10);
        lblNotificationFirst = new SFGLabel();
        lblNotificationFirst.setBounds(new Rectangle(x, 278, width, height));
        lblNotificationFirst.setFont(font10);
        lblNotificationFirst.setText(Controller.getInstance().getDictionary().getPhrase("setup_notification_timeFirst") + ":");
        // Retry fields sit in one 72-pixel column at x = 254, stepping 30 pixels from y = 278 to
        // 398. The initial texts are only defaults until load finds a stored row.
        txtNotificationFirst = new JTextField("5");
        txtNotificationFirst.setBounds(new Rectangle(254, 278, 72, 25));
        txtNotificationSecond = new JTextField("5");
        txtNotificationSecond.setBounds(new Rectangle(254, 308, 72, 25));
        txtNotificationThird = new JTextField("5");
        txtNotificationThird.setBounds(new Rectangle(254, 338, 72, 25));
        txtNotificationSubsequent = new JTextField("5");
        txtNotificationSubsequent.setBounds(new Rectangle(254, 368, 72, 25));
        txtNotificationMax = new JTextField("3");
        txtNotificationMax.setBounds(new Rectangle(254, 398, 72, 25));

        lblGreetingRecorded = new SFGLabel();
        lblGreetingRecorded.setBounds(new Rectangle(215, 438, 300, 17));
        lblGreetingRecorded.setHorizontalAlignment(SwingConstants.RIGHT);
        lblGreetingRecorded.setFont(new Font("Dialog", Font.PLAIN, 12));
        lblGreetingRecorded.setText(Controller.getInstance().getDictionary().getPhrase("setup_profile_NotRecorded"));


        // With a null layout, nothing is sized or moved automatically. A widget added without
        // setBounds would have zero size and stay invisible.
        pnl.setLayout(null);
        pnl.add(lblLocked);
        pnl.add(spVM);
        pnl.add(lblNotificationTimes);
        pnl.add(optNotifyBusiness);
        pnl.add(optNotifyTwentyFour);
        pnl.add(lblNotificationNumber);
        pnl.add(txtOuboundNotifications);
        pnl.add(lblMaximum);
        pnl.add(lblMinutes3);
        pnl.add(lblMinutes2);
        pnl.add(lblMinutes1);
        pnl.add(lblMinutes);
        pnl.add(lblNotificationMax);
        pnl.add(lblNotificationSubsequent);
        pnl.add(lblNotificationThird);
        pnl.add(lblNotificationSecond);
        pnl.add(lblNotificationFirst);
        pnl.add(lblNotificationTimes);
        pnl.add(txtNotificationFirst);
        pnl.add(txtNotificationSecond);
        pnl.add(txtNotificationThird);
        pnl.add(txtNotificationSubsequent);
        pnl.add(txtNotificationMax);
    }


    /**
     * Called on every key release in the outbound field. Validation is tied to the table's enabled
     * state, which getComponent clears when the panel is locked, so locked panels are not
     * revalidated while typing.
     */
    private void checkOutbound() {
        if (vmTableNotifications.isEnabled()) {
            checkValid();
        }
    }
    

    /**
     * The outbound number field is enabled in both branches. Locking disables only the table, the
     * schedule buttons and the retry fields. Because checkValid skips disabled retry fields, a
     * locked panel never reports an invalid retry number.
     */
    public JComponent getComponent(LayoutInfo layout, boolean lockedNotiVM) {


        vmTableNotifications.setEnabled(true);

        // Locking shows the theme's lock icon in the 16x16 label at the panel's top-left corner.
        // Unlocking clears the icon, so the same panel can be switched back and forth between
        // calls.
        if (lockedNotiVM) {
            lblLocked.setIcon(ThemeIcons.getInstance().getLockedIcon());
            vmTableNotifications.setEnabled(false);
            optNotifyBusiness.setEnabled(false);
            optNotifyTwentyFour.setEnabled(false);
            txtNotificationFirst.setEnabled(false);
            txtNotificationSecond.setEnabled(false);
            txtNotificationThird.setEnabled(false);
            txtNotificationSubsequent.setEnabled(false);
            txtNotificationMax.setEnabled(false);
            txtOuboundNotifications.setEnabled(true);
        } else {
            lblLocked.setIcon(null);
            vmTableNotifications.setEnabled(true);
            optNotifyBusiness.setEnabled(true);
            optNotifyTwentyFour.setEnabled(true);
            txtNotificationFirst.setEnabled(true);
            txtNotificationSecond.setEnabled(true);
            txtNotificationThird.setEnabled(true);
            txtNotificationSubsequent.setEnabled(true);
            txtNotificationMax.setEnabled(true);
            txtOuboundNotifications.setEnabled(true);
        }


        return pnl;
    }

    /**
     * The model is loaded first, so its arrays are current for both the log lines and checkValid's
     * selection checks.
     */
    public void load() {
        vmNotificationTblModel.load();

        String strSms = "";
        String strOutbound = "";
        String strEmail = "";

        // The loop is bounded by outboundArray's length and indexes smsArray and emailArray with
        // the same index. The other two arrays must therefore be at least as long. Each element is
        // followed by a comma, so two entries a and b log as "a,b,".
        for (int i = 0; i < vmNotificationTblModel.outboundArray.length; i++) {
            strSms = strSms + vmNotificationTblModel.smsArray[i] + ",";
            strOutbound = strOutbound + vmNotificationTblModel.outboundArray[i] + ",";
            strEmail = strEmail + vmNotificationTblModel.emailArray[i] + ",";
        }

        Controller.getInstance().getLogger().LogStandard(this.getClass(), "load()", "outbound:" + strOutbound);
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "load()", "sms:" + strSms);
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "load()", "email:" + strEmail);


        // The provider is read before checkValid so the SMS provider rule sees the current value.
        // If any step in this block throws, the outbound field keeps its text and no validation
        // happens here. The retry block below still runs.
        try {

            strSmsProvider = Controller.getInstance().getUserManager().getUserSettings().getSystemData("sms_provider");

            //outbound notifications
            String sql = "SELECT * FROM tblusers WHERE user_id=" + Controller.getInstance().getUserManager().getLocalUser().getUserID();

            IResultSet rs = Controller.getInstance().getDatabase().getRS(sql);

            if (rs.next()) {
                // Only the first matching user row is used. The stored value is passed through
                // PhoneNumber's getPureNumber before display.
                txtOuboundNotifications.setText(new PhoneNumber(rs.getString("user_message_outbound")).getPureNumber());
            }

            checkValid();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblusernotifications WHERE notification_type=2 AND notification_user_id = " + Controller.getInstance().getUserManager().getLocalUser().getUserID());

            if (rs.next()) {
                txtNotificationFirst.setText(rs.getString("notification_retry_1"));
                txtNotificationSecond.setText(rs.getString("notification_retry_2"));
                txtNotificationThird.setText(rs.getString("notification_retry_3"));
                txtNotificationMax.setText(rs.getString("notification_retry_max"));
                txtNotificationSubsequent.setText(rs.getString("notification_retry_subsequent"));
                // A stored schedule of 1 selects twenty-four hours, and any other value selects
                // business hours. This mirrors save, which writes 1 or 0 from the twenty-four hour
                // button.
                if (rs.getInt("notification_schedule").intValue() == 1) {
                    optNotifyTwentyFour.setSelected(true);
                    optNotifyBusiness.setSelected(false);
                } else {
                    optNotifyTwentyFour.setSelected(false);
                    optNotifyBusiness.setSelected(true);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The model is saved before the outbound number and retry rows. Each database write has its
     * own try block, so a failure in the outbound update does not stop the notification row from
     * being written, and neither rethrows.
     */
    public void save() {
        vmNotificationTblModel.save();
        try {

            String sql = "UPDATE tblusers SET  user_message_outbound=E'U" + DBConnection.escapeString(txtOuboundNotifications.getText()) + "'" +
                    " WHERE user_id=" + Controller.getInstance().getUserManager().getLocalUser().getUserID();

            Controller.getInstance().getDatabase().execute(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The existing row is looked up first to choose between UPDATE and INSERT, so at most
            // one row per user for this notification type is created by this method.
            IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblusernotifications WHERE notification_type=2 AND notification_user_id = " + Controller.getInstance().getUserManager().getLocalUser().getUserID());
            String sql = "";
            // retry values are inserted unquoted, so they are parsed as numbers
            if (rs.next()) {
                // Locked text that is not an integer (checkValid refuses editable text) throws
                // before any SQL runs and is caught below.
                // Nothing is then written to tblusernotifications, while the outbound number above
                // has already been saved.
                sql = "UPDATE tblusernotifications SET notification_retry_1=" + Integer.parseInt(txtNotificationFirst.getText().trim()) +
                        " ,notification_retry_2=" + Integer.parseInt(txtNotificationSecond.getText().trim()) +
                        " ,notification_retry_3=" + Integer.parseInt(txtNotificationThird.getText().trim()) +
                        " ,notification_retry_max=" + Integer.parseInt(txtNotificationMax.getText().trim()) +
                        " ,notification_retry_subsequent=" + Integer.parseInt(txtNotificationSubsequent.getText().trim()) +
                        " ,notification_schedule=" + (optNotifyTwentyFour.isSelected() ? "1" : "0") +
                        " WHERE notification_type=2 AND notification_user_id = " + Controller.getInstance().getUserManager().getLocalUser().getUserID();
            } else {
                // The INSERT gives no column list, so the values must follow the table's column
                // order. That order is the sequence id, type 2, user id, retries one to three,
                // subsequent, maximum, and schedule. Subsequent comes before maximum here, unlike
                // in the UPDATE above.
                sql = "INSERT INTO tblusernotifications VALUES (nextval('tblusernotifications_notification_id_seq'),2," +
                        Controller.getInstance().getUserManager().getLocalUser().getUserID() + "," +
                        Integer.parseInt(txtNotificationFirst.getText().trim()) + "," +
                        Integer.parseInt(txtNotificationSecond.getText().trim()) + "," +
                        Integer.parseInt(txtNotificationThird.getText().trim()) + "," +
                        Integer.parseInt(txtNotificationSubsequent.getText().trim()) + "," +
                        Integer.parseInt(txtNotificationMax.getText().trim()) + "," +
                        (optNotifyTwentyFour.isSelected() ? "1" : "0") + ")";
            }

            Controller.getInstance().getDatabase().execute(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Both the source item and the old and new values are ignored. Any change reported to this
     * listener simply reruns the full validation.
     */
    public void configChanged(ConfigItem src, String oldValue, String newValue) {
        checkValid();
    }

    /**
     * Rebuilds the error list from scratch on every call. Every rule adds severity 1 but the retry
     * one, whose severity 0 refuses the save. SMS
     * needs both a mobile number and a provider, so two SMS errors can appear together. Returns
     * true only when no rule added an error.
     */
    public boolean checkValid() {
        // Clearing first means errors from earlier calls never linger. An error resolved by the
        // user disappears on the next call.
        errors.clear();

        if (vmNotificationTblModel.isEmailSelected() && (email.getTextField().getText() == null || email.getTextField().getText().length() == 0)) {
            errors.add(new SetupError(1, Controller.getInstance().getDictionary().getPhrase("notierr_email")));
        }
        if (vmNotificationTblModel.isSmsSelected() && (mobile.getTextField().getText() == null || mobile.getTextField().getText().length() == 0)) {
            errors.add(new SetupError(1, Controller.getInstance().getDictionary().getPhrase("notierr_sms2")));
        }
        if (vmNotificationTblModel.isOutboundSelected() && (txtOuboundNotifications.getText() == null || txtOuboundNotifications.getText().length() == 0)) {
            errors.add(new SetupError(1, Controller.getInstance().getDictionary().getPhrase("notierr_outbound")));
        }
        try {
            if (vmNotificationTblModel.isSmsSelected() && (strSmsProvider == null || strSmsProvider.length() == 0)) {
                errors.add(new SetupError(1, Controller.getInstance().getDictionary().getPhrase("notierr_sms1")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The retry settings are stored as numbers, so an editable one that is not refuses the save.
        for (JTextField retry : new JTextField[] { txtNotificationFirst, txtNotificationSecond, txtNotificationThird, txtNotificationMax, txtNotificationSubsequent }) {
            try {
                if (retry.isEnabled())
                    Integer.parseInt(retry.getText().trim());
            } catch (NumberFormatException ex) {
                errors.add(new SetupError(0, Controller.getInstance().getDictionary().getPhrase("invalid_number")));
                break;
            }
        }

        // updateUI reinstalls each component's look-and-feel delegate, forcing the tree and the
        // table to be laid out and redrawn after every check.
        tree.updateUI();
        vmTableNotifications.updateUI();

        // Any entry makes the result false, including the severity 1 warnings. A missing email
        // address alone therefore makes this return false, even though only severity 0 refuses the
        // save.
        if (errors.size() > 0) {
            return false;
        }

        return true;
    }

    /**
     * Checks the same four warnings as checkValid but leaves the error list and the display
     * untouched. The two methods must be kept in step.
     */
    public boolean isWarning() {
        // Unlike checkValid, this never reads the retry fields. A non-numeric retry value alone
        // leaves the result false here, while checkValid returns false for it.
        boolean result = false;
        if (vmNotificationTblModel.isEmailSelected() && (email.getTextField().getText() == null || email.getTextField().getText().length() == 0)) {
            result = true;
        }
        if (vmNotificationTblModel.isSmsSelected() && (mobile.getTextField().getText() == null || mobile.getTextField().getText().length() == 0)) {
            result = true;
        }
        if (vmNotificationTblModel.isOutboundSelected() && (txtOuboundNotifications.getText() == null || txtOuboundNotifications.getText().length() == 0)) {
            result = true;
        }
        try {
            if (vmNotificationTblModel.isSmsSelected() && (strSmsProvider == null || strSmsProvider.length() == 0)) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the field itself, not a copy. Its contents reflect the most recent checkValid call
     * and are replaced by the next one.
     */
    public Vector<SetupError> getSetupErrors() {
        return errors;
    }
}
