/*
 * Forwards Aria download callbacks to the DownloadUtil passed to setListener: completion goes to
 * taskComplete and failure to taskFail, and the failure's exception is not passed on.
 */
package com.valrera.android.xsbusi.view.task;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadUtil$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadUtil obj;

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task);
  }

  /**
   * The cast requires a DownloadUtil; any other type throws ClassCastException.
   */
  @Override public void setListener(Object obj) {
    this.obj = (DownloadUtil) obj;
  }
}
