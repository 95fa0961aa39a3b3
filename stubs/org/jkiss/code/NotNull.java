// Stand-in for the host application.
package org.jkiss.code;

public @interface NotNull {
}
