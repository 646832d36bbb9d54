/*
 * A 3x3 lock-pattern view: touches are turned into dot hits, the hits are collected in order into
 * a pattern, and a listener hears when a pattern starts, grows, is cleared or is finished.
 * mPattern holds the dots in the order they were joined, while mDrawn marks the same dots by row
 * and column, and both are reset together by clearPattern. onDraw reads the same state together
 * with the display mode and the last touch point. The grid sits centred in the largest square that
 * fits inside the padding.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a pattern by joining dots with one touch.
 */
public class LockPatternView extends View {

	/**
	 * A dot of the grid. There is one instance per dot, so cells and lists of cells compare
	 * with equals.
	 */
	public static class Cell {
		/**
		 * Built once when the class loads; Cell.of hands out these shared instances, so two cells
		 * for the same dot are the same object, and an index outside 0 to 2 throws.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How a finished pattern is shown. */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = 0xFFB0B0B0;
	private static final int COLOR_CORRECT = 0xFF2E9BE6;
	private static final int COLOR_WRONG = 0xFFE53935;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds the dots in joining order, at most nine, since each dot is added only once.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Marks the dots in mPattern by row and column, so a hit can be checked without searching the
	 * list.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * True from the first dot hit until the finger is lifted or the touch is cancelled; only then
	 * is a pattern reported as detected, and only then is the line to the finger drawn.
	 */
	private boolean mInProgress = false;
	private boolean mTactileFeedbackEnabled = true;
	/**
	 * Last touch point, used as the loose end of the line that follows the finger.
	 */
	private float mTouchX, mTouchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	/** Shows the drawn pattern in the given mode until it is cleared. */
	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mDrawn[i][j] = false;
			}
		}
		// Clearing also returns the colour to the normal one, so a pattern shown as wrong does not
		// carry over.
		mDisplayMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the smaller side, or the width where the height is free (e.g. in a ScrollView).
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified height the height size says nothing, so the width alone sets the
		// side.
		int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
		setMeasuredDimension(side, side);
	}

	private float cellSize() {
		// One third of the shorter content side, so the grid always fits inside the padding.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		float cell = cellSize();
		// The middle term centres the grid along the longer side; at width 400, height 300 and no
		// padding, cell is 100 and the offset is (400 - 300) / 2 = 50, so column 0 is centred at
		// 100.
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * cell) / 2 + (column + 0.5f) * cell;
	}

	private float centerY(int row) {
		float cell = cellSize();
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * cell) / 2 + (row + 0.5f) * cell;
	}

	/** The dot under the point, or null. */
	private Cell cellAt(float x, float y) {
		// The hit radius is 0.35 of a cell, a bit larger than the 0.3 ring drawn in onDraw; the
		// first dot found within it wins.
		float hit = cellSize() * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (Math.hypot(x - centerX(j), y - centerY(i)) <= hit) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		mDrawn[cell.row][cell.column] = true;
		mPattern.add(cell);
	}

	private void detectAndAddHit(float x, float y) {
		Cell cell = cellAt(x, y);
		// Misses and dots already joined are ignored, so each dot appears once in the pattern.
		if (cell == null || mDrawn[cell.row][cell.column]) {
			return;
		}
		if (mPattern.isEmpty()) {
			mInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		} else {
			// A dot lying straight between the last dot and this one is joined on the way.
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// A dot lies between the two only when both differences are even (0 or ±2); from (0,0)
			// to (2,2) this adds (1,1), and from (0,0) to (1,2) it adds nothing. Java's -2 % 2 is
			// 0, so moves upward or to the left count as well.
			if (dRow % 2 == 0 && dColumn % 2 == 0 && !mDrawn[last.row + dRow / 2][last.column + dColumn / 2]) {
				addCell(Cell.of(last.row + dRow / 2, last.column + dColumn / 2));
			}
		}
		addCell(cell);
		if (mTactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (mOnPatternListener != null) {
			// The listener receives mPattern itself, so its contents keep changing with later
			// touches.
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch on a finished pattern clears it first and tells the listener.
			if (!mPattern.isEmpty()) {
				clearPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
			}
			detectAndAddHit(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves arrive in batches; taking the historical points too keeps a fast swipe from
			// jumping over a dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detectAndAddHit(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
			// A touch that never hit a dot never set mInProgress, so lifting it reports nothing.
			if (mInProgress) {
				mInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(mPattern);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mInProgress) {
				clearPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
			}
			break;
		}
		// Redrawn on every event so the line follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellSize();
		// Both the lines and the joined dots take the display mode's colour; the others stay grey.
		int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// lines between the drawn dots, and from the last one to the finger while drawing
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(cell * 0.06f);
		mPaint.setColor(color);
		// Set after setColor, which replaces the alpha along with the colour.
		mPaint.setAlpha(160);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
		}
		// the dots: a ring each, and a filled centre on the drawn ones
		mPaint.setStrokeWidth(cell * 0.03f);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(mDrawn[i][j] ? color : COLOR_NORMAL);
				canvas.drawCircle(centerX(j), centerY(i), cell * 0.3f, mPaint);
				if (mDrawn[i][j]) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), cell * 0.1f, mPaint);
				}
			}
		}
	}
}
