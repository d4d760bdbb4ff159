package uk.talvaro.dadjokes.utils

// Returns the receiver, or the block's result when the receiver is null.
public inline fun <T : Any> T?.guard(orBlock: () -> T): T {
    // Being inline, orBlock may use return to leave the caller early.
    return this ?: orBlock()
}
