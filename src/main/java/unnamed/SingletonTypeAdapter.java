/*
 * Adapter for exactly one mp5 value. c() reports the single class taken from primitive.b(), and
 * d() returns the wrapped value only for that class and throws InternalError otherwise, so callers
 * must check c() before calling d(). e() always returns null.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class SingletonTypeAdapter implements tp5 {
  public final mp5 primitive;

  public SingletonTypeAdapter(mp5 primitive) {
    this.primitive = primitive;
  }

  @Override
  public final mp5 a() {
    return primitive;
  }

  @Override
  public final mp5 d(Class primitiveClass) {
    if (primitive.b().equals(primitiveClass)) {
      return primitive;
    }

    throw new InternalError(
        "This should never be called, as we always first check supportedPrimitives.");
  }

  @Override
  public final Class b() {
    // Returns the wrapped object's own runtime class, not the class that primitive.b() reports.
    return primitive.getClass();
  }

  @Override
  public final Class e() {
    return null;
  }

  @Override
  public final Set c() {
    return Collections.singleton(primitive.b());
  }
}
