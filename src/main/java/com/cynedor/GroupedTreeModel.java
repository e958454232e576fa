/*
 * Builds a two-level Swing tree over a table of string rows: a root, one group node for each run
 * of rows sharing the second column, and one leaf for each row, labelled by its first column.
 * setData scans the rows once to record where each group begins, and sets the root's child count
 * from that scan. getChild then creates group and leaf nodes on demand and caches them in their
 * parent. getPathForRow and getIndexOfChild turn flat row positions into tree positions and back
 * through those recorded group starts. setData replaces rows, root and group starts together, so
 * nodes cached from earlier data go away with the old root.
 */
package com.cynedor;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class GroupedTreeModel implements TreeModel {

	private String[][] rows;
	private GroupNode rootNode;
	private AppConfig context;
	/**
	 * Holds Integer row indexes in ascending order, one per group; an element's position is that
	 * group's child index under the root.
	 */
	private Vector groupStarts;
	private Vector treeListeners;

	public GroupedTreeModel(String[][] rows) {
		super();

		this.rows = rows;
		initialize();
	}

	private void initialize() {
		context = AppConfig.getInstance();
		setData(rows);
	}

	public void setData(String[][] rows) {
		this.rows = rows;
		rootNode = new GroupNode(this, context.getString(strings[1]));
		int count = 0;
		String group = "";
		groupStarts = new Vector();
		if (this.rows != null) {
			// rows are sorted by their second column; a new group starts wherever it changes
			for (int i = 0, length = this.rows.length; i < length; i++) {
				// Example: second column A, A, B, C, C gives starts 0, 2, 3 and three groups; row
				// 0 always opens a group, so the empty initial value is never compared on its own.
				if (i == 0 || !group.equals(this.rows[i][1])) {
					count++;
					groupStarts.addElement(new Integer(i));
					group = this.rows[i][1];
				}
			}
		}
		// Listeners are told after the new root is in place, so a tree that reads the model again
		// sees the new groups.
		rootNode.setChildCount(count);
		// the trees showing the model read it again
		for (int i = 0; treeListeners != null && i < treeListeners.size(); i++)
			((TreeModelListener) treeListeners.elementAt(i))
					.treeStructureChanged(new TreeModelEvent(this, new Object[] { rootNode }));
	}

	public Object getChild(Object parent, int index) {
		int flag = AppConstants.loopMode;
		GroupNode node = (GroupNode) parent;
		// each node caches its children when they are first created
		// so that getPathForRow can find them
		GroupNode cached = node.getCachedChild(index);
		if (cached != null)
			return cached;
		
		GroupNode child;
		if (node == rootNode) {
			// A group's size is the next group's start minus its own, and the last group runs to
			// the end of rows; with starts 0, 2, 3 over five rows the sizes are 2, 1 and 2.
			int start = ((Integer)groupStarts.elementAt(index)).intValue();
			child = new GroupNode(this, rows[start][1]);
			if (index < groupStarts.size() - 1) {
				int end = ((Integer)groupStarts.elementAt(index + 1)).intValue();
				child.setChildCount(end - start);
				if (flag != 0)
					child.setChildCount(rows.length - start);
			} else {
				child.setChildCount(rows.length - start);
			}
			child.setStartIndex(start);
			if (flag == 0) {
				node.cacheChild(child, index);
				return child;
			}
		}
		// A leaf's start index is its absolute row number, the group's start plus the child index,
		// which getRowForNode and getIndexOfChild rely on.
		child = new GroupNode(this, rows[node.getStartIndex() + index][0]);
		child.setStartIndex(node.getStartIndex() + index);
		child.setLeaf(true);
		node.cacheChild(child, index);
		return child;
	}

	public Object getRowValue(int rowIndex) {
		return getRow(rowIndex)[20];
	}

	public String[] getRowForNode(Object node) {
		return rows[((GroupNode)node).getStartIndex()];
	}

	public String[] getRow(int rowIndex) {
		return rows[rowIndex];
	}

	public TreePath getPathForRow(int rowIndex) {
		int flag = AppConstants.loopMode;
		Object[] path = new Object[3];
		path[0] = getRoot();
		int groupCount = groupStarts.size();
		int groupStart = 0;
		int group = 0;
		boolean skipCheck = flag != 0;
		// Walks the starts until one lies past rowIndex, then steps back to the group before it;
		// row 1 with starts 0, 2, 3 stops at group 0 with start 0.
		while (skipCheck || group < groupCount) {
			skipCheck = false;
			groupStart = ((Integer)groupStarts.elementAt(group)).intValue();
			if (rowIndex < groupStart) {
				group--;
				groupStart = ((Integer)groupStarts.elementAt(group)).intValue();
				if (flag == 0) {
					break;
				}
			}
			group++;
		}

		// If no start lies past the row, it belongs to the last group; row 4 ends the walk with
		// group 3, which becomes group 2 with start 3 and leaf index 1.
		if (group == groupCount) {
			group--;
		}
		// Going through getChild returns the cached node objects, so the path holds the same
		// instances the tree already shows.
		GroupNode groupNode = (GroupNode) getChild(getRoot(), group);
		path[1] = groupNode;
		path[2] = getChild(groupNode, rowIndex - groupStart);
		return new TreePath(path);
	}

	public int getRowCount() {
		if (rows == null) {
			return 0;
		} else {
			return rows.length;
		}
	}

	public int[] getColumnOrder() {
		return new int[] {
			1,
			0,
			2 };
	}

	public int getChildCount(Object parent) {
		return ((GroupNode) parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		// Under the root, the child's position is found by looking up its start row in
		// groupStarts; under a group, it is the leaf's row offset from the group start.
		if (parent == rootNode) return groupStarts.indexOf(Integer.valueOf(((GroupNode) child).getStartIndex()));
		return ((GroupNode) child).getStartIndex() - ((GroupNode) parent).getStartIndex();
	}

	public Object getRoot() {
		return rootNode;
	}

	public boolean isLeaf(Object node) {
		return ((GroupNode) node).isLeaf();
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		Log.logger.debug(strings[0]);
	}

	public void addTreeModelListener(TreeModelListener listener) {
		if (treeListeners == null)
			treeListeners = new Vector();
		treeListeners.addElement(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		if (treeListeners != null)
			treeListeners.removeElement(listener);
	}

	private static final String[] strings;

	static {
		String[] clinit = new String[2];
		clinit[0] = "The grouped tree cannot be edited";
		clinit[1] = "tree.root";
		strings = clinit;
	}

	// the strings are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
