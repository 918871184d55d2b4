package org.apache.a.a.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ordered collection of named entries with a case-insensitive name index.
 */
public class b implements Iterable {
	
	/**
	 * Entries in insertion order.
	 */
    private final List a = new LinkedList();
    
    /**
     * Entries grouped by lower-case name.
     */
    private final Map b = new HashMap();
    
    /**
     * Appends an entry; null is ignored.
     * @param g entry to append.
     */
    public void a(g g) {
        // Null entries are skipped, so neither the ordered list nor the index ever contains null.
        if (g != null) {
        	// add to hash index
            String name = g.a().toLowerCase(Locale.US);
            List list = (List) b.get(name);
            if (list == null) {
                list = new LinkedList();
                b.put(name, list);
            }
            // Entries with the same name are kept in insertion order, so lookup returns the
            // earliest one added.
            list.add(g);
            // add to ordered list
            a.add(g);
        }
    }

    /**
     * Gets the first entry with the given name, ignoring case.
     * @param name name of the entry.
     * @return first matching entry, or null.
     */
    public g a(String name) {
        if (name == null) {
            return null;
        }
        List list = (List) b.get(name.toLowerCase(Locale.US));
        if ((list == null) || (list.isEmpty())) {
            return null;
        }
        return (g) list.get(0);
    }

    /**
     * Iterates over all entries in insertion order.
     * @return read-only iterator over the entries.
     */
    @Override
    public Iterator iterator() {
        // The wrapper makes the iterator's remove throw, so callers cannot desynchronise the list
        // from the name index.
        return Collections.unmodifiableList(a).iterator();
    }
    
    @Override
    public String toString() {
    	return a.toString();
    }
}
