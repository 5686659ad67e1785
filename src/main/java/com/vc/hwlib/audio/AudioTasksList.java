package com.vc.hwlib.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.vc.app.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List for asynchronous audio device action with task dispatcher of one bound handler.
 */
abstract class AudioTasksList {

    /**
     * addTask delay value: the task waits for the tasks ahead of it.
     */
    public static final int AFTER_PREV = -1;

    /**
     * addTask delay value: the task counts as started at once, and its timeout begins immediately.
     */
    public static final int ALREADY_RUNNING = 0;

    private static final String TAG = "AudioTasksList";

    /**
     * Read once, when the class is initialized.
     */
    private static final boolean PRINT_LOG = App.getConfig().isDebug;

    private List<AudioDevTask> m_taskList = new ArrayList<>();

    private Handler m_handler;

    /**
     * Tag for tasks added after nextChain(); clearChain removes one chain. clearTaskList resets it
     * to 0.
     */
    private int m_chainNum;

    /**
     * Holds the task that a posted runnable belongs to.
     */
    private class RunDelayedBase {

        public final AudioDevTask task;

        RunDelayedBase(AudioDevTask task) {
            this.task = task;
        }

    }

    private class RunDelayed extends RunDelayedBase implements Runnable {

        RunDelayed(AudioDevTask task) {
            super(task);
        }

        @Override
        public void run() {
            taskStart(task);
        }

    }

    private class TaskTimeout extends RunDelayedBase implements Runnable {

        TaskTimeout(AudioDevTask task) {
            super(task);
        }

        @Override
        public void run() {
            taskTimeout(task);
        }

    }

    AudioTasksList(Looper looper) {
        m_handler = new Handler(looper);
        m_chainNum = 0;
    }

    /**
     * Posts with this list as the token so that clearTaskList can cancel every pending start and
     * timeout.
     */
    private final void scheduleTask(Runnable task, long launchTime) {
        m_handler.postAtTime(task, this, launchTime);
    }

    private final void setTimeoutState(AudioDevTask task, long launchTime) {
        task.stateTimeout();
        task.setTime(launchTime);
        scheduleTask(new TaskTimeout(task), launchTime);
    }

    /**
     * Starts the task, then keeps starting later head tasks that are ready and finish during
     * onTaskStart. Stops at a task still running, or once one is left pending with its timeout.
     */
    private final void taskStart(AudioDevTask task) {
        boolean bStop = false;
        do {
            // A delayed start for a task already removed does nothing, and control moves to the
            // head task.
            if (m_taskList.contains(task)) {
                if (task.isRunning()) {
                    bStop = true;
                } else if (!task.isIdle() && !task.isReadyToRun()) {
                    // Only IDLE or READY_TO_RUN tasks may start.
                    throw new IllegalStateException("Task state " + task.getState());
                } else {
                    task.stateRunning();
                    task.setStartTime(SystemClock.uptimeMillis());

                    // The callback may remove the task, for example by popTask when the action
                    // completes synchronously.
                    onTaskStart(task);

                    if (!m_taskList.contains(task)) {
                        // task finished while starting, go on with the next one
                        bStop = false;
                    } else {
                        long time = task.getTime();
                        // A queued task needs a positive timeout, or it could block the list
                        // forever.
                        if (0 >= time) {
                            throw new IllegalStateException("Task without timeout is in queue. Is input: "
                                    + task.isInput() + " devId:" + task.getDeviceId());
                        } else {
                            setTimeoutState(task, SystemClock.uptimeMillis() + time);
                        }
                        bStop = true;
                    }
                }
            }

            if (bStop || m_taskList.isEmpty()) {
                return;
            }
            task = m_taskList.get(0);
        } while (task.isReadyToRun());
    }

    /**
     * Removes the expired task, if still queued, and lets the next ready task start.
     */
    private final void taskTimeout(AudioDevTask task) {
        if (m_taskList.remove(task)) {
            onTaskTimeout(task);
        } else {
            if (PRINT_LOG) {
                Log.i(TAG, "taskTimeout() for absent " + task);
            }
        }
        this.checkHeadTask();
    }

    protected abstract void onTaskStart(AudioDevTask task);

    protected abstract void onTaskTimeout(AudioDevTask task);

