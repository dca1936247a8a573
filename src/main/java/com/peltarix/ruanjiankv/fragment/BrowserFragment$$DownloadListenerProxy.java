/*
 * Passes download callbacks on to a BrowserFragment: setListener stores the fragment, and after
 * that running-task and completed-task events go to its running and taskComplete methods.
 */
package com.peltarix.ruanjiankv.fragment;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

 public final class BrowserFragment$$DownloadListenerProxy  extends AptNormalTaskListener<DownloadTask> {

  private BrowserFragment obj;

  @Override public void onTaskComplete(com.arialyy.aria.core.task.DownloadTask task ) {
    obj.taskComplete(task);
  }



  @Override public void onTaskRunning(com.arialyy.aria.core.task.DownloadTask task ) {
    obj.running(task);
  }

  @Override
  public void setListener(Object obj) {
    this.obj = (BrowserFragment) obj;
  }
}
