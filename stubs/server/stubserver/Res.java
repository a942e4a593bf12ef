package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Answers of the stand-in backend: result 1 on success, errmsg and error_msg both set. */
public class Res {

	/** A success answer with the given keys and values, in order. */
	public static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("result", 1);
		map.put("errmsg", "");
		map.put("error_msg", "");
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static Map<String, Object> fail(int result, String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("result", result);
		map.put("errmsg", message);
		map.put("error_msg", message);
		return map;
	}

	/** A JSON object built from keys and values, in order. */
	public static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Items from..from+count of a list, never null. */
	public static <T> List<T> page(List<T> all, int from, int count) {
		List<T> out = new ArrayList<T>();
		for (int i = Math.max(0, from); i < all.size() && out.size() < count; i++) {
			out.add(all.get(i));
		}
		return out;
	}
}
