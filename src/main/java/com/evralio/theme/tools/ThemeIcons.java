/*
 * Resolves icon keys to ImageIcon objects and keeps every successful result in one in-memory map,
 * so a repeated request returns the same object. Plain keys go through a fixed
 * key-to-resource-path table loaded by GraphicsTools. Theme icons are rendered by the current
 * ThemeController configuration. SVG icons go through the same configuration's local
 * multi-resolution loader, with a colour taken from ThemeColors at call time. Most callers reach
 * the shared object through getInstance. Clearing the map with reset makes later calls load or
 * render again.
 */
package com.evralio.theme.tools;

import com.evralio.theme.ThemeController;

import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.Color;
import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads resource and theme icons and keeps them cached in memory.
 * 
 */
public class ThemeIcons {

    /**
     * Fixed table from lookup key to resource path, filled once by the constructor and read only
     * by getIcon; reset leaves it untouched.
     */
    private HashMap<String, String> iconFiles = null;
    /**
     * Cache shared by every lookup method. Each method composes its own key (raw key, key-size,
     * key-size-colour or key-width-colour), so two methods that build the same string return
     * whichever icon was stored first.
     */
    private HashMap<String, ImageIcon> icons = null;

    /**
     * Lazily creates the shared object on the first call and returns that same object afterwards.
     * The constructor is public, so objects created directly have their own separate caches.
     */
    public static ThemeIcons getInstance() {
        if (instance == null) {
            instance = new ThemeIcons();
        }
        return instance;
    }

    private static ThemeIcons instance;

    /**
     * Both maps must exist before initIconFiles runs, since that method writes into iconFiles.
     */
    public ThemeIcons() {
        iconFiles = new HashMap<String, String>();
        icons = new HashMap<String, ImageIcon>();
        initIconFiles();
    }

