/*
 * Holds one map entry as a KeyObject and ValueObject pair, and its nested factory turns that pair
 * into a Node with one child per part, and back again. HashMapFactory builds one of these for each
 * map entry, so the key and the value each keep their own type through NodeManager.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

public class EntryObject {
	public KeyObject key;
	public ValueObject value;

	public static class EntryObjectFactory extends NodeFactory {

		/**
		 * @see com.sonyericsson.storage.NodeFactory#createObject(com.sonyericsson.storage.Node)
		 */
		@Override
		public Object createObject(Node node) {
			KeyObject key;
			// Each part is found by class rather than by position, so the order of the two
			// children does not matter when reading.
			key = (KeyObject)NodeManager.toObject(KeyObject.class, node.getChild(KeyObject.class));
			ValueObject value;
			value = (ValueObject)NodeManager.toObject(ValueObject.class, node.getChild(ValueObject.class));
			EntryObject ret = new EntryObject();
			ret.key = key;
			ret.value = value;
			return ret;
		}

		/**
		 * @see NodeFactory#createNode(Object)
		 */
		@Override
		public Node createNode(Object object) {
			EntryObject entry = (EntryObject)object;
			Node target = new Node();
			target.putInt("version", 1);
			// Both key and value must be non-null, because their runtime classes name the children
			// here.
			target.addChild(entry.key.getClass(), NodeManager.toNode(entry.key));
			target.addChild(entry.value.getClass(), NodeManager.toNode(entry.value));
			return target;
		}
	}
}
