/*
 * Eases a hover amount toward 1 or 0 over 150 ms with a cubic ease-out. set restarts the
 * transition from the value at that moment, and at both computes the result and caches it for
 * value().
 */
package dev.e33.trellis.motion;

/** hover 过渡器：开关切换后，在固定时长内从当时的值缓动到 1（开）或 0（关）。 */
public final class Hover {

    /** 一次过渡的时长。 */
    private static final long DURATION_NANOS = 150_000_000L;

    private float from;
    private float target;
    private long start;
    private float value;

    /** 切换开关；从此刻的值开始过渡，中途反向不会跳变。 */
    public void set(boolean on, long nowNanos) {
        from = at(nowNanos);
        target = on ? 1f : 0f;
        start = nowNanos;
    }

    /** nowNanos 时的缓动值，落在 [0,1] 内，并记为 {@link #value()}。 */
    public float at(long nowNanos) {
        // For example, 50 ms into a 0→1 transition gives t = 1/3 and a value of 1 − (2/3)³ ≈ 0.70.
        float t = Math.min(1f, Math.max(0f, (nowNanos - start) / (float) DURATION_NANOS));
        float left = 1f - t;
        // Ease-out cubic: fast at first, settling at the target.
        value = from + (target - from) * (1f - left * left * left);
        return value;
    }

    /** 上一次 {@link #at} 给出的值。 */
    public float value() { return value; }
}
