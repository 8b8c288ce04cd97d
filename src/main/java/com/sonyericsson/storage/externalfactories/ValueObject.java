/*
 * Wraps one value of any type, including null, so it can be stored as a Node. The nested factory
 * writes the value as a single child under its runtime class, or writes no child when the value is
 * null. ArrayListFactory and HashMapFactory wrap elements and values this way.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.List;

public class ValueObject {
	public Object value;

	public static class ValueObjectFactory extends NodeFactory {

		/**
		 * @see com.sonyericsson.storage.NodeFactory#createObject(com.sonyericsson.storage.Node)
		 */
		@Override
		public Object createObject(Node node) {
			List<Node.Child> children = node.getChildren();
			ValueObject ret = new ValueObject();
			// A node with no children decodes to a ValueObject whose value stays null, matching
			// the null case in createNode.
			if (!children.isEmpty()) {
				Node.Child element = children.get(0);
				ret.value = NodeManager.toObject(element.type, element.node);
			}
			return ret;
		}

		/**
		 * @see NodeFactory#createNode(Object)
		 */
		@Override
		public Node createNode(Object object) {
			ValueObject vobj = (ValueObject)object;
			Node target = new Node();
			target.putInt("version", 1);
			if (vobj.value != null) {
				target.addChild(vobj.value.getClass(), NodeManager.toNode(vobj.value));
			}
			return target;
		}
	}
}
