package evralio.vsl.backend.myattendant;

/**
 * Told by MyAttendantManager of changes to the attendant groups.
 */
public interface MyAttendGroupListener {

	public void groupAdded(MyAttendantGroupModel group);

	public void groupRemoved(MyAttendantGroupModel group);

	/** The group's buttons changed. */
	public void groupUpdated(MyAttendantGroupModel group);

	/** The groups were read again and there are none. */
	public void groupAllRemoved();

	/** The groups were read again: getAttendantGroup holds the new ones. */
	public void allGroupLoaded();
}
