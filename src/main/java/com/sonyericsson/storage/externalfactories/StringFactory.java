/*
 * Stores a String as the single "string" attribute of a Node and reads it back from that
 * attribute, with no version entry or children.
 */
package com.sonyericsson.storage.externalfactories;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

public class StringFactory extends NodeFactory {

	/**
	 * @see com.sonyericsson.storage.NodeFactory#createObject(com.sonyericsson.storage.Node)
	 */
	@Override
	public Object createObject(Node node) {
		// The attribute value itself is the decoded object; nothing is converted.
		return node.getAttribute("string");
	}

	/**
	 * @see com.sonyericsson.storage.NodeFactory#createNode(java.lang.Object)
	 */
	@Override
	public Node createNode(Object object) {
		Node node = new Node();
		node.putString("string", (String)object);
		return node;
	}
}
