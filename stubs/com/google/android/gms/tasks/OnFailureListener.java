/* Stand-in for Play services tasks' failure callback (see Task). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
