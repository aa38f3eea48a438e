package com.welsatix.ogre.edit;

/**
 * One entry of the mesh list of an edit document (EDEditInfo.EditMeshCtrl). The code reads none
 * of its fields.
 */
public class EDMeshInfo {
}
