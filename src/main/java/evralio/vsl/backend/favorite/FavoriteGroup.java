package evralio.vsl.backend.favorite;

import java.util.Vector;

/**
 * A named group of favorites (a row of tblfavoritegroups, or a group the panel builds itself).
 */
public class FavoriteGroup {

	private int id;
	private String name = "";
	private final Vector<FavoriteItem> children = new Vector<FavoriteItem>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector<FavoriteItem> getChildren() {
		return children;
	}

	/** Only groups stored in the database take new favorites. */
	public boolean isEditable() {
		return id > 0;
	}
}
