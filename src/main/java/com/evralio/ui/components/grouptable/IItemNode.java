package com.evralio.ui.components.grouptable;

/**
 * A row of a group in a GroupTable, holding an item of type T.
 */
public interface IItemNode<T> {
}
