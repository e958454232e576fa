package com.cynedor;

import javax.swing.tree.TreeModel;

/**
 * The base of the tree models over the rows of a search.
 */
public abstract class BaseTreeModel implements TreeModel {
}
