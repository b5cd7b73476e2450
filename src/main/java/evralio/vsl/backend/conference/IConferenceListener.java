package evralio.vsl.backend.conference;

/**
 * Told of the conference manager's changes; every call carries the manager's own model instances.
 * Statuses are those of IHM550ResponseListener's conference events.
 */
public interface IConferenceListener {

	public void adhocConferenceAdded(ConferenceModel conf);

	public void adhocConferenceRemoved(ConferenceModel conf);

	public void conferenceAdded(ConferenceModel conf);

	public void conferenceRemoved(ConferenceModel conf);

	public void conferenceInfoUpdated(ConferenceModel conf, int updateReason);

	public void conferenceRecurrenceUpdated(ConferenceModel conf);

	public void conferenceParticipantAdded(ConferenceModel conf, ConferenceParticipantModel part);

	public void conferenceParticipantRemoved(ConferenceModel conf, ConferenceParticipantModel part);

	public void conferenceParticipantContactUpdated(ConferenceModel conf, ConferenceParticipantModel part);

	public void conferenceParticipantStatusUpdated(ConferenceModel conf, ConferenceParticipantModel part, int oldStatus, int newStatus);

	public void conferenceRoomStatusUpdated(ConferenceModel conf, int oldStatus, int newStatus);

	public void conferenceRecordingStatusUpdated(ConferenceModel conf, boolean oldStatus, boolean newStatus);
}
