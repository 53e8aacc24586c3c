// Stand-in for the FastBle library (not served here): no answer within the set time.
package com.clj.fastble.exception;

public class TimeoutException extends BleException {
    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }
}
