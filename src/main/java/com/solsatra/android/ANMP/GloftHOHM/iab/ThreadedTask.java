/*
 * Runs runTask on a new thread. When execute was given a context, it then posts onResult or
 * onCancelled to that activity's UI thread. onPrepare runs synchronously on the caller's thread
 * before the worker starts.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class ThreadedTask
{
  private boolean cancelled = false;

  private Context context = null;

  protected abstract Integer runTask(Bundle args);

  protected void onPrepare()
  {
  }

  public final void execute(final Bundle args, Context context)
  {
    // A non-null context must be an Activity, because notifyResult casts it.
    this.context = context;
    // Runs on the calling thread before the worker thread starts.
    onPrepare();
    new Thread(new Runnable() {
        public void run() {
          int result = runTask(args).intValue();
          ThreadedTask.this.notifyResult(Integer.valueOf(result));
        }
      }).start();
  }

  // Delivers the result on the UI thread; nothing is delivered without a context.
  private void notifyResult(final Integer result)
  {
    if (this.context == null)
      return;
    Activity activity = (Activity)this.context;
    activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            // Exceptions from onResult or onCancelled are caught, so they cannot escape the
            // UI-thread Runnable.
            if (ThreadedTask.this.cancelled)
              ThreadedTask.this.onCancelled();
            else
              ThreadedTask.this.onResult(result);
          } catch (Exception e) {
          }
        }
      });
  }

  protected void onCancelled()
  {
  }

  protected void onResult(Integer result)
  {
  }
}
