package com.tencent.qgame.component.utils.thread;

/**
 * Listener a Job keeps for its thread pool.
 */
public interface IThreadListener {
}
