package com.galbevel.tracemusic.core;

/**
 * Told of the account: login, registration, account values, credits and failures.
 */
public interface UsageListener {
    void onCreditsLow(long credits);

    void onAccountRequestCompleted(long requestId);

    void onAccountDetails(long requestId, String name, String value);

    void onLoginCompleted(long requestId, long userId);

    void onValueLoaded(long requestId, long value);

    void onAuthError(int errorCode);

    void onRequestFailed(long requestId, int errorCode);
}
