// Stand-in for the host: Forge's base event (cancel flag and result). Written from the mod's callers.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() { }

    public boolean isCancelable() { return marked(Cancelable.class); }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("setCanceled on a non-cancelable event " + getClass().getName());
        }
        canceled = cancel;
    }

    public Event.Result getResult() { return result; }

    public void setResult(Event.Result value) { result = value; }

    private boolean marked(Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(annotation)) return true;
        }
        return false;
    }

    public enum Result {
        DENY, DEFAULT, ALLOW;
    }
}
