/* Stand-in for Play services tasks' completion callback (see Task). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
