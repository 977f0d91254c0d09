/*
 * Installs a process-wide uncaught-exception handler that reports crashes coming from SDK code and
 * then passes every crash on to the handler that was installed before it. The constructor captures
 * that earlier default handler before replacing it, which is what lets crashes be chained on. A
 * throwable raised off the main thread is reposted to the main looper and handled there. Only
 * throwables with a frame whose class name starts with is.leap.android, in their own stack trace
 * or in their direct cause's, are formatted and passed to the listener.
 */
package is.leap.android.core.analytics.crash;

import android.os.Handler;
import android.os.Looper;

public class CrashReporter {

    public interface CrashLogListener {
        void onCrashReport(String crashLog);
    }

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final CrashLogListener listener;

    public CrashReporter(CrashLogListener listener) {
        this.listener = listener;
        // This must run before installHandler, so that forwarded crashes reach the previous
        // handler and not this reporter's own one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        installHandler();
    }

    /**
     * The output holds the throwable's toString, then its frames one per line prefixed with "at ",
     * then, if a cause exists, only that direct cause's frames. Deeper causes in the chain are not
     * included.
     */
    private static String formatThrowable(Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Exception: ").append("\n").append(throwable.toString())
                .append("\nStackTrace: ").append("\n");
        appendStackTrace(throwable, stringBuilder);

        Throwable throwableCause = throwable.getCause();
        if (throwableCause == null) {
            return stringBuilder.toString();
        }

        stringBuilder.append("Cause: ").append("\n");
        appendStackTrace(throwableCause, stringBuilder);
        return stringBuilder.toString();
    }

    private void installHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // A crash on the main thread is handled at once; otherwise handling waits until
                // the main looper runs the posted task.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    handleUncaught(thread, throwable);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handleUncaught(thread, throwable);
                        }
                    });
                }
            }
        });
    }

    private void handleUncaught(Thread thread, Throwable throwable) {
        // Non-SDK crashes skip formatting and go straight to the previous handler, if there is
        // one.
        if (!isLeapException(throwable)) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            return;
        }
        if (listener != null) {
            String crashLog = formatThrowable(throwable);
            listener.onCrashReport(crashLog);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private static void appendStackTrace(Throwable throwable, StringBuilder stringBuilder) {
        StackTraceElement[] stacktrace = throwable.getStackTrace();
        if (stacktrace.length == 0) {
            return;
        }
        for (StackTraceElement element : stacktrace) {
            stringBuilder.append("at ").append(element.toString()).append("\n");
        }
    }

    private static boolean isLeapException(Throwable throwable) {
        // A null throwable is rejected, and so is one with an empty stack trace of its own, even
        // when its cause has SDK frames.
        if (throwable == null || throwable.getStackTrace().length == 0) {
            return false;
        }
        Throwable throwableCause = throwable.getCause();
        if (throwableCause != null) {
            StackTraceElement[] causeStackTraceElements = throwableCause.getStackTrace();
            for (StackTraceElement stackTrace : causeStackTraceElements) {
                if (stackTrace.getClassName().startsWith("is.leap.android")) {
                    return true;
                }
            }
        }
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        for (StackTraceElement stackTrace : stackTraceElements) {
            if (stackTrace.getClassName().startsWith("is.leap.android")) {
                return true;
            }
        }
        return false;
    }
}
