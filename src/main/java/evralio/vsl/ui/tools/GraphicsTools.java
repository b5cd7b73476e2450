/*
 * Static helpers for Swing screens and user status display. They fit windows to screen bounds and
 * convert component offsets into screen coordinates. They load icons from the classpath or from
 * disk, and build presence images, adding a small yellow cube for idle users. They also pick
 * dictionary phrases for a user's absolute state and describe conference recurrence. The shared
 * mutable state is the two lazily created cube images, which getUserAbsoluteStateImage reaches
 * through getYellowCube.
 */
package evralio.vsl.ui.tools;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.UserItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.text.DateFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Holds only static members; the two cube fields are its only state.
 */
public class GraphicsTools {

	/**
	 * Cached 8x8 cube, created by getYellowCube on the first request for size 8 and reused after
	 * that.
	 */
	private static BufferedImage greenCube8x8;
	/**
	 * Cached 16x16 cube, created by getYellowCube on the first request for size 16 and reused
	 * after that.
	 */
	private static BufferedImage greenCube16x16;
	
  /**
   * Gets the usable screen area for a specific window, taking screen insets into account.
   *
   * @return Usable screen rectangle for a window.
   */
  public static Rectangle getScreenRectangle(JFrame window) {
    Toolkit toolkit = window.getToolkit();
    GraphicsConfiguration gc = null;
    gc = window.getGraphicsConfiguration();

    // The bounds come from the window's own graphics configuration, so the result describes the
    // screen the window is on. A negative height is clamped to zero.
    Rectangle gcBounds = gc.getBounds();
    if (gcBounds.height < 0) {
      gcBounds.height = 0;
    }

    Insets gcInsets = toolkit.getScreenInsets(gc);

    // When the toolkit reports no bottom inset, a fixed 30 pixels is taken off the bottom instead.
    // For example, bounds 0,0,1920x1080 with all insets zero give 0,0,1920x1050, while a bottom
    // inset of 40 gives 1920x1040.
    if (gcInsets.bottom == 0) {
      return new Rectangle(gcBounds.x + gcInsets.left, gcBounds.y + gcInsets.top, gcBounds.width - gcInsets.left - gcInsets.right, gcBounds.height - gcInsets.top - 30);
    } else {
      return new Rectangle(gcBounds.x + gcInsets.left, gcBounds.y + gcInsets.top, gcBounds.width - gcInsets.left - gcInsets.right, gcBounds.height - gcInsets.top - gcInsets.bottom);
    }
  }

  /**
   * Checks whether the location lies on any of the available screens.
   *
   * @param location Window location.
   * @return The given location if it is on a screen, otherwise null.
   */
  public static Point checkLocation(Point location) {
    GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

    for (GraphicsDevice screen : screens) {
      Rectangle rect = screen.getDefaultConfiguration().getBounds();
      // The test excludes the right and bottom edges, so a point exactly at x + width does not count
      // as on screen. Null is returned when no screen contains the point.
      if (location.x >= rect.x && location.y >= rect.y && location.x < rect.x + rect.width && location.y < rect.y + rect.height) {
        return location;
      }
    }

    return null;
  }

  /**
   * Loads an image.
   *
   * @param image Image name.
   */
  public static ImageIcon loadResourceImage(String image) {
    try {
      // Names are resolved under the fixed resource folder. Any exception while building the icon,
      // such as an unresolved resource, is written to standard error and null is returned.
      ImageIcon img = new ImageIcon(GraphicsTools.class.getResource("/evralio/vsl/resources/" + image)); // NOI18N
      return img;
    } catch (Exception e) {
      System.err.println(("Image Loader could not load " + image)); // #NON-NLS
    }
    return null;
  }

  public static ImageIcon loadFileImage(String imagePath) {
	  try {
		  File imageFile = new File(imagePath);
	      ImageIcon img = null;
	      
		  // A missing file returns null without a message. Only exceptions, such as a malformed
		  // URL, are written to standard error.
		  if(imageFile.exists())
			  img = new ImageIcon(imageFile.toURI().toURL());
	      
	      return img;
		} catch (Exception e) {
		      System.err.println(("Image Loader could not load " + imagePath)); // #NON-NLS 
		      return null;
		}
  }

