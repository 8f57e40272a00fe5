/*
 * Fills the view with stacked horizontal bands, one per color in list order, starting at the top.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

class MAFCalendarBar extends View {
	
	protected List<Integer> colors;
	protected Paint paint = new Paint();
	
	public MAFCalendarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int W = getWidth(), H = getHeight();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		if (colors == null) {
			return;
		}
		int N = colors.size();
		// Each band is ceil(H/N) tall, so H 10 and N 3 give bands of 4 starting at 0, 4 and 8,
		// with the last one clipped at the bottom edge. A null list draws nothing.
		int dy = (int) Math.ceil(H / (N * 1.0));
		int sy = 0;
		for (int i = 0; i < colors.size(); i++) {
			paint.setColor(colors.get(i));
			canvas.drawRect(0, sy, W, sy + dy, paint);
			sy += dy;
		}
	}
}
