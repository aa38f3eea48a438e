/*
 * Empty FileProvider subclass that gives the editor its own provider class.
 */
package com.bralefen.dynamicavatar.editor

import androidx.core.content.FileProvider

class DynamicAvatarEditorFileProvider : FileProvider()
