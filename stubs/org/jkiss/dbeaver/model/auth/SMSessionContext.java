// Stand-in for the host application.
package org.jkiss.dbeaver.model.auth;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SMSessionContext {
    private final Map<SMAuthSpace, SMSession> sessions = new ConcurrentHashMap<>();

    public void addSession(SMAuthSpace space, SMSession session) {
        sessions.put(space, session);
    }

    public SMSession getSpaceSession(DBRProgressMonitor monitor, SMAuthSpace space, boolean open) {
        return sessions.get(space);
    }
}
