package evralio.vsl.backend.favorite;

/**
 * Told by FavoriteManager of changes to the local user's favorites.
 */
public interface IFavoriteListener {

	public void favoriteGroupAdded(FavoriteGroup gp);

	/** The group was renamed. */
	public void favoriteGroupUpdted(FavoriteGroup gp);

	public void favoriteGroupRemoved(FavoriteGroup gp);

	public void favoriteItemAdded(FavoriteItem item);

	public void favoriteItemRemoved(FavoriteItem item);

	/** The item's dial settings changed. */
	public void favoriteItemStatusChanged(FavoriteItem item);

	/** 0 user defined, 1 last name, 2 first name. */
	public void favoriteSortingChanged(int sorting);
}
