/*
 * Checked exception that carries only a message, passed on to Exception.
 */
package talvilia.io.react_native_lock;

public class LockScanException extends Exception {

    public LockScanException(String message) {
        super(message);
    }

}