  /**
   * Returns screen x after calculating inherited x.
   *
   * @param window Element which refers to actual x.
   * @return Returns actual x.
   */
  public static int getScreenX(Component window, int posX) {
    int x = posX;
    // This test is true for any non-null argument, so a null component returns posX unchanged.
    if (window instanceof Component) {
      Component w = window;

      // The loop adds the x of each component up the parent chain. It stops after adding the x of
      // the first JDialog or JFrame, or when the chain ends. For example, posX 3 with a button at
      // 10 in a panel at 5 in a frame at 100 gives 118 (any intermediate panes add their offsets
      // too).
      while (true) {
        x += w.getX();
        w = w.getParent();
        if (w instanceof JDialog || w instanceof JFrame) {
          x += w.getX();
          break;
        }

        if (w == null) {
          break;
        }
      }
    }
    return x;
  }

  /**
   * Returns screen y after calculating inherited y.
   *
   * @param window Element which refers to actual y.
   * @return Returns actual y.
   */
  public static int getScreenY(Component window, int posY) {
    int y = posY;
    // Works exactly like getScreenX but sums y offsets, so both must change together to keep
    // coordinates consistent.
    if (window instanceof Component) {
      Component w = window;

      while (true) {
        y += w.getY();
        w = w.getParent();
        if (w instanceof JDialog || w instanceof JFrame) {
          y += w.getY();
          break;
        }

        if (w == null) {
          break;
        }
      }
    }
    return y;
  }

  public static javax.swing.ImageIcon getUserAbsoluteStateImage(UserItem ui) {
    // Uses a default icon size of 24, so no cube is scaled up for the idle overlay.
    return getUserAbsoluteStateImage(ui, 24);
  }
  
  public static javax.swing.ImageIcon getUserAbsoluteStateImage(UserItem ui, int size) {
	if(ui == null)
		return null;
	  
	// A theme-provided extended state image takes precedence and is returned without any idle
	// marking.
	ImageIcon img = ThemeIcons.getInstance().getUserExtStateImage(ui, size);
	if(img != null)
		return img;
	
	int absoluteState = ui.getUserAbsolouteState();
    ImageIcon image = ThemeIcons.getInstance().getUserAbsoluteStateImage(absoluteState, size);

    try {
    	// The idle overlay needs all of these: the base icon, the user manager, its settings,
    	// online status 1, the keyboard-idle setting switched on, and a recorded idle timestamp.
    	if(image != null &&
    		Controller.getInstance().getUserManager() != null &&
			Controller.getInstance().getUserManager().getUserSettings() != null &&
    		ui.getUserOnlineStatus() == 1 &&
    		Controller.getInstance().getUserManager().getUserSettings().isShowKeyboardIdle() &&
    		ui.getIdleTimeStamp() != null) {
    		
    		
    		// Icons larger than 24 get a 16-pixel cube, all others an 8-pixel one. A 32x32 icon
    		// therefore gets a 16-pixel cube drawn at (16,16).
    		int cubeSize = size > 24 ? 16 : 8;
    		
    		BufferedImage bImage = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB); 

    		Graphics2D g2d = (Graphics2D) bImage.getGraphics();
    		g2d.drawImage(image.getImage(), 0, 0, Application.getInstance().getMainWindow());
    		
    		// Mark idle users with a small cube in the bottom right corner.
    		BufferedImage cube = GraphicsTools.getYellowCube(cubeSize);
    		
    		g2d.drawImage(cube, image.getIconWidth() - cubeSize, image.getIconHeight() - cubeSize, Application.getInstance().getMainWindow());
    		
    		// The composed image is encoded as PNG and decoded into a new ImageIcon. If any step
    		// fails, the exception is logged and the unmarked base icon is returned, because image
    		// is only reassigned on success.
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		ImageIO.write(bImage, "png", baos );
    		baos.flush();
    		byte[] imageInByte = baos.toByteArray();
    		
    		baos.close();
    		
    		image = new ImageIcon( imageInByte );
    	}
    } catch(Exception ex) {
    	Controller.getInstance().getLogger().LogException(ex);
    }
    
