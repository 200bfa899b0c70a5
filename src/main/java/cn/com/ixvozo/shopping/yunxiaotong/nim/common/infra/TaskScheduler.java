package cn.com.ixvozo.shopping.yunxiaotong.nim.common.infra;

/**
 * 任务调度器接口
 *
 */

public interface TaskScheduler {

    /**
     * 调度任务
     *
     * @param background 是否在后台执行
     * @param id         任务id
     * @param task       任务
     * @param args       实现自定义任务执行方法所需参数
     * @return 任务
     */
    Task schedule(boolean background, String id, Task task, Object... args);

    /**
     * 重调度已存在的任务
     *
     * @param task 任务
     */
    void reschedule(Task task);

    /**
     * 查询调度任务
     *
     * @param id 任务id
     * @return 调度任务
     */
    Task scheduled(String id);

    /**
     * 停止已存在的任务
     *
     * @param task 任务
     */
    void unschedule(Task task);

    /**
     * 停止全部任务
     */
    void cancelAll();

    /**
     * 已调度任务总数
     *
     * @return 调度总数
     */
    int count();

}
