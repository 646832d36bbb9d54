/*
 * Drives the replay loop on the main thread: each handled message moves the index into a snapshot
 * of cached packets, then sends the packet at that index or, once all are done, starts card
 * swiping. Unknown message codes return before anything is sent.
 */
package com.brivofen.nfcload.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Verify 成功(1)后先逐条补发缓存的冲正请求，补发成功(3)的从缓存删除，失败(2)的留待下次；全部处理完后开始刷卡。
 */
class StatusListener extends Handler {
    final LoadStartActivity activity;

    StatusListener(LoadStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 1:
                // Codes 3 and 2 index into this snapshot, not the live cache; deleteByValue
                // removes an entry by its packet content.
                this.activity.encryptedPackets = this.activity.cacheStore.getAllValues();
                this.activity.packetCount = this.activity.encryptedPackets.length;
                this.activity.packetIndex = 0;
                break;
            case 3:
                this.activity.cacheStore.deleteByValue(this.activity.encryptedPackets[this.activity.packetIndex]);
                this.activity.packetIndex++;
                break;
            case 2:
                this.activity.packetIndex++;
                break;
            default:
                return;
        }

        // After the page has finished, state is still updated but no request or swipe is started.
        if(this.activity.finished) {
            return;
        }
        // With two cached packets: 1 sends packet 0; 3 deletes packet 0 and sends packet 1; 2
        // makes the index 2, which is not below 2, so swiping starts.
        if(this.activity.packetIndex < this.activity.packetCount) {
            this.activity.sendReverseRequest(this.activity.packetIndex);
        } else {
            this.activity.startSwiperCard();
        }
    }
}
