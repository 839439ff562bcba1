/*
 * Converts the first count nanosecond durations to milliseconds, counts frames above four
 * thresholds, sorts the values to pick nearest-rank percentiles, and derives FPS figures from the
 * mean and the percentiles. The result renders as JSON with four decimals, or null for values that
 * are not finite.
 */
package com.callarel.benchmark;

import java.util.Arrays;
import java.util.Locale;

/** Computes statistics from measured frame durations. */
public final class FrameStatistics {
    private FrameStatistics() {}

    public static Result compute(long[] frameNanos, int count) {
        // Empty or null input returns the NaN result; count must not exceed the array length.
        if (count < 1 || frameNanos == null) return Result.unavailable();
        double[] ms = new double[count];
        double sum = 0, max = 0;
        int over1667=0, over3333=0, over50=0, over100=0;
        // The comparisons are strict, so a frame of exactly 16.67 ms is not counted as over 16 ms.
        for (int i=0;i<count;i++) { double value=frameNanos[i]/1_000_000.0; ms[i]=value; sum+=value; max=Math.max(max,value); if(value>16.67)over1667++; if(value>33.33)over3333++; if(value>50)over50++; if(value>100)over100++; }
        // Only the local copy is sorted; the caller's array keeps its order.
        Arrays.sort(ms);
        double average=sum/count;
        double p50=percentile(ms,.50); double p95=percentile(ms,.95); double p99=percentile(ms,.99); double p999=percentile(ms,.999);
        // The low figures are 1000 divided by the p99 and p999 frame times: a 25 ms p99 gives an
        // onePercentLow of 40.
        return new Result(count,1000/average,1000/p50,1000/p99,1000/p999,p50,p95,p99,p999,max,over1667,over3333,over50,over100);
    }
    /**
     * Nearest rank uses index ceil(pct·n)−1, clamped to the array: with 120 samples, p50 is the
     * 60th smallest value and p999 gives ceil(119.88)−1 = 119, the maximum.
     */
    private static double percentile(double[] values,double pct){ return values[Math.max(0,Math.min((int)Math.ceil(pct*values.length)-1,values.length-1))]; }

    public record Result(int samples,double fpsAverage,double fpsMedian,double onePercentLow,double zeroPointOnePercentLow,double p50Ms,double p95Ms,double p99Ms,double p999Ms,double maxMs,int framesOver16ms,int framesOver33ms,int framesOver50ms,int framesOver100ms) {
        /**
         * All ms and FPS fields are NaN and all counts are 0, so toJson prints null for every
         * measurement.
         */
        public static Result unavailable(){return new Result(0,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,0,0,0,0);}
        public String toJson(){return "{\"samples\":"+samples+",\"fpsAverage\":"+num(fpsAverage)+",\"fpsMedian\":"+num(fpsMedian)+",\"onePercentLow\":"+num(onePercentLow)+",\"zeroPointOnePercentLow\":"+num(zeroPointOnePercentLow)+",\"p50Ms\":"+num(p50Ms)+",\"p95Ms\":"+num(p95Ms)+",\"p99Ms\":"+num(p99Ms)+",\"p999Ms\":"+num(p999Ms)+",\"maxMs\":"+num(maxMs)+",\"framesOver16ms\":"+framesOver16ms+",\"framesOver33ms\":"+framesOver33ms+",\"framesOver50ms\":"+framesOver50ms+",\"framesOver100ms\":"+framesOver100ms+"}";}
        /**
         * The root locale keeps '.' as the decimal separator whatever the default locale is.
         */
        private static String num(double v){return Double.isFinite(v)?String.format(Locale.ROOT,"%.4f",v):"null";}
    }
}
