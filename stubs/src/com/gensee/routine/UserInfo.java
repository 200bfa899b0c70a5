// Stand-in for the Gensee SDK's com.gensee.routine.UserInfo: a person in a live room. The app only passes it through
// listener signatures.
package com.gensee.routine;

public class UserInfo {
}
