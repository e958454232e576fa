package com.cynedor;

/**
 * Implements a task that refreshes the views of its target.
 */
class RefreshTask implements Runnable {

  private final AppConstants target;

  /**
   * Instantiates the object.
   *
   * @param target the target of the posted event.
   */
  RefreshTask(AppConstants target) {
    this.target = target;
  }

  /**
  * Refreshes the views of the target.
  */
  public void run() {
    AppConstants.getViews(target).refresh();
  }

}
