package com.evvotra.callbacks;

/**
 * Callback for the outcome of an operation.
 */
public interface Callback {

    /**
     * Invoked when the operation has completed.
     */
    public default void onComplete() {
    }

    /**
     * Invoked when the operation fails.
     */
    public default void onFailure() {
    }

    /**
     * Invoked when the requested permissions are granted; the same as onComplete unless overridden.
     */
    public default void onGranted() {
        onComplete();
    }

    /**
     * Invoked when a requested permission is denied; the same as onFailure unless overridden.
     */
    public default void onDenied() {
        onFailure();
    }

}
