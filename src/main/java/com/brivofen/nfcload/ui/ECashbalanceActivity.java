/*
 * Waits for a bank IC card tap and starts a balance query for it. initData builds the views,
 * queues the first messages for uiHandler, creates the first ECashQueryTask and checks that NFC
 * exists and is on, showing a dialog otherwise. Each tag arrives through onNewIntent, which
 * connects through NfcManager and calls startRead, and startRead executes a fresh ECashQueryTask.
 * cardReadEnabled gates taps so only one is handled at a time, and each failure path shown here
 * resets the tips text and messages and reopens the gate. The back key and the back button both
 * finish with result cancel.
 */
package com.brivofen.nfcload.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivofen.nfcload.config.ResourceHelper;
import com.brivofen.nfcload.card.NfcManager;
import com.brivofen.nfcload.card.NfcReader;
import com.brivofen.nfcload.type.BankCardInfo;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.util.ActivityLauncher;

import java.io.IOException;

public class ECashbalanceActivity extends BaseActivity {

    NfcReader nfcReader;

    private NfcAdapter nfcAdapter;
    /**
     * Created in initData, so startRead always has a task to cancel before replacing it.
     */
    private ECashQueryTask readTask;

    ImageView cardInitImage;
    ImageView cardImage;
    TranslateAnimation cardAnim;

    ImageView searchImage;
    AnimationDrawable searchAnim;

    ImageView signalImage;
    AnimationDrawable signalAnim;

    TextView tipsText;

    /**
     * True means a new tag is accepted. It is cleared while a tag is handled and
     * set again when that attempt fails.
     */
    boolean cardReadEnabled = true;

    public Handler handler = new Handler();
    public Runnable animationRunnable = new BalanceAnimationRunnable(this);
    /**
     * Receives the numbered empty messages sent throughout this class. They are queued, so they
     * are handled only after the current callback returns.
     */
    Handler uiHandler = new ECashbalanceHandler(this);
    BankCardInfo cardInfo;
    int readState;

    private void initViews() {
        this.setTitleWithBack("电子现金查询", this.backListener);

        RelativeLayout banklayout = (RelativeLayout) this.findViewById(ResourceHelper.getViewId(this, "ecashLayout"));
        banklayout.setBackgroundResource(ResourceHelper.getDrawableId(this, "nfc_load_sw_bg"));

        this.cardInitImage = (ImageView) this.findViewById(ResourceHelper.getViewId(
                this, "card_init"));
        this.cardInitImage.setImageResource(ResourceHelper.getDrawableId(this, "nfc_load_union_card"));

        this.cardImage = (ImageView) this.findViewById(ResourceHelper.getViewId(this,
                "card"));
        this.cardImage.setImageResource(ResourceHelper.getDrawableId(this, "nfc_load_union_card"));
        Animation ani = AnimationUtils.loadAnimation(this,
                ResourceHelper.getAnimId(this, "nfc_load_card_translate"));
        this.cardAnim = (TranslateAnimation) ani;

        ImageView phoneImage = (ImageView) this.findViewById(ResourceHelper.getViewId(
                this, "home_phone"));
        phoneImage.setImageResource(ResourceHelper.getDrawableId(this, "nfc_load_phone_"));

        this.searchImage = (ImageView) this.findViewById(ResourceHelper.getViewId(this,
                "brush_search"));
        this.searchImage.setBackgroundResource(ResourceHelper.getAnimId(this, "nfc_load_search_signal"));
        this.searchAnim = (AnimationDrawable) this.searchImage.getBackground();

        this.signalImage = (ImageView) this.findViewById(ResourceHelper.getViewId(this,
                "brush_signal"));
        this.signalImage.setBackgroundResource(ResourceHelper.getAnimId(this, "nfc_load_brush_signal"));
        this.signalAnim = (AnimationDrawable) this.signalImage.getBackground();
        this.tipsText = (TextView) this.findViewById(ResourceHelper.getViewId(this, "swipercard_tips"));
        this.tipsText.setText("请将银行IC卡置于NFC手机背面");
    }

    // 方法

    final void finishWithResult(String result) {
        // Puts the outcome under key result and always finishes with RESULT_OK, so the caller
        // reads the real outcome, such as cancel, from the extra rather than from the result code.
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        ActivityLauncher.finishWithResult(this, Activity.RESULT_OK, bundle);
    }

    /**
     * Runs after a successful connect. The connection is checked again because the card may
     * already have left; in that case the UI is reset and cardReadEnabled is set again for the next tap.
     */
    private void startRead() {
        this.uiHandler.sendEmptyMessage(101);
        this.uiHandler.sendEmptyMessage(200);
        this.uiHandler.sendEmptyMessage(300);
        this.tipsText.setText("正在读取银行卡信息，请稍候");

        if (!this.cardReader.isCardConnected()) {
        	this.showToast("卡已离开，请重新刷卡");
        	this.tipsText.setText("请重新刷卡");
            this.uiHandler.sendEmptyMessage(101);
            this.uiHandler.sendEmptyMessage(200);
            this.uiHandler.sendEmptyMessage(301);
            cardReadEnabled = true;
        } else {
            // The previous task, from initData or the last read, is cancelled, and a new
            // ECashQueryTask is built for each read instead of reusing one.
            readTask.cancel(true);
            readTask = new ECashQueryTask(this);
            readTask.execute();
        }
    }

