/*
 * Pairs a value with a time amount and its TimeUnit, with equality and hashing over all three
 * fields. The value may be null, but the unit may not.
 */
package app.executor;

import app.text.StringBuilderProvider;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.util.ObjectUtils;

public final class Timed<T>
{
    public final T value;

    public final long time;

    public final TimeUnit unit;

    public Timed(final T value, final long time, final TimeUnit unit)
    {
        this.value = value;
        this.time = time;
        // A null unit throws NullPointerException here, so hashCode can call unit.hashCode()
        // without a check.
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    @Override
    public boolean equals(final Object object)
    {
        // Also yields false for null, because instanceof is false for null.
        if(object instanceof Timed)
        {
            final Timed<?> timed = (Timed<?>) object;
            final boolean equals = ObjectUtils.equal(value, timed.value)
                    && time == timed.time
                    && ObjectUtils.equal(unit, timed.unit);

            return equals;
        }
        
        return false;
    }

    @Override
    public int hashCode()
    {
        final T value = this.value;
        final int valueHashCode;

        if (value != null)
        {
            valueHashCode = value.hashCode();
        }

        else
        {
            valueHashCode = 0;
        }

        final long time = this.time;
        // The time's high bits are folded into an int with a 31-bit shift.
        final long shifted = time >>> 31;
        final int hashCode = valueHashCode * 31;
        final int time31 = (int) (time ^ shifted);
        final int hashCode31 = unit.hashCode();
        // Worked case: null value, time 5 gives shifted 0 and time31 5, so result =
        // unit.hashCode() + (0 + 5) * 31 = unit.hashCode() + 155. Larger inputs wrap with int
        // overflow.
        final int result = hashCode31 + (hashCode + time31) * 31;

        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = StringBuilderProvider.create("Timed[time=");
        // Time, unit and value are appended in that order, so a null value with time 5 in seconds
        // ends "time=5, unit=SECONDS, value=null]".
        final StringBuilder units = sb.append(time);
        final StringBuilder values = units.append(", unit=");
        final StringBuilder withUnit = values.append(unit);
        final StringBuilder withValue = withUnit.append(", value=").append(value);
        final StringBuilder complete = withValue.append("]");

        return complete.toString();
    }
}
