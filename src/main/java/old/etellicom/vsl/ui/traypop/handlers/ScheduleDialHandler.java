/*
 * Dials a scheduled call item and reacts when it ends, asking the user whether to drop the item or
 * schedule it again. dial() either places a direct call for a single participant or hands the item
 * and this handler to the application's conference start for several participants. For a direct
 * call, the handler subscribes to the call manager and records the first outbound call it sees
 * afterwards. When that call is destroyed, or when a conference room reaches status 0, a worker
 * thread either reschedules or removes the item, then detaches the handler.
 */
package old.etellicom.vsl.ui.traypop.handlers;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.ICallManager;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.conference.IConferenceListener;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;

public class ScheduleDialHandler implements ICallManager, IConferenceListener {

    /**
     * Set once in the constructor and shared by the dial path and both completion paths. If it is
     * null, dial() only logs a failure.
     */
    private ScheduleCallItemNew item;
    /** The call dialed for the item: the first outbound call after subscribing. */
    private CallEntry scheduledCall;

    public ScheduleDialHandler(ScheduleCallItemNew item) {
        this.item = item;
    }

    /**
     * Works out one number for a single participant and places the call; any input that yields no
     * number ends in a warning log instead of a call.
     */
    public void dial() {
        PhoneNumber num = null;
        ContactItem contact = null;
        if (item != null) {
            ScheduledCallParticipant[] particpants = item.getParticipants();
            String strNumber = null;
            if (particpants != null && particpants.length > 0) {
                // Exactly one participant means a direct call. Two or more take the conference
                // branch. Null or empty participants leave num null.
                if (particpants.length == 1) {
                    strNumber = particpants[0].getPhonenumber();
                    contact = Controller.getInstance().getContactManager().getContactItem(particpants[0].getSource(), particpants[0].getObject_id());
                    // Number lookup order: a non-empty stored number string, then the contact's
                    // phone at the participant's index, then the contact's first available phone.
                    // For example, an empty string with a resolved contact falls through to
                    // getPhoneNumByIndex.
                    if (strNumber != null && strNumber.length() != 0) {
                        num = new PhoneNumber(strNumber);
                    } else if (contact != null) {
                        num = contact.getPhoneNumByIndex(particpants[0].getIndex());
                        if (num == null) {
                            num = contact.getFirstAvailablePhone();
                        }
                    }
                } else {
                    //Conference
                    Application.getInstance().startScheduledCall(item, this);
                    // Returning here skips both the failure log and the call-manager subscription
                    // below.
                    return;
                }
            }
        }
        // Reached when the item is null, has no participants, or no number could be resolved for
        // its single participant.
        if (num == null) {
            Controller.getInstance().getLogger().LogWarning(getClass(),
                    "dial", "Failed to dial scheduled call:" + item);
        } else {
            Controller.getInstance().getLogger().LogWarning(getClass(),
                    "dial", "start dial scheduled call:" + item);
            // Subscribing before makecall lets OnEventNewCall see the call this produces and store
            // it as scheduledCall.
            Controller.getInstance().getCallManager().subscribe(this);
            Controller.getInstance().getCallManager().makecall(num, Application.getInstance().getMainWindow(),
                    Application.getInstance().getMainWindow());
        }

    }

    /**
     * Runs for every destroyed call while subscribed. Only the recorded scheduled call leads to a
     * decision, which happens off the callback thread.
     */
    @Override
    public void OnEventCallDestroyed(final CallEntry call, final boolean successful,
            final boolean missed) {
        // Only the end of the scheduled call counts; other calls may end meanwhile.
        if (call != scheduledCall) {
            return;
        }
        // showConfirmPane returns the user's choice, so it waits for the user; a separate thread
        // keeps this event callback from waiting on the dialog.
        new Thread() {

            @Override
            public void run() {
                setName("ScheduledDialTracking");
                Controller.getInstance().getLogger().LogStandard(ScheduleDialHandler.this.getClass(),
                        "OnEventCallDestroyed", "Call: " + call + ", successful: " + successful + ", missed: " + missed);
                // A missed call is put back on the schedule without asking the user.
                if (missed == true) {
                    Application.getInstance().scheduleOutboundCall(item);
                } else {
                    int result = ThemeDialog.showConfirmPane(Controller.getInstance().getDictionary().getPhrase("scheduled_outbound_call"),
                            Controller.getInstance().getDictionary().getPhrase("outbound_confirm"));
                    // A result of 0 removes the scheduled item. Any other value reschedules it.
                    if (result == 0) {
                        Controller.getInstance().getScheduleCallManager().removeScheduledCall(item);
                    } else {
                        Application.getInstance().scheduleOutboundCall(item);
                    }
                }
                // Unsubscribing comes only after the user's choice. Until then, other destroyed
                // calls are still delivered but are ignored, because scheduledCall is already set.
                Controller.getInstance().getCallManager().unsubscribe(ScheduleDialHandler.this);
                Controller.getInstance().getLogger().LogWarning(ScheduleDialHandler.this.getClass(),
                        "OnEventCallDestroyed", "end dial scheduled call:" + item);
            }
        }.start();
    }

