package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

// a HashMap to a preference string and back (Java serialization in Base64), keeping key types
public class MapSerializer {

	public static String serialize(HashMap map) {
		if (map == null)
			return "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(map);
			out.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil2.error("MapSerializer", "serialize: " + e);
			return "";
		}
	}

	// an empty map for an empty or unreadable string
	@SuppressWarnings("unchecked")
	public static <K, V> HashMap<K, V> deserialize(String text) {
		if (StringUtil.isEmpty(text))
			return new HashMap<K, V>();
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			Object o = in.readObject();
			in.close();
			if (o instanceof HashMap)
				return (HashMap<K, V>) o;
		} catch (Exception e) {
			LogUtil2.error("MapSerializer", "deserialize: " + e);
		}
		return new HashMap<K, V>();
	}
}
