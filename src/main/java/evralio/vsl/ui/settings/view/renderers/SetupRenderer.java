package evralio.vsl.ui.settings.view.renderers;

import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.profile.Profile;

import javax.swing.JPanel;

/**
 * Lays out the items of one setup page.
 */
public interface SetupRenderer {

	public JPanel getConfigLayout();

	public SubModule getData();

	/** Places the page's items; items the profile locks are shown locked. */
	public void setData(SubModule subModule, Profile profile);
}
