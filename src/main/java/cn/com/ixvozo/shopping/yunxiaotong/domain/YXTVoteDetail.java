/*
 * Empty domain class: it declares no fields, constructors or methods.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

public class YXTVoteDetail {

}
