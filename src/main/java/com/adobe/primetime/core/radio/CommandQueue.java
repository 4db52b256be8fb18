/*
 * Keeps a FIFO list and a running flag under the queue's lock. addCommand and resume both call
 * _drain, which lets only one caller become the runner. The runner takes commands through _next
 * until none is left to run, and _next then clears the flag. In delay mode the runner is a chain
 * of timer tasks, each one scheduling the next.
 */
package com.adobe.primetime.core.radio;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs commands one at a time in the order they were added. Without a delay they run at once on
 * the adding thread (a command added while another runs waits its turn); with a delay they run on
 * the queue's own timer thread, the given number of milliseconds apart. A suspended queue keeps its
 * commands until resume().
 */
public class CommandQueue {

    private final long _delay;
    private final LinkedList<Command> _commands = new LinkedList<>();
    private boolean _isSuspended;
    /**
     * True while a drain loop or timer chain owns the queue; any other caller only enqueues.
     */
    private boolean _isRunning = false;
    private boolean _isDestroyed = false;
    private Timer _timer;

    public CommandQueue(boolean suspended) {
        this(0, suspended);
    }

    public CommandQueue(long delay, boolean suspended) {
        _delay = delay;
        _isSuspended = suspended;
    }

    public void addCommand(Command command) {
        synchronized (this) {
            if (_isDestroyed) {
                return;
            }
            _commands.add(command);
        }
        _drain();
    }

    public void resume() {
        synchronized (this) {
            _isSuspended = false;
        }
        _drain();
    }

    public synchronized boolean isSuspended() {
        return _isSuspended;
    }

    public synchronized void cancelAllCommands() {
        _commands.clear();
    }

    public synchronized void destroy() {
        _isDestroyed = true;
        _commands.clear();
        if (_timer != null) {
            _timer.cancel();
        }
    }

    private void _drain() {
        synchronized (this) {
            // A command that adds a command from inside its run lands here with _isRunning set and
            // returns, so the outer loop runs the new one next instead of nesting.
            if (_isRunning || _isSuspended || _isDestroyed || _commands.isEmpty()) {
                return;
            }
            _isRunning = true;
        }
        if (_delay > 0) {
            // The first command runs at once on the timer thread. With a delay of 500, for
            // example, each later command runs 500 ms after the previous one finished.
            _scheduleNext(0);
            return;
        }
        Command next;
        while ((next = _next()) != null) {
            next.run();
        }
    }

    /**
     * The next command to run, or null (and the queue idle) when there is none to run now.
     */
    private synchronized Command _next() {
        // The flag is cleared in the same locked step that finds nothing to run, so a later
        // addCommand sees the queue idle and starts a new drain.
        if (_isSuspended || _isDestroyed || _commands.isEmpty()) {
            _isRunning = false;
            return null;
        }
        return _commands.removeFirst();
    }

    private synchronized void _stopTimerIfIdle() {
        if (!_isRunning && _timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    private synchronized void _scheduleNext(long delay) {
        if (_isDestroyed) {
            return;
        }
        if (_timer == null) {
            // Daemon thread, so a pending chain does not keep the process alive.
            _timer = new Timer("CommandQueue", true);
        }
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Command next = _next();
                if (next != null) {
                    next.run();
                    _scheduleNext(_delay);
                } else {
                    _stopTimerIfIdle();
                }
            }
        }, delay);
    }
}
