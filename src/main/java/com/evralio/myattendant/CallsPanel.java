package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallEventAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The attendant's current calls, kept in step with the call manager. A double click answers a
 * ringing call or hangs up an own outgoing one; a call dragged onto a BLF button is transferred
 * there (flavor "CallItem").
 */
public class CallsPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private DefaultListModel<CallEntry> calls = new DefaultListModel<CallEntry>();
	private JList<CallEntry> list = new JList<CallEntry>(calls);

	public CallsPanel() {
		super(new BorderLayout());
		setOpaque(false);
		JLabel title = new JLabel(Application.getPhrase("generic_calls", "Calls"));
		title.setFont(ThemeFonts.getFont16Bold());
		title.setForeground(ThemeColors.getInstance().getTextColor());
		title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		list.setOpaque(false);
		list.setCellRenderer(new CallRenderer());
		list.setDragEnabled(true);
		list.setTransferHandler(new CallTransferHandler());
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				CallEntry call = list.getSelectedValue();
				if (e.getClickCount() == 2 && call != null && (call.getCallState() == 1 || call.getCallState() == 5)) {
					if (call.isOutboundCall())
						Controller.getInstance().getCallManager().releaseCall(call.getConnectionID());
					else
						Controller.getInstance().getCallManager().answerCall(Application.getInstance().getMainWindow(), call.getConnectionID());
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(title, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		Controller.getInstance().getCallManager().subscribe(new CallEventAdapter() {
			@Override
			public void OnEventNewCall(CallEntry call) {
				reload();
			}

			@Override
			public void OnEventCallStateChanged(CallEntry call, int oldState, int newState) {
				reload();
			}

			@Override
			public void OnEventCallInformationChanged(CallEntry call) {
				reload();
			}

			@Override
			public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
				reload();
			}
		});
		reload();
	}

	/**
	 * Refills the list from the call manager on the event thread, keeping the selected call.
	 */
	private void reload() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CallEntry selected = list.getSelectedValue();
				calls.clear();
				for (int i = 0; i < Controller.getInstance().getCallManager().getCalls().size(); i++)
					calls.addElement(Controller.getInstance().getCallManager().getCalls().get(i));
				list.setSelectedValue(selected, false);
			}
		});
	}

	/**
	 * Name and number of the other party, with an icon for ringing, held, parked or talking.
	 */
	private static class CallRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			CallEntry call = (CallEntry) value;
			String name = call.getAssociatedContact() != null ? call.getAssociatedContact().getContactFullName() : "";
			String number = Application.getDisplayNumber(call.isOutboundCall() ? call.getCalledNumber() : call.getCallingNumber());
			setText("<html><b>" + name + "</b><br>" + number + "</html>");
			int state = call.getCallState();
			setIcon(ThemeIcons.getInstance().getThemeIcon(state == 1 || state == 5 ? "DEVICE_MobileRinging" : state == 6 || state == 7 ? "DEVICE_Hold"
					: state == 10 ? "DEVICE_Parked" : "DEVICE_MobileTalking", 24));
			setFont(ThemeFonts.getFont12());
			setOpaque(isSelected);
			setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
			return this;
		}
	}

	/**
	 * Drags the selected call itself, for drop targets in the same application.
	 */
	private class CallTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		@Override
		public int getSourceActions(JComponent c) {
			return COPY;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			final CallEntry call = list.getSelectedValue();
			if (call == null)
				return null;
			final DataFlavor flavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CallEntry.class.getName(), "CallItem");
			return new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { flavor };
				}

				public boolean isDataFlavorSupported(DataFlavor f) {
					return flavor.equals(f);
				}

				public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
					if (!flavor.equals(f))
						throw new UnsupportedFlavorException(f);
					return call;
				}
			};
		}
	}
}
