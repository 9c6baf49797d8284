/*
 * Stores string values under enum constants of any enum type; ints are kept as decimal strings and
 * parsed back on read.
 */
package the.cool.mobile.image.search.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GenericProperties {
    private Map<Enum, String> options;

    {
        this.options = new HashMap ();
    }

    public boolean containsKey (final Enum key) {
        return this.options.containsKey (key);
    }

    public int getInt (final Enum key) {
        // Throws NumberFormatException when the key is absent or its value is not a decimal
        // integer.
        return Integer.parseInt (this.options.get (key));
    }

    public String getString (final Enum key) {
        return this.options.get (key);
    }

    public Set<Enum> keySet () {
        // Backed by a HashMap, so iteration order is unspecified.
        return this.options.keySet ();
    }

    public void putInt (final Enum key, final int value) {
        this.options.put (key, String.valueOf (value));
    }

    public void putString (final Enum key, final String value) {
        this.options.put (key, value);
    }
}
