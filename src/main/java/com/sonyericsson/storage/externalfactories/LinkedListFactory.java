/*
 * Stores a LinkedList as a Node with one child per element, in list order, each tagged with the
 * element's runtime class. It rebuilds a LinkedList by converting the children back in the same
 * order. PagedListFactory requests this type when reading version 1 pages.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.LinkedList;
import java.util.List;

public class LinkedListFactory extends NodeFactory {

	/**
	 * @see NodeFactory#createObject(Node)
	 */
	@Override
	public Object createObject(Node node) {
		// A null node or missing children give an empty list, not null.
		LinkedList<Object> ret = new LinkedList<Object>();
		if (node != null) {
			List<Node.Child> children = node.getChildren();
			if (children != null) {
				for (Node.Child child : children) {
					ret.add(NodeManager.toObject(child.type, child.node));
				}
			}
		}
		return ret;
	}

	/**
	 * @see NodeFactory#createNode(Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Node createNode(Object object) {
		LinkedList<Object> list = (LinkedList<Object>)object;
		Node target = new Node();
		target.putInt("version", 1);
		for (Object o : list) {
			// No wrapper is used, so elements must be non-null for getClass().
			target.addChild(o.getClass(), NodeManager.toNode(o));
		}
		return target;
	}
}
