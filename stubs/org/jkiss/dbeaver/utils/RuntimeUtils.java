// Stand-in for the host application.
package org.jkiss.dbeaver.utils;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RuntimeUtils {
    public interface ObjectJob<T> {
        void run(DBRProgressMonitor monitor, T object) throws DBException;
    }

    public static <T> void executeJobsForEach(Collection<T> objects, ObjectJob<T> job) throws DBException {
        List<DBException> failures = new CopyOnWriteArrayList<>();
        objects.parallelStream().forEach(object -> {
            try {
                job.run(new DBRProgressMonitor(), object);
            } catch (DBException e) {
                failures.add(e);
            }
        });
        if (!failures.isEmpty()) {
            throw failures.get(0);
        }
    }
}
