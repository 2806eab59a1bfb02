/*
 * Keeps the application context of the given context, passing both the argument and the result to
 * g31.i first.
 */
package unnamed;

import android.content.Context;

public final class AppContextHolder {
  public final Context appContext;

  public AppContextHolder(Context context) {
    g31.i(context);
    Context applicationContext = context.getApplicationContext();
    g31.i(applicationContext);
    appContext = applicationContext;
  }
}
