/*
 * Converts objects of one class to Nodes and back.
 */
package com.sonyericsson.storage;

public abstract class NodeFactory {

	public abstract Node createNode(Object obj);

	public abstract Object createObject(Node node);

}
