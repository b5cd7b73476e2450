package evralio.vsl.backend;

/**
 * The client's settings as the Controller holds them (ClientSettings).
 */
public interface IClientSettings {

	public boolean isImportOutlookContacts();
}
