// Stand-in for Google Play services (not served): the finished result of a Play services call.
package com.google.android.gms.tasks;

public class Task<T> {

   private final T result;
   private final Exception exception;

   public Task(T result, Exception exception) {
      this.result = result;
      this.exception = exception;
   }

   /** The result, or the failure if it is of the given type. */
   public <X extends Throwable> T getResult(Class<X> type) throws X {
      if (type.isInstance(this.exception)) {
         throw type.cast(this.exception);
      }
      if (this.exception != null) {
         throw new IllegalStateException(this.exception);
      }
      return this.result;
   }
}
