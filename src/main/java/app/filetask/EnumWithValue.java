package app.filetask;

import java.util.Collection;
import java.util.EnumSet;

public interface EnumWithValue<E extends Enum<E>> {

    long getValue();

    class EnumUtils {
        /**
         * ORs all values together; an empty collection gives 0. Throws if any constant does not
         * implement EnumWithValue.
         */
        public static <E extends Enum<E>> long combineValues(Collection<E> collection) {
            long flag = 0;
            for (E enumValue : collection) {
                if (enumValue instanceof EnumWithValue) {
                    flag |= ((EnumWithValue<?>) enumValue).getValue();
                } else {
                    throw new RuntimeException("Can only be used with EnumWithValue enums.");
                }
            }
            return flag;
        }

        /**
         * Returns the first constant whose value equals value exactly, or def when none does.
         */
        public static <E extends EnumWithValue<?>> E findByValue(long value, Class<E> enumClass, E def) {
            E result = def;
            for (E e : enumClass.getEnumConstants()) {
                if (e.getValue() == value) {
                    result = e;
                    break;
                }
            }
            return result;
        }

        /**
         * A constant is included when it shares any bit with flags. A multi-bit constant therefore
         * matches even if only one of its bits is set.
         */
        public static <E extends Enum<E>> EnumSet<E> toEnumSet(long flags, Class<E> enumType) {
            if (!EnumWithValue.class.isAssignableFrom(enumType))
                throw new RuntimeException("Can only be used with EnumWithValue enums.");
            EnumSet<E> set = EnumSet.noneOf(enumType);
            for (E e : enumType.getEnumConstants())
                if (matchesValue(flags, (EnumWithValue<?>) e))
                    set.add(e);
            return set;
        }

        /**
         * Null becomes a new empty set; a non-null set is returned as is.
         */
        public static <E extends Enum<E>> EnumSet<E> orEmptySet(EnumSet<E> set, Class<E> enumClass) {
            EnumSet<E> result = set;
            if (set == null) {
                result = EnumSet.noneOf(enumClass);
            }
            return result;
        }

        public static <E extends EnumWithValue<?>> boolean matchesValue(long flags, E enumValue) {
            // The test is "> 0", not "!= 0". If the AND leaves bit 63 set, the result is negative
            // and counts as no match.
            if ((enumValue.getValue() & flags) > 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
