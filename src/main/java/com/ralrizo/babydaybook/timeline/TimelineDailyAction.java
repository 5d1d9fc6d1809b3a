/*
 * Holds one daily action's uid, type, start and end time and two counts in a plain object with
 * getters and setters for the timeline. The constructor taking a DailyAction copies all six
 * values; the four-argument one leaves both counts at 0.
 */
package com.ralrizo.babydaybook.timeline;

import com.ralrizo.babydaybook.data.models.DailyAction;

public class TimelineDailyAction {

  private String uid;
  private String daType;
  private long startMillis;
  private long endMillis;
  private int poo;
  private int hairWash;

  public TimelineDailyAction() {}

  /**
   * Sets only uid, type and the time span, so both counts keep their default of 0.
   */
  public TimelineDailyAction(String uid, String daType, long startMillis, long endMillis) {
    this.uid = uid;
    this.daType = daType;
    this.startMillis = startMillis;
    this.endMillis = endMillis;
  }

  public TimelineDailyAction(DailyAction dailyAction) {
    this.uid = dailyAction.getUid();
    this.daType = dailyAction.getType();
    this.startMillis = dailyAction.getStartMillis();
    this.endMillis = dailyAction.getEndMillis();
    this.poo = dailyAction.getPoo();
    this.hairWash = dailyAction.getHairWash();
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getDaType() {
    return daType;
  }

  public void setDaType(String daType) {
    this.daType = daType;
  }

  public long getStartMillis() {
    return startMillis;
  }

  public void setStartMillis(long startMillis) {
    this.startMillis = startMillis;
  }

  public long getEndMillis() {
    return endMillis;
  }

  public void setEndMillis(long endMillis) {
    this.endMillis = endMillis;
  }

  public int getPoo() {
    return poo;
  }

  public void setPoo(int poo) {
    this.poo = poo;
  }

  public int getHairWash() {
    return hairWash;
  }

  public void setHairWash(int hairWash) {
    this.hairWash = hairWash;
  }
}
