/*
 * Stores a HashMap as a Node holding one EntryObject child per entry. It rebuilds the map by
 * decoding each child back into an EntryObject and unwrapping its key and value. Wrapping key and
 * value separately lets each be converted by NodeManager under its own class.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashMapFactory extends NodeFactory {

	/**
	 * @see NodeFactory#createObject(Node)
	 */
	@Override
	public Object createObject(Node node) {
		// A null node or one with no children yields an empty map rather than null.
		HashMap<Object, Object> ret = new HashMap<Object, Object>();
		if (node != null) {
			List<Node.Child> children = node.getChildren();
			if (children != null) {
				for (Node.Child child : children) {
					EntryObject entry = (EntryObject)NodeManager.toObject(child.type, child.node);
					// If two stored entries have equal keys, the later child overwrites the
					// earlier one.
					ret.put(entry.key.key, entry.value.value);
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
		HashMap<Object, Object> map = (HashMap<Object, Object>)object;
		Node target = new Node();
		target.putInt("version", 1);
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			EntryObject entObj = new EntryObject();
			entObj.key = new KeyObject();
			entObj.key.key = entry.getKey();
			entObj.value = new ValueObject();
			entObj.value.value = entry.getValue();
			// Entries are written in the map's iteration order, which HashMap leaves unspecified,
			// so child order does not follow insertion order.
			target.addChild(EntryObject.class, NodeManager.toNode(entObj));
		}
		return target;
	}
}
