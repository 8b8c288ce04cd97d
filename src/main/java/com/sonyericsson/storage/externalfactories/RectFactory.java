/*
 * Maps an Android Rect to a Node with four integer attributes, one per edge, and back. Any edge
 * missing from the node reads as 0, so an empty node gives an empty rectangle at the origin.
 */
package com.sonyericsson.storage.externalfactories;

import android.graphics.Rect;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

public class RectFactory extends NodeFactory {

	/**
	 * @see NodeFactory#createObject(Node)
	 */
	@Override
	public Object createObject(Node node) {
		Rect rect = new Rect();
		rect.left = node.getInt("left", 0);
		rect.top = node.getInt("top", 0);
		rect.right = node.getInt("right", 0);
		rect.bottom = node.getInt("bottom", 0);
		return rect;
	}

	/**
	 * @see NodeFactory#createNode(Object)
	 */
	@Override
	public Node createNode(Object object) {
		Rect r = (Rect)object;
		Node target = new Node();
		// No "version" entry is written, unlike the collection factories.
		target.putInt("left", r.left);
		target.putInt("top", r.top);
		target.putInt("right", r.right);
		target.putInt("bottom", r.bottom);
		return target;
	}
}
