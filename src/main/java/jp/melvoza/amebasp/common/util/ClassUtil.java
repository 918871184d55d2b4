/*
 * Converts values decoded by JSONIC, such as maps, lists and numbers, into typed objects. It also
 * finds the type argument a class gives to a generic interface, so a caller can choose the
 * conversion target from that class's declaration.
 */
package jp.melvoza.amebasp.common.util;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;

/**
 * JSONから得た値（Map、List、BigDecimal等）を指定の型に変換するユーティリティです。
 */
public class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * 値を指定のクラスに変換します。nullはnullのままです。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T adjustObjectType(Object value, Class<T> cls) {
		return (T) adjustObjectType(value, (Type) cls);
	}

	/**
	 * 値を指定の型（総称型を含む）に変換します。nullとVoidはnullになります。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T adjustObjectType(Object value, Type type) {
		// Void targets give null, so callers whose declared result type is Void need no special
		// case.
		if (value == null || type == Void.class || type == void.class) {
			return null;
		}
		// A new JSON instance is used for each call, and JSONIC performs the conversion by the
		// target type, for example from a BigDecimal to Long.
		return (T) new JSON().convert(value, type);
	}

	/**
	 * リストの各要素を指定のクラスに変換したリストを返します。nullは空のリストになります。
	 */
	public static <T> List<T> convertMapListToFlatList(List<?> list, Class<T> cls) {
		// Always returns a new list, so callers get an empty list rather than null.
		List<T> result = new ArrayList<T>();
		if (list != null) {
			for (Object value : list) {
				result.add(adjustObjectType(value, cls));
			}
		}
		return result;
	}

	/**
	 * クラス（またはその親クラス）が総称インタフェースに与えている型引数を返します。型引数がない場合はnullです。
	 */
	public static Type getGenericType(Class<?> cls, Class<?> genericInterface) {
		// The class is checked first and then each superclass in turn; the first concrete type
		// argument found wins.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			Type found = findTypeArgument(c, genericInterface);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Type findTypeArgument(Class<?> cls, Class<?> genericInterface) {
		for (Type type : cls.getGenericInterfaces()) {
			// On a direct match, only the first type argument is used; for example, implements
			// Foo<List<String>> gives List<String>.
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == genericInterface) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
				// 型変数やワイルドカードは変換先にならない
				if (argument instanceof Class || argument instanceof ParameterizedType || argument instanceof GenericArrayType) {
					return argument;
				}
				// A type variable or wildcard ends the search of this class, and the caller then
				// moves on to the superclass.
				return null;
			}
			// Other interfaces are searched through their raw class, so a type argument given on a
			// parent interface is also found.
			Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
			Type found = findTypeArgument(raw, genericInterface);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
