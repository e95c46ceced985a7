/*
 * Source-retention marker annotation with no elements, dropped when compiled.
 */
package com.galravo.enjoystudy.widget.roundedimageview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
}
