package app.ui;

public final class IntEvaluator implements Evaluator {

    /**
     * Both arguments must be Integer; any other Number fails the cast.
     */
    @Override
    public final Number evaluate(float f, Object obj, Object obj1) {

        int i = ((Integer) obj).intValue();
        // Computed in float, then truncated toward zero: from 0 to 5 at f = 0.5 this gives 2.
        return (int) ((float) i + f * (float)(
                ((Integer) obj1).intValue() - i));
    }
}
