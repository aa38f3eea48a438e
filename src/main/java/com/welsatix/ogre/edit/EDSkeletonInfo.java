package com.welsatix.ogre.edit;

/**
 * One entry of the skeleton list of an edit document (EDEditInfo.EditSkeletonCtrl). The code
 * reads none of its fields.
 */
public class EDSkeletonInfo {
}
