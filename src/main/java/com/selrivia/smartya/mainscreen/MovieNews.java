/*
 * Shows a news image loaded from the URL in the launching intent, under a date line and a weekday
 * name. The date comes from the "curDate" extra, or from the current time when that extra is
 * missing or fails to parse. Each onResume calls checkImg. While no image has loaded and none is
 * loading, it swaps the image for a progress bar and asks PicAccessImp for the picture. On success
 * the image is sized to the screen width. On failure a toast appears and tapping the image starts
 * checkImg again. The isLoadedPic and isLoading flags make these paths wait for each other.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.util.PicAccessImp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MovieNews extends BaseActivity {

	private ImageView img;
	private TextView mTevHeader;
	private TextView mTevInit;
	private TextView mTevDate;
	private TextView mTevWeek;
	private String picUrl;
	private LinearLayout imgParent;
	private ProgressBar proBar;
	/**
	 * Set only after a non-null bitmap arrives. Once true, later onResume calls do not reload.
	 */
	private boolean isLoadedPic = false;
	/**
	 * True from the moment a request starts until either callback runs. It keeps concurrent
	 * requests from starting.
	 */
	private boolean isLoading = false;
	private PicAccessImp picAccess;

	private String strDate;
	private Date curDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.theatre_news_activity);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		picUrl = bundle.getString("url");
		strDate = bundle.getString("curDate");

		if (!TextUtils.isEmpty(strDate)) {
			String pattern = "EEE, dd MMM yyyy HH:mm:ss z";
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			try {
				// The first six characters are skipped before parsing with an English-locale
				// pattern. Any parse failure falls back to the current time, so curDate is never
				// null after this block.
				curDate = format.parse(strDate.substring(6));
			} catch (Exception e) {
				e.printStackTrace();
				curDate = new Date();
			}
		} else {
			curDate = new Date();
		}

		mTevHeader = (TextView) this.findViewById(R.id.gph_tev_header);
		mTevDate = (TextView) this.findViewById(R.id.movie_news_date);
		mTevWeek = (TextView) this.findViewById(R.id.movie_news_week);
		mTevInit = (TextView) this.findViewById(R.id.gph_tev_init);

		mTevInit.setVisibility(View.GONE);
		img = (ImageView) this.findViewById(R.id.movie_news_img);
		imgParent = (LinearLayout) img.getParent();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		mTevDate.setText(format.format(curDate));

		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives an index from 0 to
		// 6 into weekDays, which starts with Sunday.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		// One ProgressBar is reused. The isLoading guard in checkImg keeps it from being added to
		// imgParent a second time while still attached.
		proBar = new ProgressBar(this);
		mTevWeek.setText(weekDays[w]);
		mTevHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MovieNews.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}

		});

		picAccess = new PicAccessImp();
		picAccess.setCache(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkImg();
	}
	
	private void checkImg(){
		// A retry tap or an onResume during a load is ignored here, so only one request runs at a
		// time.
		if (!isLoadedPic && !isLoading) {
			mTevInit.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			imgParent.addView(proBar);
			isLoading = true;

			picAccess.loadPic(picUrl, -1, new PicAccessImp.PicAccessListener() {
				@Override
				public void onAccessSuccess(Bitmap bitmap, String url, int position) {
					img.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						isLoadedPic = true;
						LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) img.getLayoutParams();
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int pw = dm.widthPixels; // 屏幕的宽度
						// The image is stretched to the full screen width, with its height scaled
						// to keep the bitmap's proportions. FIT_XY then fills exactly that box.
						setLayoutParams(ll, bitmap, pw);
						img.setLayoutParams(ll);
						img.setImageBitmap(bitmap);
						// Clears any retry listener left by an earlier failure, so tapping a
						// loaded image does nothing.
						img.setOnClickListener(null);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						imgParent.removeView(proBar);
					} else {
						// A null bitmap is handled as a failure, so it also shows the retry state.
						// isLoading is already false when the line after this runs.
						this.onAccessFailure(null, -1, -1);
					}
					isLoading = false;
				}

				@Override
				public void onAccessFailure(String url, int position, int errorCode) {
					showToast(MovieNews.this.getResources().getString(R.string.net_connect_fail));
					isLoadedPic = false;
					isLoading = false;
					imgParent.removeView(proBar);
					img.setVisibility(View.VISIBLE);
					// Tapping the image after a failure calls checkImg again. The reset flags
					// above let that call start a new request.
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkImg();
						}
					});
					mTevInit.setVisibility(View.VISIBLE);
				}
			});
			
		}
	}

	private Toast mToast;

	protected void showToast(CharSequence message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}

		mToast.show();
	}

	protected void loadPic() {
		// Passes the same cache path, inside SmartyaApp.appPath, as both path arguments, with
		// R.drawable.error as the fallback image.
		SmartyaApp.getInstance()
				.getAsynImageLoader()
				.showImageAsyn(img, picUrl, SmartyaApp.appPath + File.separator + "movies_news.cacle", R.drawable.error,
						SmartyaApp.appPath + File.separator + "movies_news.cacle");
	}

	public static void setLayoutParams(LinearLayout.LayoutParams ll, Bitmap bitmap, int pw) {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Height equals the bitmap's height over its width, times the screen width. For example, a
		// 400×300 bitmap on a 1080-pixel-wide screen gives 300 / 400 × 1080 = 810.
		float ih = h / w * pw;
		ll.width = pw;
		ll.height = ((int) ih);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		// Keys other than back are not consumed here.
		return false;
	}
}
