/*
 * Draws a line chart of the first six or fewer `Water` entries' use counts, with a shaded area
 * under the line, a grid, axis labels and a marker bubble showing the value of entry 0. `init`
 * must run first: it builds the x labels, rounds the value range and picks the three y-axis
 * values. Each `draw` recomputes the cell sizes from the view size and then runs the drawing steps
 * in a fixed order. The steps share `hBottom`, `mPoints` and `lablePx` through fields, so that
 * order matters.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Water;

import java.util.ArrayList;

public class MyGraphicsView extends View {

	private ArrayList<Water> data;
	/**
	 * Six column groups of three cells each; `draw` divides the width by 6*3+1 cells.
	 */
	private int wSegmentNum = 6;
	private int hSegmentNum = 3;
	private int textPx;
	/**
	 * X-axis labels, in reverse of data order: entry 0 lands in the last slot.
	 */
	private String[] wStrs;
	/**
	 * Flat x,y pairs: one pair per data point, then, when there are at least two points, three
	 * extra pairs that close the shaded area.
	 */
	private ArrayList<Float> mPoints;
	int maxWater, minWater;
	private int lablePx;
	private final int lableDp = 10;
	int wCell, hCell;
	private int divideBottom = 5;
	private int bgColor = Color.WHITE;
	/**
	 * Y-axis values for the top, middle and lower grid lines, filled by `init`.
	 */
	private int[] hStrs = new int[3];
	/**
	 * Y of the bottom grid line, set by `drawCoo` and read by `initPoint`.
	 */
	int hBottom;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public MyGraphicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (data==null || data.size()==0) return;
		// `drawBitmap` shrinks `lablePx` to fit its bubble, so it is reset from `textPx` on every
		// frame.
		lablePx = textPx;
		wCell = getWidth() / (wSegmentNum*3+1);
		// The height keeps room for the label row plus `divideBottom` and is split into ten cells;
		// the grid lines sit at 1, 4, 7 and 10 cells.
		hCell = (getHeight()-lablePx-divideBottom) / (hSegmentNum*3+1);
		canvas.drawColor(bgColor);
		// `drawCoo` sets `hBottom`, and `drawPath` rebuilds `mPoints`; both must run before
		// `drawLines` and `drawBitmap` read them.
		drawCoo(canvas);
		drawLabel(canvas);
		drawPath(canvas);
		drawLines(canvas);
		drawBitmap(canvas);
	}

	public void init(ArrayList<Water> data) {
		this.data = data;
		if (this.data==null || this.data.size()==0) {
			return;
		}
		// Turns the 10dp label size into pixels once per data set.
		textPx = dp2px(getContext(), lableDp);

		int minLen;
		if (data.size()>wSegmentNum) minLen = wSegmentNum;
		else minLen = data.size();

		wStrs = new String[minLen];
		for(int i = 0; i<minLen; i++) {
			String temp = data.get(i).getTime();
			if (temp.length()>=6) {
				// Takes characters 2-3 and 4-5 and joins them with a hyphen, e.g. "ab1234" gives
				// "12-34". Shorter strings show "---".
				wStrs[minLen-i-1] = temp.substring(2, 4) + "-" + temp.substring(4, 6);
			}
			else {
				wStrs[minLen-i-1] = "---";
			}
		}
		minWater = maxWater = data.get(0).getUseNum();
		// The pre-decrement scans indices minLen-1 down to 1; index 0 was used to seed the min and
		// max.
		while(--minLen>0) {
			int temp = data.get(minLen).getUseNum();
			if (temp>maxWater) maxWater = temp;
			if (temp<minWater) minWater = temp;
		}

		mPoints = new ArrayList<Float>();

		// Rounds the minimum down and the maximum up to multiples of 10, e.g. 23..47 becomes
		// 20..50, giving labels 50, 35 and 20.
		minWater = minWater/10*10;
		maxWater = maxWater/10*10 + (maxWater%10>0?10:0);
		// When the range starts at 0, the bottom line stands for 0. The maximum is raised to a
		// multiple of 15 so thirds stay whole, e.g. 47 becomes 50 and then 60, giving labels 60,
		// 40 and 20.
		if (minWater==0) {
			if (maxWater==0) {
				hStrs[0] = 15;
				hStrs[1] = 10;
				hStrs[2] = 5;
				return;
			}
			int dh = maxWater%15;
			if (dh > 0) {
				maxWater += (15 - dh);
			}
			hStrs[0] = maxWater;
			hStrs[1] = maxWater*2/3;
			hStrs[2] = maxWater/3;
			return;
		}
		// A flat range would make the scale divide by zero, so it is widened around the value,
		// e.g. 30 gives labels 45, 30 and 15 with min 15 and max 45.
		if (minWater == maxWater) {
			hStrs[1] = maxWater;
			minWater = hStrs[2] = maxWater/2;
			maxWater = hStrs[0] = maxWater*3/2;
			return;
		}
		hStrs[0] = maxWater;
		hStrs[1] = (maxWater+minWater)/2;
		hStrs[2] = minWater;
	}

	/**
	 * 根据手机的分辨率从dp 的单位 转成为 px(像素)
	 *
	 */
	 public  int dp2px(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before truncating rounds to nearest, e.g. 10dp at density 3 gives 30px.
	        return (int) (dpValue * scale + 0.5f);
	 }

	//画文本框
	private void drawText(Canvas canvas,String str, int srcX, int srcY, int strLen,int strHeight,int textColor,int bgcolor) {
		// 设置文本框
		Rect targetRect = new Rect(srcX, srcY, srcX + strLen,srcY + strHeight);//生成要显示文本的区域
		paint.setStrokeWidth(3);
		paint.setTextSize(lablePx);
		paint.setColor(bgcolor);
		canvas.drawRect(targetRect, paint);
		// 画文本
		paint.setColor(textColor);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();// 获取字体属性
		// Centres the glyph box vertically: the free space above and below the font's
		// top-to-bottom extent is split evenly, then the negative `top` is subtracted to reach the
		// baseline.
		int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(str, targetRect.centerX(), baseline, paint);
	}
	//得到字串所需的宽度
	private int getStrLenPx(String str) {
		// A rough estimate of half the font size per character plus 10, e.g. size 30 and "12-34"
		// gives 85px.
		return lablePx/2*str.length()+10;
	}

	private void drawCoo(Canvas canvas) {
		paint.setStrokeWidth(2);
		paint.setColor(Color.parseColor("#888888"));
		int i;
		for (i = 0; i <= hSegmentNum; i++) {
			// After the loop, `hBottom` holds the last (bottom) line at 10 cells, which the
			// vertical lines and later steps use.
			hBottom = i*3*hCell + hCell;
			canvas.drawLine(2, hBottom, getWidth(), hBottom, paint);
		}
		for (i = 0; i <= wSegmentNum; i++) {
			canvas.drawLine(2+i*3*wCell, 0, 2+i*3*wCell, hBottom, paint);
		}
	}

	private void drawLabel(Canvas canvas) {
		for(int i = 1; i<=wStrs.length && i<=wSegmentNum; i++) {
			 drawText(canvas, wStrs[i-1], 2+i*3*wCell - getStrLenPx(wStrs[i-1])/2, getHeight()-lablePx, getStrLenPx(wStrs[i-1]), lablePx, Color.parseColor("#888888"), Color.parseColor("#00000000"));
		}

		for(int i = 0; i<hStrs.length && i<hSegmentNum; i++) {
			// Each value is centred on its grid line, and its box is filled with `bgColor` so the
			// line does not show through the digits.
			drawText(canvas, hStrs[i] + "", 4, i*3*hCell + hCell - lablePx/2, getStrLenPx("00")+20, lablePx, Color.parseColor("#888888"), bgColor);
		}

	}

	private void drawBitmap(Canvas canvas) {
		float lastX, lastY;
		// With one point, that point is marked. Otherwise the last data pair sits 8 floats from
		// the end, before the three closing pairs.
		if (mPoints.size()==2) {
			lastX = mPoints.get(0);
			lastY = mPoints.get(1);
		} else {
			if (mPoints.size()<8) return;
			lastX = mPoints.get(mPoints.size()-8);
			lastY = mPoints.get(mPoints.size()-7);
		}
		Bitmap bmpDot = android.graphics.BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gph_dot);
		Bitmap bmpBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gph_bg);
		canvas.drawBitmap(bmpDot, lastX - bmpDot.getWidth()/2, lastY - bmpDot.getHeight()/2, null);

		Bitmap dstbmp = null;
		// The bubble is scaled down so it is at most two cells wide minus 5px, keeping its aspect
		// ratio.
		if (wCell*2-5 >= bmpBg.getWidth()) {
			dstbmp = bmpBg;
		}else{
			float scale = (wCell*2f-5)/bmpBg.getWidth();
			// 得到Bitmap对象
			Matrix matrix = new Matrix();
	        matrix.postScale(scale,scale); //长和宽放大缩小的比例
	        dstbmp = Bitmap.createBitmap(bmpBg,0,0,bmpBg.getWidth(), bmpBg.getHeight(),matrix,true);
		}
		float bgLeft = lastX - dstbmp.getWidth()/2;
		float bgTop;
		float interval = dstbmp.getHeight()/7f;
		// If the bubble would not fit above the point, it is flipped and placed below it.
		if (lastY<dstbmp.getHeight()+3) {
			bgTop = lastY+bmpDot.getHeight()/2;
			Matrix matrix = new Matrix();
	        matrix.postRotate(180);
			dstbmp = Bitmap.createBitmap(dstbmp,0,0,dstbmp.getWidth(), dstbmp.getHeight(),matrix,true);
		}
		else bgTop = lastY-dstbmp.getHeight()-bmpDot.getHeight()/2;
		canvas.drawBitmap(dstbmp, bgLeft, bgTop, null);

		lablePx = dstbmp.getHeight()-8;
		String lastNum = data.get(0).getUseNum()+"";
		// Shrinks the font one pixel at a time until the estimated width of entry 0's value fits
		// the bubble.
		while(getStrLenPx(lastNum)>dstbmp.getWidth()) {
			lablePx--;
		}
		int txtSrcY = (int) bgTop;
		// The text box is one seventh shorter than the bubble; below the point it is shifted down
		// by that seventh.
		if(bgTop > lastY) txtSrcY+=(int)interval;
		drawText(canvas, lastNum, (int) bgLeft, txtSrcY, dstbmp.getWidth(), dstbmp.getHeight()-(int)interval, Color.WHITE, Color.parseColor("#00000000"));

	}

	private void drawLines(Canvas canvas) {
		if (mPoints.size()>2) {
			paint.setColor(Color.parseColor("#dc6166"));
			paint.setStrokeWidth(5);
			int i = 0;

			// Draws one segment per data point, from each point to the next; the last segment runs
			// to the extension point, and the bottom edges are left undrawn.
			while(i<wStrs.length) {
				canvas.drawLine(mPoints.get(i*2), mPoints.get(i*2+1), mPoints.get(i*2+2), mPoints.get(i*2+3), paint);
				i++;
			}
		}
	}

	private void drawPath(Canvas canvas) {
		initPoint();
		if (mPoints.size()>2) {
			paint.setStrokeWidth(3);
			paint.setColor(Color.parseColor("#ccfdf4f3"));
			Path path = new Path();
			if (setPath(path, mPoints)>0) {
				// The paint's default fill style fills the closed path, shading the area under the
				// line.
				canvas.drawPath(path, paint);
			}
		}
	}

	private void initPoint() {
		mPoints.clear();
		// Pixels per unit value: the gap between the top two labels spans three cells.
		float scale = hCell*3f / (hStrs[0]-hStrs[1]);
		float x = 0, y = 0, dx, dy, y2x;
		float hValid;

		// The y where the value `minWater` is drawn: the bottom line (10 cells) when the axis
		// starts at 0, otherwise the third line (7 cells), where `hStrs[2]` equals `minWater`.
		if(minWater==0) {
			hValid = hCell*10;
		} else {
			hValid = hCell*7;
		}
		for (int i = 1; i<=wStrs.length; i++) {
			x = wCell*i*3 + 2;
			// Data is read in reverse, so entry 0 is plotted at the right-most column, matching
			// `wStrs`.
			y = hValid - (data.get(wStrs.length-i).getUseNum()-minWater)*scale;
			mPoints.add(x);
			mPoints.add(y);
		}

		if (mPoints.size()>2) {
			if ((int)y == hBottom) {
				dx = wCell*1.5f;
				dy = 0;
			} else {
				// The slope of the last segment; the line is extended 1.5 cells along it, and cut
				// short where it would cross `hBottom`.
				y2x = (y-mPoints.get(mPoints.size()-3))/(wCell*3);
				dx = wCell*1.5f;
				dy = dx*y2x;
				if (y+dy>hBottom&&y2x!=0) {
					dy = hBottom-y;
					dx = dy/y2x;
				}
			}
			x += dx;
			y += dy;
			mPoints.add(x);
			mPoints.add(y);

			// These two bottom corners, under the extension point and under the first column, let
			// `setPath` close the shaded area.
			mPoints.add(x);
			mPoints.add((float)hBottom);

			mPoints.add(2f + wCell*3);
			mPoints.add((float)hBottom);
		}
	}

	// 连接所有点
	private int setPath(Path path, ArrayList<Float> points) {
		if (path == null) {
			return -1;
		}
		int size = points.size()/2;
		// Fewer than three points cannot enclose an area, so nothing is drawn.
		if (size < 3) {
			return -1;
		}
		// 将画笔移动到指定点
		path.moveTo(points.get(0), points.get(1));
		for (int i = 1; i < size; i++) {
			// 绘制点与点之间的连线
			path.lineTo(points.get(i*2), points.get(i*2+1));
		}
		// 闭合曲线
		path.lineTo(points.get(0), points.get(1));
		return 1;
	}

}
