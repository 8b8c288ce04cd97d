package com.sonyericsson.advancedwidget.framework;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the stored widget configuration: a named XML element with attributes and child
 * nodes, read from and written to a file.
 */
public class ConfigNode {

    private static final String TAG = "ConfigNode";

    private final String mName;

    /**
     * Null for the root and for a node that was removed.
     */
    private ConfigNode mParent;

    /**
     * Insertion order is kept, so attributes are written back in the order they were read or set.
     */
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    private final List<ConfigNode> mChildren = new ArrayList<ConfigNode>();

    /**
     * @param name The element name.
     * @param parent The node to add this node to, or null.
     */
    public ConfigNode(String name, ConfigNode parent) {
        mName = name;
        // Adding to the parent sets mParent, which readDocument uses to climb back up on end tags.
        if (parent != null) {
            parent.addChild(this);
        }
    }

    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    /**
     * @return The attribute value, or null if it is not set.
     */
    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public void addChild(ConfigNode child) {
        child.mParent = this;
        mChildren.add(child);
    }

    public void removeChild(ConfigNode child) {
        // The back link is cleared only if the child really was in this node's list.
        if (mChildren.remove(child)) {
            child.mParent = null;
        }
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public ConfigNode getChild(int index) {
        return mChildren.get(index);
    }

    /**
     * Reads a document written by {@link #writeDocumentTo(File)}.
     *
     * @return The root node, or null if the file is missing or cannot be read.
     */
    public static ConfigNode readDocument(File file) {
        ConfigNode root = null;
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // The element that is open at this point; a new start tag becomes its child. For
            // <a><b/></a>: a opens and becomes the root, b is added under a, the end of b returns
            // to a, and the end of a returns to null.
            ConfigNode node = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT;
                    type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    node = new ConfigNode(parser.getName(), node);
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    // The first start tag is the document element, so it is the root.
                    if (root == null) {
                        root = node;
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    node = node.mParent;
                }
            }
        } catch (IOException e) {
            // A missing file is a FileNotFoundException, an IOException, so it returns null
            // without a log entry.
            return null;
        } catch (XmlPullParserException e) {
            // Malformed XML is logged and read as no configuration.
            Log.w(TAG, "Bad config file " + file, e);
            return null;
        }
        return root;
    }

    /**
     * Writes this node and its descendants to the file as an XML document.
     */
    public void writeDocumentTo(File file) {
        // Opening the stream empties an existing file before anything is written.
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // Written as a standalone UTF-8 document, the form readDocument reads back.
            serializer.startDocument("UTF-8", true);
            write(serializer);
            serializer.endDocument();
        } catch (IOException e) {
            // Errors are only logged, so the caller cannot tell that the write failed.
            Log.w(TAG, "Failed to write config file " + file, e);
        }
    }

    /**
     * Recursive, so the call depth equals the nesting depth of the nodes.
     */
    private void write(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, mName);
        for (Map.Entry<String, String> attribute : mAttributes.entrySet()) {
            serializer.attribute(null, attribute.getKey(), attribute.getValue());
        }
        for (ConfigNode child : mChildren) {
            child.write(serializer);
        }
        serializer.endTag(null, mName);
    }
}
