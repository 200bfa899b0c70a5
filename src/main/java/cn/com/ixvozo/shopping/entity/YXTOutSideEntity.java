/*
 * Plain data holder for an outing record, a date string and an address string, exposed through
 * getters and setters that do no checks.
 */
package cn.com.ixvozo.shopping.entity;

/**
 * 外出描述信息实体
 */
public class YXTOutSideEntity {

  private String outSideDate;
  private String address;

  public String getOutSideDate() {
    return outSideDate;
  }

  public void setOutSideDate(String outSideDate) {
    this.outSideDate = outSideDate;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }
}
