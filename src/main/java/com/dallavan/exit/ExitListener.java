/*
 * A single callback that reports an exit with an int type.
 */
package com.dallavan.exit;

public interface ExitListener {
    void onExit(int type);
}
