package evralio.vsl.ui.settings.view.renderers;

import com.evralio.application.Application;

import evralio.vsl.application.Versions;
import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.profile.Profile;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Understands how to render a SubModule Model and how to extract the data out
 * of the controls
 */
public class SkninRenderer extends JPanel implements SetupRenderer {
	private static final long serialVersionUID = 1L;
	private SubModule sub;

	/**
	 * {@inheritDoc}
	 */
	public JPanel getConfigLayout() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public SubModule getData() {
		return sub;
	}

	/**
	 * Populate this rendered JPanel by using the subModule information
	 * 
	 * Note that the order of the config items inside the <tt>subModule</tt>
	 * is very important, as they are displayed by position.
	 */
	@SuppressWarnings("deprecation")
	public void setData(SubModule subModule, Profile profile) {

		this.sub = subModule;

		this.setOpaque(false);

		// create a beautiful border for it using the information from subModule
		TitledBorder tb = null;

		if (UIManager.getBorder("Skin.preferencesBorder") != null)
			tb = new TitledBorder(UIManager
					.getBorder("Skin.preferencesBorder"), subModule.getText());
		else
			tb = new TitledBorder(subModule.getText());

		tb.setTitleColor(UIManager
				.getColor("Skin.preferencesBorderTitleColor"));
		tb.setTitleFont(UIManager.getFont("Label.font").deriveFont(16f)
				.deriveFont(Font.BOLD));
		this.setBorder(tb);

		LayoutInfo layout;
		boolean locked;
		ConfigItem ci;

		// order is very important
		ConfigItem skin = subModule.getConfigItems().get(0);
		// Items are read by fixed position: 0 skin, 1 language, 2 either the user pictures item
		// (logintype 3) or the email item (mode 1), 3 email detailed view, 5 show email.
		ConfigItem lng = subModule.getConfigItems().get(1);

		layout = new LayoutInfo(600, 25, 10, 30);

		// order is very important .... first the languages, then the skins

		JComponent pnlLanguage = lng.getComponent(layout, profile.isKeyLocked(
				lng.getKey(), lng.getSource()));
		JComponent pnlSkin = skin.getComponent(layout, profile.isKeyLocked(
				skin.getKey(), skin.getSource()));

		// The language row spans y 50 to 80 and the skin row 90 to 180, leaving the rows from 195
		// down for the optional items.
		pnlLanguage.setBounds(25, 50, 670, 30);
		pnlSkin.setBounds(25, 90, 670, 90);

		// The bounds set above are kept, because a null layout never recomputes them.
		this.setLayout(null);

		this.add(pnlLanguage);
		this.add(pnlSkin);

		ConfigItem showEmail = null;
		ConfigItem emailDetailedView = null;

		if (Application.getInstance().getClientSettings().getInt("logintype") == 0) {
			// This branch reads index 5, so the submodule needs at least six items.
			if (Versions.mode != 1) {
			emailDetailedView = subModule.getConfigItems().get(3);
			showEmail = subModule.getConfigItems().get(5);

			// The detailed view is always built unlocked.
			JComponent pnlEmailDetail = emailDetailedView.getComponent(layout, false);
			JComponent pnlEmailShow = null;

			// The show email lock comes from the recent contacts profile lock, not from
			// profile.isKeyLocked.
			pnlEmailShow = showEmail.getComponent(layout, Application
					.getInstance().isRecentContactsProfileLocked());

			pnlEmailDetail.setBounds(25, 195, 650, 40);
			if (pnlEmailShow != null)
				pnlEmailShow.setBounds(20, 230, 650, 40);

			this.add(pnlEmailDetail);
			this.add(pnlEmailShow);
			} else {
				showEmail = sub.getConfigItems().get(2);
				JComponent pnlEmailDetail = showEmail.getComponent(layout, false);
				pnlEmailDetail.setBounds(25, 270, 650, 40);
				this.add(pnlEmailDetail);
			}
		} else if (Application.getInstance().getClientSettings().getInt("logintype") == 3) {
			ci = sub.getConfigItems().get(2);

			locked = profile.isKeyLocked(ci.getKey(), ci.getSource());
			JComponent pnlShowUserPicturesBlf = ci.getComponent(layout, locked);

			pnlShowUserPicturesBlf.setBounds(22, 200, 670, 30);
			this.add(pnlShowUserPicturesBlf);
		}

		boolean newFeatures = Versions.newFeatures;
	}
}
