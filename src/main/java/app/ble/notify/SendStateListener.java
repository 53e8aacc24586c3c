package app.ble.notify;

import com.valdalix.truckelves.service.BleService;
import com.jeremyliao.liveeventbus.LiveEventBus;

import init.InitState;
import util.PacketSender;

/**
 * Keeps its own InitState, created with 1, apart from the one InitStateCallback posts.
 */
public class SendStateListener implements PacketSender.SendCallback {
  public final BleService service;
  public final InitState state;

  public SendStateListener(BleService service) {
    this.service = service;
    this.state = new InitState(1);
    // screens show their loading popup while a command waits for its answer
    this.state.showLoading = true;
  }

  @Override
  public void onSend(byte[] data) {
    service.sendData(data);
  }

  // 1 while the command is being written, 4 once the device answered, 3 if it never did.
  @Override
  public void onStart() {
    state.state = 1;
    LiveEventBus.get("BleSendState", InitState.class).post(state);
  }

  @Override
  public void onComplete() {
    state.state = 4;
    LiveEventBus.get("BleSendState", InitState.class).post(state);
  }

  @Override
  public void onError(Throwable t) {
    state.state = 3;
    LiveEventBus.get("BleSendState", InitState.class).post(state);
  }
}
