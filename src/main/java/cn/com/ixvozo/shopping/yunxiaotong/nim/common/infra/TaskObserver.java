package cn.com.ixvozo.shopping.yunxiaotong.nim.common.infra;

/**
 * 任务观察者基类
 *
 */

public interface TaskObserver {

    /**
     * 任务执行进度回调
     *
     * @param task     任务
     * @param progress 进度
     */
    void onTaskProgress(Task task, Object[] progress);

    /**
     * 任务执行结果回调
     *
     * @param task   任务
     * @param result 结果
     */
    void onTaskResult(Task task, Object[] result);
}
