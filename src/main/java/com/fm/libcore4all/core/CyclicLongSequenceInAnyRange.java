/*
 * Thread-shared counter that starts at minValue and steps by one, wrapping back to minValue when
 * it reaches maxValue. Reads and updates lock on the value holder, the same monitor its own
 * methods use, so the read-modify-write in increment is atomic.
 */
package com.fm.libcore4all.core;

public class CyclicLongSequenceInAnyRange {
    private long minValue;// [inclusive]
    private long maxValue;//[non-inclusive]
    private Model<Long> valueModel = new Model<Long>(0l);


    //[inclusive minValue, non-inclusive maxValue]
    public CyclicLongSequenceInAnyRange(long minValue, long maxValue) {
        // Equal bounds are accepted; in that case every increment returns to minValue.
        boolean errorInValue = minValue > maxValue;
        if (errorInValue) {
            String message = String.format("OOPS! Something wrong: minValue [%s] > maxValue [%s]", minValue, maxValue);
            throw new RuntimeException(message);
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
        //initial value
        valueModel.setObject(minValue);
    }

    public long getCurrentValue(){
        long result = minValue;
        synchronized (valueModel) {
            result = valueModel.getObject().longValue();
        }
        return result;
    }

    public void increment(){
        synchronized (valueModel) {
            long val = valueModel.getObject().longValue();
            if (val < minValue) {
                val = minValue;
            }
            val = val + 1l;
            // With min 0 and max 3 the values run 0, 1, 2, 0. Because val stays below maxValue
            // before the addition, adding one cannot overflow even when maxValue is
            // Long.MAX_VALUE.
            if (val >= maxValue) {
                val = minValue;
            }
            valueModel.setObject(val);
        }
    }

    public long getMinValue() {
        return minValue;
    }

    public long getMaxValue() {
        return maxValue;
    }
}
