/*
 * Returns a pseudo-random id from 0 to 9999; the given username is stored but does not affect the
 * result.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import java.util.Random;

public class IDmaker {
  private String username;

  public int getId(String username) {
    this.username=username;
    Random ran=new Random();
    int id=ran.nextInt(10000);
    return id;
  }
}
