/*
 * Interface for objects that can report whether they are currently enabled.
 */
package unnamed;

/**
 * 可使能对象接口
 */
public interface Enableable {

	public boolean isEnabled();
	
}
