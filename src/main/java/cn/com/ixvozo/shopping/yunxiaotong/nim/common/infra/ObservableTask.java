/*
 * Gives a Task an observer list. Registered TaskObservers receive the progress and result arrays
 * that subclasses pass to the two notify methods, each forwarded with this task through the
 * internal TaskObservable.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.common.infra;

/**
 * 支持观察者模式的任务基类
 *
 */

public abstract class ObservableTask extends Task {

    // 内置观察者
    private TaskObservable observable = new TaskObservable();

    // 注册任务结果观察者
    public void registerObserver(TaskObserver observer) {
        observable.registerObserver(observer);
    }

    // 注消观察者
    public void unregisterObserver(TaskObserver observer) {
        observable.unregisterObserver(observer);
    }

    // 通知任务执行结果
    protected final void notifyTaskResult(Object[] result) {
        observable.onTaskResult(this, result);
    }

    // 通知任务执行过程
    protected final void notifyTaskProgress(Object[] progress) {
        observable.onTaskProgress(this, progress);
    }
}
