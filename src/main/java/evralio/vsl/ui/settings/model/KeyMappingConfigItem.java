/*
 * Lets the user bind each of twelve client functions to a function key and a numeric-pad key,
 * shown as two columns of combo boxes beside labelled icons. The combos are built once in the
 * constructor and reused by getComponent. load sets their selections from the per-user database
 * config or from the default tables, and save writes them back as 24 index strings. checkValid and
 * isError count selections per key and record a SetupError for each key used by more than one
 * function, which getSetupErrors then returns.
 */
package evralio.vsl.ui.settings.model;

import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import old.etellicom.vsl.ui.components.SFGLabel;

public class KeyMappingConfigItem extends ConfigItem
{
	
	private Vector<String> mappingVect = new Vector<String>();
	
	/**
	 * Row labels in display order; icons, both combo arrays and both default tables are indexed by
	 * the same position, so they must keep twelve entries in step.
	 */
	private static String[] functionNames =
	{
			Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_help"),
			Controller.getInstance().getDictionary().getPhrase("caller_notice"),
			Controller.getInstance().getDictionary().getPhrase("components_internal_directory"),
			Controller.getInstance().getDictionary().getPhrase("components_company_directory"),
			Controller.getInstance().getDictionary().getPhrase("components_directories_search"),
			Controller.getInstance().getDictionary().getPhrase("answer_release_call"),
			Controller.getInstance().getDictionary().getPhrase("hold_unhold"),
			Controller.getInstance().getDictionary().getPhrase("transfer_directory_transfer"),
			Controller.getInstance().getDictionary().getPhrase("park"),
			Controller.getInstance().getDictionary().getPhrase("attendant_message_center"),
			Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"),
			Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_record")
	};
	
	ImageIcon[] icons=
	{
			ThemeIcons.getInstance().getThemeIcon("Help",20,ThemeColors.getInstance().getTextColor()),
			ThemeIcons.getInstance().getThemeIcon("Email",20),
			ThemeIcons.getInstance().getThemeIcon("ContactSource_Internal",20),
			ThemeIcons.getInstance().getThemeIcon("ContactSource_External",20),
			ThemeIcons.getInstance().getThemeIcon("Search",20),
			ThemeIcons.getInstance().getThemeIcon("DEVICE_Answer",20),
			ThemeIcons.getInstance().getThemeIcon("DEVICE_Hold",20),
			ThemeIcons.getInstance().getThemeIcon("DEVICE_Transfer",20),
			ThemeIcons.getInstance().getThemeIcon("DEVICE_Parked",20),
			ThemeIcons.getInstance().getThemeIcon("Messages_MessageCenter",20,ThemeColors.getInstance().getTextColor()),
			ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial",20),
			ThemeIcons.getInstance().getThemeIcon("DEVICE_Record",20)
	};
	
	/**
	 * Combo items for the F-key column: index 0 is the blank, unassigned choice and index k is Fk,
	 * so a stored selection index equals the key number.
	 */
	private static String[] functionKeys =
	{
			"", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"
	};
	
	/**
	 * Combo items for the numeric-pad column: index 0 is blank, 1 to 10 are NUM 0 to NUM 9, and
	 * the operator and delete keys follow at 11 to 15.
	 */
	private static String[] padKeys =
	{
			"", "NUM 0", "NUM 1", "NUM 2", "NUM 3", "NUM 4", "NUM 5", "NUM 6", "NUM 7", "NUM 8", "NUM 9",
				"NUM /", "NUM -", "NUM +", "NUM DEL", "NUM *"};
	
	/**
	 * Default F-key selection per function: the function at position i gets index i+1, so the
	 * first gets F1 and the last F12.
	 */
	private static int[] defaultFunctionkeys =
	{
			1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
	};
	
	// indexes into padKeys, one per function; 0 means unassigned
	private static int[] defaultPadkeys =
	{
			0, 0, 0, 0, 0, 0, 12, 13, 0, 11, 15, 0
	};

	private ThemeComboBox[] cboFunctionKeys;
	private ThemeComboBox[] cboPadKeys;

	private ThemeButton btnReset;

	private boolean resetListenerAdded = false;

