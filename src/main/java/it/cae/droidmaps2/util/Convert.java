package it.cae.droidmaps2.util;

public class Convert {

	/**
	 * The object cast to the class, or null when it is not an instance of it.
	 */
	public static <T> T as(Class<T> clazz, Object object) {
		return clazz.isInstance(object) ? clazz.cast(object) : null;
	}
}
