// Stand-in for the host application.
package org.jkiss.dbeaver.model;

public interface DBPImage {
}
