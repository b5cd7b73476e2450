package old.etellicom.vsl.ui.traypop;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallEventAdapter;
import evralio.vsl.backend.fax.FaxEntry;
import evralio.vsl.backend.fax.IFaxListener;
import evralio.vsl.backend.fax.SpoolJob;
import evralio.vsl.backend.schedulecalls.IScheduledCall;
import evralio.vsl.backend.schedulecalls.ScheduleCallItem;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.voicemail.IVoiceMailListener;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import old.etellicom.vsl.ui.traypop.handlers.SpoolHandler;
import old.etellicom.vsl.ui.traypop.handlers.UserHandler;
import old.etellicom.vsl.ui.traypop.model.CallAvailabiltyTraypopModel;
import old.etellicom.vsl.ui.traypop.model.CallTrayPopModel;
import old.etellicom.vsl.ui.traypop.model.FaxTrayPopModel;
import old.etellicom.vsl.ui.traypop.model.PresenceChangeTraypopModel;
import old.etellicom.vsl.ui.traypop.model.TraypopModel;
import old.etellicom.vsl.ui.traypop.model.VoiceMailTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewMissCallPopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewScheduleCallTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewSpoolJobTraypopModel;

/**
 * Opens, updates and closes the tray pops: small windows stacked upwards from the bottom right
 * corner of the main window's screen, the oldest at the bottom. It listens to the managers for
 * the events behind the pops. Pops are made, changed and closed on the event dispatch thread; the
 * list of open pops is guarded by this object, which UserHandler locks too.
 */
public class TraypopManager implements ITraypopManager {

	private final MainWindow mainWindow;
	private final Map<ITraypopModel, TraypopDialog> pops = new LinkedHashMap<ITraypopModel, TraypopDialog>();

	public TraypopManager(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
		Controller ctl = Controller.getInstance();
		ctl.getUserManager().subscribe(new UserHandler(this));
		ctl.getFaxManager().addSpoolListener(new SpoolHandler(this));
		ctl.getFaxManager().addFaxListener(new FaxHandler());
		ctl.getCallManager().subscribe(new CallHandler());
		ctl.getVoiceMailManager().addVMListener(new VoiceMailHandler());
		ctl.getScheduleCallManager().addScheduledCallListener(new ScheduleHandler());
	}

	/** Open (missed) calls are shown unless conversation tracking is off. */
	public boolean showOpenCalls() {
		return Application.getInstance().showOpenCalls();
	}

	public void showMissCallTraypop() {
		showOnce(NewMissCallPopModel.class, NewMissCallPopModel::new);
	}

	@Override
	public void showPresenceChangeTraypop() {
		showOnce(PresenceChangeTraypopModel.class, () -> new PresenceChangeTraypopModel(
				Controller.getInstance().getUserManager().getLocalUser().getUserPresence()));
	}

	@Override
	public void showSpoolJobTraypop(SpoolJob job) {
		EventQueue.invokeLater(() -> show(new NewSpoolJobTraypopModel(job)));
	}

	@Override
	public void showCallAvailabiltyTraypop(UserItem user, boolean available) {
		if (option("traypop_availability"))
			EventQueue.invokeLater(() -> show(new CallAvailabiltyTraypopModel(user, available)));
	}

	@Override
	public ITraypopModel getTraypop(Class<?> type) {
		ITraypopModel[] models = getTraypops(type);
		return models.length > 0 ? models[0] : null;
	}

	@Override
	public synchronized ITraypopModel[] getTraypops(Class<?> type) {
		List<ITraypopModel> models = new ArrayList<ITraypopModel>();
		for (ITraypopModel model : pops.keySet()) {
			if (type == null || type.isInstance(model)) {
				models.add(model);
			}
		}
		return models.toArray(new ITraypopModel[0]);
	}

	@Override
	public void updateTraypop(ITraypopModel model, int presence) {
		if (model instanceof PresenceChangeTraypopModel) {
			((PresenceChangeTraypopModel) model).setPresence(presence);
		}
		updateTraypop(model);
	}

	@Override
	public void updateTraypop(ITraypopModel model) {
		EventQueue.invokeLater(() -> {
			model.updateData();
			arrange();
		});
	}

	public void removeTraypop(ITraypopModel model) {
		EventQueue.invokeLater(() -> remove(model));
	}

	public void removeCallTraypop(CallEntry entry) {
		callPops(entry, true);
	}

	public void removeAll() {
		EventQueue.invokeLater(() -> {
			for (ITraypopModel model : getTraypops(null)) {
				remove(model);
			}
		});
	}

	/** An option of the Notifications page: on unless unticked. */
	private static boolean option(String key) {
		return !Application.getInstance().getClientSettings().getString(key).equals("0");
	}

