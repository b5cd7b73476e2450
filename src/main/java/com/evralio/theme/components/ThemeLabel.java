package com.evralio.theme.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * An icon label used as a button. Under the pointer, or while selected, it shows its hover icon
 * and hover border. A selectable label flips its selected state on each click.
 */
public class ThemeLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	private ImageIcon icon, hoverIcon;
	private Border border, hoverBorder;
	private boolean selectable, selected, hover;

	public ThemeLabel(ImageIcon icon) {
		this(icon, null);
	}

	public ThemeLabel(ImageIcon icon, ImageIcon hoverIcon) {
		setIcons(icon, hoverIcon);
		// Added before any caller's listener, so those already read the new state on the click.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (selectable)
					setSelected(!selected);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				update();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				update();
			}
		});
	}

	/**
	 * A null hover icon keeps the normal icon under the pointer.
	 */
	public void setIcons(ImageIcon icon, ImageIcon hoverIcon) {
		this.icon = icon;
		this.hoverIcon = hoverIcon;
		update();
	}

	public void setBorders(Border border, Border hoverBorder) {
		this.border = border;
		this.hoverBorder = hoverBorder;
		update();
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		update();
	}

	public boolean isSelected() {
		return selected;
	}

	// Without setBorders the border stays whatever setBorder gave.
	private void update() {
		boolean on = hover || selected;
		setIcon(on && hoverIcon != null ? hoverIcon : icon);
		if (border != null)
			setBorder(on ? hoverBorder : border);
	}
}
