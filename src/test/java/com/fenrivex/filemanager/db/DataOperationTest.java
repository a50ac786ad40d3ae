package com.fenrivex.filemanager.db;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataOperationTest {

	/** A bean of a class with no setters, its fields given as name, value pairs. */
	public static <T> T bean(Class<T> c, Object... fields) {
		try {
			T b = c.getDeclaredConstructor().newInstance();
			for (int i = 0; i < fields.length; i += 2) {
				Field f = c.getDeclaredField((String) fields[i]);
				f.setAccessible(true);
				f.set(b, fields[i + 1]);
			}
			return b;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
