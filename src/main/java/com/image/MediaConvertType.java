package com.image;

/**
 * The file format a picked or captured image is converted to: PNG, or JPEG for everything else.
 */
public enum MediaConvertType {
    PNG, JPEG
}
