/*
 * Task whose a() calls e.invoke with a null receiver, casts the result to String and passes it to
 * d.k0 while synchronized on d. Exceptions from the invocation reach the caller. The superclass
 * receives two fixed strings, the cache slot and 89.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class InvokeStringTask extends rq1 {
  public InvokeStringTask(
      ep1 context,
      String obfuscatedClassName,
      String obfuscatedMethodName,
      hl1 target,
      int cacheSlot,
      int verificationLevel) {
    super(
        context,
        "w1mRpvC09hSNbQ10UvFXagm2P4TWR/T2KztJ+buPFQZnRnjxpdFVScAm9trUP6jM",
        "1tXSieficgPhud4YihA+CzunTIb+yA05iyb1BkAzMoc=",
        target,
        cacheSlot,
        89);
  }

  @Override
  public final void a() throws IllegalAccessException, InvocationTargetException {
    String message =
            (String) e.invoke(null);
    synchronized (d) {
       d.k0(message);
    }

  }
}
