/*
 * Centered popup with an identifier field and a password field. The right button stays disabled
 * until the password has at least four characters; pressing it pads the identifier, builds a
 * password command from both fields, sends it through BleCommandSender and closes the popup. The
 * left button only closes it.
 */
package com.valdalix.truckelves.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.R;
import com.lxj.xpopup.core.CenterPopupView;

import util.BleCommandSender;

public class ModifyPasswordDialog extends CenterPopupView implements View.OnClickListener {
    public EditText identifierInput;
    public EditText passwordInput;

    public OnPasswordSubmitListener listener;

    public ModifyPasswordDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_modify_password;
    }

    @Override
    public void onCreate() {
        TextView leftBtn = findViewById(R.id.btn_left);
        TextView rightBtn = findViewById(R.id.btn_right);
        identifierInput = findViewById(R.id.edt_identifier);
        passwordInput = findViewById(R.id.edt_password);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // Starts disabled because the watcher below reacts only to edits, not to the initial empty
        // text.
        rightBtn.setEnabled(false);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // E.g. "123" keeps it disabled and "1234" enables it; deleting back to three
                // characters disables it again.
                rightBtn.setEnabled(s.length() >= 4);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            dismiss();
        } else if (v.getId() == R.id.btn_right) {
            // Sending needs a non-null listener, but its onSubmit() is not called here.
            if (listener != null) {
                // pad the identifier to at least four characters
                StringBuilder identifierBuilder = new StringBuilder(identifierInput.getText().toString());
                while (identifierBuilder.length() < 4) {
                    // E.g. "ab" becomes "ab**", while "abcde" stays unchanged.
                    identifierBuilder.append("*");
                }
                BleCommandSender.send(BleCommandSender.buildPasswordCommand(identifierBuilder.toString(), passwordInput.getText().toString()));
            }
            // Runs whether or not a command was sent.
            dismiss();
        }
    }

    public interface OnPasswordSubmitListener {
        void onSubmit(String old, String newPassword);
    }
}
