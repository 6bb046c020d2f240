/*
 * STAND-IN for the framework class com.ralvitra.db.CRAdapter: base of the search criteria beans.
 */
package com.ralvitra.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

public class CRAdapter extends DBAdapter {

	private static final long serialVersionUID = 1L;

	protected CRAdapter() {
		super();
	}

	protected CRAdapter(ApplParmFull newApplParmFull) {
		super(newApplParmFull);
	}

	/** True when every criterion still holds the value a new criteria bean starts with. */
	public boolean isEmpty() {
		try {
			Object fresh = getClass().getConstructor().newInstance();
			for (Class<?> c = getClass(); c != CRAdapter.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					Object v = f.get(this);
					if (!Objects.equals(v, f.get(fresh)) && !(v instanceof String && ((String) v).trim().isEmpty())) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
