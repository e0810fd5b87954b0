/*
 * Stand-in for Google Play services' task listener (part of the sign-in and games services).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