    return image;
  }  
  
  public static javax.swing.ImageIcon getUserAbsoluteStateImage(UserItem ui, int size, Object customColor) {
		if(ui == null)
			return null;
		  
		ImageIcon img = ThemeIcons.getInstance().getUserExtStateImage(ui, size);
		if(img != null)
			return img;
		
		int absoluteState = ui.getUserAbsolouteState();
	    // The custom colour reaches the theme only for states above 9 other than 99; every other
	    // state gets null. This overload never adds the idle cube.
	    return ThemeIcons.getInstance().getUserAbsoluteStateImage(absoluteState, size, absoluteState > 9 && absoluteState != 99 ? customColor : null);
	  }  
  
  public static BufferedImage getYellowCube(int size) {
	  // Sizes 8 and 16 are drawn once and cached, so callers must not draw on the returned image.
	  // Any other size builds a new image on every call.
	  if(size == 8) {
	      if(greenCube8x8 == null) {
	    	  greenCube8x8 = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB); 
		      Graphics2D g2d = (Graphics2D) greenCube8x8.getGraphics(); 
		    // Fill tht rectangle with a gradient paint.
		    GradientPaint p1 = new GradientPaint(
		    	    0, 0, new Color(240, 240, 30),
		    	    0, size, new Color(255, 230, 20));

		    g2d.setPaint(p1); 
		    g2d.fillRect(0, 0, size, size);
	
		    // Show rectangle outline.
		    g2d.setColor(new Color(255, 255, 255));
		    g2d.drawRect(0, 0, size - 1, size - 1);		    
	      }
	      
	      return greenCube8x8;
	  } else if(size == 16) {
	      if(greenCube16x16 == null) {
	    	  greenCube16x16 = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB); 
		      Graphics2D g2d = (Graphics2D) greenCube16x16.getGraphics(); 
		    // Fill tht rectangle with a gradient paint.
		    GradientPaint p1 = new GradientPaint(
		    	    0, 0, new Color(240, 240, 30),
		    	    0, size, new Color(255, 230, 20));

		    g2d.setPaint(p1); 
		    g2d.fillRect(0, 0, size, size);
	
		    // Show rectangle outline.
		    g2d.setColor(new Color(255, 255, 255));
		    g2d.drawRect(0, 0, size - 1, size - 1);		    
	      }
	      
	      return greenCube16x16;
	  } else {
		  
		  BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB); 
	      Graphics2D g2d = (Graphics2D) img.getGraphics(); 
	    
	      // Fill tht rectangle with a gradient paint.
	    GradientPaint p1 = new GradientPaint(
	    	    0, 0, new Color(240, 240, 30),
	    	    0, size, new Color(255, 230, 20));

	    g2d.setPaint(p1); 
	    g2d.fillRect(0, 0, size, size);
	
	    // Show rectangle outline.
	    g2d.setColor(new Color(255, 255, 255));
	    g2d.drawRect(0, 0, size - 1, size - 1);
	    
	    return img;
	  }	    
  }
  
  public static String getUserAbsoluteStateText(UserItem ui) {
	  int absoluteState = ui.getUserAbsolouteState();
	  
	    String strStatus = "";
	    
	    // States 0–8 are office presences. For 1–8, an empty string results when no return time is
	    // set.
	    if(absoluteState >= 0 && absoluteState <= 8) {
	    	strStatus = getUserOfficeStatusText(absoluteState, ui.getUserStatusReturn());
	    } else {
		    // Any other state that is not 15 or 9, including negatives, 10 and 14, falls back to
		    // the office presence phrase with the user's name.
		    if(absoluteState == 15)
		    	strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_device_loggedout", ui.getUserFullname());
		    else {
			    if(absoluteState == 9)
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("conference_active_status_unknown");
			    else
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_presence_office", ui.getUserFullname());
		    }
	    }
	    
	    // Call states override the text picked above. For example, state 12 first gets the office
	    // phrase, then is replaced here by the on-phone phrase. State 15 is assigned the same
	    // phrase in both places.
	    if(absoluteState == 13)
	    	strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_device_makingcall", ui.getUserFullname());
	    else if(absoluteState == 11)
	    	strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_device_ringing", ui.getUserFullname());
	    else if(absoluteState == 12)
	    	strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_device_onphone", ui.getUserFullname());
	    else if(absoluteState == 15)
	    	strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_device_loggedout", ui.getUserFullname());

	    return strStatus;
  }
  
  public static String getUserAbsoluteStateTextShortAndONS(UserItem ui) {
	  int absoluteState = ui.getUserAbsolouteState();
	  
	    String strStatus = "";
	    
	    if(absoluteState >= 0 && absoluteState <= 8) {
	    	// Short variant for compact labels: office states take the one-number path into the
	    	// ONS overload, which can return HTML.
	    	strStatus = getUserOfficeStatusText(absoluteState, ui.getUserStatusReturn(), ui.getONS());
	    } else {
		    if(absoluteState == 15)
		    	strStatus = Controller.getInstance().getDictionary().getPhrase("connection_state_disconnected");
		    else {
			    if(absoluteState == 9)
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("conference_active_status_unknown");
			    else if(ui.getONS() != null && ui.getONS().getPureNumber().length() > 0)
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("toolbar_status_one_number");
			    else
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("toolbar_status_office");
		    }
	    }
	    
	    // Unlike the other phrases, making a call is looked up through Application with a built-in
	    // default text.
	    if(absoluteState == 13)
	    	strStatus = Application.getPhrase("call_status_making_call", "*Making a call");
	    else if(absoluteState == 11)
	    	strStatus = Controller.getInstance().getDictionary().getPhrase("call_status_ringing");
	    else if(absoluteState == 12)
	        strStatus = Controller.getInstance().getDictionary().getPhrase("call_status_talking");
	    else if(absoluteState == 15)
	    	strStatus = Controller.getInstance().getDictionary().getPhrase("connection_state_disconnected");
        
	    return strStatus;
}
  
  public static String getUserOfficeStatusText(int state, Date returnTime) {
	    String strStatus = "";
	    // Values outside 0–8 return an empty string. State 0 needs no return time, while 1–8 are
	    // shown only when a return time exists.
	    if(state >= 0 && state <= 8) {
	    	if(state == 0)
	    		strStatus = Controller.getInstance().getDictionary().getPhrase("detailed_user_presence_office", "");
	    	else {
		    	   if(returnTime != null) {
		    		   // Indexed directly by state, so entry order must match the state numbers.
		    		   // For example, state 6 selects the lunch phrase. Entry 0 is never reached,
		    		   // because state 0 is handled above.
		    		   String[] arrOfficeStatusReturnText = new String[] {
		    		    		"detailed_user_presence_office",
		    		    		"detailed_user_presence_meeting",
		    		    		"detailed_user_presence_sick",
		    		    		"detailed_user_presence_break",
		    		    		"detailed_user_presence_out",
		    		    		"detailed_user_presence_holiday",
		    		    		"detailed_user_presence_lunch",
		    		    		"detailed_user_presence_home",
		    		    		"detailed_user_presence_other"										
		    		    };
		    		   	   
		    			// The phrase gets an empty name argument plus the return time formatted
		    			// without seconds.
		    			strStatus = Controller.getInstance().getDictionary().getPhrase( arrOfficeStatusReturnText[state], "", Application.getInstance().getDateTimeNoSecondsFormat().format(returnTime));
		    	   }
	    	}
	    }	    

	    return strStatus;
}  
  
  public static String getUserOfficeStatusText(int state, Date returnTime, PhoneNumber ons) {
	    String strStatus = "";
	    if(state >= 0 && state <= 8) {
	    	if(state == 0) {
			    if(ons != null && ons.getPureNumber().length() > 0)
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("toolbar_status_one_number");
			    else
			    	strStatus = Controller.getInstance().getDictionary().getPhrase("toolbar_status_office");	    		
	    	} else {
		    	   if(returnTime != null) {
		    		   String[] arrOfficeStatusReturnText = new String[] {
		    		    		"toolbar_status_office",
		    		    		"toolbar_status_meeting",
		    		    		"toolbar_status_sick",
		    		    		"toolbar_status_break",
		    		    		"toolbar_status_goneout",
		    		    		"toolbar_status_holiday",
		    		    		"toolbar_status_lunch",
		    		    		"toolbar_status_home",
		    		    		"toolbar_status_other"										
		    		    };
		    		   	   
		    			// Builds a two-line HTML label: the status phrase, a line break, then the
		    			// formatted return time.
		    			strStatus = "<html>" + Controller.getInstance().getDictionary().getPhrase( arrOfficeStatusReturnText[state] ) + "<br/>" + Application.getInstance().getDateTimeNoSecondsFormat().format(returnTime) + "</html>";
		    	   }
	    	}
	    }	    

	    return strStatus;
}  	  
  
  public static String getUserOfficeStatusText(UserItem ui) {
	    // Uses the user's presence value rather than the absolute state, so call and logged-out
	    // states never reach this text.
	    return getUserOfficeStatusText(ui.getUserPresence(), ui.getUserStatusReturn());
}
  
	/**
	 * Centres the window on the screen.
	 */
	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}

	/**
	 * Describes a conference's recurrence (pattern 1 daily, 2 weekly, 3 monthly, else once), e.g.
	 * "Every 2 week(s) on Monday, Friday". A phrase the dictionary lacks falls back to English.
	 */
	public static String getRecurrenceString(evralio.vsl.backend.tools.IDictionary dictionary,
			evralio.vsl.backend.conference.RecurrenceModel recurrence) {
		String key, text, every = String.valueOf(recurrence.getInterval()), on = "";
		switch (recurrence.getPattern()) {
		case 1:
			key = "conference_recurrence_daily";
			text = "Every %1 day(s)";
			break;
		case 2:
			key = "conference_recurrence_weekly";
			text = "Every %1 week(s) on %2";
			// getWeekdays is indexed from 1, with index 0 empty, so bit i of the weekday mask maps
			// to days[i + 1]. For example, a mask of 34 has bits 1 and 5 set and yields the second
			// and sixth names in the default locale.
			String[] days = new java.text.DateFormatSymbols().getWeekdays();
			for (int i = 0; i < 7; i++)
				if ((recurrence.getWeekDays() >> i & 1) == 1)
					on += (on.isEmpty() ? "" : ", ") + days[i + 1];
			break;
		case 3:
			key = "conference_recurrence_monthly";
			text = "Day %2 of every %1 month(s)";
			on = String.valueOf(recurrence.getMonthDay());
			break;
		default:
			key = "conference_occurs_once";
			text = "Occurs only once";
		}
		String phrase = dictionary.getPhrase(key);
		// The built-in English text is used when the dictionary returns null or echoes the key.
		// Daily and one-off patterns have no %2 or leave on empty.
		return (phrase == null || phrase.equals(key) ? text : phrase).replace("%1", every).replace("%2", on);
	}

	public static JDialog getRootDialog(Component c) {
		Container ct = null;
		
		// The search starts at the parent, so a component that is itself a JDialog is not
		// returned. Null means no enclosing dialog, for example when the component sits inside a
		// JFrame.
		ct = c.getParent();
		
		while(ct != null) {
			if(ct instanceof JDialog)
				return (JDialog) ct; 
			
			ct = ct.getParent();
		}
		
		return null;
	}

	public static void restrictSpinnerNumberInput(JSpinner spinner) {
		if(spinner == null) {
			return;
		}
		try {	
			// Setting allowsInvalid to false makes the text field reject edits that do not parse
			// as a number. A spinner whose editor is not a NumberEditor throws during the cast,
			// and the stack trace is printed.
			JFormattedTextField txtMin = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
			((NumberFormatter) txtMin.getFormatter()).setAllowsInvalid(false);	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void restrictSpinnerTimeInput(JSpinner spinner) {
		if(spinner == null) {
			return;
		}
		try {	
			// Same restriction for date spinners. It requires a DateEditor with a DateFormatter;
			// otherwise the cast fails and the stack trace is printed.
			JFormattedTextField txtMin = ((JSpinner.DateEditor) spinner.getEditor()).getTextField();
			((DateFormatter) txtMin.getFormatter()).setAllowsInvalid(false);	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}	
}
