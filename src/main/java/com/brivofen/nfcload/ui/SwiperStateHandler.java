/*
 * Applies the animation messages that the swipe activity posts to its stateHandler. It switches
 * between the sliding card and the still card image, and starts or stops the search and brush
 * frame animations.
 */
package com.brivofen.nfcload.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivofen.nfcload.config.ResourceHelper;

class SwiperStateHandler extends Handler {
	final LoadSwiperCardActivity activity;

	SwiperStateHandler(LoadSwiperCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case LoadSwiperCardActivity.SHOWANIM_MSG:
				// currentState remembers the last show or hide message, so a repeated SHOWANIM_MSG
				// does not restart the slide and a repeated HIDEANIM_MSG does nothing.
				if (activity.currentState != LoadSwiperCardActivity.SHOWANIM_MSG) {
					activity.currentState = msg.what;
					activity.cardImage.setVisibility(View.VISIBLE);
					activity.cardInitImage.setVisibility(View.GONE);
					activity.cardImage.startAnimation(activity.cardTranslate);
				}
				break;
			case LoadSwiperCardActivity.HIDEANIM_MSG:
				if (activity.currentState != LoadSwiperCardActivity.HIDEANIM_MSG) {
					activity.currentState = msg.what;
					activity.cardImage.setVisibility(View.GONE);
					activity.cardInitImage.setVisibility(View.VISIBLE);
					activity.cardImage.clearAnimation();
					// Also drops any pending animationRunnable runs queued on timerHandler.
					activity.timerHandler.removeCallbacks(activity.animationRunnable);
				}
				break;
			case LoadSwiperCardActivity.BEGINSEARCH_MSG:
				// The AnimationDrawable is put back as background first, because the stop case
				// replaces it with a still frame.
				activity.searchSignalImage.setBackgroundDrawable(activity.searchAnimation);
				activity.searchAnimation.start();
				break;
			case LoadSwiperCardActivity.STOPSEARCH_MSG:
				activity.searchAnimation.stop();
				// The stopped state shows a fixed drawable rather than whatever frame the
				// animation stopped on.
				activity.searchSignalImage.setBackgroundResource(ResourceHelper.getDrawableId(activity, "nfc_load_search_signal_3"));
				break;
			case LoadSwiperCardActivity.BEGINBRUSH_MSG:
				activity.brushSignalImage.setBackgroundDrawable(activity.brushSignalAnimation);
				activity.brushSignalAnimation.start();
				break;
			case LoadSwiperCardActivity.STOPBRUSH_MSG:
				activity.brushSignalAnimation.stop();
				activity.brushSignalImage.setBackgroundResource(ResourceHelper.getDrawableId(activity, "nfc_load_brush_signal_1"));
				break;
			default:
				break;
		}
	}

}
