/*
 * Runs a scene's actions one at a time until one of them starts. start checks that no round is
 * running, that actions exist and that today's total is under the configured limit. It then finds
 * the action used last time, sorts by priority and walks the list from loopIndex. A started action
 * ends the round with success, and a failed one moves to the next. The last-used action is skipped
 * in the pass and tried once at the end. The outcome goes to the single-use callback set by
 * setCallback.
 */
package app.filetask;

import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.SceneDismissStats;
import com.pelvorix.android.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneScheduler implements SceneRunner {
    /**
     * The lock is static, so every scheduler subclass and the ScanScene callback synchronize on
     * one object.
     */
    protected static final Object lock = new Object();
    protected final List<SceneActionItem> actions = new ArrayList<SceneActionItem>();
    /**
     * Holds the action matching the last recorded action type; it is skipped in the normal pass,
     * run once as a fallback, and cleared by reset.
     */
    protected SceneActionItem lastAction;
    /**
     * Index of the action being tried in the current round; reset returns it to 0.
     */
    protected volatile int loopIndex = 0;
    protected volatile boolean running = false;
    /**
     * Guards the fallback, so the last action is retried at most once per round.
     */
    protected volatile boolean retried = false;
    protected volatile boolean inApp;
    protected int sceneType;
    protected int priority;
    /**
     * Receives one result per round and is cleared after it fires, so it must be set again before
     * each start.
     */
    protected SceneCallback callback;

    public SceneScheduler(int sceneType) {
        // Schedulers built without a priority get 5.
        this(sceneType, 5);
    }

    public SceneScheduler(int sceneType, int priority) {
        this.sceneType = sceneType;
        this.priority = priority;
    }

    private void runAction(final SceneActionItem action, final boolean inApp) {
        // A callback is attached only once; later runs reuse it, and it reads the current inApp
        // field of the round.
        if (action.getCallback() == null) {
            action.setCallback(new SceneCallback() {
                @Override
                public void onResult(boolean started) {
                    // Results are handled under the shared lock; success resets the round before
                    // reporting true, and failure moves on with the round's inApp value.
                    synchronized (lock) {
                        AppLog.d("========end " + "循环第" + loopIndex + "次，dotype为 " + action.getActionType());
                        if (started) {
                            reset();
                            finish(true);
                        } else {
                            advance(SceneScheduler.this.inApp);
                        }
                    }
                }
            });
        }
        action.run(inApp);
    }

    private void finish(boolean started) {
        if (callback != null) {
            callback.onResult(started);
            callback = null;
        }
    }

    private void runNext(boolean inApp) {
        // When the index is past the end this guard only resets and does not call finish; failure
        // is reported from advance.
        if (loopIndex >= actions.size()) {
            reset();
            return;
        }
        SceneActionItem action = actions.get(loopIndex);
        if (action == null) {
            advance(inApp);
            return;
        }
        AppLog.d("========start " + "循环第" + loopIndex + "次，dotype为 " + action.getActionType());
        // The last-used action is skipped here so other actions get a turn first; whether two
        // items are equal depends on SceneActionItem.equals.
        if (action.equals(lastAction)) {
            AppLog.d("========过滤掉了，dotype为 " + action.getActionType());
            advance(inApp);
            return;
        }
        runAction(action, inApp);
    }

    private void advance(boolean inApp) {
        // Example: with three actions and lastAction at index 0, index 0 is skipped and failures
        // at 1 and 2 push loopIndex to 3, so lastAction runs once with retried set; if it also
        // fails, advance runs again, finds retried true and reports false.
        ++loopIndex;
        if (loopIndex >= actions.size()) {
            if (lastAction != null && !retried) {
                AppLog.d("========循环完毕，没有可用的do，试一试上一次显示的do");
                retried = true;
                runAction(lastAction, inApp);
                return;
            }
            reset();
            finish(false);
            return;
        }
        runNext(inApp);
    }

    private void reset() {
        // Clears the round state but keeps the action list and callback; Java monitors are
        // reentrant, so callers already holding the lock can call this.
        synchronized (lock) {
            running = false;
            retried = false;
            loopIndex = 0;
            lastAction = null;
        }
    }

    /**
     * Hook for subclasses to register their triggers; the base does nothing.
     */
    public void onStart() {

    }


    /**
     * 设置Scene运行回调
     */
    public void setCallback(SceneCallback callback) {
        this.callback = callback;
    }

    /**
     * 添加Scene的执行动作
     */
    public void addAction(SceneActionItem action) {
        synchronized (lock) {
            // Actions with a type of 0 or less are rejected. Each accepted action is stamped with
            // this scheduler's scene type, and an action already in the list by equals is not
            // added again.
            if (action == null || action.getActionType() <= 0) {
                SceneLogger.log("scene action is null or scene action type is empty");
                return;
            }
            action.setSceneType(sceneType);
            if (!actions.contains(action)) {
                actions.add(action);
            }
        }
    }

    /**
     * 开始Scene的执行动作
     */
    public void start() {
        synchronized (lock) {
            // A start while a round is running is answered with false right away through the
            // current callback, which finish then clears.
            if (running) {
                AppLog.d("========scene 正在执行");
                finish(false);
                return;
            }

            //scene执行为空
            if (actions.isEmpty()) {
                finish(false);
                return;
            }

            //记录当前是否在app内
            inApp = LockPrefs.isInApp();
            AppLog.d("=======" + (inApp ? "in app" : "out app"));

            //检查场景的每日上限
            if (!checkDailyLimit()) {
                finish(false);
                return;
            }

            //找到上一次执行过的Action
            findLastAction();
            //排序
            sortActions();

            running = true;
            runNext(inApp);
        }
    }

    /**
     * 开始指定的Action
     */
    public void startAction(int sceneActionType) {
        synchronized (lock) {
            if (running) {
                AppLog.d("========scene 正在执行");
                finish(false);
                return;
            }
            // Runs exactly one action by type, bypassing the daily limit, the last-action skip and
            // sorting; an unknown type clears running and reports false.
            running = true;
            final SceneActionItem action = findAction(sceneActionType);
            if (action != null) {
                // This callback is cleared once it fires, so runAction attaches its own on a later
                // round.
                action.setCallback(new SceneCallback() {
                    @Override
                    public void onResult(boolean started) {
                        action.setCallback(null);
                        finish(started);
                        running = false;
                    }
                });
                action.run(LockPrefs.isInApp());
            } else {
                running = false;
                finish(false);
            }
        }
    }

    /**
     * 根据优先级排序
     */
    protected void sortActions() {
        // Sorts by descending priority, e.g. priorities 3, 8, 5 become 8, 5, 3; Collections.sort
        // is stable, so equal priorities keep their insertion order.
        Collections.sort(actions, new Comparator<SceneActionItem>() {
            @Override
            public int compare(SceneActionItem action1, SceneActionItem action2) {
                return action2.getPriority() - action1.getPriority();
            }
        });
    }

    /**
     * 找到执行动作
     * @return 返回执行动作
     */
    @Override
    public SceneActionItem findAction(int type) {
        synchronized (lock) {
            // Type 0 never matches; otherwise the first action in list order with that type is
            // returned.
            if (type == 0) {
                return null;
            }
            for (SceneActionItem item : actions) {
                if (item.getActionType() == type) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * 删除Scene的指定的执行动作
     */
    public void removeAction(int type) {
        synchronized (lock) {
            if (type == 0) {
                return;
            }
            // Builds a probe item with this scene type, the given type and priority 5, and removes
            // the first list element equal to it, so what matches depends on
            // SceneActionItem.equals.
            SceneActionItem item = new SceneActionItem(sceneType, type, 5);
            actions.remove(item);
        }
    }

    /**
     * 根据最后一次执行类型找到最后一次执行动作
     */
    protected void findLastAction() {
        // If no action has the stored type, lastAction is left unchanged.
        final int lastType = SceneHistory.getLastActionType();
        AppLog.d("==============" + " LastType " + lastType);
        for (SceneActionItem item : actions) {
            if (lastType == item.getActionType()) {
                lastAction = item;
                break;
            }
        }
    }

    /**
     * 检查场景的每日上限
     * @return 满足每日上限，返回true，否则返回false
     */
    protected boolean checkDailyLimit() {
        final int total = SceneHistory.getTodayCount();
        AppLog.d("==============Scene当前总次数： " + total);

        SceneConfig config = SceneStatsManager.getInstance().getSettings().config;

        // A limit of -1 means no limit; otherwise, e.g. with a limit of 5, once today's count
        // reaches 5 every further start is refused and reported to SceneDismissStats.
        if (config.dailyTotalLimit != -1 && total >= config.dailyTotalLimit) {
            AppLog.d("==============Scene每天总次数不满足");
            SceneDismissStats.report(sceneType, 19);
            return false;
        }

        return true;
    }

    /**
     * 获取当前Scene类型
     */
    public int getSceneType() {
        return sceneType;
    }

    public int getPriority() {
        return priority;
    }
}
