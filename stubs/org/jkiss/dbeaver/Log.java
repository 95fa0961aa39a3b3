// Stand-in for the host application.
package org.jkiss.dbeaver;

public record Log(System.Logger logger) {
    public static Log getLog(Class<?> type) {
        return new Log(System.getLogger(type.getName()));
    }

    public void debug(Object message) {
        logger.log(System.Logger.Level.DEBUG, String.valueOf(message));
    }
}
