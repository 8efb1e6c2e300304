/*
 * Both methods pass the name unchanged to Class.forName, so they return the same class and throw
 * ClassNotFoundException for the same unknown names.
 */
package app.ui;

/**
 * Loads classes by name.
 */
public final class ClassResolver {

	public static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	public static Class<?> resolve(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

}
