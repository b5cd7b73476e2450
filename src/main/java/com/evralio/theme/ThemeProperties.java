/*
 * Defines the string keys that name theme colors and brushes, grouped by the widget or screen they
 * style: window, status bar, buttons, checkboxes, text boxes and blocks, headers, data grids and
 * list boxes, messaging, favorites, tabs, BLF buttons, call participants and presence indicators.
 * The class holds only constants, with no methods or state. Callers pass a key to
 * ThemeColors.getThemeColor to get the color, as ThemeDialog does with TextBlockForeground for its
 * message label. Most values repeat their field name exactly, so a theme entry stored under that
 * name is found by the matching key.
 */
package com.evralio.theme;

/**
 * Every field is a compile-time String constant, so its value is copied into each class that uses
 * it when that class is compiled. Changing a value here therefore needs those callers to be
 * recompiled too.
 */
public class ThemeProperties {

	public static final String WindowBackground = "WindowBackground";

	public static final String StatusBarBorder = "StatusBarBorder";
	public static final String StatusBarBackground = "StatusBarBackground";

	/**
	 * The button keys form a full grid of five states (normal, Highlight, Pressed, Toggled,
	 * Disabled) times three parts (Background, Foreground, Border), which gives 15 keys. A new
	 * button state needs all three parts added so that the grid stays complete.
	 */
	public static final String ButtonBorder = "ButtonBorder";
	public static final String ButtonDisabledBackground = "ButtonDisabledBackground";
	public static final String ButtonForeground = "ButtonForeground";
	public static final String ButtonToggledBackground = "ButtonToggledBackground";
	public static final String ButtonBackground = "ButtonBackground";
	public static final String ButtonPressedForeground = "ButtonPressedForeground";
	public static final String ButtonToggledForeground = "ButtonToggledForeground";
	public static final String ButtonPressedBorder = "ButtonPressedBorder";
	public static final String ButtonToggledBorder = "ButtonToggledBorder";
	public static final String ButtonPressedBackground = "ButtonPressedBackground";
	public static final String ButtonDisabledForeground = "ButtonDisabledForeground";
	public static final String ButtonHighlightBorder = "ButtonHighlightBorder";
	public static final String ButtonHighlightBackground = "ButtonHighlightBackground";
	public static final String ButtonDisabledBorder = "ButtonDisabledBorder";
	public static final String ButtonHighlightForeground = "ButtonHighlightForeground";

	/**
	 * Checkboxes use Glyph where buttons use Foreground and have no Toggled state. That gives four
	 * states (normal, Highlight, Pressed, Disabled) times Background, Border and Glyph, 12 keys in
	 * all.
	 */
	public static final String CheckboxPressedGlyph = "CheckboxPressedGlyph";
	public static final String CheckboxDisabledBorder = "CheckboxDisabledBorder";
	public static final String CheckboxHighlightBackground = "CheckboxHighlightBackground";
	public static final String CheckboxGlyph = "CheckboxGlyph";
	public static final String CheckboxHighlightBorder = "CheckboxHighlightBorder";
	public static final String CheckboxBorder = "CheckboxBorder";
	public static final String CheckboxPressedBorder = "CheckboxPressedBorder";
	public static final String CheckboxBackground = "CheckboxBackground";
	public static final String CheckboxHighlightGlyph = "CheckboxHighlightGlyph";
	public static final String CheckboxDisabledBackground = "CheckboxDisabledBackground";
	public static final String CheckboxPressedBackground = "CheckboxPressedBackground";
	public static final String CheckboxDisabledGlyph = "CheckboxDisabledGlyph";

	/**
	 * TextBox and TextBlock keys are interleaved here. TextBox has Background, Foreground and
	 * Border for normal, Highlight and Disabled, plus AdornerForeground and SelectionBrush.
	 * TextBlock has only foregrounds: plain, H1 and H2, each with a Disabled variant.
	 */
	public static final String TextBoxHighlightBorder = "TextBoxHighlightBorder";
	public static final String TextBoxBackground = "TextBoxBackground";
	public static final String TextBoxHighlightForeground = "TextBoxHighlightForeground";
	public static final String TextBoxDisabledBackground = "TextBoxDisabledBackground";
	public static final String TextBoxDisabledBorder = "TextBoxDisabledBorder";
	public static final String TextBlockH1Foreground = "TextBlockH1Foreground";
	public static final String TextBoxForeground = "TextBoxForeground";
	public static final String TextBlockForeground = "TextBlockForeground";
	public static final String TextBlockH2DisabledForeground = "TextBlockH2DisabledForeground";
	public static final String TextBoxHighlightBackground = "TextBoxHighlightBackground";
	public static final String TextBoxDisabledForeground = "TextBoxDisabledForeground";
	public static final String TextBlockDisabledForeground = "TextBlockDisabledForeground";
	public static final String TextBlockH2Foreground = "TextBlockH2Foreground";
	public static final String TextBoxBorder = "TextBoxBorder";
	public static final String TextBoxAdornerForeground = "TextBoxAdornerForeground";
	public static final String TextBoxSelectionBrush = "TextBoxSelectionBrush";
	public static final String TextBlockH1DisabledForeground = "TextBlockH1DisabledForeground";

	public static final String TitleHeaderBackground = "TitleHeaderBackground";
	public static final String TitleHeaderForeground = "TitleHeaderForeground";
	public static final String GroupHeaderBackground = "GroupHeaderBackground";
	public static final String GroupHeaderForeground = "GroupHeaderForeground";

