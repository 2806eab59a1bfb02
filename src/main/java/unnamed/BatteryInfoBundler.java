/*
 * Writes battery details into a target Bundle: d() takes nested device and battery bundles from
 * l25.a and puts each back under its key, so each stays attached even if l25.a returned a new
 * bundle, then stores the charging flag and level.
 */
package unnamed;

import android.os.Bundle;

public final class BatteryInfoBundler implements os4 {
  public final double batteryLevel;
  public final boolean charging;

  @Override
  public final void d(Object target) {
    Bundle bundle = (Bundle) target;
    Bundle device = l25.a(bundle, "device");
    bundle.putBundle("device", device);

    Bundle battery = l25.a(device, "battery");
    device.putBundle("battery", battery);

    battery.putBoolean("is_charging", charging);
    battery.putDouble("battery_level", batteryLevel);
  }

  public BatteryInfoBundler(double batteryLevel, boolean charging) {
    this.batteryLevel = batteryLevel;
    this.charging = charging;
  }
}
