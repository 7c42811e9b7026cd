package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task completion listener (not the real library).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
