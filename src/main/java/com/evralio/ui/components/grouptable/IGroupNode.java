package com.evralio.ui.components.grouptable;

/**
 * A group row of a GroupTable; its items of type T show below it while it is expanded.
 */
public interface IGroupNode<T> {

	public boolean isExpanded();

	public String getText();
}
