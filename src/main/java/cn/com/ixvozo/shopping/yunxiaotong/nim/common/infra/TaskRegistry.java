package cn.com.ixvozo.shopping.yunxiaotong.nim.common.infra;

import java.util.Collection;

/**
 * 任务注册器接口
 *
 */

public interface TaskRegistry {

    /**
     * 注册任务
     *
     * @param task 任务
     * @return 如果任务已经存在, 返回存在的任务
     */
    Task register(Task task);

    /**
     * 注销任务
     *
     * @param task 任务
     * @return 如果任务已经存在, 返回注册的任务
     */
    Task unregister(Task task);

    /**
     * 判断任务是否已经注册
     *
     * @param task 任务
     * @return true 已经注册 false 未注册
     */
    boolean registered(Task task);

    /**
     * 查询任务
     *
     * @param id 任务id
     * @return 任务
     */
    Task query(String id);

    /**
     * 查询全部任务
     *
     * @return 全体任务
     */
    Collection<Task> queryAll();

    /**
     * 已注册任务总数
     *
     * @return 注册总数
     */
    int count();
}
