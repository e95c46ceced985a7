/*
 * Event record like ab but without a duration: the constructor passes the name, the current time,
 * the parameters accepted by az.l() (at most 10) and a count to inherited setters. As an
 * EventVisitor it finds or creates the named av in a bf and passes itself to that node's b.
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
 */
public class ad extends ao implements EventVisitor {

	public ad(String name, Map<String, Object> objParams) {
		a(name);
		b(System.currentTimeMillis());
		if (objParams.size() > 0) {
			a(b(objParams));
		}
		// d is an inherited field read here; when it is zero or negative, the count passed is 1.
		a(d > 0 ? d : 1);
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
				// Fractional values truncate, so 7.5 becomes 7.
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

	@Override
	public void a(bf leaf, String name) {
		av self = null;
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
		self.b(this);

	}
}
