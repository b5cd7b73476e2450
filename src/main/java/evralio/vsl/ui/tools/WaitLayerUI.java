package evralio.vsl.ui.tools;

import com.evralio.theme.tools.ThemeColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

/**
 * Between start() and stop() the panel under the layer is dimmed and a spinning arc is painted
 * over its centre.
 */
public class WaitLayerUI extends LayerUI<JPanel> {
	private static final long serialVersionUID = 1L;
	private volatile boolean running;
	private int angle;
	private final Timer timer = new Timer(40, e -> {
		angle = (angle + 10) % 360;
		firePropertyChange("tick", 0, 1);
	});

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (!running)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(0, 0, 0, 0x60));
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		g2.setColor(ThemeColors.getInstance().getAccentColor());
		g2.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.drawArc(c.getWidth() / 2 - 20, c.getHeight() / 2 - 20, 40, 40, -angle, 270);
		g2.dispose();
	}

	// Each tick (and stop) repaints the layer.
	@Override
	public void applyPropertyChange(PropertyChangeEvent e, JLayer<? extends JPanel> layer) {
		layer.repaint();
	}

	public void start() {
		running = true;
		timer.start();
	}

	public void stop() {
		running = false;
		timer.stop();
		firePropertyChange("tick", 0, 1);
	}
}