	/** Opens a pop of the type, or updates the one already open. */
	private void showOnce(Class<?> type, Supplier<TraypopModel> maker) {
		EventQueue.invokeLater(() -> {
			ITraypopModel model = getTraypop(type);
			if (model == null) {
				show(maker.get());
			} else {
				model.updateData();
			}
		});
	}

	private void show(TraypopModel model) {
		TraypopDialog dialog = new TraypopDialog();
		model.setView(dialog);
		model.updateData();
		dialog.getRootPanel().getBtnClose().addActionListener(e -> remove(model));
		synchronized (this) {
			pops.put(model, dialog);
		}
		arrange();
		dialog.setVisible(true);
	}

	private void remove(ITraypopModel model) {
		TraypopDialog dialog;
		synchronized (this) {
			dialog = pops.remove(model);
		}
		if (dialog != null) {
			dialog.dispose();
			arrange();
		}
	}

	private void arrange() {
		List<TraypopDialog> dialogs;
		synchronized (this) {
			dialogs = new ArrayList<TraypopDialog>(pops.values());
		}
		GraphicsConfiguration gc = mainWindow.getGraphicsConfiguration();
		Rectangle screen = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		int y = screen.y + screen.height - insets.bottom;
		for (TraypopDialog dialog : dialogs) {
			dialog.pack();
			y -= dialog.getHeight();
			dialog.setLocation(screen.x + screen.width - insets.right - dialog.getWidth(), y);
		}
	}

	/** Updates or closes the pops of the call. */
	private void callPops(CallEntry call, boolean close) {
		EventQueue.invokeLater(() -> {
			for (ITraypopModel model : getTraypops(CallTrayPopModel.class)) {
				if (model.getEntry() == call) {
					if (close) {
						remove(model);
					} else {
						model.updateData();
					}
				}
			}
			arrange();
		});
	}

	/** A pop for every call (with its option), following its state until the call is gone. */
	private class CallHandler extends CallEventAdapter {

		@Override
		public void OnEventNewCall(CallEntry call) {
			if (option("traypop_calls"))
				EventQueue.invokeLater(() -> show(new CallTrayPopModel(call)));
		}

		@Override
		public void OnEventCallStateChanged(CallEntry call, int oldState, int newState) {
			callPops(call, false);
		}

		@Override
		public void OnEventCallInformationChanged(CallEntry call) {
			callPops(call, false);
		}

		@Override
		public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
			callPops(call, true);
		}
	}

	/** A pop for every new voicemail of the local user, with the voicemail licence and the option. */
	private class VoiceMailHandler implements IVoiceMailListener {

		@Override
		public void OnEventNewVoiceMail(VoiceMailEntry entry) {
			if (mainWindow.isVmEnabled() && option("traypop_voicemail"))
				EventQueue.invokeLater(() -> show(new VoiceMailTraypopModel(entry)));
		}

		@Override
		public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers) {
		}

		@Override
		public void newVioceMail(VoiceMailEntry entry) {
		}

		@Override
		public void updateVoiceMail(VoiceMailEntry entry, int oldStatus, int newStatus) {
		}

		@Override
		public void deleteVoiceMail(VoiceMailEntry entry) {
		}

		@Override
		public long getUserID() {
			return Controller.getInstance().getUserManager().getLocalUser().getUserID();
		}
	}

	/** A pop for every new fax, with the inbound fax licence and the option. */
	private class FaxHandler implements IFaxListener {

		@Override
		public void newFax(FaxEntry fax) {
			if (Controller.getInstance().getLicensingManager().getUserLicenseInfo((int) Application.getInstance().getLocalUserId()).isInboundFaxEnabled()
					&& option("traypop_fax"))
				EventQueue.invokeLater(() -> show(new FaxTrayPopModel(fax)));
		}

		@Override
		public void updateFax(FaxEntry fax, int oldStatus, int newStatus) {
		}

		@Override
		public void deleteFax(FaxEntry fax) {
		}
	}

	/** A pop for every scheduled call that falls due, with the option. */
	private class ScheduleHandler implements IScheduledCall {

		public void callOnTime(ScheduleCallItemNew item) {
			if (option("traypop_schedulecalls"))
				EventQueue.invokeLater(() -> show(new NewScheduleCallTraypopModel(item)));
		}

		public void callAdded(ScheduleCallItemNew item) {
		}

		public void callRemoved(ScheduleCallItemNew item) {
		}

		public void callUpdated(ScheduleCallItemNew item) {
		}

		public void callOnTime(ScheduleCallItem item) {
		}

		public void callAdded(ScheduleCallItem item) {
		}

		public void callRemoved(ScheduleCallItem item) {
		}

		public void callUpdated(ScheduleCallItem item) {
		}

		public void todayCallsUpdated() {
		}
	}
}
