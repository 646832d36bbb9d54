/*
 * Base for the screens in this package. onCreate hides the window title and then calls initData,
 * which subclasses override to set their layout and state after calling super. initData fetches
 * the NfcManager and the default SharedPreferences. onResume and onPause use that NfcManager to
 * turn NFC foreground dispatch on and off while nfcEnabled is true. The dialog field tracks one
 * dialog, and showCallDialog dismisses any previous one first. Views are looked up by resource
 * name through ResourceHelper, so each layout must contain the expected ids.
 */
package com.brivofen.nfcload.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.nfcload.config.AppConfig;
import com.brivofen.nfcload.config.ResourceHelper;
import com.brivofen.nfcload.card.NfcManager;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.ui.widget.LoadingHelper;

public class BaseActivity extends Activity {

    /**
     * Read in onResume and onPause; when it is false, the activity never touches foreground
     * dispatch.
     */
    protected boolean nfcEnabled = true;
    protected NfcManager cardReader;
    protected AlertDialog dialog;
    protected SharedPreferences prefs;
    private LoadingHelper loader;

    /**
     * Needs the layout to contain tv_service_phone and service_phone. The button text is
     * AppConfig.SERVICE_PHONE, and its clicks go to ServicePhoneClickListener.
     */
    protected void setupServicePhone() {
        TextView title = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "tv_service_phone"));
        title.setText("客服电话：");
        Button button = (Button) this.findViewById(ResourceHelper.getViewId(this,
                "service_phone"));
        button.setText(AppConfig.SERVICE_PHONE);
        ServicePhoneClickListener listener = new ServicePhoneClickListener(this);
        button.setOnClickListener(listener);
    }

    protected void initData(Bundle savedInstanceState) {
        this.cardReader = NfcManager.getInstance();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        loader = new LoadingHelper(this);
    }

    protected void setTitleOnly(String title) {
        TextView titleView = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "global_title"));
        titleView.setText(title);

        RelativeLayout backLayout = (RelativeLayout) this.findViewById(ResourceHelper.getViewId(this,
                "global_back"));
        // INVISIBLE rather than GONE, so the back area keeps its space in the layout.
        backLayout.setVisibility(View.INVISIBLE);
    }

    protected void setTitleWithBack(String title, View.OnClickListener listener) {
        TextView titleView = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "global_title"));
        titleView.setText(title);

        RelativeLayout backLayout = (RelativeLayout) this.findViewById(ResourceHelper.getViewId(this,
                "global_back"));
        ImageView backView = (ImageView) this.findViewById(ResourceHelper.getViewId(this,
                "global_backiv"));

        // The back arrow is decoded from the nfc_load_back drawable into a new bitmap each time
        // this runs.
        backView.setImageBitmap(BitmapFactory.decodeResource(
                getResources(), ResourceHelper.getDrawableId(this, "nfc_load_back")));
        backLayout.setOnClickListener(listener);
        backLayout.setVisibility(View.VISIBLE);
    }

    protected void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 300 milliseconds; this call needs the VIBRATE permission.
        vibrator.vibrate(300);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            // Clearing the field keeps a later dismissDialog from dismissing the same dialog
            // again.
            this.dialog = null;
        }
    }

    protected void showCallDialog(String phone) {
        this.dismissDialog();
        ActivityDismissListener cancelClick = new ActivityDismissListener(this);
        DialPhoneListener confirmClick = new DialPhoneListener(this, phone);
        this.dialog = new ConfirmDialog(this, phone, "取消", "呼叫", cancelClick,
                confirmClick, false);
        this.dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initData, because subclasses call setContentView there and a window
        // feature cannot be requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcEnabled) {
            // cardReader is set in initData, so a subclass that overrides initData without calling
            // super leaves it null and this call fails.
            cardReader.disableForeground(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcEnabled) {
            cardReader.enableForeground(this);
        }
    }

}
