/*
 * Draws its text itself with a custom wrap: the string is measured one character at a time and
 * breaks at '\n', at '\r' or when the next character would pass the screen width minus the
 * padding. Size, colour and padding come from layout attributes and are scaled by the display's
 * scaled density. The view's height is then set from the number of rows drawn.
 */
package com.selrivia.smartya.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	private String text;
	private float textSize;
	private int textColor;
	private float paddingLeft;
	private float paddingRight;
	private float textShowWidth;
	private final String namespace = "smartya";
	private Paint paint = new Paint();

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// Attribute values are read as integers and scaled later, e.g. the default 18 at scaled
		// density 2 gives 36px.
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 18);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xff000000);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);

		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		textSize *= scale;
		paddingLeft *= scale;
		paddingRight *= scale;
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);

		// The context must be an Activity, because the line width is taken from the full display
		// width.
		textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - paddingLeft - paddingRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int row = 0;
		if(text!=null){

			char[] arr_old = text.toCharArray();
			float width = 0;
			int len = 0;
			for(int j=0;j<arr_old.length;j++){
				// The width is measured before the line-break checks, so a line that overflows
				// still includes the character that caused it.
				float next_w = paint.measureText(arr_old, j, 1);
				width += next_w;
				len++;

				if(arr_old[j]=='\n'||arr_old[j]=='\r'){
					// The line is drawn with its line-break character. Row baselines are 1.25 text
					// sizes apart, e.g. 45px apart at size 36.
					canvas.drawText(arr_old, j - len + 1, len, paddingLeft, (int) ((row + 1) * textSize * 1.25), paint);
					row++;
					width=0;
					len = 0;
					continue;
				}

				if (textShowWidth - width < next_w){
					canvas.drawText(arr_old, j - len + 1, len, paddingLeft, (int) ((row + 1) * textSize * 1.25), paint);
					row++;
					width=0;
					len = 0;
				}
				// Flushes whatever is left after the last character; if the width check has just
				// flushed, len is 0 and nothing is drawn.
				if (j==arr_old.length-1){
					canvas.drawText(arr_old, j - len + 1, len, paddingLeft, (int) ((row + 1) * textSize * 1.25), paint);
				}
			}
			this.setHeight((int) ((row + 1) * textSize * 1.25)+5);
		}
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Only stores the string; it is drawn on the next `onDraw`.
		this.text = text;
	}

}
