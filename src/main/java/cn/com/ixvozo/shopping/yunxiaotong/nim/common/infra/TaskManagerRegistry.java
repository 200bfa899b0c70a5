/*
 * Tracks every TaskManager through weak references, so registering does not keep managers alive.
 * It lets the app shut them all down and wait for running tasks to drain. waitAll shuts each
 * manager down, then polls idle() on a shared handler until no manager reports tasks or the retry
 * limit runs out.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.common.infra;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理器注册器
 *
 */

public class TaskManagerRegistry {

    private static List<WeakReference<TaskManager>> managers = new ArrayList<WeakReference<TaskManager>>();

    public static void register(TaskManager manager) {
        synchronized (managers) {
            managers.add(new WeakReference<TaskManager>(manager));
        }
    }

    // 等待任务执行完成
    public static void waitAll(final Context context, final Runnable done, final int max, final int interval) {
        // Shuts managers down but keeps them registered, so idle() still counts their running
        // tasks.
        cancelAll(false); // 禁止任务重调度

        Handlers.sharedHandler(context).postDelayed(new Runnable() {

            int count;

            @Override
            public void run() {
                // idle() short-circuits, so count only rises on busy checks; with max 3 and
                // interval 100, checks run at 100, 200, 300 and 400, and done runs by the fourth
                // at the latest.
                if (idle() || count++ >= max) {
                    done.run();
                } else {
                    Handlers.sharedHandler(context).postDelayed(this, interval);
                }
            }

        }, interval);
    }

    private static void cancelAll(boolean exit) {
        synchronized (managers) {
            for (int i = 0; i < managers.size(); i++) {
                TaskManager manager = managers.get(i).get();
                if (manager != null) {
                    manager.shutdown();
                } else {
                    // A cleared reference is removed and i is decremented, so the next entry, now
                    // shifted into slot i, is not skipped.
                    managers.remove(i--);
                }
            }

            if (exit) {
                managers.clear();
            }
        }
    }

    // 检查所有任务执行完成
    private static boolean idle() {
        synchronized (managers) {
            for (int i = 0; i < managers.size(); i++) {
                TaskManager manager = managers.get(i).get();
                if (manager != null) {
                    if (manager.count() > 0) {
                        return false;
                    }
                } else {
                    managers.remove(i--);
                }
            }
        }
        return true;
    }
}
