package evralio.vsl.ui.components.buttonpanel;

/**
 * One button of a ButtonPanel: its data model and the bounds the panel gave it at the last paint.
 */
public class ButtonModel<T> {

	private T dataModel;
	private int x, y, width, height;

	public ButtonModel(T dataModel) {
		this.dataModel = dataModel;
	}

	public T getDataModel() {
		return dataModel;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * Text drawn on the button.
	 */
	public String getText() {
		return String.valueOf(dataModel);
	}
}
