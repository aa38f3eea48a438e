/*
 * Declares an empty final class in the upload package.
 */
package com.qihoo.qchat.s3.upload;

public final class UploadEmptyHolder {
}
