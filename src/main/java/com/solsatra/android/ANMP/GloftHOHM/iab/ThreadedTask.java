package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class ThreadedTask
{
  private boolean cancelled = false;

  private Context context = null;

  protected abstract Integer runTask(Bundle paramBundle);

  protected void onPrepare()
  {
  }

  /**
   * The context is stored and onPrepare runs on the caller's thread before runTask starts on a new
   * thread.
   */
  public final void execute(final Bundle param, Context paramContext)
  {
    this.context = paramContext;
    onPrepare();
    new Thread(new Runnable() {
        public void run() {
          int i = runTask(param).intValue();
          ThreadedTask.this.notifyResult(Integer.valueOf(i));
        }
      }).start();
  }

  // Delivers the result on the UI thread; nothing is delivered without a context.
  private void notifyResult(final Integer paramInteger)
  {
    if (this.context == null)
      return;
    // The context must be an Activity, or this cast throws on the worker thread.
    Activity localActivity = (Activity)this.context;
    localActivity.runOnUiThread(new Runnable() {
        public void run() {
          // Exceptions thrown by onResult or onCancelled are swallowed here.
          try {
            if (ThreadedTask.this.cancelled)
              ThreadedTask.this.onCancelled();
            else
              ThreadedTask.this.onResult(paramInteger);
          } catch (Exception localException) {
          }
        }
      });
  }

  protected void onCancelled()
  {
  }

  protected void onResult(Integer paramInteger)
  {
  }
}
