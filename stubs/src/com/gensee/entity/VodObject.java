// Stand-in for the Gensee SDK's com.gensee.entity.VodObject. The app only passes it through listener signatures.
package com.gensee.entity;

public class VodObject {
}
