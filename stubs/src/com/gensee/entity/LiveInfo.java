// Stand-in for the Gensee SDK's com.gensee.entity.LiveInfo: the live room's details. The app only passes it through listener signatures.
package com.gensee.entity;

public class LiveInfo {
}
