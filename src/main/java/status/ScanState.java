package status;

/**
 * Scan state posted on "BleScanState": 1 scanning, 4 finished.
 */
public class ScanState {
    public int state;

    public ScanState(int state) {
        this.state = state;
    }
}
