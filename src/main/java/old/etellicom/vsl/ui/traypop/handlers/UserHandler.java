/*
 * Turns user events into traypop actions through a shared manager. For the local user it shows or
 * updates a presence traypop, gated by user config entry 110 being "1". Presence and device
 * changes also refresh existing voicemail traypops, and device changes refresh schedule-call
 * traypops too. When a user's image loads, every open traypop is scanned and redrawn if its
 * associated contact is that user. Becoming available for calls raises a traypop, but only for
 * users on the availability notification list.
 */
package old.etellicom.vsl.ui.traypop.handlers;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.fax.FaxEntry;
import evralio.vsl.backend.schedulecalls.ScheduleCallItem;
import evralio.vsl.backend.users.UserEventAdapter;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import old.etellicom.vsl.ui.traypop.ITraypopManager;
import old.etellicom.vsl.ui.traypop.ITraypopModel;
import old.etellicom.vsl.ui.traypop.model.CallAvailabiltyTraypopModel;
import old.etellicom.vsl.ui.traypop.model.CallTrayPopModel;
import old.etellicom.vsl.ui.traypop.model.DesktopDialPopModel;
import old.etellicom.vsl.ui.traypop.model.FaxTrayPopModel;
import old.etellicom.vsl.ui.traypop.model.OverViewTraypopModel;
import old.etellicom.vsl.ui.traypop.model.PresenceChangeTraypopModel;
import old.etellicom.vsl.ui.traypop.model.ScheduleCallTraypopModel;
import old.etellicom.vsl.ui.traypop.model.VoiceMailTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewAutoUpdatePopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewCallAvailabiltyTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewCallTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewDesktopDialPopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewFaxTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewMissCallPopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewOverViewTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewPresenceChangeTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewScheduleCallTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewSpoolJobTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewVoiceMailTraypopModel;

public class UserHandler extends UserEventAdapter {

    private ITraypopManager manager;

    public UserHandler(ITraypopManager manager) {
        this.manager = manager;
    }

    /**
     * Handles only the local user, compared by reference. It uses the same show-or-update logic as
     * OnEventUserPresenceChanged but does not refresh voicemail traypops.
     */
    @Override
    public void onEventUserStatTextChanged(UserItem user) {
        if (user == Controller.getInstance().getUserManager().getLocalUser()) {
            Controller.getInstance().getLogger().LogDebug(getClass(), "OnEventUserPresenceChanged", "user:"
                    + user + ",status:" + Controller.getInstance().getUserManager().getLocalUser().getUserAbsolouteState());
            try {
                int userID = (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
                // A null config value makes equals throw. The catch below logs it, so no traypop
                // is shown.
                if (Controller.getInstance().getDatabase().getUserConfig(userID, 110).equals("1")) {
                    // Check if popup exists
                    ITraypopModel model = manager.getTraypop(PresenceChangeTraypopModel.class);
                    // Both the older and newer presence model classes are checked, so at most one
                    // presence traypop is created and later ones update it.
                    if (model == null) {
                    	model = manager.getTraypop(NewPresenceChangeTraypopModel.class);
                    }
                    if (model == null) {
                        // Add popup
                        manager.showPresenceChangeTraypop();
                    } else {
                        // Update popup
                        manager.updateTraypop(model,
                                Controller.getInstance().getUserManager().getLocalUser().getUserPresence());

                    }
                }
            } catch (Exception ex) {
                Controller.getInstance().getLogger().LogException(ex);
            }
        }
    }

    /**
     * Exceptions from config lookup or traypop handling are caught and logged, so a failure here
     * never reaches the caller.
     */
    @Override
    public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus) {
        if (user == Controller.getInstance().getUserManager().getLocalUser()) {
            Controller.getInstance().getLogger().LogStandard(getClass(), "OnEventUserPresenceChanged", "user:"
                    + user + ",status:" + Controller.getInstance().getUserManager().getLocalUser().getUserAbsolouteState());
            try {
                int userID = (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
                if (Controller.getInstance().getDatabase().getUserConfig(userID, 110).equals("1")) {
                    // Check if popup exists
                    ITraypopModel model = manager.getTraypop(PresenceChangeTraypopModel.class);
                    if (model == null) {
                    	model = manager.getTraypop(NewPresenceChangeTraypopModel.class);
                    }
                    if (model == null) {
                        // Add popup
                        Controller.getInstance().getLogger().LogStandard(getClass(), "OnEventUserPresenceChanged", "Add presence traypop,status:" + newStatus);
                        manager.showPresenceChangeTraypop();
                    } else {
                        // Update popup
                        Controller.getInstance().getLogger().LogStandard(getClass(), "OnEventUserPresenceChanged", "Update presence traypop,status:" + newStatus);
                        manager.updateTraypop(model,
                                Controller.getInstance().getUserManager().getLocalUser().getUserPresence());

                    }
                }
                // Runs whatever the config value is, as long as the event is for the local user.
                ITraypopModel[] models = manager.getTraypops(VoiceMailTraypopModel.class);
                for (int i = 0; i < models.length; i++) {
                    manager.updateTraypop(models[i]);
                }
            } catch (Exception ex) {
                Controller.getInstance().getLogger().LogException(ex);
            }
        }
    }

    /**
     * Applies to any user, not only the local one. Each group of traypops of the listed classes is
     * redrawn, and a null result from getTraypops is skipped.
     */
    @Override
    public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus, int newStatus) {
        ITraypopModel[] models = manager.getTraypops(VoiceMailTraypopModel.class);
        if (models != null) {
            for (int i = 0; i < models.length; i++) {
                manager.updateTraypop(models[i]);
            }
        }
        models = manager.getTraypops(ScheduleCallTraypopModel.class);
        if (models != null) {
            for (int i = 0; i < models.length; i++) {
                manager.updateTraypop(models[i]);
            }
        }
        models = manager.getTraypops(NewScheduleCallTraypopModel.class);
        if (models != null) {
            for (int i = 0; i < models.length; i++) {
                manager.updateTraypop(models[i]);
            }
        }
    }

