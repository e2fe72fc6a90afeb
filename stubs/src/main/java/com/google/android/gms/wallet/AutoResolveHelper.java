// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, which no registry serves).
// When the task ends it hands the activity its result for requestCode, as Android hands an
// activity result to onActivityResult: RESULT_OK with the payment data, or RESULT_ERROR when
// there is none.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {}

    public static <T extends AutoResolvableResult> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        // Unlike the real helper, this never starts a resolution screen for a failed task.
        task.addOnCompleteListener(activity, done -> {
            Intent data = new Intent();
            int resultCode = RESULT_ERROR;
            if (done.isSuccessful() && done.getResult() != null) {
                done.getResult().putIntoIntent(data);
                resultCode = Activity.RESULT_OK;
            }
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod(
                        "onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
