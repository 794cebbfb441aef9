/*
 * Records each non-final static field of the given classes on the first restore call that sees it,
 * and writes that value back on every later call, so the first test to touch a class fixes its
 * baseline.
 */
package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK keeps its state in static fields, which outlive a test in Robolectric's sandbox. This puts the
 * fields of the given classes back to the values they had when first seen.
 */
public final class Statics {

	private static final Map<Field, Object> initial = new HashMap<>();

	private Statics() {
	}

	public static void restore(Class<?>... classes) {
		try {
			for (Class<?> c : classes) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					// A static final field cannot be set reflectively, so it is skipped.
					if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
						continue;
					}
					f.setAccessible(true);
					if (initial.containsKey(f)) {
						f.set(null, initial.get(f));
					} else {
						// Only the reference is kept, so a mutable object changed in place is not
						// reset.
						initial.put(f, f.get(null));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
