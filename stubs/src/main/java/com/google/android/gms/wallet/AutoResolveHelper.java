// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, which no registry serves).
// When the task ends it sends the activity its result for requestCode: RESULT_OK with the
// payment data, or RESULT_ERROR when there is none.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {}

    public static <T extends AutoResolvableResult> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, done -> {
            Intent data = new Intent();
            int resultCode = RESULT_ERROR;
            if (done.isSuccessful() && done.getResult() != null) {
                done.getResult().putIntoIntent(data);
                resultCode = Activity.RESULT_OK;
            }
            try {
                activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT).send(resultCode);
            } catch (PendingIntent.CanceledException e) {
                // The activity is gone: nobody is left to take the result.
            }
        });
    }
}
