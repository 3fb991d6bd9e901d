package com.mivorio.dev130378.app163243;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Представляет информацию об активности:
 * компонент, время и вес.
 */
public final class TimedActivityWeight {

    /**
     * Компонент - источник активности.
     */
    public final ComponentName activity;

    /**
     * Время записи активности.
     */
    public final long time;

    /**
     * Вес активности.
     */
    public final float weight;

    /**
     * Конструктор.
     *
     * @param _activity
     *            Компонент - источник активности.
     * @param _time
     *            Время записи активности.
     * @param _weight
     *            Вес активности.
     */
    public TimedActivityWeight(final ComponentName _activity, final long _time, final float _weight) {
        // All three fields are final and every one takes part in equals and hashCode, so a new
        // field must be added to both.
        activity = _activity;
        time = _time;
        weight = _weight;
    }

    /**
     * Конструктор.
     *
     * @param _activity
     *            Компонент - источник активности,
     *            в представлении в строку.
     * @param _time
     *            Время записи активности.
     * @param _weight
     *            Вес активности.
     */
    public TimedActivityWeight(final String _activity, final long _time, final float _weight) {
        // unflattenFromString returns null for a string it cannot parse, so activity may be null;
        // equals, hashCode and toString all accept a null activity.
        this(ComponentName.unflattenFromString(_activity), _time, _weight);
    }

    // (non-Javadoc)
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {

        // Идентичен ли сам данный объект сравниваемому?
        if (this == obj) {
            return true;
        }
        // Или ссылка пустая?
        if (obj == null) {
            return false;
        }
        // Или различны их классы?
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimedActivityWeight other = (TimedActivityWeight) obj;

        // Теперь перейдем непосредственно
        // к сравнению содержимого.
        if (activity == null) {
            if (other.activity != null) {
                return false;
            }
        } else if (!activity.equals(other.activity)) {
            return false;
        }

        // Weights are compared by bit pattern, as in hashCode, so NaN equals NaN while 0.0f and
        // -0.0f differ.
        if (time != other.time) {
            return false;
        } else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }

        // Итог: объекты одинаковы.
        return true;
    }

    // (non-Javadoc)
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (activity == null ? 0 : activity.hashCode());
        // Folds the long into an int by XOR of its two halves; for example time (1L << 32) | 1
        // contributes 0.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    // (non-Javadoc)
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        // The result looks like "[; activity:...; time:...; weight:...]", with a separator before
        // the first field too.
        result.append("[");
        result.append("; activity:")
                .append(activity);
        result.append("; time:")
                .append(time);
        result.append("; weight:")
                .append(new BigDecimal(weight));
        result.append("]");
        return result.toString();
    }
}
