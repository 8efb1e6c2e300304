package app.ui;

public final class IntEvaluator implements Evaluator {

    /**
     * Both arguments must be Integer; any other Number fails the cast.
     */
    @Override
    public final Number evaluate(float fraction, Object startValue, Object endValue) {

        int i = ((Integer) startValue).intValue();
        // Computed in float, then truncated toward zero: from 0 to 5 at fraction 0.5 this gives 2.
        return (int) ((float) i + fraction * (float)(
                ((Integer) endValue).intValue() - i));
    }
}
