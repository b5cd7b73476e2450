package evralio.vsl.backend.contacts;

import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.tools.ImageConveter;

import java.util.Base64;
import java.util.Hashtable;

/**
 * The pictures of contacts that are no users (tblcontactimages, base64 text by source and entry id).
 */
public class ExternalImageManager {

	private final Hashtable<String, byte[]> images = new Hashtable<String, byte[]>();
	private final Hashtable<String, Object> icons = new Hashtable<String, Object>();

	public void load() throws Exception {
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblcontactimages");
		while (rs.next())
			images.put(rs.getString("ci_source") + ":" + rs.getString("ci_obj_id"), Base64.getDecoder().decode(rs.getString("ci_image")));
	}

	/** The contact's own picture, else its stored one made an image, else null. */
	public Object getIcon(ContactItem ci, ImageConveter converter) {
		if (ci.getContactImage() != null)
			return ci.getContactImage();
		String key = ci.getContactSource() + ":" + ci.getEntryID();
		if (!icons.containsKey(key) && images.containsKey(key)) {
			Object icon = converter.convertImage(images.get(key));
			if (icon != null)
				icons.put(key, icon);
		}
		return icons.get(key);
	}
}
