package com.evralio.ui.tooltip;

/**
 * The application's tool tip manager. Application creates it on first use; nothing asks it for
 * anything yet.
 */
public class ToolTipManager {
}
