/*
 * Stores per-key timestamps in the private "Event_DB" shared preferences and tells whether an
 * event is due again. isEventDue reads a key through getEventTime and compares its age with an
 * interval, while markEventTime and saveEventTime write a time back with a synchronous commit.
 */
package com.pelvorix.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

public class EventTimestamps
{
  public static long getEventTime(String key)
  {
    SharedPreferences prefs = FexApplication.getInstance().getSharedPreferences("Event_DB", Context.MODE_PRIVATE);
    try
    {
      long time = prefs.getLong(key, 0L);
      return time;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // If the key holds a String, getLong throws, so the text is parsed instead; any further
      // failure gives 0.
      try
      {
        long time = Long.parseLong(prefs.getString(key, String.valueOf(0L)));
        return time;
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
    }
    return 0L;
  }

  public static boolean isDailyEventDue(String key)
  {
    return isEventDue(key, 86400000L);
  }

  public static boolean isEventDue(String key, long interval)
  {
    long time = getEventTime(key);
    // A time of 0 means never recorded, so the event is due; with the daily interval, a mark 25
    // hours old is due.
    return (System.currentTimeMillis() - time > interval) || (time == 0L);
  }

  public static void markEventTime(String key)
  {
    saveEventTime(key, System.currentTimeMillis());
  }

  public static void saveEventTime(String key, long time)
  {
    SharedPreferences.Editor editor = FexApplication.getInstance().getSharedPreferences("Event_DB", Context.MODE_PRIVATE).edit();
    editor.putLong(key, time);
    editor.commit();
  }
}
