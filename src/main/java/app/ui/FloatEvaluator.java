package app.ui;

public final class FloatEvaluator implements Evaluator {

    @Override
    public final Number evaluate(float fraction, Object startValue, Object endValue) {       
        float startf = ((Number) startValue).floatValue();
        // Linear and unclamped: fraction 0.25 from 10 to 30 gives 15, and a fraction outside 0 to 1
        // extrapolates.
        return startf + fraction * (((Number) endValue).floatValue() - startf);
    }
}
