/*
 * Works out how an img_w by img_h image fits a view under four modes: 0 fits the whole image
 * keeping its aspect, 1 keeps the original size, 2 fills and crops keeping its aspect, and 3
 * stretches. Comparing the view aspect v_r with the image aspect p_w decides which axis limits the
 * fit. The three helpers return per-axis scale factors, the resulting pixel size, and that size as
 * a fraction of the view.
 */
package com.utils.base;

import android.graphics.Point;
import android.graphics.PointF;

public class SScaleProc {

	/**
	 * Returns image-to-view factors per axis; they are equal in modes 0 and 2. Example: view
	 * 1000x500, image 400x100 (v_r 2 < p_w 4): mode 0 gives 2.5, mode 2 gives 5. An unknown mode
	 * yields (0,0).
	 */
	public static PointF s_sceen_img_scale(int mod_style,int vwidth,int vheight, int img_w, int img_h){
		PointF pointf 				= new PointF(0f,0f);
		float 	 img_fw,img_fh = 0f;
		img_fw 	= 0f;
		img_fh 	= 0f;
		double p_w = (double)img_w / img_h;
		double v_r = (double)vwidth/(double)vheight;
		switch(mod_style){
		case 0:			//按比例缩放,完整显示
			if(v_r < p_w){
				img_fw = (float)vwidth/ (float)img_w;
				img_fh = (float)vwidth/ (float)img_w;
			}else{
				img_fw =(float)vheight/ (float)img_h;
				img_fh =(float)vheight/ (float)img_h;
			}
			break;
		case 1:			//原始尺寸
			img_fw =1f;
			img_fh =1f;
			break;
		case 2:			//按比例缩放,裁剪到中心
			if(v_r < p_w){
				img_fw =(float)vheight/ (float)img_h;
				img_fh =(float)vheight/ (float)img_h;
			}else{
				img_fw = (float)vwidth/ (float)img_w;
				img_fh = (float)vwidth/ (float)img_w;
			}
			break;
			
		case 3:		//占满全屏
			img_fw =(float)vwidth /(float)img_w;
			img_fh =(float)vheight/(float)img_h;
			break;
		}
		pointf.x 	= img_fw;
		pointf.y 	= img_fh;
		return pointf;
	}
	//获取最终尺寸
		public static Point s_sceen_img_size(int mod_style,int window_w,int window_h, int img_w, int img_h){
			Point point		= new Point(0,0);
			int size_w		= window_w;
			int size_h 		= window_h;
			double p_w 		= (double)img_w / img_h;
			double v_r 		= (double)size_w/(double)size_h;
			switch(mod_style){
			case 0:				//按比例缩放,完整显示
				if(v_r < p_w){
					size_h =(int)(size_w/p_w);
				}else{
					size_w =(int)(size_h*p_w); 
				}
				break;
			case 1:				//原始尺寸
				size_w 			= img_w;
				size_h 			= img_h;
				break;
			case 2:				//按比例缩放,裁剪到中心
				if(v_r < p_w){
					size_w =(int)(size_h*p_w); 
				}else{
					size_h =(int)(size_w/p_w);
				}
				break;
				
			case 3:		//占满全屏
				break;
			}
			point.x = size_w;
			point.y = size_h;
			
			return point;
		}

	/**
	 * Unlike the other two helpers, the default branch applies crop-to-fill to mode 2 and to any
	 * unknown mode. Same example: mode 0 gives 1000x250, so (1.0, 0.5); the default gives
	 * 2000x500, so (2.0, 1.0); mode 1 gives (0.4, 0.2).
	 */
	public static PointF sGetScaleMatParam(int mod_style, int vwidth, int vheight, int img_w, int img_h) {
		double is = 1.0;
		double ix = 1.0;
		double p_w = (double)img_w / img_h;
		double v_r = (double)vwidth/(double)vheight;
		switch(mod_style) {
			case 0:
				if (v_r < p_w) {
					img_h = (int) (vwidth / p_w);
					img_w = vwidth;
				} else {
					img_w = (int)(vheight * p_w);
					img_h = vheight;
				}
				break;
			case 1:
				// keep the image size
				break;
			case 3:		//full screen
				img_w = vwidth;
				img_h = vheight;
				break;
			default:
				if (v_r < p_w) {
					img_w = (int)(vheight * p_w);
					img_h = vheight;
				} else {
					img_h = (int) (vwidth / p_w);
					img_w = vwidth;
				}
				break;
		}
		// 计算比率  img / view
		is = (float)img_w / vwidth;
		ix = (float)img_h / vheight;
		// returns scale ratio
		return new PointF((float)is, (float)ix);
	}
		 
}
