/*
 * Rejects a login name already held by another user. checkValid queries tblusers for the escaped
 * text with a user_id different from the local user's; on a match it shows an error dialog,
 * restores the previous value and returns false.
 */
package evralio.vsl.ui.settings.model;

import com.evralio.theme.components.ThemeDialog;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;

public class LoginNameConfigItem extends ConfigItem
{

	public LoginNameConfigItem(String name, String text, ConfigSource source, String key, UIType uiType)
	{
		super(name, text, source, key, uiType);
	}
	
	@Override
	public boolean checkValid()
	{
		
		String sql = "SELECT * FROM tblusers WHERE user_login=E'" + DBConnection.escapeString(txt.getText()) + "' " +
				"AND user_id<>" + Controller.getInstance().getUserManager().getLocalUser().getUserID();
		
		try
		{
			
			IResultSet rs = Controller.getInstance().getDatabase().getRS(sql);
			
			if (rs.next())
			{
				ThemeDialog.showErrorPane(Controller.getInstance().getDictionary().getPhrase("generic_error"),
									 	  Controller.getInstance().getDictionary().getPhrase("generic_login_duplicate"));
				txt.setText(oldValue);
				return false;
			}
			
		}
		catch(Exception ex)
		{
			// A failed query is only printed, and the name is then accepted.
			ex.printStackTrace();
		}
		
		return true;
		
	}
	
}