	private Vector<SetupError> errors = new Vector<SetupError>();
	
	public KeyMappingConfigItem()
	{
		super("keymapping", Controller.getInstance().getDictionary().getPhrase("key_mapping"), ConfigSource.OTHER, "", UIType.OTHER);
		
		// One F-key combo and one pad-key combo per function, created once here so that selections
		// persist between getComponent calls.
		cboFunctionKeys = new ThemeComboBox[functionNames.length];
		cboPadKeys = new ThemeComboBox[functionNames.length];
		
		for (int i = 0; i < functionNames.length; i++)
		{
			cboFunctionKeys[i] = new ThemeComboBox(functionKeys);
			cboPadKeys[i] = new ThemeComboBox(padKeys);
		}
		
		btnReset = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("setup_personalDetails_ResetPassword"));
		
	}
	
	public void save()
	{
		try
		{
			
			// Stores 24 strings: positions 0 to 11 hold each function's F-key index and 12 to 23
			// its pad-key index, so function 3 set to F4 and NUM + stores "4" at 3 and "13" at 15.
			int userID = (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
			mappingVect = new Vector<String>();
			
			for (int i = 0; i < 12; i++)
				mappingVect.add(Integer.toString(cboFunctionKeys[i].getSelectedIndex()));
				
			for (int i = 12; i < 24; i++)
				mappingVect.add(Integer.toString(cboPadKeys[i -12].getSelectedIndex()));
			
			Controller.getInstance().getDatabase().setUserConfig(userID, 124, mappingVect);
			
		}
		catch (Exception ex)
		{
			// Failures are logged and not rethrown, so the caller cannot tell that a save did not
			// happen.
			Controller.getInstance().getLogger().LogException(ex);
		}
	}
	
	public void load()
	{
		try
		{
			
			int userID = (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
			// Reads back the list written by save, so its entries must follow the same 0–11 and
			// 12–23 split.
			mappingVect = Controller.getInstance().getDatabase().getUserConfigVector(userID, 124, ">>>>");
			
			// Any count other than exactly 24, including nothing stored yet, falls back to the
			// default tables.
			if (mappingVect.size() == 0 || mappingVect.size() != 24)
			{
				// default
				for (int i = 0; i < defaultFunctionkeys.length; i++)
				{

					cboFunctionKeys[i].setSelectedIndex(defaultFunctionkeys[i]);
				}
				for (int i = 0; i < defaultPadkeys.length; i++)
				{
					cboPadKeys[i].setSelectedIndex(defaultPadkeys[i]);
				}
			}
			else if (mappingVect.size() == 24)
			{
				// Each entry is parsed straight into a combo index; a non-numeric entry throws
				// NumberFormatException, the catch logs it, and combos set before it keep their
				// new values.
				for (int i = 0; i < 12; i++)
					cboFunctionKeys[i].setSelectedIndex(Integer.parseInt(mappingVect.get(i)));
				
				for (int i = 12; i < 24; i++)
					cboPadKeys[i - 12].setSelectedIndex(Integer.parseInt(mappingVect.get(i)));
					
			}
			
			// After either branch the first function's F-key combo is made read-only, so with the
			// defaults it stays on F1.
			cboFunctionKeys[0].setEnabled(false);
			
		}
		catch (Exception ex)
		{
			
			Controller.getInstance().getLogger().LogException(ex);
			
		}
		
	}
	
	public JComponent getComponent(LayoutInfo layout, boolean locked)
	{
		
		JPanel pnl = new JPanel();
		
		// Absolute positioning: the headers sit at y 0, then one row per function every 30 pixels
		// from y 30, so the twelfth row is at y 360.
		pnl.setLayout(null);
		pnl.setOpaque(false);
		
		SFGLabel lblFunctionKeys = new SFGLabel(Controller.getInstance().getDictionary().getPhrase("function_keys"));
		SFGLabel lblPadKeys = new SFGLabel(Controller.getInstance().getDictionary().getPhrase("numpad_keys"));
		
		lblFunctionKeys.setBounds(270, 0, 100, 20);
		lblPadKeys.setBounds(400, 0, 100, 20);
		
		pnl.add(lblFunctionKeys);
		pnl.add(lblPadKeys);
		
		for (int i = 0; i < functionNames.length; i++)
		{
			SFGLabel lblName = new SFGLabel(functionNames[i]);
			lblName.setBounds(10, 30 + (i * 30), 250, 20);
			lblName.setIcon(icons[i]);
			
			pnl.add(lblName);
			
			// The same combo instances are added on each call, so the panel shows the selections
			// made by load or by earlier edits.
			cboFunctionKeys[i].setBounds(270, 30 + (i * 30), 60, 20);
			cboPadKeys[i].setBounds(400, 30 + (i * 30), 90, 20);
			
			pnl.add(cboFunctionKeys[i]);
			pnl.add(cboPadKeys[i]);
		}
		
		btnReset.setBounds(510, 30, 90, 40);
		
		// The listener is registered on the first call only. A reset applies the same
		// defaults each time.
		if (!resetListenerAdded)
		btnReset.addActionListener(new ActionListener()
								   {
			
			public void actionPerformed(ActionEvent evt)
			{
				for (int i = 0; i < defaultFunctionkeys.length; i++)
				{
					
					cboFunctionKeys[i].setSelectedIndex(defaultFunctionkeys[i]);
				}
				for (int i = 0; i < defaultPadkeys.length; i++)
				{
					cboPadKeys[i].setSelectedIndex(defaultPadkeys[i]);
				}
			}
		});	
		
		resetListenerAdded = true;
		pnl.add(btnReset);
		
		return pnl;
		
	}
	
	@Override
	public boolean checkValid()
	{
		errors.clear();
		
		// values[k] counts the functions using F-key k; its 13 slots match functionKeys, and slot
		// 0 is skipped below so any number of functions may be left unassigned.
		int[] values = new int[13];
		
		for (int i = 0; i < cboFunctionKeys.length; i++)
		{
			values[cboFunctionKeys[i].getSelectedIndex()]++;
		}
		
		for (int i = 1; i < values.length; i++)
		{
			// Only one error is added per shared key, however many functions share it: three rows
			// on F5 give values[5] == 3 and a single message naming F5.
			if (values[i] > 1)
			{
				errors.add(new SetupError(0, 
										  Controller.getInstance().getDictionary().getPhrase("assigned_to_different_function", functionKeys[i])));
			}
		}
		
		values = new int[padKeys.length];
		
		for (int i = 0; i < cboPadKeys.length; i++)
		{
			values[cboPadKeys[i].getSelectedIndex()]++;
		}
		
		for (int i = 1; i < values.length; i++)
		{
			
			if (values[i] > 1)
			{
				errors.add(new SetupError(0, 
										  Controller.getInstance().getDictionary().getPhrase("assigned_to_different_function", padKeys[i])));
			}
		}
		
		if (errors.size() > 0)
		{
			return false;
		}
		
		return true;
		
	}
	
	@Override
	public boolean isError()
	{
		// Rebuilds errors with the same duplicate-key count as checkValid and returns the opposite
		// result: true when any key is shared.
		errors.clear();
		
		int[] values = new int[13];
		
		for (int i = 0; i < cboFunctionKeys.length; i++)
		{
			values[cboFunctionKeys[i].getSelectedIndex()]++;
		}
		
		for (int i = 1; i < values.length; i++)
		{
			if (values[i] > 1)
			{
				errors.add(new SetupError(0, 
										  Controller.getInstance().getDictionary().getPhrase("assigned_to_different_function", functionKeys[i])));
			}
		}
		
		values = new int[padKeys.length];
		
		for (int i = 0; i < cboPadKeys.length; i++)
		{
			values[cboPadKeys[i].getSelectedIndex()]++;
		}
		
		for (int i = 1; i < values.length; i++)
		{
			
			if (values[i] > 1)
			{
				errors.add(new SetupError(0, 
										  Controller.getInstance().getDictionary().getPhrase("assigned_to_different_function", padKeys[i])));
			}
		}
		
		if (errors.size() > 0)
		{
			return true;
		}
		
		return false;
		
	}
	
	@Override
	public Vector<SetupError> getSetupErrors()
	{
		return errors;
	}

}
