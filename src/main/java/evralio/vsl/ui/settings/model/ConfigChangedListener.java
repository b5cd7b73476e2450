package evralio.vsl.ui.settings.model;

/**
 * Told when the value of an item it watches is edited.
 */
public interface ConfigChangedListener {
	public void configChanged(ConfigItem src, String oldValue, String newValue);
}
