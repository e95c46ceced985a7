/*
 * Event record built from a name, a parameter map, a duration and a count: the constructor passes
 * the current time, the converted parameters, a count of at least 1 and any positive duration to
 * inherited setters. As an EventVisitor it finds or creates, in a bf, the av whose c() equals the
 * given name and passes itself to that node's a.
 */
package u.aly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.EventVisitor;

/**
 * 
 * @description 用户行为统计实体
 * 
 * 
 */
public class ab extends ao implements EventVisitor {

	public ab(String name, Map<String, Object> objParams,
			long duration, int count) {
		a(name);
		b(System.currentTimeMillis());
		// objParams must not be null, since size() is called on it; an empty map passes no
		// parameters at all.
		if (objParams.size() > 0) {
			a(b(objParams));
		}
		// A count of 0 or -3 becomes 1, and 5 stays 5.
		a(count <= 0 ? 1 : count);
		if (duration > 0) {
			a(duration);
		}
	}

	/**
	 * Converts the parameters, keeping at most 10 valid ones.
	 */
	private HashMap<String, az> b(
			Map<String, Object> objParams) {
		Iterator<Map.Entry<String, Object>> params = objParams.entrySet()
				.iterator();
		HashMap<String, az> converted = new HashMap<String, az>();
		int i = 0;
		// The cap counts only kept entries; entries rejected by pv.l() do not raise i, so more
		// than 10 entries may be read.
		while (i < 10 && params.hasNext()) {
			Map.Entry<String, Object> first = params.next();
			az pv = new az();
			Object value = first.getValue();
			if (value instanceof String) {
				pv.b(((String) value));
			} else if (value instanceof Long) {
				pv.b(((Long) value).longValue());
			} else if (value instanceof Integer) {
				pv.b(((Integer) value).longValue());
			} else if (value instanceof Float) {
				// Float and Double values are truncated toward zero, so 2.9 becomes 2 and -2.9
				// becomes -2.
				pv.b(((Float) value).longValue());
			} else if (value instanceof Double) {
				pv.b(((Double) value).longValue());
			}
			if (pv.l()) {
				converted.put(first.getKey(), pv);
				i++;
			}
		}
		return converted;
	}

	/**
	 * @param name 事件名
	 * @param category 事件类型
	 * @param objParams 事件参数
	 * @return a new object
	 */
	public static aa a(String name, String category,
			Map<String, Object> objParams) {
		aa e = new aa();
		e.b = name;
		e.c = category;
		e.d = objParams;
		return e;
	}

	/**
	 * @param name 事件名
	 * @param category 事件类型
	 * @param objParams 事件参数
	 * @return the name followed by the category
	 */
	public static String b(String name, String category,
			Map<String, Object> objParams) {
		// String.valueOf turns a null name into "null"; ("play", "video") gives "playvideo".
		return new StringBuilder(String.valueOf(name)).append(category).toString();
	}

	@Override
	public void a(bf leaf, String name) {
		av self = null;
		// The search runs only when s() is positive, and it compares with name.equals, so a null
		// name throws as soon as a node is compared.
		if (leaf.s() > 0) {
			for (av node : leaf.u()) {
				if (name.equals(node.c())) {
					self = node;
					break;
				}
			}
		}
		if (self == null) {
			self = new av();
			self.a(name);
			leaf.a(self);
		}
		self.a(this);

	}
}