    /**
     * A later put with the same key would replace the earlier path. Different keys may point to
     * the same file, as the talking and conferenced phone states do, and each still gets its own
     * cache entry.
     */
    private void initIconFiles() {        
        iconFiles.put("Skin.arrowLeft", "IMAGE_ARROW_LEFT_24.png");
        iconFiles.put("Skin.arrowRight", "IMAGE_ARROW_RIGHT_24.png");
        iconFiles.put("Skin.mainMenuIcon", "menu/menu.png");
        iconFiles.put("Skin.mainMenuIconHover", "menu/menu-blue.png");
        iconFiles.put("Skin.titleIcon", "title.png");
        iconFiles.put("Skin.menuHelp", "menu/info-32.png");
        iconFiles.put("Skin.menuHelpHover", "menu/info-blue-32.png");
        iconFiles.put("Skin.deviceDisconnectIcon", "IMAGE_DEVICE_DISCONNECT_24.png");
        iconFiles.put("Skin.xMark", "menu/x-mark-10.png");
        iconFiles.put("Skin.reportSpool", "IMAGE_REPORT_SPOOL_32.png");
        iconFiles.put("Skin.datePicker", "calendar.gif");
        iconFiles.put("Skin.iconUserStatusOffice", "presence/IMAGE_PRESENCE_OFFICE_48.png");
        iconFiles.put("Skin.iconUserStatusONS", "presence/IMAGE_PRESENCE_ONS_48.png");
        iconFiles.put("Skin.iconUserStatusMeeting", "presence/IMAGE_PRESENCE_MEETING_48.png");
        iconFiles.put("Skin.iconUserStatusBreak", "presence/IMAGE_PRESENCE_BREAK_48.png");
        iconFiles.put("Skin.iconUserStatusOther", "presence/IMAGE_PRESENCE_DND_48.png");
        iconFiles.put("Skin.iconUserStatusHidden", "presence/IMAGE_PRESENCE_HIDDEN_48.png");
        iconFiles.put("Skin.iconUserStatusHoliday", "presence/IMAGE_PRESENCE_HOLIDAY_48.png");
        iconFiles.put("Skin.iconUserStatusOut", "presence/IMAGE_PRESENCE_GONEOUT_48.png");
        iconFiles.put("Skin.iconUserStatusHome", "presence/IMAGE_PRESENCE_HOME_48.png");
        iconFiles.put("Skin.iconUserStatusSick", "presence/IMAGE_PRESENCE_SICK_48.png");
        iconFiles.put("Skin.iconUserStatusLunch", "presence/IMAGE_PRESENCE_LUNCH_48.png");
        iconFiles.put("Skin.iconPhoneStateLoggedOut", "presence/IMAGE_DEVICE_LOGGEDOUT_48.png");
        iconFiles.put("Skin.iconPhoneStateMakingCall", "presence/IMAGE_DEVICE_RINGBACK_48.png");
        iconFiles.put("Skin.iconPhoneStateRinging", "presence/IMAGE_DEVICE_RINGING_48.png");
        iconFiles.put("Skin.iconPhoneStateRingingTraypop", "presence/IMAGE_DEVICE_RINGING_TRAYPOP_48.png");
        iconFiles.put("Skin.iconPhoneStateTalking", "presence/IMAGE_DEVICE_OFFHOOK_48.png");
        iconFiles.put("Skin.iconPhoneStateConferenced", "presence/IMAGE_DEVICE_OFFHOOK_48.png");
        iconFiles.put("Skin.iconMobileRinging", "presence/24_MOBILE_RINGING.png");
        iconFiles.put("Skin.iconMobileTalking", "presence/24_MOBILE_TALKING.png");
        iconFiles.put("Skin.alert", "chat/alert.png");
        iconFiles.put("Skin.alertRed", "chat/alert-red.png");
        iconFiles.put("Skin.close", "chat/plus-13.png");

        // These entries are plain keys without a prefix. Callers must pass them exactly as written
        // here, because getIcon does no prefixing.
        iconFiles.put("defaultContact", "setup/IMAGE_DEFAULTCONTACT_80.png");
        iconFiles.put("Skin.btnSearch2","IMAGE_SEARCH_24.png");

        iconFiles.put("Skin.stopColloration", "STOP_COLLABROATION_24.png");
        
        // traypop
        iconFiles.put("Skin.NewTraypopForward", "traypop/IMAGE_DEVICE_TRANSFER_32.png");
        iconFiles.put("Skin.NewTraypopScheduled", "traypop/IMAGE_PRESENCE_BREAK_32.png");
        iconFiles.put("Skin.NewTraypopConference", "traypop/CONFERENCE_TRAYPOP_32.png");
        iconFiles.put("Skin.NewTraypopScheduledCallWhite", "traypop/TRAYPOP_SCHEDULED_CALL_WHITE_32.png");
        iconFiles.put("Skin.NewTraypopSnoozeScheduleCall", "traypop/IMAGE_TIME_32.png.png");
        iconFiles.put("Skin.NewTraypopCollaboration", "traypop/COLLABROATION_TRAYPOP_32.png");
        iconFiles.put("Skin.PhoneGrey", "traypop/IMAGE_DEVICE_EXPECTING_GS_24.png");
        iconFiles.put("Skin.NewTraypopHangup", "traypop/TRAYPOP_DEVICE_DISCONNECT_32.png");
        iconFiles.put("Skin.NewTraypopTransfer", "traypop/IMAGE_DEVICE_NEWTRANSFER_32.png");
        iconFiles.put("Skin.NewTraypopAnswer", "traypop/IMAGE_DEVICE_OFFHOOK_32.png");
        iconFiles.put("Skin.NewTraypopHold", "traypop/IMAGE_DEVICE_HOLD_TRAYPOP_32.png");
        iconFiles.put("Skin.NewTraypopUnhold", "traypop/IMAGE_DEVICE_UNHOLD_TRAYPOP_32.png");
        iconFiles.put("Skin.NewTraypopRecord", "traypop/IMAGE_RECORD_32.png");
        iconFiles.put("Skin.NewTraypopToVM", "traypop/IMAGE_DEVICE_TRANSFER_TRAYPOP_32.png");
        iconFiles.put("Skin.NewTraypopMakecall", "traypop/IMAGE_DEVICE_RINGBACK_32.png");
        iconFiles.put("Skin.NewTraypopStopRecord", "traypop/IMAGE_STOP_RECORD_32.png");
        iconFiles.put("Skin.NewTraypopChat", "traypop/CHAT_TRAYPOP_32.png");
        iconFiles.put("Skin.NewTraypopAnswerWithMessage", "traypop/IMAGE_EMAIL_SEND_32.png");
        iconFiles.put("Skin.CallerNotice", "traypop/ANSWER_WITH_MESSAGE_TRAYPOP_32.png");
        iconFiles.put("Skin.overview", "IMAGE_OVERVIEW_32.png");
        iconFiles.put("Skin.journal", "IMAGE_CALLS_JOURNAL_24.png");
        iconFiles.put("Skin.NewTraypopTitleVM", "traypop/IMAGE_TP_VOICEMAIL_32.png");
        iconFiles.put("Skin.NewTraypopFax", "traypop/FAX_32.png");
        iconFiles.put("Skin.NewTraypopJournal", "traypop/GOTO_JOURNAL_32.png");
        iconFiles.put("Skin.NewTraypopVM", "traypop/NEWTRAYPOP_VM_24.png");
        iconFiles.put("Skin.NewTraypopSFGVMTITLE", "traypop/IMAGE_TITLEBAR_SPEAKER_32.png");
        iconFiles.put("Skin.NewTraypopSave", "traypop/TRAYPOP_SAVE_32.png");
        iconFiles.put("Skin.NewTraypopVMPlay", "traypop/IMAGE_TP_PLAY_32.png");
        iconFiles.put("Skin.NewTraypopVMVAIPhone", "traypop/IMAGE_DEVICE_OFFHOOK_32.png");
        iconFiles.put("Skin.NewTraypopVMForward", "traypop/IMAGE_VOICEMAIL_FORWARD_32.png");
        iconFiles.put("Skin.NewTraypopFax32", "traypop/TRAYPOP_FAX_32.png");
        iconFiles.put("Skin.splashImage", "myPortalSplash.jpg");
        iconFiles.put("Skin.NewTraypopMax", "traypop/TRAYPOP_MAX_32.png");
        iconFiles.put("Skin.NewTraypopMin", "traypop/TRAYPOP_MIN_32.png");
        iconFiles.put("Skin.NewTraypopClose", "traypop/TRAYPOP_CLOSE_32.png");
        iconFiles.put("Skin.NewTraypopSmall", "traypop/IMAGE_TP_SMALL_32.png");
        iconFiles.put("Skin.NewTraypopTransferSmall", "traypop/IMAGE_DEVICE_TRANSFER_TRAYPOP_24.png");
        iconFiles.put("Skin.autoupdate", "IMAGE_AUTOUPDATE_24.png");
        iconFiles.put("Skin.NewTraypopAcceptNew", "traypop/TRAYPOP_IMAGE_OK_32.png");
        iconFiles.put("Skin.NewTraypopRejectNew", "traypop/TRAYPOP_IMAGE_CANCEL_32.png");
        iconFiles.put("Skin.NewTraypopUpdate", "traypop/TRAYPOP_UPDATE_32.png");

        iconFiles.put("Skin.switchOn", "switch-on2-24.png");
        iconFiles.put("Skin.switchOff", "switch-off2-24.png");        
        
        // These two keys point to SVG paths, but getIcon loads them through the same resource
        // loader as the bitmap entries.
        iconFiles.put("switch-on", "svg/switch-on.svg");
        iconFiles.put("switch-off", "svg/switch-off.svg");
    }

