/*
 * Stand-in for Google Play services' task listener (part of the sign-in and games services).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
