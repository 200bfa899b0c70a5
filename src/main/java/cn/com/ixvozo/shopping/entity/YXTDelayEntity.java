/*
 * Plain data holder pairing a date string with an integer delay, read and written only through its
 * getters and setters.
 */
package cn.com.ixvozo.shopping.entity;

public class YXTDelayEntity {

  private String delayDate;
  private int delayTime;

  public String getDelayDate() {
    return delayDate;
  }

  public void setDelayDate(String delayDate) {
    this.delayDate = delayDate;
  }

  public int getDelayTime() {
    return delayTime;
  }

  public void setDelayTime(int delayTime) {
    this.delayTime = delayTime;
  }

}
