/*
 * Plain mutable holder of retries, delay and an enabled flag that starts false.
 */
package app.ui;

public final class InitValue {
   public int retries;
   public int delay;
   public boolean enabled = false;
}
