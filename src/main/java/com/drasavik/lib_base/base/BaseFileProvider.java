/*
 * Final, empty FileProvider subclass that inherits all file-sharing behavior unchanged.
 */
package com.drasavik.lib_base.base;

import androidx.core.content.FileProvider;

public final class BaseFileProvider extends FileProvider {
}
