/*
 * Writes a HashSet as a Node with one child per element, each tagged with the element's runtime
 * class. It rebuilds the set by converting each child back through NodeManager. Unlike
 * ArrayListFactory, elements are not wrapped in a ValueObject.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.HashSet;
import java.util.List;

public class HashSetFactory extends NodeFactory {

	/**
	 * @see NodeFactory#createObject(Node)
	 */
	@Override
	public Object createObject(Node node) {
		// A null node or missing children give an empty set, and decoded elements that are equal
		// collapse into one.
		HashSet<Object> ret = new HashSet<Object>();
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
		HashSet<Object> list = (HashSet<Object>)object;
		Node target = new Node();
		target.putInt("version", 1);
		for (Object o : list) {
			// Elements must be non-null, since each element's class names its child.
			target.addChild(o.getClass(), NodeManager.toNode(o));
		}
		return target;
	}
}
