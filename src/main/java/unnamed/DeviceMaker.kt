/*
 * Names the phone's maker from Build.MANUFACTURER.
 */
package unnamed

import android.os.Build

/** The phone's maker, for the maker-specific settings of the permission guide. */
enum class DeviceMaker {
    XIAOMI, HUAWEI, OPPO, VIVO, SAMSUNG, OTHER;

    companion object {
        /**
         * A null maker counts as empty and gives OTHER. Lowercasing makes "Xiaomi" match, and
         * sub-brands map to their group.
         */
        @JvmStatic
        fun current(): DeviceMaker = when ((Build.MANUFACTURER ?: "").lowercase()) {
            "xiaomi", "redmi", "poco" -> XIAOMI
            "huawei", "honor" -> HUAWEI
            "oppo", "realme", "oneplus" -> OPPO
            "vivo", "iqoo" -> VIVO
            "samsung" -> SAMSUNG
            else -> OTHER
        }
    }
}
