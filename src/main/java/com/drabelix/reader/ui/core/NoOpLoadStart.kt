/*
 * Provides one shared no-argument callback that does nothing when invoked.
 */
package com.drabelix.reader.ui.core

import kotlin.jvm.internal.Lambda

internal object NoOpLoadStart: Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {

    }
}
