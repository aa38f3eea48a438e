package com.bralefen.storage.models

/**
 * Has no fields. ModelFile accepts it but never keeps it.
 */
class AudioAttr
