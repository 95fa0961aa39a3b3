// Stand-in for the host application.
package org.jkiss.dbeaver.model.auth;

public interface SMAuthSpace {
}
