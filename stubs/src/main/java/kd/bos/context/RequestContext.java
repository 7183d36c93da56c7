/*
 * Stand-in for the platform's request context: one per thread, copied onto pool threads.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** The stand-in holds no per-request values, so the caller's context itself is set. */
    public static void copyAndSet(RequestContext context) {
        CURRENT.set(context);
    }
}
