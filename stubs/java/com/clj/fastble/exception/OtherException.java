// Stand-in for the FastBle library (not served here): any other failure, described by its text.
package com.clj.fastble.exception;

public class OtherException extends BleException {
    public OtherException(String text) {
        super(102, text);
    }
}
