/*
 * Declares uploads of image, video, audio and other files under a scene string, each reporting
 * through a nullable UploadS3Listener, plus a cancle operation.
 */
package com.bralefen.upload

import com.bralefen.uploadS3.UploadS3Manager
import java.io.File

interface IUploadManager {
    fun uploadImageToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?)
    fun uploadVideoToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?)
    fun uploadAudioToS3(scene: String, file: File?, callback: UploadS3Manager.UploadS3Listener?)
    fun uploadOthersToS3(scene: String,file: File?,callback: UploadS3Manager.UploadS3Listener?)
    fun cancle()
}
