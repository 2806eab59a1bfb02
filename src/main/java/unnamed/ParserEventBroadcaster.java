/*
 * Fans parser events out to the listener set given to go3: each rp3 method wraps its call in an
 * event object or lambda and passes it to T0.
 */
package unnamed;

import java.util.Set;

public final class ParserEventBroadcaster extends go3 implements rp3 {
  public ParserEventBroadcaster(Set listeners) {
    super(listeners);
  }

  @Override
  public final void u(String key, String type) {
    T0(new mp3(key, type));
  }

  @Override
  public final void V(String keyName) {
    T0(new np3(keyName));
  }

  @Override
  public final void W(String endType) {
    T0(new lp3(endType));
  }

  @Override
  public final void c() {
    T0(listener -> ((rp3) listener).c());
  }

  @Override
  public final void d() {
    T0(listener -> ((rp3) listener).d());
  }

  @Override
  public final void q(String errorId) {
    // The given errorId is not forwarded; every error is reported as MalformedJson.
    T0(new op3("MalformedJson"));
  }
}
