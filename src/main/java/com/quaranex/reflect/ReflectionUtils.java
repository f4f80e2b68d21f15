package com.quaranex.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * The simple class name followed by every non-static field of the class and its superclasses
	 * as name=value; an array field shows its elements.
	 */
	public static String toString(Object object) {
		// A null object throws here.
		StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('[');
		String separator = "";
		// Walks from the object's own class up to Object. Subclass fields come first.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(object);
				}
				catch (IllegalAccessException iae) {
					// setAccessible was called, so access is not expected to fail.
					throw new AssertionError(iae);
				}
				// An array is turned into a list so its elements print, as in
				// referenceIdentifier=[0, 0, 0, 0]. Only one level is unpacked, and Array.get
				// boxes primitive elements.
				if (value != null && value.getClass().isArray()) {
					List<Object> elements = new ArrayList<Object>();
					for (int i = 0; i < Array.getLength(value); ++i)
						elements.add(Array.get(value, i));
					value = elements;
				}
				// A null field prints as "null".
				sb.append(separator).append(field.getName()).append('=').append(value);
				separator = ", ";
			}
		}
		return sb.append(']').toString();
	}
}
