package app.ui;

public final class FloatEvaluator implements Evaluator {

    @Override
    public final Number evaluate(float f, Object obj, Object obj1) {       
        float startf = ((Number) obj).floatValue();
        // Linear and unclamped: f = 0.25 from 10 to 30 gives 15, and f outside 0 to 1
        // extrapolates.
        return startf + f * (((Number) obj1).floatValue() - startf);
    }
}