    private void checkNfc() {
        nfcAdapter = NfcAdapter
        		.getDefaultAdapter(this.getApplicationContext());
        // getDefaultAdapter returns null on devices without NFC hardware, which leads to a dialog
        // instead of reading.
        if (nfcAdapter == null) {
            this.showNoNfcDialog();
        } else {
            if (!nfcAdapter.isEnabled()) {
            	// NFC hardware is present but switched off; this dialog offers cancel and open
            	// buttons.
            	this.showNfcDisabledDialog();
            }
        }
    }

    private void showNoNfcDialog() {
        this.dismissDialog();

        ECashNoNfcListener confirmListener = new ECashNoNfcListener(this);
        this.dialog = new ConfirmDialog(this,
                "手机不支持NFC功能，无法使用", "确定", null,
        		confirmListener, null, false);
        this.dialog.show();
    }

    private void showNfcDisabledDialog() {
        this.dismissDialog();

        ECashConfirmDialogListener confirmListener = new ECashConfirmDialogListener(this);
        ECashNfcOffCancelListener cancelListener = new ECashNfcOffCancelListener(this);
        this.dialog = new ConfirmDialog(this,
                "手机NFC功能未开启，请先开启", "取消", "开启",
                cancelListener, confirmListener, false);
        this.dialog.show();
    }

    final void openNfcSettings() {
        // ACTION_NFC_SETTINGS is tried first. If no activity handles it, startActivity throws and
        // the general wireless settings screen is tried. If that also throws, a toast asks the
        // user to change the setting by hand.
        try {
            this.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } catch (Exception e) {
            try {
                this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } catch (Exception e1) {
                this.showToast("打开NFC设置界面失败，请手动设置");
            }
        }
    }

    // 回调

    @Override
    protected void initData(Bundle savedInstanceState) {
    	// cardReadEnabled stays false during setup and becomes true only at the end, so the first tag is
    	// accepted only once the views exist.
    	super.initData(savedInstanceState);
        this.setContentView(ResourceHelper.getLayoutId(this, "nfc_load_activity_ecashbalance"));

        this.cardReadEnabled = false;
        // Initialised with this activity before any tag can be accepted. cardReader already holds
        // what NfcManager.getInstance returned in BaseActivity.initData.
        NfcManager.getInstance().init(this);
        this.nfcReader = NfcReader.create();

        this.initViews();

        Animation ani = AnimationUtils.loadAnimation(this,
                ResourceHelper.getAnimId(this, "nfc_load_card_translate"));
        this.cardAnim = (TranslateAnimation) ani;

        // Queued for uiHandler while cardReadEnabled is still false, before any tag is accepted.
        this.uiHandler.sendEmptyMessage(100);
        this.uiHandler.sendEmptyMessage(200);
        this.uiHandler.sendEmptyMessage(301);

        this.readTask = new ECashQueryTask(this);
        // From here on, cardInfo is never null for the rest of this activity.
        this.cardInfo = new BankCardInfo();
        this.checkNfc();
        this.cardReadEnabled = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy; because they are queued, uiHandler handles them only after
        // this method returns.
        this.uiHandler.sendEmptyMessage(101);
        this.uiHandler.sendEmptyMessage(201);
        this.uiHandler.sendEmptyMessage(301);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = false;

        // Only the first key-down of a back press counts. Repeats from holding the key go to
        // super, so one press finishes the activity once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finishWithResult("cancel");
            bResult = true;
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if(intent==null)return;
        
        // An intent without an action is ignored here, before the equals calls below, which would
        // throw on a null action.
        if (TextUtils.isEmpty(intent.getAction())) {
        	return;
        }

        // Only NDEF or tech discovery intents are handled, and only while cardReadEnabled is true. It is
        // cleared at once so a second tap during a read is ignored.
        if ((intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || intent
        		.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) && cardReadEnabled) {
            cardReadEnabled = false;
            // Android puts the Tag under EXTRA_TAG in discovery intents; a missing one is treated
            // as a failed read.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Vibration happens before the tag is checked, so every accepted tap is felt, whether
            // or not it succeeds.
            vibrate();
            if (tag == null) {
            	this.showToast("读卡失败，请重新刷卡");
            	this.tipsText.setText("请重新刷卡");
                this.uiHandler.sendEmptyMessage(101);
                this.uiHandler.sendEmptyMessage(200);
                this.uiHandler.sendEmptyMessage(301);
                cardReadEnabled = true;
            } else {
                try {
                    // An IOException from connect resets the screen, reopens the gate and returns
                    // before startRead.
                    NfcManager.getInstance().connect(tag);
                } catch (IOException e) {
                    e.printStackTrace();
                    
                    this.showToast("读卡失败，请重新刷卡");
                    this.tipsText.setText("请重新刷卡");
                    
                    this.uiHandler.sendEmptyMessage(101);
                    this.uiHandler.sendEmptyMessage(200);
                    this.uiHandler.sendEmptyMessage(301);
                    
                    cardReadEnabled = true;
                    return;
                }
                this.startRead();
            }
        }
    }

    /**
     * Back arrow in the title bar; it gives the same cancel result as the back key.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult("cancel");
        }
    };
}
