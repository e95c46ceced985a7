package u.aly;

import java.io.PrintWriter;
import java.io.StringWriter;

import unnamed.EventVisitor;

/**
 * 错误信息收集分析
 */
public class ac extends am implements EventVisitor {

	/**
	 * Every instance starts with the current time and an.LEGIT. a(boolean) can switch it to
	 * an.ALIEN.
	 */
	public ac() {
		a(System.currentTimeMillis());
		a(an.LEGIT);
	}

	/**
	 * Constructor with just associated error message
	 * 
	 * @param msg
	 *            message to associate with error
	 */
	public ac(String msg) {
		this();
		a(msg);
	}

	/**
	 * Constructor for a caught exception
	 * 
	 * @param ex
	 *            exception to associate with error
	 */

	public ac(Throwable ex) {
		this();
		a(a(ex));
	}

	public ac a(boolean islegit) {
		a(islegit ? an.LEGIT : an.ALIEN);
		return this;
	}

	/**
	 * Stack traces of the throwable and all its causes.
	 * 
	 * @param th
	 * @return String
	 */
	private String a(Throwable th) {
		// Writes the trace of th, then the trace of each cause in turn. Returns null when th is
		// null or writing fails.
		String msg = null;
		if (th != null) {
			StringWriter sw = null;
			PrintWriter pw = null;
			try {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				th.printStackTrace(pw);
				Throwable t = th.getCause();
				while (t != null) {
					t.printStackTrace(pw);
					t = t.getCause();
				}
				msg = sw.toString();
				pw.close();
				sw.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return msg;
	}

	@Override
	public void a(bf leaf, String name) {
		// Same lookup by name as in ab, and this is then added through self.a.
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
		self.a(this);

	}
}
