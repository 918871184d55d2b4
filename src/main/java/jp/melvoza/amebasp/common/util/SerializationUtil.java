/*
 * Converts Serializable objects to Java-serialized byte arrays and back through in-memory object
 * streams, so output from serialize can be read by deserialize.
 */
package jp.melvoza.amebasp.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Javaのシリアライズでオブジェクトとバイト列を相互に変換します。
 */
public class SerializationUtil {

	private SerializationUtil() {
	}

	public static byte[] serialize(Serializable object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffered block data into the byte array, so calling
		// toByteArray before this could return incomplete output.
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * nullのバイト列（DBのNULL）はnullを返します。
	 */
	public static Object deserialize(byte[] data) throws Exception {
		if (data == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			// The finally block closes the stream even when readObject throws, for example
			// ClassNotFoundException for an unknown class.
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
