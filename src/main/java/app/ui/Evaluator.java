/*
 * Single-method contract: given a fraction and start and end values, return the value between
 * them.
 */
package app.ui;

/**
 * Computes the value at a fraction between a start and an end value.
 */
public interface Evaluator {
    Object evaluate(float fraction, Object startValue, Object endValue);
}
