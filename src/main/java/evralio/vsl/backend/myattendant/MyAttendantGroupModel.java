package evralio.vsl.backend.myattendant;

import java.util.Vector;

/**
 * A group (a tab) of attendant buttons, a row of tblattendantgroups. Every group has the same
 * number of buttons, empty ones included.
 */
public class MyAttendantGroupModel {

	private static final int NUMBER_BLF = 60;

	private final int groupID;
	private final String groupName;
	private final Vector<MyAttendantButtonModel> buttons = new Vector<MyAttendantButtonModel>();

	MyAttendantGroupModel(int groupID, String groupName) {
		this.groupID = groupID;
		this.groupName = groupName;
		for (int i = 0; i < NUMBER_BLF; i++)
			buttons.add(new MyAttendantButtonModel(this, i));
	}

	public static int getNumberBLF() {
		return NUMBER_BLF;
	}

	public Vector<MyAttendantButtonModel> getButtons() {
		return buttons;
	}

	public MyAttendantButtonModel getButton(int index) {
		return buttons.get(index);
	}

	public int getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}
}
