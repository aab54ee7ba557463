package org.bukkit.event;

/**
 * Stand-in for Bukkit's Event. Handler lists live in the PluginManager. The cancelled flag lives
 * here, and only the events that implement Cancellable may set it.
 */
public abstract class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private final boolean async;
    private boolean cancelled;

    protected Event() {
        this(false);
    }

    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        if (!(this instanceof Cancellable)) {
            throw new UnsupportedOperationException(getEventName() + " cannot be cancelled");
        }
        cancelled = cancel;
    }

    /** Stand-in host: fires this event through the server's PluginManager and returns it. */
    public <T extends Event> T call() {
        org.bukkit.Bukkit.getPluginManager().callEvent(this);
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }
}
