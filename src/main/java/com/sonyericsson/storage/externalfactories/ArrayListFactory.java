/*
 * Converts an ArrayList to and from a storage Node and back. Each element becomes a child node
 * wrapped in a ValueObject, and reading accepts either that wrapped layout or an unwrapped one,
 * chosen by the node's "version" integer. Both directions go through NodeManager, passing each
 * child's recorded type.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.ArrayList;
import java.util.List;

public class ArrayListFactory extends NodeFactory {

	/**
	 * @see NodeFactory#createObject(Node)
	 */
	@Override
	public Object createObject(Node node) {
		// A null node yields null here, whereas the other collection factories return an empty
		// collection.
		ArrayList<Object> ret = null;
		if (node != null) {
			// A node with no "version" entry reads as version 1, so its children are taken as
			// plain values.
			int version = node.getInt("version", 1);

			ret = new ArrayList<Object>();
			List<Node.Child> children = node.getChildren();
			if (children != null) {
				for (Node.Child child : children) {
					if (version == 1) {
						// Version 1 stored the values directly, without a value object
						ret.add(NodeManager.toObject(child.type, child.node));
					} else {
						// In version 2 every child must decode to a ValueObject. The wrapper lets
						// null elements round-trip: ValueObjectFactory writes no child for a null
						// value and reads an empty node back as null.
						ValueObject vo = (ValueObject)NodeManager.toObject(child.type, child.node);
						ret.add(vo.value);
					}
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
		ArrayList<Object> list = (ArrayList<Object>)object;
		Node target = new Node();
		// Version 2 wraps each value in a value object
		target.putInt("version", 2);
		for (Object o : list) {
			ValueObject vo = new ValueObject();
			vo.value = o;
			// Children are added in list order, and createObject reads them in the same order, so
			// element order is preserved.
			target.addChild(ValueObject.class, NodeManager.toNode(vo));
		}
		return target;
	}
}
