/*
 * Builds the looping page list for an ad banner pager and keeps the pager's position inside the
 * real pages. The constructor fills mListViews once, and instantiateItem and destroyItem add and
 * remove those same view objects, so each view is its own page key. setmPager installs
 * MyOnPageChangeListener, which records index and reports selections to
 * OnPageItemSelectedListener. When a swipe settles on an edge copy, the listener jumps without
 * animation to the matching real page. Clicks on ad pages report the ad's position in the
 * advertisement list.
 */
package com.selrivia.smartya.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are laid out as a loop: a placeholder copy at 0, the weather page at 1, one page per ad
 * from 2, and weatherCopy last. Positions 0 and last exist only so the pager can jump back into
 * the real range.
 */
public class AdPagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Last selected pager position. Only onPageSelected writes it, and it starts at 0 even though
	 * the weather page sits at 1 when ads exist.
	 */
	private int index = 0;
	private List<View> mListViews;// 页卡视图集合
	private RelativeLayout weatherLayout;
	private RelativeLayout weatherCopy;
	private ArrayList<Advertisement> advertisement;
	private ViewPager mPager;
	private OnPageItemSelectedListener selectL;
	private View.OnTouchListener touchL;

	public int getIndex() {
		return index;
	}

	public ArrayList<Advertisement> getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(ArrayList<Advertisement> advertisement) {
		this.advertisement = advertisement;
	}

	public List<View> getmListViews() {
		return mListViews;
	}

	public void setmListViews(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	public AdPagerAdapter(Context context, RelativeLayout weatherLayout, RelativeLayout weatherCopy,
			ArrayList<Advertisement> advertisement, OnPageItemSelectedListener selectL, View.OnTouchListener touchL) {
		super();
		this.mContext = context;
		this.weatherLayout = weatherLayout;
		this.weatherCopy = weatherCopy;
		this.advertisement = advertisement;
		this.selectL = selectL;
		this.touchL = touchL;
		init();
	}

	// 初始化视图
	private void init() {
		mListViews = new ArrayList<View>();
		// With no ads the pager holds only the weather page, with no loop copies and no touch
		// listener. The edge-jump logic is skipped because the size is 1.
		if (advertisement == null || advertisement.size() == 0) {
			mListViews.add(weatherLayout);
		} else {
			// The copy at position 0 is a plain default image with no click or touch listener.
			mListViews.add(genImageView());
			mListViews.add(weatherLayout);
			weatherLayout.setOnTouchListener(touchL);
			// Ad i lands at position i + 2. A click on it reports i, while selecting it reports i
			// + 1 through onPageSelected.
			for (int i = 0; i < advertisement.size(); i++) {
				View imageView = genImageView();
				mListViews.add(imageView);
				setLsn(imageView, i);
				imageView.setOnTouchListener(touchL);
			}
			mListViews.add(weatherCopy);
		}
	}

	private void setLsn(View view, final int i) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectL.onPageItemClick(i);
			}
		});
	}

	/**
	 * Every page image starts as R.drawable.def_ad stretched to fill the page. The views returned
	 * by getmListViews are these same objects, so changing an image there changes the page.
	 */
	private ImageView genImageView() {
		ImageView view = new ImageView(mContext);
		android.support.v4.view.ViewPager.LayoutParams lp = new android.support.v4.view.ViewPager.LayoutParams();
		lp.height = ViewPager.LayoutParams.MATCH_PARENT;
		lp.width = ViewPager.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(lp);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(R.drawable.def_ad);
		return view;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(mListViews.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	/**
	 * Inserts the prebuilt view at child index 0 and returns the view itself as the page key,
	 * which isViewFromObject matches by identity.
	 */
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(mListViews.get(arg1), 0);
		return mListViews.get(arg1);
	}

	public ViewPager getmPager() {
		return mPager;
	}

	/**
	 * Must be called before paging starts. Without it no page change listener is set, index stays
	 * 0 and the edge copies are never swapped for real pages.
	 */
	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
		this.mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	/**
	 * 自定义ViewPager页面变化监听器类
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Set when a selection happens while the pager is settling. A selection made with no
		 * settling phase therefore does not trigger the edge jump.
		 */
		boolean isExchangePageAnim = false;
		boolean isScroll = false;

		/** 页面选择时调用 */
		@Override
		public void onPageSelected(int position) {
			if (isScroll) {
				isExchangePageAnim = true;
			} else {
				isExchangePageAnim = false;
			}
			index = position;
			// Shifts by one, so the weather page reports 0 and ad i reports i + 1. The copy at 0
			// reports -1 and the last copy reports the ad count + 1 until the jump replaces them.
			selectL.onPageItemSelected(index - 1);
		}

		/** 滑动过程中调用 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/** 页面滑动状态改变时调用 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isScroll = true;
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				// The jump's setCurrentItem selects a new page while isScroll is still true, which
				// updates index and calls the listener again. The resets below then clear both
				// flags so the jump cannot chain. Since index is already 1 after the first jump,
				// the index == 0 check does not also fire.
				if (mListViews.size() > 1 && isExchangePageAnim) {
					// With 6 pages, landing on 5 (weatherCopy) jumps to 1 (weather) and landing on 0
					// jumps to 4, the last ad.
					if (index >= mListViews.size() - 1) {
						mPager.setCurrentItem(1, false);
					}

					if (index == 0) {
						mPager.setCurrentItem(mListViews.size() - 2, false);
					}
				}
				isExchangePageAnim = false;
				isScroll = false;
			}

		}

	}

	public interface OnPageItemSelectedListener {
		public void onPageItemSelected(int i);

		public void onPageItemClick(int i);
	}
}
