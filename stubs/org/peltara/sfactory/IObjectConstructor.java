// Replacement for the maker's org.peltara.sfactory library, which no registry serves,
// written from this project's calls.
package org.peltara.sfactory;

/**
 * Builds the objects of one type for an {@link ObjectFactory}
 */
public interface IObjectConstructor<T> {
	T createNew();
}
