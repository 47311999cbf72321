package com.gallaza.gallazaSdk.SdkResponseModels

import java.io.Serializable

/**
 * Why the user left the flow: 1 when the user aborted it, -1 when no outcome was recorded.
 */
data class ExitCode(val exitCode: Int) : Serializable