    @Override
    public void onUserImageLoaded(UserItem user) {
        Controller.getInstance().getLogger().LogDebug(getClass(), "onUserImageLoaded for user", "user:" + user);
        // Holds the manager's monitor for the whole scan, so other code synchronizing on the same
        // manager waits until every traypop is checked.
        synchronized (manager) {
            // Null is passed as the class filter. The loop then sorts the returned models by their
            // runtime type.
            ITraypopModel[] models = manager.getTraypops(null);
            ContactItem ci = null;

            for (int i = 0; i < models.length; i++) {
                ci = null;
                // Each branch finds the contact behind one traypop kind. Models of other types
                // leave ci null and are skipped.
                if ((models[i] instanceof NewCallTraypopModel) || (models[i] instanceof CallTrayPopModel)) {
                    CallEntry call = (CallEntry) models[i].getEntry();
                    ci = call.getAssociatedContact();
                } else if ((models[i] instanceof NewVoiceMailTraypopModel) || (models[i] instanceof VoiceMailTraypopModel)) {
                    VoiceMailEntry vm = (VoiceMailEntry) models[i].getEntry();
                    ci = vm.getAssociatedContact();
                } else if ((models[i] instanceof NewFaxTraypopModel) || (models[i] instanceof FaxTrayPopModel)) {
                    FaxEntry fax = (FaxEntry) models[i].getEntry();
                    ci = fax.get_fax_associated_contact();
                } else if ((models[i] instanceof NewDesktopDialPopModel) || (models[i] instanceof DesktopDialPopModel)) {
                    if (models[i].getEntry() instanceof ContactItem) {
                        ci = (ContactItem) models[i].getEntry();
                    }
                } else if ((models[i] instanceof NewScheduleCallTraypopModel) || (models[i] instanceof ScheduleCallTraypopModel)) {
                    if (models[i].getEntry() instanceof ScheduleCallItem) {
                        ci = ((ScheduleCallItem) models[i].getEntry()).getContactItem();
                    }
                } else if (models[i] instanceof CallAvailabiltyTraypopModel) {
                    UserItem ui = (UserItem) models[i].getEntry();
                    if (ui != null) {
                        ci = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
                    }
                } else if ((models[i] instanceof OverViewTraypopModel)
                        || (models[i] instanceof NewOverViewTraypopModel)) {
                    // Overview, presence, spool, missed-call and auto-update traypops are all tied
                    // to the local user's contact, looked up with source 0 and the user id as a
                    // string.
                    UserItem ui = Controller.getInstance().getUserManager().getLocalUser();
                    ci = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
                } else if ((models[i] instanceof NewPresenceChangeTraypopModel)
                        || (models[i] instanceof PresenceChangeTraypopModel)) {
                    UserItem ui = Controller.getInstance().getUserManager().getLocalUser();
                    ci = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
                } else if ((models[i] instanceof NewSpoolJobTraypopModel) || (models[i] instanceof NewMissCallPopModel) ||
                        (models[i] instanceof NewAutoUpdatePopModel)) {
                    UserItem ui = Controller.getInstance().getUserManager().getLocalUser();
                    ci = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
                } else if ((models[i] instanceof NewCallAvailabiltyTraypopModel)
                        || (models[i] instanceof CallAvailabiltyTraypopModel)) {
                    UserItem ui = (UserItem) models[i].getEntry();
                    ci = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
                }
                if (ci != null) {
                    // Only source-0 contacts are matched, since their entry id is treated as a
                    // numeric user id. For example, entry "42" matches an image load for user 42.
                    // A non-numeric id throws NumberFormatException, which nothing in this method
                    // catches.
                    if (ci.getContactSource() == 0) {
                        int nEntryID = Integer.parseInt(ci.getEntryID());
                        if (nEntryID == user.getUserID()) {
                            // Reload traypop
                            Controller.getInstance().getLogger().LogStandard(getClass(), "onUserImageLoaded", "fire update for traypop");
                            manager.updateTraypop(models[i]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEventUserCallAvailablityChanged(UserItem user, boolean available) {
        // The notification list holds user ids as strings, so the long id is converted before the
        // lookup. An unavailable user is only logged.
        if (Controller.getInstance().getUserManager().getAvailablityNotificationList().contains(Long.toString(user.getUserID()))) {
            if (available) {
                manager.showCallAvailabiltyTraypop(user, available);
                Controller.getInstance().getLogger().LogStandard(getClass(), "onEventUserCallAvailablityChanged", "user:" + user.getUserLogin() + " is available for call");
            } else {
                Controller.getInstance().getLogger().LogStandard(getClass(), "onEventUserCallAvailablityChanged", "user:" + user.getUserLogin() + " is not available for call");

            }
        }
    }

    @Override
    public void OnEventUserReloaded(UserItem user) {
        // Compares the reloaded user with the local user by id, but the body is empty, so the
        // event has no effect.
        if (user.getUserID() == Controller.getInstance().getUserManager().getLocalUser().getUserID()) {
        }
    }
}
