/*
 * Inherits all file URI sharing from androidx FileProvider unchanged.
 */
package com.calsatro.pic;

import androidx.core.content.FileProvider;

public class PictureFileProvider extends FileProvider {}
