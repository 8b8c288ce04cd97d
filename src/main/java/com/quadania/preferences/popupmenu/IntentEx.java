/*
 * Wraps an Intent so it can act as a key in hashed collections. The hash combines filterHashCode
 * with the sorted extra key names, while equals compares the filters and every extra value in both
 * directions. A wrapper may hold a null intent; such a wrapper hashes to a fixed value and equals
 * only other null-intent wrappers. IntentNodeFactory converts wrappers to and from storage nodes
 * through the intent's URI string.
 */
package com.quadania.preferences.popupmenu;

import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

// Intent wrapper whose hash and equality also take the extras into account

public class IntentEx {
    /**
     * Computed once in the constructor and returned unchanged by hashCode.
     */
    private final int hash;

    private final Intent intent;
    private final Bundle extras;
    private final int filterHash;

    public IntentEx(Intent intent) {
        this.intent = intent;
        this.extras = intent != null ? intent.getExtras() : null;
        this.filterHash = intent != null ? intent.filterHashCode() : 0;

        this.hash = computeHash();
    }

    private int computeHash() {
        // Seeds with filterHash + 527, so a null intent or one without extras hashes to filterHash
        // + 527.
        int result = filterHash + 17 * 31;

        if(extras != null) {
            // Keys are sorted so the hash does not depend on Bundle iteration order; only key
            // names, not values, enter the hash.
            Set fields = new TreeSet();
			
			for(Object field : extras.keySet())
				fields.add(field);

            for (Object item : fields) {
                Object value = item;
                result = 31 * result + (value == null ? 0 : value.hashCode());
            }
        }

        return result;
    }

    private boolean intentsEqual(Intent i1, Intent i2) {
        if (!i1.filterEquals(i2)) {
            return false;
        }

        // If either intent lacks extras, they are equal only when both lack them.
        if(i1.getExtras() == null || i2.getExtras() == null) {
            return i1.getExtras() == null && i2.getExtras() == null;
        } else {
            // Equal key counts are required first, then each key must be present with an equal
            // value on both sides.
            if(i1.getExtras().keySet().size() != i2.getExtras().keySet().size()) {
                return false;
            }

            for(String key : i1.getExtras().keySet()) {
                if (!i2.getExtras().containsKey(key)) {
                    return false;
                }

                if (!i1.getExtras().get(key).equals(i2.getExtras().get(key))) {
                    return false;
                }
            }

            for(String key : i2.getExtras().keySet()) {
                if (!i1.getExtras().containsKey(key)) {
                    return false;
                }

                if (!i2.getExtras().get(key).equals(i1.getExtras().get(key))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof IntentEx))
            return false;

        IntentEx intentEx = (IntentEx) other;

        // The cached hashes are compared first, and the full extras comparison runs only when they
        // match.
        return (hash == intentEx.hash) && (intent == null ? intentEx.intent == null : intentsEqual(intent, intentEx.intent));
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    public Intent getIntent() {
        return this.intent;
    }
    
    public static class IntentNodeFactory extends NodeFactory {
        public IntentNodeFactory() {
        }

        @Override
        public Node createNode(Object object) {
            Node node = new Node();

            IntentEx intentEx = (IntentEx)object;
            // Only the intent's URI form is stored, under the "intent" attribute.
            node.putString("intent", intentEx.getIntent().toUri(0));

            return node;
        }

        @Override
        public Object createObject(Node node) {
        	Intent intent = null;
        	
			try {
				// An unparseable URI produces a wrapper holding a null intent rather than an
				// exception.
				intent = Intent.parseUri(node.getAttribute("intent"), 0);
			} catch (URISyntaxException e) {
				intent = null;
			}
        	
            return new IntentEx(intent);
        }
    }

}
