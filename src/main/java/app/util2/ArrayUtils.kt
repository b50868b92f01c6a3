/*
 * Array helpers for binary search over the first size elements and for rounding capacities to byte
 * buckets.
 */
package app.util2

object ArrayUtils {
    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
    @JvmField
    val EMPTY_LONGS = LongArray(0)
    @JvmField
    val EMPTY_INTS = IntArray(0)

    /**
     * Returns the index of value, or the inverted insertion point when it is absent. For [1, 3, 5]
     * and value 4, lo ends at 2 and the result is -3. Only the first size elements are searched,
     * and with duplicates any matching index may be returned.
     */
    @JvmStatic
    fun binarySearch(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // The unsigned shift keeps mid non-negative even if lo + hi overflows.
            val mid = (lo + hi) ushr 1
            val midValue = array[mid]
            if (midValue < value) {
                lo = mid + 1
            } else {
                if (midValue <= value) return mid
                hi = mid - 1
            }
        }
        return lo.inv()
    }

    @JvmStatic
    fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midValue = array[mid]
            if (midValue < value) {
                lo = mid + 1
            } else {
                if (midValue <= value) return mid
                hi = mid - 1
            }
        }
        return lo.inv()
    }

    @JvmStatic
    fun roundUpIntCapacity(need: Int): Int {
        // Bytes are rounded through the buckets and divided back: need 25 gives 100 bytes, bucket
        // 116 and capacity 29.
        return roundToBucketBytes(need * 4) / 4
    }

    @JvmStatic
    fun roundUpLongCapacity(need: Int): Int {
        return roundToBucketBytes(need * 8) / 8
    }

    /**
     * Returns the smallest bucket of at least need bytes, or need itself when none fits. For need
     * 100, buckets 4, 20 and 52 are too small, so 116 is returned.
     */
    @JvmStatic
    fun roundToBucketBytes(need: Int): Int {
        val sizes = IntArray(MAX_BUCKET_EXPONENT + 1)
        for (i in MIN_BUCKET_EXPONENT..MAX_BUCKET_EXPONENT) {
            val arraySize = 1 shl i
            // Each bucket is a power of two minus 12 bytes.
            sizes[i] = arraySize - 12
        }
        for (i in MIN_BUCKET_EXPONENT..MAX_BUCKET_EXPONENT) {
            if (need <= sizes[i]) return sizes[i]
        }
        return need
    }

    private const val MIN_BUCKET_EXPONENT = 4
    private const val MAX_BUCKET_EXPONENT = 31

    @JvmStatic
    fun areEqual(`object`: Any?, other: Any?): Boolean {
        return `object` == other
    }
}
