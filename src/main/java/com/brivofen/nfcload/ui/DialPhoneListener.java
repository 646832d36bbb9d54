/*
 * Dialog button handler that closes the dialog and then opens the system dialer with the stored
 * number filled in.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DialPhoneListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    private final String phone;

    DialPhoneListener(BaseActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phone = phoneNumber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        Uri uri = Uri.parse("tel:" + this.phone);
        // ACTION_DIAL with a tel: URI only shows the number in the dialer; the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        this.activity.startActivity(intent);
    }
}
