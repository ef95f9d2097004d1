// Replacement for the maker's org.peltara.sfactory library, which no registry serves,
// written from this project's calls.
package org.peltara.sfactory;

import java.util.Hashtable;
import java.util.Map;

/**
 * A factory of objects by type, kept under an id
 */
public class ObjectFactory {

	private static Map<Object, ObjectFactory> factories = new Hashtable<Object, ObjectFactory>();

	private Map<Class<?>, IObjectConstructor<?>> constructors = new Hashtable<Class<?>, IObjectConstructor<?>>();

	public static void initializeFactory(Object id) {
		factories.put(id, new ObjectFactory());
	}

	public static ObjectFactory getFactory(Object id) {
		return factories.get(id);
	}

	public <T> void register(Class<T> type, IObjectConstructor<T> constructor) {
		constructors.put(type, constructor);
	}

	public Object getInstance(Class<?> type) {
		IObjectConstructor<?> constructor = constructors.get(type);
		if (constructor == null)
			throw new IllegalArgumentException("No constructor registered for " + type.getName());
		return constructor.createNew();
	}
}
