/*
 * Maps each class to its NodeFactory through register; conversions look up the factory by exact
 * class.
 */
package com.sonyericsson.storage;

import java.util.HashMap;

public class NodeManager {
    private static final HashMap<Class<?>, NodeFactory> mFactories = new HashMap<Class<?>, NodeFactory>();

    public static Node toNode(Object object) {
        // An unregistered class, a subclass included, gets null here and throws
        // NullPointerException.
        return mFactories.get(object.getClass()).createNode(object);

    }

    public static Object toObject(Class<?> clazz, Node node) {
        return mFactories.get(clazz).createObject(node);
    }

	public static void register(Class<?> clazz, NodeFactory nodeFactory) {
		mFactories.put(clazz, nodeFactory);
	}
}
