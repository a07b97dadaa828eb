/*
 * Runnable that makes one call on the client's store service and completes a task. An info request
 * sets result to the AppUpdateInfo built by toUpdateInfo. A complete request sets result to null.
 * A RuntimeException is logged with the call name and package and set on source, not on result.
 * The trySet calls leave a task that is already complete unchanged.
 */
package app.update;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One request to the store's update service: the update info for a package, or completing a
 * downloaded update. Which one follows from the constructor's argument order. A failure is
 * logged and reported to {@code source}.
 */
final class UpdateRequest implements Runnable {

    final PlayCoreClient client;
    final TaskCompletionSource source;
    final TaskCompletionSource result;
    final String packageName;
    final boolean completeUpdate;

    /**
     * Putting packageName before result selects the update-info request.
     */
    UpdateRequest(PlayCoreClient client, TaskCompletionSource source, String packageName, TaskCompletionSource result) {
        this(client, source, result, packageName, false);
    }

    /**
     * Putting result before packageName selects completing a downloaded update.
     */
    UpdateRequest(PlayCoreClient client, TaskCompletionSource source, TaskCompletionSource result, String packageName) {
        this(client, source, result, packageName, true);
    }

    private UpdateRequest(PlayCoreClient client, TaskCompletionSource source, TaskCompletionSource result,
                          String packageName, boolean completeUpdate) {
        this.client = client;
        this.source = source;
        this.result = result;
        this.packageName = packageName;
        this.completeUpdate = completeUpdate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            if (completeUpdate) {
                client.service.completeUpdate(packageName);
                result.trySetResult(null);
            } else {
                Bundle answer = client.service.requestUpdateInfo(packageName);
                result.trySetResult(client.toUpdateInfo(answer, packageName));
            }
        } catch (RuntimeException error) {
            PlayCoreClient.logger.logErrorWithThrowable(error, completeUpdate ? "completeUpdate(%s)" : "requestUpdateInfo(%s)", packageName);
            // The failure goes to source, and result stays uncompleted.
            source.trySetException(error);
        }
    }
}
