package app.patch.pipeline;

/**
 * Called from worker threads. Codes: -48/-49 deflate/inflate length mismatch, -51/-50
 * deflate/inflate exception, -59 "No space".
 */
public interface PatchListener {
    /**
     * Called after a deflate task finished
     *
     * @param progress the already finished task count
     */
    void onProgress(int progress);

    /**
     * Called after an inflate task finished
     *
     * @param completedTasks the already finished task count
     */
    void onDone(int completedTasks);

    /**
     * Called when errors occurred
     *
     * @param statusCode integer status code for error
     * @param errorMsg   detail error message
     */
    void onError(int statusCode, String errorMsg);
}
