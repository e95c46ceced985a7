/*
 * Visitor that adds itself straight to the given bf, with no named node.
 */
package u.aly;

import unnamed.EventVisitor;

/**
 * @description 行为实体
 * 
 */
public class af extends bd implements EventVisitor {

	@Override
	public void a(bf leaf, String name) {
		leaf.a(this);
	}
}
