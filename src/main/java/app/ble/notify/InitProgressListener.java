package app.ble.notify;

import com.valdalix.truckelves.service.BleService;

import init.InitState;
import util.BleInitializer;

/**
 * Keeps its own InitState, created with 1, apart from the one InitStateCallback posts.
 */
public class InitProgressListener implements BleInitializer.InitListener {
  public final BleService service;
  public final InitState state;

  public InitProgressListener(BleService service) {
    this.service = service;
    this.state = new InitState(1);
  }
}
