package evralio.vsl.ui.components.buttonpanel;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;

import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.JComponent;

/**
 * Grid of painted buttons. The buttons are placed row by row at every paint, buttonWidth x
 * buttonHeight with gap pixels between them, so getSelectedButton always matches what is drawn.
 * G is the model of the whole group, B the data model of one button.
 */
public abstract class ButtonPanel<G, B> extends JComponent implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every button panel and BLF button; the zoom code multiplies them.
	 */
	public static int baseFontSize = 12;
	public static int minFontSize = 12;

	protected int baseButtonWidth = 112;
	protected int buttonWidth = 112;
	protected int buttonHeight = 42;
	protected int gap = 8;

	private List<? extends ButtonModel<B>> buttons;
	private ButtonModel<B> hoveredButton;
	private ButtonModel<B> pressedButton;

	public ButtonPanel(List<? extends ButtonModel<B>> buttons) {
		this.buttons = buttons;
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				ButtonPanel.this.componentResized(e);
			}
		});
	}

	/**
	 * Also called directly with a null event after a zoom.
	 */
	public void componentResized(ComponentEvent e) {
		repaint();
	}

	/**
	 * Null when the point lies between buttons.
	 */
	public ButtonModel<B> getSelectedButton(int x, int y) {
		for (ButtonModel<B> button : buttons) {
			if (button.contains(x, y))
				return button;
		}
		return null;
	}

	public void mousePressed(MouseEvent e) {
		pressedButton = getSelectedButton(e.getX(), e.getY());
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		pressedButton = null;
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		ButtonModel<B> button = getSelectedButton(e.getX(), e.getY());
		if (button != hoveredButton) {
			hoveredButton = button;
			repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {
	}

	@Override
	protected void paintComponent(Graphics g) {
		int columns = Math.max(1, (getWidth() - 4) / (buttonWidth + gap));
		g.setFont(ThemeFonts.getFont(baseFontSize));
		for (int i = 0; i < buttons.size(); i++) {
			ButtonModel<B> button = buttons.get(i);
			button.setBounds(2 + (i % columns) * (buttonWidth + gap), 2 + (i / columns) * (buttonHeight + gap), buttonWidth, buttonHeight);
			String state = button == pressedButton ? "Pressed" : button == hoveredButton ? "Highlight" : "";
			g.setColor(ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("BlfButton" + state + "Background")));
			g.fillRect(button.getX(), button.getY(), buttonWidth, buttonHeight);
			g.setColor(ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("BlfButton" + state + "Foreground")));
			g.drawString(button.getText(), button.getX() + 5, button.getY() + (buttonHeight + g.getFontMetrics().getAscent()) / 2);
		}
	}
}
