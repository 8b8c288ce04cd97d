/*
 * Holds a tree of string attributes and typed child nodes and reads or writes it as XML. Each
 * child element's tag is the full class name of its type: writing uses Class.getName and parsing
 * turns the tag back into a Class with Class.forName. The int and long getters and setters store
 * numbers as decimal strings in the same attribute map.
 */
package com.sonyericsson.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Represents a simple tree node. Leaves are stored as attributes, children are other nodes. Nodes
 * are tagged with classes which are used as bridges between the store and the actual types.
 */
public class Node {

    /**
     * Key to value; putting an existing key replaces its value, and iteration follows the
     * HashMap's order, not insertion order.
     */
    protected final HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * Children in insertion order; several may share a type.
     */
    protected final ArrayList<Child> children = new ArrayList<Child>();

    public static class Child {
        public Class<?> type;

        public Node node;

        public Child(Class<?> type, Node node) {
            this.type = type;
            this.node = node;
        }
    }

    /**
     * Must be called with the parser on this node's start tag. It reads the attributes, then each
     * nested start tag recursively, and returns on reaching this node's end tag; any other event,
     * text included, throws IllegalStateException.
     */
    protected static Node parseNode(XmlPullParser parser) throws IOException,
            ClassNotFoundException, XmlPullParserException {
        Node node = new Node();

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int attributeCount = parser.getAttributeCount();

        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            node.attributes.put(name, value);
        }

        int next = parser.next();

        while (next != XmlPullParser.END_TAG) {
            if (next == XmlPullParser.START_TAG) {
                Class<?> type = Class.forName(parser.getName());
                // The recursive call consumes everything through the child's end tag, so the
                // following next() gives this node's next event.
                Node child = Node.parseNode(parser);
                node.addChild(type, child);
            } else {
                throw new IllegalStateException();
            }

            next = parser.next();
        }

        return node;
    }

    /**
     * Returns the first child of exactly this type, or null if none matches.
     */
    public Node getChild(Class<?> type) {
        for (Child n : children) {
            if (type.equals(n.type)) {
                return n.node;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes to it change this node.
     */
    public List<Child> getChildren() {
        return children;
    }

    public List<Node> getChildrenOf(Class<?> type) {
        List<Node> ret = new ArrayList<Node>();
        for (Child n : children) {
            if (type.equals(n.type)) {
                ret.add(n.node);
            }
        }
        return ret;
    }

    public void addChild(Class<?> type, Node child) {
        children.add(new Child(type, child));
    }

    public int getInt(String key, int defaultValue) {
        String value = getAttribute(key);
        // A missing key gives the default; a value that is not a whole number throws
        // NumberFormatException.
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        String value = getAttribute(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public void putInt(String key, int value) {
        putString(key, Integer.toString(value));
    }

    public void putLong(String key, long value) {
        putString(key, Long.toString(value));
    }

    public String getAttribute(String string) {
        return attributes.get(string);
    }

    public void putString(String string, String val) {
        attributes.put(string, val);
    }

    /**
     * Writes only attributes and children: the caller must already have opened this node's tag and
     * closes it afterwards.
     */
    protected void writeTo(XmlSerializer serializer) throws IOException {
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            serializer.attribute(null, attr.getKey(), attr.getValue());
        }

        for (Child child : children) {
            Class<?> type = child.type;
            Node node = child.node;
            serializer.startTag(null, type.getName());
            node.writeTo(serializer);
            serializer.endTag(null, type.getName());
        }
    }

}
