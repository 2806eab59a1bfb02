/*
 * Integer keyframe animation that turns a keyframe and a progress fraction into an int, letting an
 * optional evaluator override the default interpolation.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframeAnimation extends KeyframeAnimation<Integer> {

    public IntegerKeyframeAnimation(List<Keyframe<Integer>> list) {
        super(list);
    }

    /**
     * Both keyframe values must be set, else IllegalStateException; a set evaluator gets frames,
     * values, raw f and both progress values, and its null result falls back.
     */
    public int computeValue(Keyframe<Integer> keyframe, float f) {
        Integer startValue = keyframe.startValue;
        if (startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        int intValue = startValue.intValue();
        int intValue2 = ((Integer) keyframe.endValue).intValue();
        ValueEvaluator<Integer> applyEvaluator = this.evaluator;
        if (applyEvaluator != null) {
            Integer evaluateValue = applyEvaluator.evaluate(keyframe.startFrame, keyframe.endFrame.floatValue(), Integer.valueOf(intValue), Integer.valueOf(intValue2), f,
                    getLinearKeyframeProgress(),
                    getProgress());
            if (evaluateValue != null) {
                return evaluateValue.intValue();
            }
        }
        // f is clamped first, so 1.4 is treated as 1.
        return MathUtils.interpolate(ClampUtils.clamp(f, 0.0f, 1.0f),intValue,intValue2);
    }

    public int getCurrentValue() {
        return computeValue(getCurrentKeyframe(), getKeyframeProgress());
    }

    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float f) {
        return Integer.valueOf(computeValue(keyframe, f));
    }
}
