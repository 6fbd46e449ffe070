package com.cg.android.ptracker.utils

import androidx.core.content.FileProvider

/**
 * FileProvider for PTracker
 */
class GenericFileProvider : FileProvider()
