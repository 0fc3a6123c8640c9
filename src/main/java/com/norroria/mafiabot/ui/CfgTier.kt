/*
 * Declares a small immutable record of four integers, compared by value.
 */
package com.norroria.mafiabot.ui

/**
 * Callers may omit b, which then defaults to 0.
 */
internal data class CfgTier(val min: Int, val max: Int, val a: Int, val b: Int = 0)
