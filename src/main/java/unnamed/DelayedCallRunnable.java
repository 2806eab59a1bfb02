/*
 * Runnable that, when run, passes the stored executor and token to the static xo7.o.
 */
package unnamed;

public final class DelayedCallRunnable implements Runnable {
    public final xo7 executor;
    public final long token;

    public DelayedCallRunnable(xo7 executor, long token) {
        this.executor = executor;
        this.token = token;
    }

    @Override
    public final void run() {
        xo7.o(executor, token);
    }
}
