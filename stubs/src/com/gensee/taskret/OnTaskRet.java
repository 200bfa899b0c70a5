// Stand-in for the Gensee SDK's com.gensee.taskret.OnTaskRet: the result callback of an SDK task.
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean ok, int code, String msg);
}
