/* Stand-in for the sharing service's SDK (not served): a graph object read through interfaces. */
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public interface GraphObject {
	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	final class Factory {
		/** A graph object whose getters (getId for "id") read the given name and value. */
		public static GraphObject create(final String name, final Object value) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put(name, value);
			return proxy(GraphObject.class, map);
		}

		static <T> T proxy(Class<T> type, final Map<String, Object> map) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
					new InvocationHandler() {
						@Override
						public Object invoke(Object self, Method method, Object[] args) {
							if (method.getName().equals("cast")) {
								return proxy((Class<?>) args[0], map);
							}
							// The whole rest of the name is lowered, so getFirstName reads
							// firstname where the SDK reads first_name.
							if (method.getName().startsWith("get")) {
								return map.get(method.getName().substring(3).toLowerCase());
							}
							return null;
						}
					}));
		}
	}
}
