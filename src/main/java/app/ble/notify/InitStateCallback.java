/*
 * Reports a timed read's progress by posting one reused InitState on the "BleInitState" bus. Start
 * posts 1 with the reading text, completion posts 4, and an error posts 3, then disconnects every
 * device and shows a toast. Cancelling posts nothing.
 */
package app.ble.notify;

import com.clj.fastble.BleManager;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import init.InitState;
import util.PacketSender;

public class InitStateCallback implements PacketSender.TimerCallback {
  public final BleService service;
  public final InitState state;

  public InitStateCallback(BleService service) {
    this.service = service;
    state = new InitState(1);
  }

  @Override
  public void onStart() {
    state.state = 1;
    state.text = service.getString(R.string.reading_data);
    LiveEventBus.get("BleInitState", InitState.class).post(state);
  }

  @Override
  public void onComplete() {
    state.state = 4;
    LiveEventBus.get("BleInitState", InitState.class).post(state);
  }

  @Override
  public void onError(Throwable error) {
    state.state = 3;
    LiveEventBus.get("BleInitState", InitState.class).post(state);
    BleManager.getInstance().disconnectAllDevice();
    ToastUtils.show(R.string.receive_device_data_error);
  }

  @Override
  public void onCancel() {
  }
}
