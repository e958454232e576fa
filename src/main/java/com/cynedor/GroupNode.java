package com.cynedor;

import java.util.HashMap;

/**
 * A node of a GroupedTreeModel: the root, a group or a row; it keeps the children made for it.
 */
public class GroupNode {

	private final String label;
	private final HashMap children = new HashMap();
	private int childCount;
	private int startIndex;
	private boolean leaf;

	public GroupNode(GroupedTreeModel model, String label) {
		this.label = label;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getChildCount() {
		return childCount;
	}

	/** the child made before at the index, or null */
	public GroupNode getCachedChild(int index) {
		return (GroupNode) children.get(Integer.valueOf(index));
	}

	public void cacheChild(GroupNode child, int index) {
		children.put(Integer.valueOf(index), child);
	}

	/** the index of the first row under the node */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public String toString() {
		return label;
	}
}
