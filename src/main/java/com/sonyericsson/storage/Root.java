/*
 * Top of a stored tree: keeps the outer element's name, which is not treated as a class, and reads
 * or writes the whole element including that tag. Child handling matches Node.
 */
package com.sonyericsson.storage;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The root node of the tree. Wraps the tag name and handles parsing/serialization top level nodes.
 */
public class Root extends Node {
    private final String name;

    public Root(String name) {
        this.name = name;
    }

    public static Root parseRoot(XmlPullParser parser) throws IOException, ClassNotFoundException,
            XmlPullParserException {
        // One next() must land on the root start tag, so the parser has to sit at the start of the
        // document; otherwise IllegalStateException is thrown.
        int event = parser.next();

        if (event != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        Root root = new Root(parser.getName());
        int attributeCount = parser.getAttributeCount();

        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            root.attributes.put(name, value);
        }

        int next = parser.next();

        while (next != XmlPullParser.END_TAG) {
            if (next == XmlPullParser.START_TAG) {
                // Child tags are loaded as classes; an unknown name throws ClassNotFoundException.
                Class<?> type = Class.forName(parser.getName());
                Node child = Node.parseNode(parser);
                root.addChild(type, child);
            } else {
                throw new IllegalStateException();
            }

            next = parser.next();
        }

        return root;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike Node.writeTo, this opens and closes its own tag around the attributes and children,
     * so it takes a serializer with no tag open.
     */
    @Override
    public void writeTo(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, name);

        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            serializer.attribute(null, attribute.getKey(), attribute.getValue());
        }

        for (Child n : children) {
            Class<?> type = n.type;
            Node node = n.node;
            serializer.startTag(null, type.getName());
            node.writeTo(serializer);
            serializer.endTag(null, type.getName());
        }

        serializer.endTag(null, name);
    }

}
