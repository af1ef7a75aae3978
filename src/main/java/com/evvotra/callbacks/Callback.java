package com.evvotra.callbacks;

/**
 * Callback for the outcome of an operation.
 */
public interface Callback {

    /**
     * Invoked when the operation has completed.
     */
    public void onComplete();

    /**
     * Invoked when the operation fails.
     */
    public void onFailure();

}
