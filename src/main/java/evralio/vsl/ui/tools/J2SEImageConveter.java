package evralio.vsl.ui.tools;

import evralio.vsl.backend.tools.ImageConveter;

import javax.swing.ImageIcon;

/**
 * Gives Swing ImageIcons.
 */
public class J2SEImageConveter implements ImageConveter {

	public Object convertImage(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		ImageIcon icon = new ImageIcon(data);
		return icon.getIconWidth() > 0 ? icon : null;
	}
}