    @Override
    public void OnEventCallStateChanged(CallEntry call, int oldstate, int newstate) {
    }

    @Override
    public void OnEventCallInformationChanged(CallEntry call) {
    }

    @Override
    public void OnEventCallConnectionIDChanged(CallEntry call) {
    }

    /**
     * Keeps only the first outbound call seen after subscribing. Inbound calls never match, and
     * later outbound calls are ignored once the field is set.
     */
    @Override
    public void OnEventNewCall(CallEntry call) {
        if (scheduledCall == null && call.isOutboundCall()) {
            scheduledCall = call;
        }
    }

    @Override
    public boolean RequestProceedCallTransfer(long connectionId) {
        // Always answers false, whatever the connection id.
        return false;
    }

    @Override
    public void OnEventOperationModeChanged(int newmode) {
    }

    @Override
    public void adhocConferenceAdded(ConferenceModel room) {
    }

    @Override
    public void adhocConferenceRemoved(ConferenceModel room) {
    }

    @Override
    public void conferenceAdded(ConferenceModel room) {
    }

    @Override
    public void conferenceRemoved(ConferenceModel room) {
    }

    @Override
    public void conferenceInfoUpdated(ConferenceModel room, int oldVal) {
    }

    @Override
    public void conferenceRecurrenceUpdated(ConferenceModel room) {
    }

    @Override
    public void conferenceParticipantAdded(ConferenceModel room, ConferenceParticipantModel participant) {
    }

    @Override
    public void conferenceParticipantRemoved(ConferenceModel room, ConferenceParticipantModel participant) {
    }

    @Override
    public void conferenceParticipantContactUpdated(ConferenceModel conf, ConferenceParticipantModel participant) {
    }

    @Override
    public void conferenceParticipantStatusUpdated(ConferenceModel room, ConferenceParticipantModel participant, int oldStatus, int newStatus) {
    }

    /**
     * Logs every status transition, but only a new status of 0 ends tracking. For example, 1->0
     * runs the same keep-or-remove prompt as the direct call and then removes this handler from
     * the conference manager's listeners.
     */
    @Override
    public void conferenceRoomStatusUpdated(ConferenceModel room, int oldstatus, int newStatus) {
        Controller.getInstance().getLogger().LogStandard(getClass(),
                "conferenceRoomStatusUpdated", "Conference [" + oldstatus + "->" + newStatus + "]: " + room);
        if (newStatus == 0) {
            new Thread() {

                @Override
                public void run() {
                    setName("Scheduled Conference Tracking thread");
                    int result = ThemeDialog.showConfirmPane(Controller.getInstance().getDictionary().getPhrase("scheduled_outbound_call"),
                            Controller.getInstance().getDictionary().getPhrase("outbound_confirm"));
                    if (result == 0) {
                        Controller.getInstance().getScheduleCallManager().removeScheduledCall(item);
                    } else {
                        Application.getInstance().scheduleOutboundCall(item);
                    }
                    Controller.getInstance().getConferenceManagerNew().removeListener(ScheduleDialHandler.this);
                    Controller.getInstance().getLogger().LogWarning(ScheduleDialHandler.this.getClass(),
                            "conferenceRoomStatusUpdated", "end dial scheduled call:" + item);
                }
            }.start();
        }
    }

    @Override
    public void conferenceRecordingStatusUpdated(ConferenceModel room, boolean oldstatus, boolean newStatus) {
    }
}
