/*
 * Builds a 20-byte frame from the submitted password and the device code, then hands it to
 * BleCommandSender to finish and send.
 */
package com.valdalix.truckelves;

import util.BleCommandSender;

public class PasswordSendCallback implements callback.PasswordSubmitCallback {

    public final MainActivity.PasswordHolder passwordHolder;

    public PasswordSendCallback(MainActivity.PasswordHolder passwordHolder) {
        this.passwordHolder = passwordHolder;
    }

    @Override
    public void onSubmit(String password) {
        final MainActivity activity = passwordHolder.activity;

        // Bytes 0-1 hold the command, 2-5 the first four password bytes, 6-13 the first eight
        // device-code bytes, and 14-19 start as zero. The password must encode to at least 4 bytes
        // and the device code to at least 8, or arraycopy throws.
        byte[] value = new byte[20];
        // command code
        value[0] = (byte) 0xBB;
        // command
        value[1] = (byte) 0x22;
        // password
        System.arraycopy(password.getBytes(), 0, value, 2, 4);

        String deviceCode = BleCommandSender.getDeviceCode(activity);
        // deviceCode
        System.arraycopy(deviceCode.getBytes(), 0, value, 6, 8);

        BleCommandSender.prepareFrame(value);
        BleCommandSender.sendFrame(value);
    }
}
