// Stand-in for coroutines' handleCoroutineException.
package D2;

public final class x_2 {
    public static void f(Throwable exception, Object context) {
        Thread thread = Thread.currentThread();
        // The context is ignored: unlike coroutines, no handler in it is tried first.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
