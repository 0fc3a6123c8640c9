/*
 * Shows the sniper section of the scenario editor as a single TierEditor over sniperTiers, passing
 * null where the gun card passes a second label.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

@Composable
internal fun ColumnScope.ScenarioEditSniperCard(sniperTiers: SnapshotStateList<CfgTier>) {
    TierEditor(sniperTiers, "تعداد تیر در کل بازی", null, TeamGreen)
}
