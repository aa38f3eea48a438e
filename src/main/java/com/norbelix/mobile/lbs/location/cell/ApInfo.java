/*
 * Holds one Wi-Fi access point observation: its BSSID, SSID, signal value, connected flag and
 * elapsed-realtime timestamp. The sort order puts the connected AP first and then higher signal
 * values.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.os.SystemClock;

import java.util.Date;

public class ApInfo implements Comparable<ApInfo>{
  private long timestamp;
  private boolean connected;
  private float signal = 0;
  protected String bssid;
  protected String ssid = null;

  protected boolean valid = true;

  /**
   * check if AP is valid
   * 
   * @return whether the AP is marked valid
   */
  public boolean isValid(){
    return valid;
  }

  /**
   * Returns false for the placeholder levels -1, Integer.MAX_VALUE and 0x0fffffff.
   */
  public static boolean isValidLevel(int signal){
    return (signal != -1 && signal != Integer.MAX_VALUE && signal != 0x0fffffff);
  }
  
  public void setSignal(int sig){
    this.signal = sig;
  }

  /**
   * @return the timestamp of the AP in elapsed-realtime milliseconds
   */
  public long getTimestamp(){
    return timestamp;
  }

  public void setTimestamp(long timestamp){
    this.timestamp = timestamp;
  }
  
  @Override
  public int compareTo(ApInfo ap){
    if(connected != ap.connected){
      return (connected ? -1 : 1);
    }else{
      // The float difference is truncated before negation. For example, signals -40 and -70 give
      // -(int)(30) = -30, so -40 sorts earlier. Differences smaller than 1 truncate to 0 and count
      // as equal.
      return -(int) (signal - ap.signal);
    }
  }
  
  public void setConnected(boolean connected){
    this.connected = connected;
  }
  
  public double[] getCoordinates(){
    return null;
  }
  
  public String getBssid(){
    return bssid;
  }
  
  public String getKey(){
    return bssid + "," + getLevel();
  }
  
  public String getSsid(){
    return ssid;
  }
  
  public int getLevel(){
    // The level is the signal's magnitude, so -65 gives 65. getKey joins it to the BSSID as bssid
    // + ",65".
    return (int)Math.abs(signal);
  }
  
  
  @Override
  public String toString(){
    long now = System.currentTimeMillis();
    long elapsedRealtime = SystemClock.elapsedRealtime();
    // Converts the elapsed-realtime timestamp to wall-clock time by adding the current offset
    // between the two clocks before formatting it as a Date.
    long timeStamp = now - elapsedRealtime + timestamp;
    String createTime = new java.util.Date(timeStamp).toString();
    return "id:" + bssid + ",signal:" + (int) signal + ",time:" + createTime + ",name:" + ssid;
  }
}
