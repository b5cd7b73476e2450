package evralio.vsl.ui.settings.model;

import evralio.vsl.ui.settings.view.renderers.SetupRenderer;

import java.util.Vector;

/**
 * One page of the setup window: its title, its items in display order and the renderer that lays
 * them out.
 */
public class SubModule {
	private final String text;
	private final SetupRenderer renderer;
	private final Vector<ConfigItem> items = new Vector<ConfigItem>();

	public SubModule(String text, SetupRenderer renderer, ConfigItem... items) {
		this.text = text;
		this.renderer = renderer;
		for (ConfigItem item : items)
			this.items.add(item);
	}

	public String getText() {
		return text;
	}

	public SetupRenderer getRenderer() {
		return renderer;
	}

	public Vector<ConfigItem> getConfigItems() {
		return items;
	}

	/** The item of that name, or null. */
	public ConfigItem getItemByName(String name) {
		for (ConfigItem item : items)
			if (item.getName().equals(name))
				return item;
		return null;
	}

	/** The tree shows the title. */
	public String toString() {
		return text;
	}
}
