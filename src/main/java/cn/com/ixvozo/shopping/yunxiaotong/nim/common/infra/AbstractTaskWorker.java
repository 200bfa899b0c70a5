/*
 * Runs Task objects on an executor chosen per task and reports each outcome. Background tasks go
 * to the subclass's getTaskHost. TaskExecutor.IMMEDIATE_EXECUTOR is used when that returns null or
 * the task is not background. The callback is read when the task finishes, so it must be set
 * before then to be called.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.common.infra;

import java.util.concurrent.Executor;

public abstract class AbstractTaskWorker {

    // 任务执行后的回调
    public interface ExecuteCallback {

        void onExecuted(Task task, boolean success);
    }

    private ExecuteCallback executeCallback;

    // 设置任务执行回调
    public void setExecuteCallback(ExecuteCallback executeCallback) {
        this.executeCallback = executeCallback;
    }

    // 执行任务
    public void execute(Task task) {
        Executor executor = getExecutor(task);
        executor.execute(getRunnable(task));
    }

    // 实现由不同应用场景实现
    protected abstract Executor getTaskHost(Task task);

    // 获取任务执行体
    private final Executor getExecutor(Task task) {
        if (task.info.background) {
            Executor executor = getTaskHost(task);
            if (executor != null) {
                return executor;
            }
        }

        return TaskExecutor.IMMEDIATE_EXECUTOR;
    }

    // 获取任务Runnable
    private final Runnable getRunnable(final Task task) {
        return new Runnable() {
            @Override
            public void run() {
                // The boolean returned by schedule is passed to the callback as success.
                boolean success = task.schedule();
                if (executeCallback != null) {
                    executeCallback.onExecuted(task, success);
                }
            }
        };
    }
}
