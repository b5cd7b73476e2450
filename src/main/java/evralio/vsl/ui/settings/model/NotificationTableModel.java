package evralio.vsl.ui.settings.model;

import com.evralio.application.Application;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The channels (outbound call, SMS, email) a user is told by, one row per occasion, stored in
 * tblusernotificationchannels under the notification type (1 missed call, 2 voicemail). Column 0
 * names the row; the others are one channel each.
 */
class NotificationTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	static final int OUTBOUND = 0, SMS = 1, EMAIL = 2;
	private static final String[] CHANNELS = { "setup_notification_type_outbound", "setup_notification_type_sms",
			"setup_notification_type_email" };

	private final ConfigItem item;
	private final int type;
	private final String[] rows;
	private final int[] channels;
	boolean[] outboundArray, smsArray, emailArray;

	/** rows are phrase keys; a changed cell re-checks the item. */
	NotificationTableModel(ConfigItem item, int type, String[] rows, int... channels) {
		this.item = item;
		this.type = type;
		this.rows = rows;
		this.channels = channels;
		outboundArray = new boolean[rows.length];
		smsArray = new boolean[rows.length];
		emailArray = new boolean[rows.length];
	}

	private boolean[] channel(int column) {
		int channel = channels[column - 1];
		return channel == OUTBOUND ? outboundArray : channel == SMS ? smsArray : emailArray;
	}

	public int getRowCount() {
		return rows.length;
	}

	public int getColumnCount() {
		return channels.length + 1;
	}

	public String getColumnName(int column) {
		return column == 0 ? "" : Controller.getInstance().getDictionary().getPhrase(CHANNELS[channels[column - 1]]);
	}

	public Class<?> getColumnClass(int column) {
		return column == 0 ? String.class : Boolean.class;
	}

	public boolean isCellEditable(int row, int column) {
		return column > 0;
	}

	public Object getValueAt(int row, int column) {
		return column == 0 ? Application.getPhrase(rows[row], rows[row]) : channel(column)[row];
	}

	public void setValueAt(Object value, int row, int column) {
		channel(column)[row] = (Boolean) value;
		fireTableCellUpdated(row, column);
		// after the table has finished editing, as the item repaints the table
		SwingUtilities.invokeLater(() -> item.checkValid());
	}

	private static boolean any(boolean[] flags) {
		for (boolean flag : flags)
			if (flag)
				return true;
		return false;
	}

	public boolean isOutboundSelected() {
		return any(outboundArray);
	}

	public boolean isSmsSelected() {
		return any(smsArray);
	}

	public boolean isEmailSelected() {
		return any(emailArray);
	}

	private int userID() {
		return (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}

	public void load() {
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblusernotificationchannels WHERE unc_user_id=? AND unc_type=?",
					userID(), type);
			while (rs.next()) {
				int row = rs.getInt("unc_row");
				if (row < rows.length) {
					outboundArray[row] = rs.getInt("unc_outbound") == 1;
					smsArray[row] = rs.getInt("unc_sms") == 1;
					emailArray[row] = rs.getInt("unc_email") == 1;
				}
			}
			fireTableDataChanged();
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public void save() {
		try {
			DBConnection db = Controller.getInstance().getDatabase();
			for (int row = 0; row < rows.length; row++)
				db.execute("INSERT INTO tblusernotificationchannels VALUES (?,?,?,?,?,?) ON CONFLICT (unc_user_id, unc_type, unc_row)"
						+ " DO UPDATE SET unc_outbound=EXCLUDED.unc_outbound, unc_sms=EXCLUDED.unc_sms, unc_email=EXCLUDED.unc_email",
						userID(), type, row, outboundArray[row] ? 1 : 0, smsArray[row] ? 1 : 0, emailArray[row] ? 1 : 0);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}
}
