package unnamed;

import java.util.ArrayList;

public class ListUtil {

	// same items in the same order; null counts as empty
	public static boolean isSameList(ArrayList<String> a, ArrayList<String> b) {
		if (a == null)
			a = new ArrayList<String>();
		if (b == null)
			b = new ArrayList<String>();
		return a.equals(b);
	}
}