    /**
     * Delegates to setFrameIcons with one fixed theme key, and does nothing for a null window.
     */
    public void setFrameTitleIcons(Window frame) {
        if (frame != null) {
            setFrameIcons(frame, "APP_MyPortal");  
        }
    }

    /**
     * Builds the window icon list at four sizes (16, 32, 64, 128), read through the shared
     * instance rather than this object. If any size is missing, getThemeIcon returns null and
     * getImage throws. The empty catch then skips setIconImages, so the window keeps its previous
     * icons instead of getting a partial list.
     */
    public void setFrameIcons(Window frame, String iconKey) {
        if (frame != null) {
            try {
                List<Image> icons = new LinkedList<Image>();
                icons.add(getInstance().getThemeIcon(iconKey, 16).getImage());
                icons.add(getInstance().getThemeIcon(iconKey, 32).getImage());
                icons.add(getInstance().getThemeIcon(iconKey, 64).getImage());
                icons.add(getInstance().getThemeIcon(iconKey, 128).getImage());
                frame.setIconImages(icons);
                
            } catch (Exception e) {
            }
        }
    }

    /**
     * Works the same way as the two-argument version, but each size is rendered in the given
     * colour. The colour may be a Color or a hex String, as getThemeIcon accepts.
     */
    public void setFrameIcons(Window frame, String iconKey, Color color) {
        if (frame != null) {
            try {
                List<Image> icons = new LinkedList<Image>();
                icons.add(getInstance().getThemeIcon(iconKey, 16, color).getImage());
                icons.add(getInstance().getThemeIcon(iconKey, 32, color).getImage());
                icons.add(getInstance().getThemeIcon(iconKey, 64, color).getImage());
                icons.add(getInstance().getThemeIcon(iconKey, 128, color).getImage());
                frame.setIconImages(icons);
                
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a bitmap for a key from iconFiles. A null or empty key, or one missing from the
     * table, gives null without touching the cache. A failed load is not cached, so the next call
     * tries the load again.
     */
    public ImageIcon getIcon(String key) {

        if ((key == null) || (key.length() == 0)) {
            return null;
        }

        if (icons.containsKey(key)) {
            return icons.get(key);
        }

        if (iconFiles.containsKey(key)) {
            // The cache key here is the raw key, not the path.
            ImageIcon icon = GraphicsTools.loadResourceImage(iconFiles.get(key));
            if (icon != null) {
                icons.put(key, icon);
            }
            return icon;
        }

        return null;
    }

    /**
     * Color.getRGB packs alpha into the top byte, and substring(2) drops those two hex digits. For
     * example, opaque Color(0x12, 0x34, 0x56) gives 0xff123456, then "ff123456", then "#123456".
     */
    private String getAccentHexColor() {
        return "#" + Integer.toHexString(ThemeColors.getInstance().getAccentColor().getRGB()).substring(2);
    }
    
    /**
     * Uses the same conversion as getAccentHexColor, applied to the theme's disabled-component
     * colour.
     */
    private String getDisabledHexColor() {
        return "#" + Integer.toHexString(ThemeColors.getInstance().getComponentDisabledColor().getRGB()).substring(2);
    }
    
    /**
     * Not cached here: each call asks the theme configuration again, passing the current accent
     * colour.
     */
    public ImageIcon getThemeIconHover(String key, int size) {
        return ThemeController.getThemeConfiguration().getImageIconHover(key, size, size, getAccentHexColor());
    }
    
    public ImageIcon getThemeIconDisabled(String key, int size) {
        return ThemeController.getThemeConfiguration().getImageIconDisabled(key, size, size, getDisabledHexColor());
    }
    
    public ImageIcon getThemeIconNoChanges(String key, int size) {
        return ThemeController.getThemeConfiguration().getImageIconNoChanges(key, size, size);
    }
    
    /**
     * The colour may be a hex String, which is used as given, or a Color, which is converted by
     * ThemeColors. Any other type is treated as no colour.
     */
    public ImageIcon getThemeIcon(String key, int size, Object color) {

        if ((key == null) || (key.length() == 0)) {
            return null;
        }

        String hexColor = null;
        if (color != null) {
            if (color instanceof String) {
                hexColor = (String)color;
            } else if (color instanceof Color) {
                hexColor = ThemeColors.getInstance().getHexColor((Color)color);
            }
        }

        // The cache key adds the size only when it is positive, and the colour only when it is
        // non-empty. For example, ("Accept", 16, "#ff0000") gives "Accept-16-#ff0000", ("Accept",
        // 16, null) gives "Accept-16", and ("Accept", 0, "#ff0000") gives "Accept-#ff0000".
        String newKey = key;

        if (size > 0) {
            newKey += "-" + size;
        }
        
        if ((hexColor != null) && (hexColor.length() > 0)) {
            newKey += "-" + hexColor;
        }

        if (icons.containsKey(newKey)) {
            return icons.get(newKey);
        }

        // On a cache miss, the theme configuration renders the icon square (size by size). The
        // original key is passed, not the composed cache key.
        ImageIcon icon = ThemeController.getThemeConfiguration().getImageIcon(key, size, size, hexColor);

        // A null render is not cached, so a missing theme icon is requested again on every call.
        if (icon != null) {
            icons.put(newKey, icon);
            return icon;
        }

        return null;
    }

    /**
     * Square convenience form: width and height both equal size.
     */
    public ImageIcon getSvgIcon(String key, int size, Object color) {
        return getSvgIcon(key, size, size, color);
    }    

    /**
     * Fixed at 16 pixels in the current text colour, read on every call.
     */
    public ImageIcon getSvgIcon2(String key) {
        return getInstance().getSvgIcon(key, 16, ThemeColors.getInstance().getTextColor());
    }   
    
    /**
     * Normalises the colour the same way as getThemeIcon. Here the key is a resource path such as
     * "svg/angle-up.svg".
     */
    public ImageIcon getSvgIcon(String key, int w, int h, Object color) {

        if ((key == null) || (key.length() == 0)) {
            return null;
        }

        String hexColor = null;
        if (color != null) {
            if (color instanceof String) {
                hexColor = (String)color;
            } else if (color instanceof Color) {
                hexColor = ThemeColors.getInstance().getHexColor((Color)color);
            }
        }

        String newKey = key;

        // Only the width goes into the cache key. A later call with the same width and colour but
        // a different height returns the icon first cached under that key.
        if (w > 0) {
            newKey += "-" + w;
        }
        
        if ((hexColor != null) && (hexColor.length() > 0)) {
            newKey += "-" + hexColor;
        }

        if (icons.containsKey(newKey)) {
            return icons.get(newKey);
        }

        // On a miss, the SVG is rendered through the theme configuration's local loader at w by h
        // in the given colour. Only a non-null result is cached.
        ImageIcon icon = ThemeController.getThemeConfiguration().createMultiResolutionImageLocal(key, w, h, hexColor);

        if (icon != null) {
            icons.put(newKey, icon);
            return icon;
        }

        return null;
    }

    public ImageIcon getThemeIcon(String key, int size) {
        return getThemeIcon(key, size, null);
    }

    /**
     * Unwraps the cached bitmap from getIcon, and passes null through for unknown or empty keys.
     */
    public Image getImage(String key) {
        ImageIcon icon = getIcon(key);
        if (icon != null) {
            return icon.getImage();
        }
        return null;
    }

    /**
     * Scales the plain getIcon bitmap and caches the result under "key-size". That string can
     * match a getThemeIcon key built with no colour. A null result is not cached.
     */
    public ImageIcon getScaledIcon(String key, int size) {
        String newKey = key + "-" + size;
        if (icons.containsKey(newKey)) {
            return icons.get(newKey);
        } else {
            ImageIcon icon = ThemeTools.scaleImageSimple(getIcon(key), size);
            if (icon != null) {
                icons.put(newKey, icon);
            }
            return icon;
        }
    }

    /**
     * default size = 24
     */
    public ImageIcon getUserAbsoluteStateImage(int absoluteState) {
        return getUserAbsoluteStateImage(absoluteState, 24);
    }

    public ImageIcon getUserAbsoluteStateImage(int absoluteState, int size) {
        return getUserAbsoluteStateImage(absoluteState, size, null);
    }    

    /**
     * Maps the state number to a theme key, then renders it like any other theme icon at the given
     * size and colour.
     */
    public ImageIcon getUserAbsoluteStateImage(int absoluteState, int size, Object color) {
        
        String imageId = getUserAbsoluteStateImageId(absoluteState);

		return getThemeIcon(imageId, size, color);
    }

	/**
	 * State 99 uses a fixed key. Every other value, including 14, is used as an index into
	 * UserItem.UserAbsoluteStateStringNew. A value outside that array's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getUserAbsoluteStateImageId(int absoluteState) {
		String imageId = null;

        if (absoluteState == 99) {
            imageId = "Presence_CallMe";
        } else if (absoluteState == 14) {
            imageId = UserItem.UserAbsoluteStateStringNew[14];
        } else {
            imageId = UserItem.UserAbsoluteStateStringNew[absoluteState];
        }
		return imageId;
	}


    /**
     * Returns null for a null user. Otherwise extStatus 2 gives the mobile-ringing icon, 1 gives
     * the mobile-talking icon, and every other value, including 0, gives null.
     */
    public ImageIcon getUserExtStateImage(UserItem ui, int size) {

        if (ui == null) {
            return null;
        }

        int extStatus = ui.getExtStatus();

        ImageIcon image = null;

        if (extStatus == 2) {
        	image = getThemeIcon("DEVICE_MobileRinging", size);
        } else if (extStatus == 1) {
        	image = getThemeIcon("DEVICE_MobileTalking", size);
        } else if (extStatus == 0) {
            image = null;
        }
        
        return image;
    }
    
    /**
     * Loaded from the fixed file table and cached under the plain key.
     */
    public ImageIcon getSplashImage() {
        return getIcon("Skin.splashImage");
    }
    
    /**
     * Always returns the same 10-pixel dial icon in the current text colour, whatever index is
     * passed.
     */
    public Icon getPhoneIcon(int phoneIndex) {
        return getThemeIcon("DEVICE_Dial", 10, ThemeColors.getInstance().getTextColor());
    }
    
    public ImageIcon getContactDirectoryIcon(int ContactType) {
        return getContactDirectoryIcon(ContactType, 24);        
    }
    
    /**
     * Passes -1 as the system type, which matters only when ContactType is 32; in that case it
     * falls to the default branch.
     */
    public ImageIcon getContactDirectoryIcon(int ContactType, int size) {        
        
        return getContactIcon(ContactType, -1, size);
    }
    
    public ImageIcon getSystemDirectoryIcon(int SystemType) {
        return getSystemDirectoryIcon(SystemType, 24);        
    }
    
    /**
     * Always routes through the ContactType 32 branch, so only SystemType picks the icon.
     */
    public ImageIcon getSystemDirectoryIcon(int SystemType, int size) {        
        
        return getContactIcon(32, SystemType, size);
    }
    
    
    /**
     * Contact types 3 and 6 share one icon. Type 32 chooses by SystemType, with unmatched system
     * types falling back to the same key as case 2. Any other contact type gets the unknown-source
     * icon.
     */
    public ImageIcon getContactIcon(int ContactType, int SystemType, int size) {        
        switch (ContactType){
            case 0:
                return getInstance().getThemeIcon("Presence_Office", size);                
            case 1:
                return getInstance().getThemeIcon("ContactSource_Personal", size);
            case 3:
            case 6:   
                return getInstance().getThemeIcon("ContactSource_Outlook", size);
            case 2:
                return getInstance().getThemeIcon("ContactSource_External", size);
            case 4:
                return getInstance().getThemeIcon("ContactSource_Offline", size);
            case 32:
                switch (SystemType){
                    case 1:
                        return getInstance().getThemeIcon("ContactSource_SystemSpeedDial", size);
                    case 2:
                        return getInstance().getThemeIcon("ContactSource_SystemVirtual", size);
                    case 3:
                        return getInstance().getThemeIcon("ContactSource_SystemGroup", size);
                    case 4:
                        return getInstance().getThemeIcon("ContactSource_SystemUcdGroup", size);         
                    default:
                        return getInstance().getThemeIcon("ContactSource_SystemVirtual", size);
                }
            default:
                return getInstance().getThemeIcon("ContactSource_Unknown", size);                
        }
    }
    
    public ImageIcon getCollapsedDisabledIcon() {
        // Same triangle file as getCollapsedIcon, but one pixel smaller and in a named theme
        // colour. Because size and colour both go into the cache key, the two never share an
        // entry.
        return getSvgIcon("svg/triangle_right.svg", 10, ThemeColors.getInstance().getThemeColor("TextBlockDisabledForeground"));
    }

    public ImageIcon getCollapsedIcon() {
        return getSvgIcon("svg/triangle_right.svg", 11, ThemeColors.getInstance().getTextColor());
    }

    public ImageIcon getExpandedIcon() {
        return getSvgIcon("svg/triangle_down.svg", 11, ThemeColors.getInstance().getTextColor());
    }
    
    /**
     * The 8-pixel triangle_down here and the 11-pixel one in getExpandedIcon are cached
     * separately, because the width differs.
     */
    public ImageIcon getSortUpIcon() {
        return getSvgIcon("svg/triangle_up.svg", 8, ThemeColors.getInstance().getTextColor());
    }

    public ImageIcon getSortDownIcon() {
        return getSvgIcon("svg/triangle_down.svg", 8, ThemeColors.getInstance().getTextColor());
    }    
    
    public ImageIcon getAngleLeftIcon() {
        return getSvgIcon("svg/angle-left.svg", 12, ThemeColors.getInstance().getTextColor());
    }   
    
    public ImageIcon getAngleRightIcon() {
        return getSvgIcon("svg/angle-right.svg", 11, ThemeColors.getInstance().getTextColor());
    }
    
    public ImageIcon getAngleUpIcon() {
        return getSvgIcon("svg/angle-up.svg", 14, ThemeColors.getInstance().getSideMenuForegroundColor());
    }
    
    public ImageIcon getAngleUpSelectedIcon() {
        // Passes a ready hex String, so getSvgIcon uses it without conversion through ThemeColors.
        return getSvgIcon("svg/angle-up.svg", 14, getDisabledHexColor());
    }   
    
    public ImageIcon getAngleDownIcon() {
        return getSvgIcon("svg/angle-down.svg", 14, ThemeColors.getInstance().getSideMenuForegroundColor());
    }
    
    public ImageIcon getAngleDownSelectedIcon() {
        return getSvgIcon("svg/angle-down.svg", 14, getDisabledHexColor());
    }     
    
    
    /**
     * Turns a bare name into a path: "lock" becomes "svg/lock.svg". The icon is then cached
     * through getSvgIcon.
     */
    public ImageIcon getThemeIconLocal(String name, int size, Object color) {
        return getSvgIcon("svg/" + name + ".svg", size, color);
    }
    
    /**
     * Uses the accent colour read at call time. A new accent produces a new cache key rather than
     * replacing the old entry.
     */
    public ImageIcon getThemeIconLocalHover(String key, int size) {
        return getThemeIconLocal(key, size, getAccentHexColor());
    }
    
    public ImageIcon getAtosLogo() {
        // Passes width and height explicitly, both 32, and colours the icon with the side-menu
        // foreground colour.
        return getSvgIcon("svg/mitel_logo.svg", 32, 32, ThemeColors.getInstance().getSideMenuForegroundColor());
    }

    /**
     * No colour, so it is cached under "Locked-14".
     */
    public ImageIcon getLockedIcon() {
        return getThemeIcon("Locked", 14);
    }
    
    public ImageIcon getAcceptMenuIcon() {        
        return getThemeIcon("Accept", 16, ThemeColors.getInstance().getTextColor());
    }
    
    public ImageIcon getDeleteMenuIcon() {        
        return getThemeIcon("Delete", 16, ThemeColors.getInstance().getTextColor());
    }
    
    /**
     * Empties only the rendered-icon cache; the file table from initIconFiles is kept. Afterwards
     * every method renders or loads again using the current theme configuration and colours, and
     * objects handed out earlier stay with their callers.
     */
    public void reset() {
        icons.clear();
    }
}
