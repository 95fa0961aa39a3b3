// Stand-in for the host application.
package org.jkiss.dbeaver.model.runtime;

public class DBRProgressMonitor {
    public void beginTask(String name, int totalWork) {
    }

    public void subTask(String name) {
    }
}
