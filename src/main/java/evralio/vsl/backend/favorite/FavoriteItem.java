package evralio.vsl.backend.favorite;

import evralio.vsl.backend.contacts.ContactItem;

/**
 * One favorite contact of a group (a row of tblfavoriteitems): the contact by source and entry
 * id, its place in the group and the phone to dial (-1: none chosen).
 */
public class FavoriteItem {

	private final FavoriteGroup parent;
	private int favID;
	private int groupIndex;
	private int sourceID;
	private String objID = "";
	private int prefredPhoneIndex = -1;
	private ContactItem ci;

	public FavoriteItem(FavoriteGroup parent) {
		this.parent = parent;
	}

	public FavoriteGroup getParentGroup() {
		return parent;
	}

	public int getFavID() {
		return favID;
	}

	public void setFavID(int favID) {
		this.favID = favID;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getSourceID() {
		return sourceID;
	}

	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}

	public String getObjID() {
		return objID;
	}

	public void setObjID(String objID) {
		this.objID = objID;
	}

	public int getPrefredPhoneIndex() {
		return prefredPhoneIndex;
	}

	public void setPrefredPhoneIndex(int prefredPhoneIndex) {
		this.prefredPhoneIndex = prefredPhoneIndex;
	}

	public ContactItem getCi() {
		return ci;
	}

	public void setCi(ContactItem ci) {
		this.ci = ci;
	}

	@Override
	public String toString() {
		return "Favorite[" + favID + "] " + sourceID + "/" + objID + " in " + parent.getName();
	}
}
