/*
 * A marker annotation with no members; without @Retention it is not visible at runtime.
 */
package com.galravo.enjoystudy.base;

public @interface Nullable {
}
