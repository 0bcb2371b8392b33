/*
 * Generic contract for a collection: test emptiness, read everything, add one.
 */
package app.util;

import java.util.Collection;

public interface ItemStore<T> {
	boolean isEmpty();
	Collection<T> getAll();
	void add(T object);
}
