// Stand-in for the Gensee SDK's com.gensee.entity.PayInfo: a payment request from the room. The app only passes it through listener signatures.
package com.gensee.entity;

public class PayInfo {
}
