/*
 * Converts Serializable objects to and from byte arrays with standard Java object serialization,
 * entirely in memory. The two static helpers are meant to be used as a pair, so bytes produced by
 * toByteArray are read back by fromBytes. Neither one throws: I/O and class-lookup failures are
 * printed to the error stream, and the caller gets null.
 */
package net.minerex.newapp.support.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SerializableUtils {

	public static <T extends Serializable> byte[] toByteArray(T obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutput out = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			// The byte array is taken here, before the finally block runs; if writeObject fails,
			// bytes stays null and null is returned.
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	public static <T extends Serializable> T fromBytes(byte[] bytes) {
		T t = null;
		ByteArrayInputStream bis;
		try {
			bis = new ByteArrayInputStream(bytes);
			ObjectInput in = new ObjectInputStream(bis);
			// The cast is unchecked, so a stored object of another Serializable type is not caught
			// here and fails later with a ClassCastException where the caller assigns the result.
			t = (T) in.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return t;
	}
}
