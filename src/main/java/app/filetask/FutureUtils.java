package app.filetask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureUtils {
    /**
     * Must be assigned before any wait fails. Otherwise the error path throws NullPointerException
     * instead of the mapped exception.
     */
    public static com.hierynomus.smbj.transport.b errorHandler;

    public static <T, E extends Throwable> T awaitResult(Future<T> future, long timeout, TimeUnit unit, ExceptionMapper<E> exceptionMapper) {
        try {
            try {
                return future.get(timeout, unit);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers higher up still see the interruption.
                Thread.currentThread().interrupt();
                errorHandler.a(exceptionMapper.map(e));
                // map runs twice, so the exception reported and the one thrown may be different
                // instances.
                throw exceptionMapper.map(e);
            } catch (ExecutionException | TimeoutException e) {
                errorHandler.a(exceptionMapper.map(e));
                throw exceptionMapper.map(e);
            } catch (Exception e) {
                // Other exceptions are reported unmapped but thrown mapped.
                errorHandler.a(e);
                throw exceptionMapper.map(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static <T, E extends Throwable> T awaitWithDefaultTimeout(Future<T> future, ExceptionMapper<E> exceptionMapper) {
        // Fixed 30-second timeout.
        return FutureUtils.<T, E>awaitResult(future, 30, TimeUnit.SECONDS, exceptionMapper);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
