/* Stand-in for the app's API (/v3/..., /packet/...): a route table read from stubs/server/data
 * (path -> spec) applied to the sample collections beside it; changes are kept in memory. */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class Api {
	static final String CHECK_CODE = "123456";
	static final String[] COMMON = { "deviceid", "osver", "ver", "from", "plat", "ch", "network", "cityid", "sid", "lat", "lng", "sign" };

	final File dataDir;
	/** Every top-level key of every data file: collections (arrays), objects, and "routes". */
	final JSONObject db = new JSONObject();
	JSONObject routes;
	private final String host;
	private long nextId = 9001;

	Api(File dir, String host) {
		dataDir = dir;
		this.host = host;
		reset();
	}

	/** Loads the sample data as shipped, dropping what requests changed. */
	synchronized void reset() {
		try {
			File[] files = dataDir.listFiles();
			if (files == null) {
				throw new IllegalStateException("no data directory " + dataDir.getAbsolutePath());
			}
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(".json")) {
					JSONObject o = new JSONObject(stamps(minutesAgo(new String(Files.readAllBytes(f.toPath()), StubServer.UTF8).replace("{host}", host)
							.replace("{today}", day(0)).replace("{tomorrow}", day(1)).replace("{yesterday}", day(-1)).replace("{month}", day(0).substring(0, 7)))));
					for (Iterator<String> it = o.keys(); it.hasNext();) {
						String k = it.next();
						db.put(k, o.get(k));
					}
				}
			}
			routes = db.getJSONObject("routes");
			// whatever names a teacher shows that teacher's name and picture
			joinTeachers(db);
		} catch (Exception e) {
			throw new IllegalStateException("cannot load data from " + dataDir.getAbsolutePath() + ": " + e, e);
		}
	}

	private void joinTeachers(Object o) throws JSONException {
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++) {
				joinTeachers(a.get(i));
			}
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			String id = j.optString("teacherID", j.optString("teacherId", ""));
			if (!id.isEmpty() && j.opt("teacherName") == null) {
				JSONObject t = find(db.optJSONArray("teachers"), "teacherID", id);
				if (t != null) {
					j.put("teacherName", t.optString("teacherName"));
					j.put("teacherHeadPic", t.optString("teacherHeadPic"));
					j.put("teacherPhone", t.optString("phone"));
					j.put("teacherSex", t.optInt("sex"));
				}
			}
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				joinTeachers(j.get(it.next()));
			}
		}
	}

	/** Lesson dates follow the day the server starts, so today's timetable is never empty. */
	static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** "{now-N}" (quotes included) becomes the time N minutes before the data loads, in ms, as the app reads times. */
	static String minutesAgo(String text) {
		Matcher m = Pattern.compile("\"\\{now-(\\d+)\\}\"").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, String.valueOf(System.currentTimeMillis() - Long.parseLong(m.group(1)) * 60000L));
		}
		return m.appendTail(sb).toString();
	}

	/** "{at:D HH:mm}" (a quoted value) becomes that time on day(D), in ms; the app shows times in Beijing time. */
	static String stamps(String text) throws ParseException {
		SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		beijing.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Matcher m = Pattern.compile("\"\\{at:(-?\\d+) (\\d+:\\d+)\\}\"").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, String.valueOf(beijing.parse(day(Integer.parseInt(m.group(1))) + " " + m.group(2)).getTime()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static String str(Object v) {
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? "" : String.valueOf(v);
	}

	static JSONObject find(JSONArray a, String field, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && str(o.opt(field)).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return o == null ? new JSONObject() : new JSONObject(o.toString());
	}

	static JSONObject envelope(int status, String message, JSONObject data) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("status", status);
		r.put("success", status == 200);
		r.put("message", message);
		r.put("data", data == null ? new JSONObject() : data);
		if (data != null && data.has("isMore")) {
			r.put("isMore", data.opt("isMore"));
		}
		return r;
	}

	static String tokenFor(String userID) {
		return "tk" + Integer.toHexString(("stub-session-" + userID).hashCode());
	}

	synchronized JSONObject call(String path, Map<String, String> p, JSONObject body) throws JSONException {
		JSONObject spec = routes.optJSONObject(path);
		if (spec == null) {
			StubServer.log("no route for " + path);
			return envelope(404, "stub server: unknown path " + path, null);
		}
		if (spec.optBoolean("log")) {
			// the device parameters every request carries are left out of the change line
			Map<String, String> shown = new TreeMap<String, String>(p);
			for (String k : COMMON) {
				shown.remove(k);
			}
			StubServer.log("CHANGE " + path + " " + shown);
		}
		String uid = get(p, "userid"), token = get(p, "token");
		if (!spec.optBoolean("open") && !uid.isEmpty() && !token.isEmpty() && !token.equals(tokenFor(uid))) {
			return envelope(1006, "登录已过期，请重新登录", null);
		}
		if (spec.has("status")) {
			return envelope(spec.optInt("status"), spec.optString("message"), null);
		}
		String special = spec.optString("special");
		if (!special.isEmpty()) {
			JSONObject r = special(special, p, uid);
			if (r != null) {
				return r;
			}
		}
		// rows the route reads from (the user's balance, the teacher ordered from): their fields become "$as.field"
		JSONArray rows = spec.optJSONArray("rows");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			JSONObject row = find(db.optJSONArray(r.optString("from")), r.optString("field"), get(p, r.optString("param")));
			// "missing": a parameter set to 1 when the row asked for is gone (a quoted comment since deleted)
			if (row == null && r.has("missing") && !get(p, r.optString("param")).isEmpty()) {
				p.put(r.optString("missing"), "1");
			}
			for (Iterator<String> it = row == null ? null : row.keys(); it != null && it.hasNext();) {
				String k = it.next();
				p.put(r.optString("as") + "." + k, str(row.get(k)));
			}
		}
		JSONObject data = spec.has("dataFrom") ? copy(db.optJSONObject(spec.optString("dataFrom"))) : new JSONObject();
		merge(data, spec.optJSONObject("data"));

		JSONObject add = spec.optJSONObject("add");
		if (add != null && applies(add.optJSONObject("if"), p) && !added(add, p)) {
			JSONObject item = copy(add.optJSONObject("fields"));
			long id = nextId++;
			item.put(add.optString("id"), id);
			p.put(add.optString("id"), String.valueOf(id));
			item = (JSONObject) subst(item, p);
			join(item, add.optJSONObject("join"));
			JSONArray to = db.optJSONArray(add.optString("to"));
			JSONArray n = new JSONArray();
			n.put(item);
			for (int i = 0; to != null && i < to.length(); i++) {
				n.put(to.get(i));
			}
			db.put(add.optString("to"), n);
			data.put(add.optString("id"), id);
		}
		JSONArray updates = spec.optJSONArray("update");
		for (int i = 0; updates != null && i < updates.length(); i++) {
			update(updates.getJSONObject(i), p);
		}
		JSONArray ones = spec.optJSONArray("one");
		for (int i = 0; ones != null && i < ones.length(); i++) {
			JSONObject o = ones.getJSONObject(i);
			JSONArray from = db.optJSONArray(o.optString("from"));
			String v = get(p, o.optString("param"));
			String field = o.optString("field", o.optString("param"));
			// a request flag may say the value is another field's (groupdetail's ishx=1: an hx group id)
			JSONObject alt = o.optJSONObject("alt");
			if (alt != null && get(p, alt.optString("param")).equals("1")) {
				field = alt.optString("field");
			}
			JSONObject item = v.isEmpty() ? (from != null ? from.optJSONObject(0) : null) : find(from, field, v);
			if (item == null) {
				return envelope(404, "内容不存在或已删除", null);
			}
			String key = o.optString("key");
			item = mark(copy(item), o.optJSONObject("mark"), p);
			JSONObject as = o.optJSONObject("as");
			for (Iterator<String> it = as == null ? null : as.keys(); it != null && it.hasNext();) {
				// "as" takes just these fields, under the names the answer gives them
				String k = it.next();
				data.put(k, copyValue(item.opt(as.getString(k))));
			}
			if (as != null) {
				continue;
			}
			if (key.isEmpty()) {
				merge(data, item);
			} else {
				target(data, key).put(leaf(key), item);
			}
		}
		JSONArray lists = spec.optJSONArray("list");
		for (int i = 0; lists != null && i < lists.length(); i++) {
			list(lists.getJSONObject(i), p, data);
		}
		if (spec.has("user")) {
			target(data, spec.optString("user")).put(leaf(spec.optString("user")), copy(user(uid)));
		}
		if (spec.has("newest")) {
			newest(spec.getJSONObject("newest"), p, data);
		}
		if (spec.has("self")) {
			self(data, spec.getJSONObject("self"), uid);
		}
		newer(spec.optJSONObject("newer"), p, data);
		return envelope(200, spec.optString("message"), (JSONObject) subst(data, p));
	}

	/** "once" (fields) names what makes an added row unique: a row that holds them already is not added again. */
	private boolean added(JSONObject add, Map<String, String> p) throws JSONException {
		JSONArray once = add.optJSONArray("once");
		if (once == null) {
			return false;
		}
		JSONObject fields = (JSONObject) subst(copy(add.optJSONObject("fields")), p), key = new JSONObject();
		for (int i = 0; i < once.length(); i++) {
			key.put(once.getString(i), fields.opt(once.getString(i)));
		}
		JSONArray rows = db.optJSONArray(add.optString("to"));
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (holds(rows.getJSONObject(i), key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "newer" marks each item of data's array "in" (found by its field "by") with "flag" 1 when a row of its
	 * "content" (by item id: {"from", "where", "time"}) is newer than the item's time in the request's list "sent"
	 * (field "since"; 0 when not sent), and sets data's "any" when some item is marked (red points of new content).
	 */
	private void newer(JSONObject n, Map<String, String> p, JSONObject data) throws JSONException {
		JSONArray items = n == null ? null : data.optJSONArray(n.optString("in"));
		String sentText = n == null ? "" : get(p, n.optString("sent"));
		JSONArray sent = sentText.startsWith("[") ? new JSONArray(sentText) : new JSONArray();
		int any = 0;
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i), since = find(sent, n.optString("by"), str(item.opt(n.optString("by"))));
			JSONObject content = n.getJSONObject("content").optJSONObject(str(item.opt(n.optString("by"))));
			long t = since == null ? 0 : Long.parseLong("0" + str(since.opt(n.optString("since"))).replaceAll("\\D", ""));
			JSONArray rows = content == null ? null : db.optJSONArray(content.optString("from"));
			int flag = 0;
			for (int j = 0; rows != null && j < rows.length(); j++) {
				JSONObject row = rows.getJSONObject(j);
				flag |= holds(row, content.optJSONObject("where") != null ? content.getJSONObject("where") : new JSONObject())
						&& row.optLong(content.optString("time")) > t ? 1 : 0;
			}
			item.put(n.optString("flag"), flag);
			any |= flag;
		}
		if (items != null) {
			data.put(n.optString("any"), any);
		}
	}

	/**
	 * The one step that changes rows: when the request matches "if" (parameter -> value), each row of collection
	 * "in" whose fields match "by" (field -> value) gets "set" (fields), "inc" (a number added; "-$x" subtracts),
	 * "push" / "pull" (a value added to or taken from an array field; an object pulls the elements holding its
	 * fields, and is pushed unless an element has its first field's value) and then "size" (a field set to an
	 * array field's length) and "names" (see names); "delete" drops the rows; "within" sets elements of an array
	 * field instead. Values take "$name" from the request (see subst); a pushed {"$from": ...} is a row of another
	 * collection (see row); "each" repeats the step (see each).
	 */
	private void update(JSONObject u, Map<String, String> p) throws JSONException {
		if (!applies(u.optJSONObject("if"), p)) {
			return;
		}
		if (u.has("each")) {
			each(u, p);
			return;
		}
		JSONObject by = (JSONObject) subst(copy(u.optJSONObject("by")), p);
		JSONArray rows = db.optJSONArray(u.optString("in")), kept = new JSONArray();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!holds(row, by)) {
				kept.put(row);
				continue;
			}
			if (u.optBoolean("delete")) {
				continue;
			}
			// "within" (an array field, with "where"): "set" goes to the elements holding "where" (a member's nickname)
			JSONObject set = (JSONObject) subst(copy(u.optJSONObject("set")), p), where = (JSONObject) subst(copy(u.optJSONObject("where")), p);
			JSONArray within = u.has("within") ? row.optJSONArray(u.optString("within")) : null;
			for (int j = 0; within != null && j < within.length(); j++) {
				if (within.optJSONObject(j) != null && holds(within.getJSONObject(j), where)) {
					merge(within.getJSONObject(j), set);
				}
			}
			if (!u.has("within")) {
				merge(row, set);
			}
			JSONObject inc = u.optJSONObject("inc");
			for (Iterator<String> it = inc == null ? null : inc.keys(); it != null && it.hasNext();) {
				String k = it.next(), v = str(inc.get(k));
				double d = v.startsWith("-") ? -Double.parseDouble(str(subst(v.substring(1), p))) : Double.parseDouble(str(subst(v, p)));
				row.put(k, Double.parseDouble(str(row.opt(k)).isEmpty() ? "0" : str(row.opt(k))) + d);
			}
			JSONObject push = (JSONObject) subst(copy(u.optJSONObject("push")), p), pull = (JSONObject) subst(copy(u.optJSONObject("pull")), p);
			for (JSONObject ops : new JSONObject[] { pull, push }) {
				for (Iterator<String> it = ops.keys(); it.hasNext();) {
					String k = it.next();
					Object v = row(ops.get(k));
					JSONArray a = row.optJSONArray(k) != null ? row.optJSONArray(k) : new JSONArray(), n = new JSONArray();
					JSONObject key = v instanceof JSONObject && ops == push ? new JSONObject() : null;
					if (key != null && ((JSONObject) v).keys().hasNext()) {
						String first = ((JSONObject) v).keys().next();
						key.put(first, ((JSONObject) v).get(first));
					}
					boolean found = false;
					for (int j = 0; j < a.length(); j++) {
						Object e = a.get(j);
						boolean same = v instanceof JSONObject ? e instanceof JSONObject && holds((JSONObject) e, key != null ? key : (JSONObject) v)
								: str(e).equals(str(v));
						found |= same;
						if (!same || ops == push) {
							n.put(e);
						}
					}
					if (ops == push && !found) {
						n.put(v);
					}
					row.put(k, n);
				}
			}
			JSONObject size = u.optJSONObject("size");
			for (Iterator<String> it = size == null ? null : size.keys(); it != null && it.hasNext();) {
				String k = it.next();
				JSONArray a = row.optJSONArray(size.getString(k));
				row.put(k, a == null ? 0 : a.length());
			}
			names(row, u.optJSONObject("names"));
			kept.put(row);
		}
		db.put(u.optString("in"), kept);
	}

	/**
	 * "newest": the row of collection "from" with the highest version (dotted numbers) in "field"; when it is
	 * newer than the request's "param", its fields and then "set" go into the reply.
	 */
	private void newest(JSONObject n, Map<String, String> p, JSONObject data) throws JSONException {
		JSONArray from = db.optJSONArray(n.optString("from"));
		String field = n.optString("field");
		JSONObject top = null;
		for (int i = 0; from != null && i < from.length(); i++) {
			JSONObject o = from.getJSONObject(i);
			if (top == null || compareVersions(o.optString(field), top.optString(field)) > 0) {
				top = o;
			}
		}
		if (top != null && compareVersions(top.optString(field), get(p, n.optString("param"))) > 0) {
			merge(data, top);
			merge(data, n.optJSONObject("set"));
		}
	}

	/** Part by part as numbers (4.1.10 is newer than 4.1.9); a missing part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = parseInt(i < x.length ? x[i] : "0", 0) - parseInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The request matches cond (parameter -> value, "" for one not sent): the "if" of add, list and update. */
	static boolean applies(JSONObject cond, Map<String, String> p) throws JSONException {
		for (Iterator<String> it = cond == null ? null : cond.keys(); it != null && it.hasNext();) {
			String k = it.next();
			if (!get(p, k).equals(str(cond.get(k)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * "each" names a parameter holding a JSON array (contactids): the step runs once for each element, the
	 * parameter taking its value; an element that is an object lends its fields as parameters instead.
	 */
	private void each(JSONObject u, Map<String, String> p) throws JSONException {
		Object all = subst("$" + u.optString("each"), p);
		JSONObject one = copy(u);
		one.remove("each");
		for (int i = 0; all instanceof JSONArray && i < ((JSONArray) all).length(); i++) {
			Map<String, String> q = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			q.putAll(p);
			Object e = ((JSONArray) all).get(i);
			if (e instanceof JSONObject) {
				for (Iterator<String> it = ((JSONObject) e).keys(); it.hasNext();) {
					String k = it.next();
					q.put(k, str(((JSONObject) e).get(k)));
				}
			} else {
				q.put(u.optString("each"), str(e));
			}
			update(one, q);
		}
	}

	/** A pushed {"$from": collection, field: value...} is a copy of that collection's row holding those fields (else the fields alone). */
	private Object row(Object v) throws JSONException {
		if (!(v instanceof JSONObject) || !((JSONObject) v).has("$from")) {
			return v;
		}
		JSONObject want = copy((JSONObject) v);
		JSONArray rows = db.optJSONArray((String) want.remove("$from"));
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (holds(rows.getJSONObject(i), want)) {
				return copy(rows.getJSONObject(i));
			}
		}
		return want;
	}

	/** "names": a field set to one field of an array field's elements, joined by 、 ("groupUserList.userName": a new group's name). */
	static void names(JSONObject row, JSONObject names) throws JSONException {
		for (Iterator<String> it = names == null ? null : names.keys(); it != null && it.hasNext();) {
			String k = it.next();
			String[] from = names.getString(k).split("\\.");
			JSONArray a = row.optJSONArray(from[0]);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; a != null && i < a.length(); i++) {
				sb.append(i > 0 ? "、" : "").append(a.getJSONObject(i).optString(from[1]));
			}
			row.put(k, sb.toString());
		}
	}

	/** Each field of want has the same value (as text) in o. */
	static boolean holds(JSONObject o, JSONObject want) {
		for (Iterator<String> it = want.keys(); it.hasNext();) {
			String k = it.next();
			if (!str(o.opt(k)).equals(str(want.opt(k)))) {
				return false;
			}
		}
		return true;
	}

	/** Fills key (a.b.c) of data from a collection: filtered by request parameters, paged by p. */
	private void list(JSONObject l, Map<String, String> p, JSONObject data) throws JSONException {
		if (!applies(l.optJSONObject("if"), p)) {
			return;
		}
		JSONArray from = db.optJSONArray(l.optString("from"));
		JSONObject filter = l.optJSONObject("filter"), where = l.optJSONObject("where"), cases = l.optJSONObject("case");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; from != null && i < from.length(); i++) {
			JSONObject o = from.getJSONObject(i);
			boolean ok = true;
			for (Iterator<String> it = filter == null ? null : filter.keys(); ok && it != null && it.hasNext();) {
				String param = it.next();
				String v = get(p, param);
				// 0, -1 and empty mean "all" in the app's filters
				if (!v.isEmpty() && !v.equals("0") && !v.equals("-1")) {
					// a JSON array sent (contactids) matches the rows holding any of its values
					Object any = subst("$" + param, p);
					JSONArray vs = any instanceof JSONArray ? (JSONArray) any : new JSONArray().put(v);
					ok = false;
					for (int j = 0; j < vs.length(); j++) {
						ok |= matches(o, filter.getString(param), str(vs.get(j)));
					}
				}
			}
			for (Iterator<String> it = where == null ? null : where.keys(); ok && it != null && it.hasNext();) {
				String field = it.next();
				ok = matches(o, field, str(subst(where.get(field), p)));
			}
			// "case": the value of a request parameter picks conditions (param -> value -> field -> value)
			for (Iterator<String> it = cases == null ? null : cases.keys(); ok && it != null && it.hasNext();) {
				String param = it.next();
				JSONObject when = cases.getJSONObject(param).optJSONObject(get(p, param));
				for (Iterator<String> f = when == null ? null : when.keys(); ok && f != null && f.hasNext();) {
					String field = f.next();
					ok = matches(o, field, str(when.get(field)));
				}
			}
			if (ok) {
				items.add(o);
			}
		}
		// "sort": a field, "-field" for the largest first
		final String sort = l.optString("sort").replace("-", "");
		final int dir = l.optString("sort").startsWith("-") ? -1 : 1;
		if (!sort.isEmpty()) {
			items.sort((a, b) -> dir * Double.compare(a.optDouble(sort, 0), b.optDouble(sort, 0)));
		}
		// "sum" (key -> field): the total of the field over the rows, before paging (a user's points)
		JSONObject sum = l.optJSONObject("sum");
		for (Iterator<String> it = sum == null ? null : sum.keys(); it != null && it.hasNext();) {
			String k = it.next();
			double s = 0;
			for (JSONObject o : items) {
				s += o.optDouble(sum.getString(k), 0);
			}
			target(data, k).put(leaf(k), s);
		}
		String key = l.optString("key");
		JSONObject t = target(data, key);
		int total = items.size(), size = l.optInt("page"), first = 0;
		if (size > 0) {
			int page = Math.max(1, parseInt(get(p, "p"), 1));
			int from0 = (page - 1) * size, to = Math.min(items.size(), from0 + size);
			first = from0;
			t.put("isMore", to < items.size() ? 1 : 0);
			if (t != data) {
				data.put("isMore", to < items.size() ? 1 : 0);
			}
			items = from0 < to ? items.subList(from0, to) : new ArrayList<JSONObject>();
		}
		JSONArray out = new JSONArray();
		String groupBy = l.optString("groupBy");
		if (groupBy.isEmpty()) {
			for (JSONObject o : items) {
				// "number": a field numbering the rows 1, 2, 3 in the order listed
				out.put(mark(nest(copy(o), l.optJSONObject("nest")), l.optJSONObject("mark"), p).putOpt(l.optString("number", null), ++first));
			}
		} else {
			Map<String, JSONArray> groups = new TreeMap<String, JSONArray>();
			for (JSONObject o : items) {
				String g = o.optString(groupBy);
				if (!groups.containsKey(g)) {
					groups.put(g, new JSONArray());
				}
				groups.get(g).put(copy(o));
			}
			for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
				JSONObject g = new JSONObject();
				g.put(groupBy, e.getKey());
				g.put(l.optString("groupKey"), e.getValue());
				out.put(g);
			}
		}
		// a list without a key only counts (flag, count, sum)
		if (!key.isEmpty()) {
			t.put(leaf(key), out);
		}
		String flag = l.optString("flag"), count = l.optString("count");
		if (!flag.isEmpty()) {
			target(data, flag).put(leaf(flag), total == 0 ? 0 : 1);
		}
		if (!count.isEmpty()) {
			// "format" writes the count into a text, e.g. "%d人推荐"
			target(data, count).put(leaf(count), l.has("format") ? String.format(l.optString("format"), total) : total);
		}
	}

	/** "mark": field -> {arrayField: value}: the field is 1 where the row's array holds the value ("$name" from the request), else 0. */
	static JSONObject mark(JSONObject row, JSONObject mark, Map<String, String> p) throws JSONException {
		for (Iterator<String> it = mark == null ? null : mark.keys(); it != null && it.hasNext();) {
			String k = it.next(), field = mark.getJSONObject(k).keys().next();
			row.put(k, matches(row, field, str(subst(mark.getJSONObject(k).get(field), p))) ? 1 : 0);
		}
		return row;
	}

	/**
	 * "join" of a new row: the rows of collection "from" whose field "field", written as "format" ("#%s#"), occur in
	 * the new row's text field "text" are copied into its array "into", and the first one's fields named by "set"
	 * (field -> their field) are copied too (a post that names a topic joins it).
	 */
	private void join(JSONObject row, JSONObject j) throws JSONException {
		JSONArray from = j == null ? null : db.optJSONArray(j.optString("from"));
		for (int i = 0; from != null && i < from.length(); i++) {
			JSONObject o = from.getJSONObject(i);
			if (row.optString(j.optString("text")).contains(String.format(j.optString("format", "%s"), o.optString(j.optString("field"))))) {
				JSONArray into = row.optJSONArray(j.optString("into")) != null ? row.optJSONArray(j.optString("into")) : new JSONArray();
				if (into.length() == 0) {
					for (Iterator<String> it = j.getJSONObject("set").keys(); it.hasNext();) {
						String k = it.next();
						row.put(k, o.opt(j.getJSONObject("set").getString(k)));
					}
				}
				row.put(j.optString("into"), into.put(copy(o)));
			}
		}
	}

	/**
	 * "nest" (field -> {"from", "by"}): the row's field lists the rows of collection "from" whose field "by" has
	 * the row's value of "by" (a post's comments).
	 */
	private JSONObject nest(JSONObject row, JSONObject nest) throws JSONException {
		for (Iterator<String> it = nest == null ? null : nest.keys(); it != null && it.hasNext();) {
			String k = it.next();
			JSONObject n = nest.getJSONObject(k);
			JSONArray from = db.optJSONArray(n.optString("from")), a = new JSONArray();
			for (int i = 0; from != null && i < from.length(); i++) {
				if (matches(from.getJSONObject(i), n.optString("by"), str(row.opt(n.optString("by"))))) {
					a.put(copy(from.getJSONObject(i)));
				}
			}
			row.put(k, a);
		}
		return row;
	}

	/**
	 * "self" (flag -> field, or array.field): every object of the answer holding that field gets the flag 1 when the
	 * field (or a field of an element of the array) is the requesting user's id, else 0 (my own post, my like).
	 */
	static void self(Object o, JSONObject self, String uid) throws JSONException {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				self(((JSONArray) o).get(i), self, uid);
			}
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				self(j.get(it.next()), self, uid);
			}
			for (Iterator<String> it = self.keys(); it.hasNext();) {
				String flag = it.next(), path[] = self.getString(flag).split("\\.");
				if (j.has(path[0])) {
					boolean mine = false;
					JSONArray a = j.optJSONArray(path[0]);
					for (int i = 0; a != null && path.length > 1 && i < a.length(); i++) {
						mine |= a.optJSONObject(i) != null && !uid.isEmpty() && str(a.getJSONObject(i).opt(path[1])).equals(uid);
					}
					j.put(flag, mine || a == null && !uid.isEmpty() && str(j.opt(path[0])).equals(uid) ? 1 : 0);
				}
			}
		}
	}

	/** field equals the value, or holds it (array), or with a leading ~ contains it as text. */
	static boolean matches(JSONObject o, String field, String v) {
		if (field.startsWith("~")) {
			for (String f : field.substring(1).split(",")) {
				if (o.optString(f).contains(v)) {
					return true;
				}
			}
			return false;
		}
		Object x = o.opt(field);
		if (x instanceof JSONArray) {
			JSONArray a = (JSONArray) x;
			for (int i = 0; i < a.length(); i++) {
				if (str(a.opt(i)).equals(v)) {
					return true;
				}
			}
			return false;
		}
		return str(x).equals(v);
	}

	/** The object at key's path (a.b.c) in data, made where missing; a number after an array steps into that element (ruleList.0.isget). */
	static JSONObject target(JSONObject data, String key) throws JSONException {
		String[] parts = key.split("\\.");
		JSONObject t = data;
		for (int i = 0; i < parts.length - 1; i++) {
			if (t.optJSONArray(parts[i]) != null && i + 2 < parts.length) {
				t = t.getJSONArray(parts[i]).getJSONObject(Integer.parseInt(parts[++i]));
				continue;
			}
			JSONObject n = t.optJSONObject(parts[i]);
			if (n == null) {
				n = new JSONObject();
				t.put(parts[i], n);
			}
			t = n;
		}
		return t;
	}

	static String leaf(String key) {
		return key.substring(key.lastIndexOf('.') + 1);
	}

	static void merge(JSONObject into, JSONObject from) throws JSONException {
		for (Iterator<String> it = from == null ? null : from.keys(); it != null && it.hasNext();) {
			String k = it.next();
			into.put(k, copyValue(from.get(k)));
		}
	}

	static Object copyValue(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			return copy((JSONObject) v);
		}
		return v instanceof JSONArray ? new JSONArray(v.toString()) : v;
	}

	/**
	 * "$name" takes a request parameter (an array or object as sent); "$now" the time in ms, "$today" the date
	 * ("$today:yyyy年MM月dd日" in that form); "$a-$b+$c" the sum (an empty parameter counts 0); "${name}" within a
	 * text the parameter in its place.
	 */
	static Object subst(Object v, Map<String, String> p) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			List<String> keys = new ArrayList<String>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				keys.add(it.next());
			}
			for (String k : keys) {
				o.put(k, subst(o.get(k), p));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, subst(a.get(i), p));
			}
		} else if (v instanceof String && ((String) v).contains("${")) {
			Matcher m = Pattern.compile("\\$\\{([\\w.]+)\\}").matcher((String) v);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(get(p, m.group(1))));
			}
			m.appendTail(sb);
			return sb.toString();
		} else if (v instanceof String && ((String) v).startsWith("$") && ((String) v).length() > 1) {
			String name = ((String) v).substring(1);
			if (name.equals("now")) {
				return System.currentTimeMillis();
			}
			if (name.equals("today") || name.startsWith("today:")) {
				return new SimpleDateFormat(name.length() > 6 ? name.substring(6) : "yyyy-MM-dd").format(new Date());
			}
			if (name.matches("[\\w.]+([+-]\\$[\\w.]+)+")) {
				double sum = 0;
				for (String t : name.split("(?=[+-]\\$)")) {
					String x = get(p, t.replaceFirst("^[+-]\\$", ""));
					sum += (t.startsWith("-") ? -1 : 1) * (x.isEmpty() ? 0 : Double.parseDouble(x));
				}
				return sum;
			}
			String s = get(p, name);
			// StubServer hands body values on as their JSON text: an array or object sent stays one (text that only
			// looks like one, "[微笑]", stays text)
			if (s.startsWith("[") || s.startsWith("{")) {
				try {
					Object j = new JSONTokener(s).nextValue();
					return j.toString().equals(s) || j.toString().equals(s.replaceAll("\\s", "")) ? j : s;
				} catch (JSONException e) {
					return s;
				}
			}
			return s;
		}
		return v;
	}

	static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v;
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The logged-in user (by the userid parameter), else the first sample user. */
	JSONObject user(String uid) {
		JSONArray users = db.optJSONArray("users");
		JSONObject u = find(users, "userID", uid);
		return u != null ? u : users.optJSONObject(0);
	}

	private JSONObject session(JSONObject user) throws JSONException {
		JSONObject d = new JSONObject();
		d.put("token", tokenFor(user.optString("userID")));
		d.put("userInfo", copy(user));
		return envelope(200, "", d);
	}

	/** Account handling that a table cannot express; null falls through to the table. */
	private JSONObject special(String what, Map<String, String> p, String uid) throws JSONException {
		JSONArray users = db.optJSONArray("users");
		String phone = get(p, "phone");
		JSONObject known = find(users, "phone", phone);
		if (what.equals("login")) {
			// passwords arrive encrypted by the app, so any value is accepted
			return known == null ? envelope(1101, "该手机号尚未注册", null) : session(known);
		}
		if (what.equals("getcode")) {
			int type = parseInt(get(p, "type"), 1);
			if (type == 1 && known != null) {
				return envelope(1102, "该手机号已注册，请直接登录", null);
			}
			if (type != 1 && known == null) {
				return envelope(1101, "该手机号尚未注册", null);
			}
			StubServer.log("check code for " + phone + " is " + CHECK_CODE);
			return envelope(200, "验证码已发送", null);
		}
		if (what.equals("checkcode")) {
			if (!CHECK_CODE.equals(get(p, "verifyCode"))) {
				return envelope(1103, "验证码错误", null);
			}
			JSONObject d = new JSONObject();
			d.put("regcode", "rc" + phone);
			d.put("showCouponCodeArea", 1);
			return envelope(200, "", d);
		}
		if (what.equals("register") || what.equals("resetpass")) {
			// the one-screen register form sends the SMS code itself as regcode
			if (!("rc" + phone).equals(get(p, "regcode")) && !CHECK_CODE.equals(get(p, "regcode"))) {
				return envelope(1103, "验证码错误或已过期", null);
			}
			if (what.equals("resetpass")) {
				return known == null ? envelope(1101, "该手机号尚未注册", null) : envelope(200, "密码已重置", null);
			}
			if (known != null) {
				return envelope(1102, "该手机号已注册，请直接登录", null);
			}
			JSONObject u = copy(users.optJSONObject(0));
			u.put("userID", String.valueOf(nextId++));
			u.put("phone", phone);
			u.put("studentName", "");
			u.put("headPic", "");
			u.put("school", "");
			u.put("callName", "");
			u.put("address", "");
			u.put("amount", 0);
			saveProfile(u, p);
			users.put(u);
			StubServer.log("registered user " + u.optString("userID") + " phone " + phone);
			return session(u);
		}
		if (what.equals("profile")) {
			JSONObject u = user(uid);
			String type = get(p, "saveType");
			for (Iterator<String> it = u.keys(); it.hasNext();) {
				// the type names a field of the user in its own case (headpic: headPic)
				String k = it.next();
				type = k.equalsIgnoreCase(type) ? k : type;
			}
			if (!type.isEmpty()) {
				u.put(type, get(p, "saveValue"));
			}
			saveProfile(u, p);
			return envelope(200, "保存成功", null);
		}
		if (what.equals("payment")) {
			// a part paid by Alipay (2), WeChat (3) or UnionPay (4) leaves the order unpaid until that app notifies
			JSONArray parts = new JSONArray(get(p, "paymentList").isEmpty() ? "[]" : get(p, "paymentList"));
			for (int i = 0; i < parts.length(); i++) {
				int type = parts.getJSONObject(i).optInt("payType");
				if (type != 1) {
					JSONObject model = new JSONObject().put("appId", "stub").put("partnerId", "stub").put("prepayId", "wx" + get(p, "orderNo"))
							.put("nonceStr", "stub").put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).put("packageValue", "Sign=WXPay").put("sign", "stub");
					JSONObject result = new JSONObject().put("payString", "out_trade_no=" + get(p, "orderNo")).put("tn", "tn" + get(p, "orderNo")).put("payModel", model);
					return envelope(200, "操作成功", new JSONObject().put("orderNo", get(p, "orderNo")).put("payType", type).put("paymentStatus", 0).put("result", result));
				}
			}
			return null;
		}
		if (what.equals("islogin")) {
			return find(users, "userID", uid) != null && tokenFor(uid).equals(get(p, "token")) ? envelope(200, "", null)
					: envelope(1100, "未登录", null);
		}
		return null;
	}

	private void saveProfile(JSONObject u, Map<String, String> p) throws JSONException {
		for (String k : new String[] { "studentName", "school", "headPic", "address" }) {
			if (p.containsKey(k)) {
				u.put(k, get(p, k));
			}
		}
		if (p.containsKey("gender")) {
			u.put("gender", parseInt(get(p, "gender"), 0));
		}
		JSONObject base = db.optJSONObject("basedata");
		JSONObject city = find(base.optJSONArray("cityList"), "cityID", get(p, "cityID"));
		if (city != null) {
			u.put("cityID", city.optInt("cityID"));
			u.put("city", city.optString("cityName"));
		}
		String grade = get(p, "gradeID");
		JSONArray cities = base.optJSONArray("cityList");
		for (int i = 0; !grade.isEmpty() && i < cities.length(); i++) {
			JSONObject g = find(cities.getJSONObject(i).optJSONArray("gradeList"), "gradeID", grade);
			if (g != null) {
				u.put("grade", grade);
				u.put("gradeName", g.optString("gradeName"));
				break;
			}
		}
	}
}
