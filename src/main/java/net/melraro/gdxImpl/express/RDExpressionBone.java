/*
 * Builds a two-keyframe transform track for one named expression bone and samples it. init turns
 * two EDTransformInfo snapshots into start and end position, rotation and scale values, keyed at
 * time1 and time2 in three RDBaseInterp tracks. interp then fills the caller's position, rotation
 * and scale objects for a time t.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.ralrito.utils.LogDebug;

import net.melraro.gdxImpl.utils.RDBaseInterp;

public class RDExpressionBone
{
	private static final String TAG = "RDExpressionBone";
	
	private String m_boneName = "";
	private RDBaseInterp<Vector3> m_pos = new RDBaseInterp<Vector3>();
	private RDBaseInterp<Quaternion> m_rotate = new RDBaseInterp<Quaternion>();
	private RDBaseInterp<Vector3> m_scale = new RDBaseInterp<Vector3>();
	
	public RDExpressionBone()
	{
	}
	/**
	 * Returns 0 on success or -1 for a null or empty bone name; on -1 nothing is stored. tranInfo1
	 * and tranInfo2 must be non-null, since both are read without checks.
	 */
	public int init(String boneName, float dtime, float time1, float time2, EDTransformInfo tranInfo1, EDTransformInfo tranInfo2)
	{
		if(null == boneName || boneName.equals(""))
		{
			LogDebug.e(TAG, "error bonename is invalid");
			return -1;
		}
		m_boneName = boneName;
		
		Vector3 startPos = new Vector3(tranInfo1.getPx(), tranInfo1.getPy(), tranInfo1.getPz());
		Quaternion startRotate = new Quaternion(tranInfo1.getRx(), tranInfo1.getRy(), tranInfo1.getRz(), tranInfo1.getRw());
		Vector3 startScale = new Vector3(tranInfo1.getSx(), tranInfo1.getSy(), tranInfo1.getSz());
		Vector3 endPos = new Vector3(tranInfo2.getPx(), tranInfo2.getPy(), tranInfo2.getPz());
		Quaternion endRotate = new Quaternion(tranInfo2.getRx(), tranInfo2.getRy(), tranInfo2.getRz(), tranInfo2.getRw());
		Vector3 endScale = new Vector3(tranInfo2.getSx(), tranInfo2.getSy(), tranInfo2.getSz());

		//位置同比例缩放
		startPos.scl(dtime);
		// Only positions are multiplied by dtime; rotation and scale are kept as given. For
		// example, dtime 0.5 turns a position of (2, 4, 0) into (1, 2, 0).
		endPos.scl(dtime);
		
		m_pos.setMin(time1, startPos);
		m_pos.setMax(time2, endPos);
		
		m_rotate.setMin(time1, startRotate);
		m_rotate.setMax(time2, endRotate);
		
		m_scale.setMin(time1, startScale);
		m_scale.setMax(time2, endScale);
		return 0;
	}
	
	/**
	 * 获取表情骨骼名称
	 */
	public String getBoneName()
	{
		return m_boneName;
	}
	
	/**
	 * Samples the tracks in the order position, rotation, scale, and stops at the first negative
	 * result. When position fails, qV and sV are never written, and the returned code is that of
	 * the last track tried.
	 */
	public int interp(float t, Vector3 pV, Quaternion qV, Vector3 sV)
	{
		int ret = m_pos.interp(t, pV);
		if(ret >= 0)
		{
			ret = m_rotate.interp(t, qV);
			if(ret >= 0)
			{
				ret = m_scale.interp(t, sV);
			}
		}
		return ret;
	}
}
