/*
 * Mutable holder pairing an InitValue with a ready flag that starts false.
 */
package app.ui;

public final class InitState {
   public InitValue value;
   public boolean ready = false;
}
