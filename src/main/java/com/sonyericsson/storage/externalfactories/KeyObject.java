/*
 * Wraps a single map key so it can be stored as a Node whose only child carries the key under its
 * runtime class. The nested factory writes that child and reads the first child back as the key.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.List;

public class KeyObject {
	public Object key;

	public static class KeyObjectFactory extends NodeFactory {

		/**
		 * @see com.sonyericsson.storage.NodeFactory#createObject(com.sonyericsson.storage.Node)
		 */
		@Override
		public Object createObject(Node node) {
			List<Node.Child> children = node.getChildren();
			KeyObject ret = new KeyObject();
			// The key comes from the first child, the only one createNode writes. A node with no
			// children makes get(0) throw.
			Node.Child element = children.get(0);
			ret.key = NodeManager.toObject(element.type, element.node);
			return ret;
		}

		/**
		 * @see NodeFactory#createNode(Object)
		 */
		@Override
		public Node createNode(Object object) {
			KeyObject kobj = (KeyObject)object;
			Node target = new Node();
			target.putInt("version", 1);
			// The key must be non-null, because its class names the child.
			target.addChild(kobj.key.getClass(), NodeManager.toNode(kobj.key));
			return target;
		}
	}
}
