/*
 * Prints each record through Out.raw as "[name] message", naming the level when above INFO, then
 * any stack trace.
 */
package standin;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Stand-in host: a logger that prints to the server's output, as "[Name] message" for a plug-in. */
public class PluginLogger extends Logger {
    public PluginLogger(String name) {
        super(name, null);
        setUseParentHandlers(false);
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel().intValue() > java.util.logging.Level.INFO.intValue() ? record.getLevel() + ": " : "";
                Out.raw("[" + name + "] " + level + record.getMessage());
                if (record.getThrown() != null) {
                    java.io.StringWriter trace = new java.io.StringWriter();
                    record.getThrown().printStackTrace(new java.io.PrintWriter(trace));
                    Out.raw(trace.toString().stripTrailing());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
