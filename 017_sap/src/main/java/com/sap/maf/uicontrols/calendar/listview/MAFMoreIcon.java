/*
 * A small clickable view that draws a two-line chevron in the given color and toggles a hidden
 * flag. Each click flips the flag, notifies the listener with HideOperation or UnHideOperation,
 * and redraws. setHidden changes the flag and redraws without notifying the listener.
 */
package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

class MAFMoreIcon extends View implements View.OnClickListener {
  protected Paint paint = new Paint();
  protected Path path = new Path();
  
  protected int W,H;
  protected boolean isHidden = false;
  protected IMAFMoreIconListener listener;
  protected int color;

  
  public MAFMoreIcon(Context context, AttributeSet set) {
    super(context, set);
    setOnClickListener(this);
    
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    W = getWidth();
    H = getHeight();
    // The view is split into thirds across and fifths down, and the chevron spans the middle third
    // horizontally.
    float w = (float)W/3.0f;
    float h = (float)H/5.0f;
    float x0 = w;
    float y0 = 2*h;
    
    // For a 30 by 50 view, w = 10 and h = 10; when hidden, the lines run (10,20) to (15,30) to
    // (20,20), a downward V.
    if(isHidden) {
      paint.setColor(color);
      paint.setAntiAlias(true);
      paint.setStrokeWidth(2);
      canvas.drawLine(x0, y0, x0+w/2, y0+h, paint);
      canvas.drawLine(x0+w/2, y0+h, x0+w, y0, paint);
    } else {
      // When not hidden, the base moves down to y0 = 30, so the lines run (10,30) to (15,20) to
      // (20,30), an upward caret.
      y0 += h;
      
      paint.setColor(color);
      paint.setAntiAlias(true);
      paint.setStrokeWidth(2);
      canvas.drawLine(x0, y0, x0+w/2, y0-h, paint);
      canvas.drawLine(x0+w/2, y0-h, x0+w, y0, paint);
    }
  }
  
  
  @Override
  public void onClick(View v) {
    if(isHidden) {
      isHidden = false;
      if(listener != null) listener.onClicked(IMAFMoreIconListener.IMAFMoreIconActionType.UnHideOperation);
    } else {
      isHidden = true;
      if(listener != null) listener.onClicked(IMAFMoreIconListener.IMAFMoreIconActionType.HideOperation);
    }
    invalidate();
  }
  
  public IMAFMoreIconListener getListener() {
    return listener;
  }
  
  public void setListener(IMAFMoreIconListener listener) {
    this.listener = listener;
  }
  
  
  public boolean isHidden() {
    return isHidden;
  }
  
  public void setHidden(boolean isHidden) {
    this.isHidden = isHidden;
    invalidate();
  }
  
  public int getColor() {
    return color;
  }
  
  public void setColor(int color) {
    // The new color appears only at the next draw, since this setter does not invalidate the view.
    this.color = color;
  }
  
}
