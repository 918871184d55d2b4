/*
 * Reflection helpers that return null instead of throwing on lookup or invocation failures.
 */
package jp.brilavia.toycam.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
	/**
	 * getMethod finds only public methods, including inherited ones. Null comes back when no match
	 * exists or access is denied.
	 */
	public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		Method method = null;
		try {
			method = clazz.getMethod(methodName, parameterTypes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
		return method;
	}

	/**
	 * A null result can mean the call failed, the method returned null, or the method is void.
	 * Exceptions thrown by the target method are swallowed as well.
	 */
	public static Object invokeMethod(Object receiver, Method method, Object... args) {
		Object result = null;
		try {
			result = method.invoke(receiver, args);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return result;
	}
}
