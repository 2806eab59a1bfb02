/*
 * Each a() call returns source.e() at call time instead of a cached value.
 */
package unnamed;

public final class DelegatingSupplier implements hc6 {
  public final jo3 source;

  public DelegatingSupplier(jo3 source) {
    this.source = source;
  }

  @Override
  public final Object a() {
    return source.e();
  }
}
