// Stand-in for the Gensee SDK's com.gensee.entity.QAMsg. The app only passes it through listener signatures.
package com.gensee.entity;

public class QAMsg {
}
