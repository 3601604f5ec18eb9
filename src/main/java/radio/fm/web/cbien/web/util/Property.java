/*
 * Declares an empty abstract generic type with two type parameters.
 */
package radio.fm.web.cbien.web.util;

public abstract class Property<T, V> {

}
