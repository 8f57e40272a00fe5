/*
 * Groups overlapping appointment views side by side in a horizontal row spanning the group's start
 * to end hours. Each child gets a width share by weight from its getViewCount and a top margin
 * equal to its offset from the group start, scaled by the day panel's or the week column's row
 * height depending on the caller's type. Children are linked back through setMetaAppointment, and
 * getViewCount sums the children so the group takes their combined share in an outer layout.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.calendar.weekview.MAFCalendarWeekDayColumnPanel;
import com.sap.maf.uicontrols.calendar.weekview.MAFCalendarWeekView;

import java.util.List;

public class MAFMetaAppointmentView extends MAFAppointmentView 
{
  private List<MAFAppointmentView> overlappig_views;
 
    /**
     * If the caller is neither a day view nor a week view, the list is stored but no children are
     * added.
     */
    public MAFMetaAppointmentView(Object caller, Context ctx,float start,float end,List<MAFAppointmentView> overlappings)
    {
      super(ctx,start,end,0,0);
      this.overlappig_views = overlappings;
      this.setOrientation(HORIZONTAL);
      if (caller instanceof MAFCalendarDayView)
      {
        for(MAFAppointmentView aView: overlappings)
        {
          aView.setMetaAppointment(this);
          int aViewHeight = (int) (aView.getDuration()*MAFCalendarDayViewPanel.getRow_height());
          LinearLayout.LayoutParams alps = new LinearLayout.LayoutParams(0,aViewHeight, aView.getViewCount());
          // Example: group start 9, child start 9.5, row height 64 gives a top margin of 32 px
          // inside the group.
          alps.setMargins(0, (int)((aView.getStartTime()-start)*MAFCalendarDayViewPanel.getRow_height()),0,0);
          aView.setLayoutParams(alps);
          this.addView(aView);
        }
      } else if (caller instanceof MAFCalendarWeekView)
      {
        for(MAFAppointmentView aView: overlappings)
        {
          aView.setMetaAppointment(this);
          int aViewHeight = (int) (aView.getDuration()*MAFCalendarWeekDayColumnPanel.getRow_height());
          LinearLayout.LayoutParams alps = new LinearLayout.LayoutParams(0,aViewHeight, aView.getViewCount());
          alps.setMargins(0, (int)((aView.getStartTime()-start)*MAFCalendarWeekDayColumnPanel.getRow_height()),0,0);
          aView.setLayoutParams(alps);
          this.addView(aView);
        }        
      }   
    }
    
    public List<MAFAppointmentView> getAppointmentViews()
    {
      return this.overlappig_views;
    }

    @Override
    public float getViewCount()
    {
        float vCount = 0;
        for(MAFAppointmentView view : overlappig_views)
        {
          vCount += view.getViewCount();
        }
        return vCount;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      // The group itself never handles touches; events its children do not consume pass up to the
      // parent.
      return false;
    }
    
    /**
     * Only drops the view from the list, so later getViewCount sums exclude it; the child view is
     * not removed from this layout.
     */
    public void removeAppointment(MAFAppointmentView aView)
    {
      this.overlappig_views.remove(aView);
    }
}
