/*
 * Runnable that reconnects the service to lastDeviceMac, passing false to connectDevice.
 */
package app.ble.notify;

import com.valdalix.truckelves.service.BleService;

public class ReconnectTask implements Runnable {
  public final BleService service;

  public ReconnectTask(BleService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.connectDevice(service.lastDeviceMac, false);
  }
}
