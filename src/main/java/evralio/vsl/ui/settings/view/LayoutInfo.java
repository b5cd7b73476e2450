package evralio.vsl.ui.settings.view;

/**
 * The room a renderer gives an item: its width and height, the gap between label and editor, and
 * the label's share of the width in percent.
 */
public class LayoutInfo {
	private final int width, height, gap, percentage;

	public LayoutInfo(int width, int height, int gap, int percentage) {
		this.width = width;
		this.height = height;
		this.gap = gap;
		this.percentage = percentage;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getGap() {
		return gap;
	}

	public int getPercentage() {
		return percentage;
	}
}
