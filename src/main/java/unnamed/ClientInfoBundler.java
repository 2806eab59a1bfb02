/*
 * Writes client fields into the target Bundle: the gct token always, and "de" set to "1" only in
 * debug mode. The target must be a Bundle, or the cast throws.
 */
package unnamed;

import android.os.Bundle;

public final class ClientInfoBundler implements os4 {
  public final String gctToken;
  public final boolean debugMode;

  @Override
  public final void d(Object target) {
    Bundle clientInfo = (Bundle) target;
    clientInfo.putString("gct", gctToken);
    if (debugMode) {
      clientInfo.putString("de", "1");
    }
  }

  public ClientInfoBundler(String gctToken, boolean debugMode) {
    this.gctToken = gctToken;
    this.debugMode = debugMode;
  }
}
