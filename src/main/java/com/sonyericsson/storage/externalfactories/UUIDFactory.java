/*
 * Stores a UUID as its standard text form in a Node's "uuid" attribute and parses it back with
 * UUID.fromString.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.util.UUID;

public class UUIDFactory extends NodeFactory {

	/**
	 * @see com.sonyericsson.storage.NodeFactory#createObject(com.sonyericsson.storage.Node)
	 */
	@Override
	public Object createObject(Node node) {
		// UUID.fromString throws IllegalArgumentException if the stored text is not a valid UUID
		// string.
		return UUID.fromString(node.getAttribute("uuid"));
	}

	/**
	 * @see com.sonyericsson.storage.NodeFactory#createNode(java.lang.Object)
	 */
	@Override
	public Node createNode(Object object) {
		Node node = new Node();
		node.putString("uuid", ((UUID)object).toString());
		return node;
	}
}
