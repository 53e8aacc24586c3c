package init;

/**
 * Progress of a device job (reading data, sending, firmware upgrade): state 1 started, 2 running,
 * 3 failed, 4 done; text for the loading popup, progress in percent.
 */
public class InitState {
    public int state;
    public String text;
    public int progress;
    public boolean showLoading;

    public InitState(int state) {
        this.state = state;
    }
}