	/**
	 * These two values start with an underscore and are not the field names. For
	 * ComponentDisabledBrush the value also drops the Brush suffix. A theme must define these
	 * entries under those exact strings, not under the field names.
	 */
	public static final String AccentBrush = "_AccentBrush";
	public static final String ComponentDisabledBrush = "_ComponentDisabled";
	public static final String ProgressPercentageFill = "ProgressPercentageFill";

	/**
	 * These are only part of the DataGrid keys. The matching selected-row foreground, the row,
	 * background and header-border keys sit in the DataGrid and ListBox group further down.
	 */
	public static final String DataGridRowSelectedBackground = "DataGridRowSelectedBackground";
	public static final String DataGridColumnHeaderBackground = "DataGridColumnHeaderBackground";
	public static final String DataGridColumnHeaderForeground = "DataGridColumnHeaderForeground";

	public static final String ErrorTextBrush = "ErrorTextBrush";
	
	public static final String ToolTipBorder = "ToolTipBorder";
	public static final String ToolTipBackground = "ToolTipBackground";

	public static final String SideMenuForeground = "SideMenuForeground";
	public static final String SideMenuBackground = "SideMenuBackground";

	/** Messaging */
	public static final String ReceivedMessageBackground = "ReceivedMessageBackground";
	public static final String SentMessageBackground = "SentMessageBackground";

	public static final String ReceivedMessageForeground = "ReceivedMessageForeground";
	public static final String SentMessageForeground = "SentMessageForeground";

	public static final String PageBackground = "PageBackground";
	public static final String PageForeground = "PageForeground";

	public static final String ComposerBackground = "ComposerBackground";
	public static final String TrayPopModernInactiveTitleForeground = "TrayPopModernInactiveTitleForeground";
	public static final String TrayPopLegacyForeground = "TrayPopLegacyForeground";
	
	public static final String FavoritesGroupHeaderBackground = "FavoritesGroupHeaderBackground";
	public static final String FavoritesGroupHeaderForeground = "FavoritesGroupHeaderForeground";
	public static final String FavoritesItemForeground = "FavoritesItemForeground";
	public static final String FavoritesBackground = "FavoritesBackground";
	public static final String FavoritesItemHoverBackground = "FavoritesItemHoverBackground";
	public static final String FavoritesItemHoverForeground = "FavoritesItemHoverForeground";

	public static final String TabItemForeground = "TabItemForeground";
	public static final String TabItemSelectedForeground = "TabItemSelectedForeground";
	
	/** Conference Notification Background Color */
	public static final String ConferenceNotificationBackgroundBrush = "ConferenceNotificationBackgroundBrush";
	
	/** DataGrid and ListBox colors */
	public static final String DataGridAlternatingRowBackground = "DataGridAlternatingRowBackground";
	public static final String DataGridBackground = "DataGridBackground";
	public static final String DataGridRowForeground = "DataGridRowForeground";
	public static final String DataGridRowSelectedForeground = "DataGridRowSelectedForeground";
	public static final String DataGridRowBackground = "DataGridRowBackground";
	public static final String ListBoxBackground = "ListBoxBackground";
	public static final String ListBoxSelectedBackground = "ListBoxSelectedBackground";
	public static final String ListBoxSeparator = "ListBoxSeparator";
	public static final String DataGridColumnHeaderBorder = "DataGridColumnHeaderBorder";

	/** Dialog Window Border Color */
	public static final String DialogWindowBorder = "DialogWindowBorder";
	
	public static final String PrivateBrush = "PrivateBrush";
	
	public static final String SeparatorBackground = "SeparatorBackground";
	public static final String TabItemBackground = "TabItemBackground";

	/** BLF Buttons colors */
	public static final String BlfButtonBackground = "BlfButtonBackground";
	public static final String BlfButtonHighlightBackground = "BlfButtonHighlightBackground";
	public static final String BlfButtonPressedBackground = "BlfButtonPressedBackground";
	public static final String BlfButtonBorder = "BlfButtonBorder";
	public static final String BlfButtonHighlightBorder = "BlfButtonHighlightBorder";
	public static final String BlfButtonPressedBorder = "BlfButtonPressedBorder";

	public static final String ParticipantRingingBrush = "ParticipanyRingingBrush";
	public static final String ParticipantCallingBrush = "ParticipantCallingBrush";
	public static final String ParticipantAuthenticatingBrush = "ParticipantAuthenticatingBrush";

	public static final String GreenColor = "GreenColor";

	/* BLF Buttons colors */
	public static final String BlfButtonForeground = "BlfButtonForeground";
	public static final String BlfButtonHighlightForeground = "BlfButtonHighlightForeground";
	public static final String BlfButtonPressedForeground = "BlfButtonPressedForeground";

	/**
	 * There are four presence indicator brushes, one per state: online, offline, unknown and
	 * intermediate. Each state needs its own entry in a theme.
	 */
	public static final String OnlineIndicatorBrush = "OnlineIndicatorBrush";
	public static final String OfflineIndicatorBrush = "OfflineIndicatorBrush";
	public static final String UnknownIndicatorBrush = "UnknownIndicatorBrush";
	public static final String IntermediateIndicatorBrush = "IntermediateIndicatorBrush";
}
