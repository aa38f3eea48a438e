/*
 * Holds a surface holder, width and height for each of three display categories, and switches a
 * ViewFlipper to the child that belongs to a category. init stores the flipper and views,
 * set_surfaceinfo records the values that the getters read back, and setDisplayedChild remembers
 * the current child so a repeated request does not flip again. Categories index the arrays
 * directly.
 */
package com.ixnovia.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ViewFlipper;

import com.ralrito.utils.LogDebug;

public class PlayerSurCtrl {
	private final static String TAG="player";
	private ViewFlipper m_viewflipper = null;
	private int[] m_SurfaceWidth=new int[3];
	private int[] m_SurfaceHeight=new int[3];
	private SurfaceView[] m_SurfaceView=new SurfaceView[3];
	private SurfaceHolder[] m_SurfaceHolder=new SurfaceHolder[3];
	/**
	 * Starts at -1, so the first setDisplayedChild call with a category from 0 to 2 always flips.
	 */
	private int m_nDisplayIdx=-1;
	public SurfaceView getSurfaceView(int i_disp_category)
	{
		return m_SurfaceView[i_disp_category];
	}
	public SurfaceHolder get_surfaceHolder(int i_disp_category) {
		int i_index=stx_get_idx(i_disp_category);
		return m_SurfaceHolder[i_index];
	}

	public int get_surface_height(int i_disp_category) {
		int i_index=stx_get_idx(i_disp_category);
		return m_SurfaceHeight[i_index];
	}

	public int get_surface_width(int i_disp_category) {
		int i_index=stx_get_idx(i_disp_category);
		return m_SurfaceWidth[i_index];
	}
	
	
	
	public int init(ViewFlipper viewFilp,SurfaceView surface0,SurfaceView surface1,SurfaceView surface2)
	{
		m_viewflipper = viewFilp;
		m_SurfaceView[0]=surface0;
		m_SurfaceView[1]=surface1;
		m_SurfaceView[2]=surface2;
		return 0;
	}
	
	// Flipper child index is the display category shifted by one
	private int get_display_idx(int i_disp_category)
	{
		// For example, category 0 selects flipper child 1 and category 2 selects child 3.
		int i_disp_idx=i_disp_category+1;
		return i_disp_idx;
	}
	
	/**
	 * Returns true only when a flipper is set and the child actually changes; with no flipper it
	 * returns false and records nothing.
	 */
	public boolean setDisplayedChild(int i_disp_category)
	{
		boolean is_change = false;
		int i_displayidx=get_display_idx(i_disp_category);
		if(m_viewflipper!=null)
		{
			if(m_nDisplayIdx!=i_displayidx)
			{
				is_change = true;
				m_viewflipper.setDisplayedChild(i_displayidx);
				LogDebug.i(TAG, "need change surface setdisplaychild idx: "+i_displayidx+" oldidx "+m_nDisplayIdx);
				m_nDisplayIdx=i_displayidx;
			}
			else
			{
				is_change = false;
				LogDebug.i(TAG, "no need change surface setdisplaychild idx == m_nDisplayIdx: "+i_displayidx);
			}
		}
		return is_change;
	}
	
	public int set_surfaceinfo(int i_disp_category,SurfaceHolder suf_holder,int w,int h)
	{
		int i_index=stx_get_idx(i_disp_category);
		m_SurfaceHolder[i_index]=suf_holder;
		m_SurfaceWidth[i_index]=w;
		m_SurfaceHeight[i_index]=h;
		return 0;
	}
	
	/**
	 * Identity mapping, so with three-slot arrays any category outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException in the getters and in set_surfaceinfo.
	 */
	private int stx_get_idx(int i_disp_category)
	{
		int i_idx=i_disp_category;
		return i_idx;
	}
}
