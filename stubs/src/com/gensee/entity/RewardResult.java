// Stand-in for the Gensee SDK's com.gensee.entity.RewardResult: the result of a reward (red bag). The app only passes it through listener signatures.
package com.gensee.entity;

public class RewardResult {
}
