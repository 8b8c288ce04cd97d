package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;
import com.sonyericsson.storage.NodeManager;

/**
 * In memory representation of a modifiable Desktop item.
 */
public class DesktopItem {
    private Info info;
    private DesktopRect rect;

    /**
     * Constructor for DesktopItem.
     */
    public DesktopItem() {
    }

    /**
     * Constructor for DesktopItem.
     *
     * @param info The Info object.
     * @param rect The DesktopRect.
     */
    public DesktopItem(Info info, DesktopRect rect) {
        this.info = info;
        this.rect = rect;
    }

    /**
     * Constructor for DesktopItem.
     *
     * @param rect DesktopRect object.
     */
    public DesktopItem(DesktopRect rect) {
        this.rect = rect;
    }

    /**
     * Returns the assigned DesktopRect.
     * @return The desktop rectangle.
     */
    public DesktopRect getRect() {
        return rect;
    }

    /**
     * Returns the assigned Info object.
     * @return The Info.
     */
    public Info getInfo() {
        return info;
    }

    /**
     * Assigns a new Info object to the item.
     * @param info The info object to assign.
     */
    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Stores a DesktopItem as a node with a rect child and an info child keyed by the info's
     * class.
     */
    public static class DesktopItemNodeFactory extends NodeFactory {

        /**
         * Only these classes are recognised when reading back; an info of any other class is not
         * found.
         */
        private static final Class<?>[] INFO_TYPES = {
                ActivityInfo.class,
                ShortcutInfo.class,
                InfoGroup.class,
                WidgetInfo.class,
                AdvWidgetInfo.class
        };

        @Override
        public Node createNode(Object object) {
            DesktopItem desktopItem = (DesktopItem)object;
            Node node = new Node();
            node.putInt("version", 1);
            node.addChild(DesktopRect.class, NodeManager.toNode(desktopItem.rect));
            // The info class is used as the child key, so createObject can find it by type.
            node.addChild(desktopItem.info.getClass(), NodeManager.toNode(desktopItem.info));
            return node;
        }

        @Override
        public Object createObject(Node node) {
            Info info = null;
            // Stops at the first matching type; if none match, the item is created with a null
            // info.
            for (int i = 0, count = INFO_TYPES.length; i < count && info == null; i++) {
                Node child = node.getChild(INFO_TYPES[i]);
                if (child != null) {
                    info = (Info)NodeManager.toObject(INFO_TYPES[i], child);
                }
            }
            return new DesktopItem(info,
                    (DesktopRect)NodeManager.toObject(DesktopRect.class,
                            node.getChild(DesktopRect.class)));
        }
    }
}
