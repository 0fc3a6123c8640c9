package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.NightOption

// مرتب‌سازی گزینه‌های شب: گزینه‌هایی که isFirst برایشان true است قبل از بقیه می‌آیند.
class GameDetailCompareByFirst(private val isFirst: (NightOption) -> Boolean) : Comparator<NightOption> {
    /**
     * Two first options or two other options compare equal, so a stable sort keeps their existing
     * order.
     */
    override fun compare(a: NightOption, b: NightOption) = compareValues(if (isFirst(a)) 0 else 1, if (isFirst(b)) 0 else 1)
}
