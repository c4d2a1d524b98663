package com.evrovan.toptennews.main.model;

/**
 * Marks the party a task list reports to; the list offers the face-to-face invite only while one
 * is set.
 */
public interface TaskInfo {
}
