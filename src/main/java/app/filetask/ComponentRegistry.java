/*
 * Keeps one process-wide registry that builds each component class by reflection at most once per
 * successful creation and caches the instance by class name. getInstance creates the registry
 * lazily, and createComponent returns the cached instance or loads the class and calls its
 * constructor that takes Component.Info. Any failure prints a stack trace and yields null.
 */
package app.filetask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ComponentRegistry {
	private static String tag = ComponentRegistry.class.getSimpleName();

	/**
	 * Volatile so a thread that skips the lock still sees a fully constructed registry.
	 */
	private static volatile ComponentRegistry instance = null;
	
	private Map<String, Component> components = new ConcurrentHashMap<>();
	
	private ComponentRegistry() {
	}
	
	public static ComponentRegistry getInstance() {
		if (instance == null) {
			synchronized (ComponentRegistry.class) {
				// Checked again under the lock because another thread may have created the
				// instance between the two checks.
				if (instance == null) {
					instance = new ComponentRegistry();
				}
			}
		}
		return instance;
	}

	// Instantiates the named component class reflectively once and caches it by class name.
	public Component createComponent(Component.Info info) {
		String className = info.className;
		Component result = null;
		try {
			result = components.get(className);
			if (result == null) {
				Class<?> clazz = Class.forName(className);
				// The class needs a public constructor taking exactly Component.Info; otherwise
				// NoSuchMethodException leads to a null return.
				Constructor<?> ctor = clazz.getConstructor(Component.Info.class);
				result = (Component)ctor.newInstance(info);
				components.put(className, result);
			}
			return result;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Reached only after a caught exception.
		return null;
	}
}
