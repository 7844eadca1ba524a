/*
 * FileProvider subclass adding no behavior of its own.
 */
package com.download.sdk;

import androidx.core.content.FileProvider;

public class DownloadCustomProvider extends FileProvider {
}