    /**
     * @param task: task to add to list
     * @param delay
     *            (in ms): start delay of this task. If 0 task instantly starts, if prev task in chain here don't
     *            wait and instantly start this task, if it's -1 after prev task in chain this task don't run
     *            after this timeout but wait till prev task finishes
     * @param timeout
     *            - timeout before this task will be removed from list and next task can start
     *
     * NOTE if delay = 0, then add task will create task ALREADY_RUNNING, else
     * if delay = -1, then task will be created as READY_TO_RUN,
     * else task will be created as IDLE and will start after delay.
     */
    public final void addTask(AudioDevTask task, int delay, long timeout) {
        if (PRINT_LOG) {
            Log.i(TAG,
                    "Adding task " + task
                            + (delay == ALREADY_RUNNING ? " ALREADY_RUNNING"
                                    : (delay == AFTER_PREV ? " AFTER_PREV" : "delay " + delay)) + " timeout " + timeout);
        }

        // Rejects a second start action while another start action is at the head of the list.
        if (task.isActionStart() && hasTask() && getTask().isActionStart()) {
            throw new IllegalStateException("Task in stack: " + getTask());
        }

        m_taskList.add(task);
        // Stamps the current chain, so clearChain can later remove this task as a group.
        task.setChain(m_chainNum);

        long time = SystemClock.uptimeMillis();

        // The timeout is scheduled now as an absolute time. The other branches store the relative
        // timeout, which taskStart turns into an absolute time.
        if (delay == ALREADY_RUNNING) {
            task.setStartTime(time);
            setTimeoutState(task, time + timeout);
            return;
        }

        if (delay > 0) {
            task.stateIdle();
            this.scheduleTask(new RunDelayed(task), time + delay);
        } else if (delay == AFTER_PREV) {
            task.stateReadyToRun();
        } else {
            // Only positive delays, 0 and -1 are accepted.
            throw new IllegalStateException("delay = " + delay);
        }
        task.setTime(timeout);
    }

    /**
     * @return true if there's top task, false otherwise
     */
    public final boolean checkHeadTask() {
        // Only a READY_TO_RUN head task is started here; an IDLE head task waits for its own
        // delayed start.
        if (hasTask()) {
            AudioDevTask task = m_taskList.get(0);
            if (task.isReadyToRun()) {
                // run this task and return whether the list still has a task
                taskStart(task);
                return hasTask();
            } else {
                if (PRINT_LOG) {
                    Log.i(TAG, "checkHeadTask(): not run. current task " + task);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes queued tasks only; their posted callbacks stay and find no matching task when they
     * run.
     */
    public final void clearChain(int chainNum) {
        for (Iterator<AudioDevTask> itr = m_taskList.iterator(); itr.hasNext();) {
            if (itr.next().getChain() == chainNum) {
                itr.remove();
            }
        }
    }

    /**
     * Also cancels every posted start and timeout, and resets the chain counter.
     */
    public final void clearTaskList() {
        m_taskList.clear();
        m_handler.removeCallbacksAndMessages(AudioTasksList.this);
        m_chainNum = 0;
    }

    /**
     * @return task at the top of a list or null
     */
    public final AudioDevTask getTask() {
        return m_taskList.isEmpty() ? null : m_taskList.get(0);
    }

    public final boolean hasTask() {
        return !m_taskList.isEmpty();
    }

    public final int nextChain() {
        return ++m_chainNum;
    }

    /**
     * @return task from top of the list or null
     */
    public final AudioDevTask popTask() {
        if (m_taskList.isEmpty()) {
            return null;
        }
        AudioDevTask task = m_taskList.remove(0);
        if (PRINT_LOG) {
            Log.i(TAG, "Pop task " + task);
        }
        return task;
    }

    /**
     * Pops top task and returns it if it matches action
     */
    public final AudioDevTask popTask(AudioDevTask.Action action) {
        // Only the head task is checked; matching tasks further down are left in place.
        if (!m_taskList.isEmpty() && m_taskList.get(0).getAction() == action) {
            return popTask();
        }
        return null;
    }

    /**
     * Removes tasks with given action and direction.
     */
    public final void removeTasks(AudioDevTask.Action action, int direction) {
        for (Iterator<AudioDevTask> itr = m_taskList.iterator(); itr.hasNext();) {
            AudioDevTask task = itr.next();
            if (task.getAction() == action && task.getDirection() == direction) {
                itr.remove();
            }
        }
    }

}
