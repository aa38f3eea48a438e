package com.renroza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.pngdec.pngDetailDec;
import com.pngdec.pngQuery;

public class LastBlurFadeShader {
	private static final String TAG = "LastBlurFadeShader";
	private static final float MASK_MAX = 0.6f;		///< 마스크 최대 알파값 
	
	private EffectTexList m_tex_list = null;		///< 이펙트 리스트 
	private int mListCnt = 2;						///< 리스트 카운트 

	private int m_nWidth = 0;						///< 가로크기
	private int m_nHeight = 0;						///< 세로 크기 
	private float m_alpha_scale = (MASK_MAX / 8f);	///< 알파 스케일
	
	private BlurShader m_blurShader = null;			///< 블러셰이더
	private BaseShader m_baseShader = null;			///< 기본셰이더
	private BaseMaskShader m_mask_shader = null;	///< 마스크셰이더
	private DstShader m_dstShader = null;			///< 타겟셰이더
	
	private int m_fade_img_offx = 0;		///< X값 
	private int m_fade_img_offy = 0;		///< Y값 

	private int m_nProcIdx = 0;				///< 프로세스 인덱스 
	private int m_director_frame;			///< 디렉터 프레임
	private int m_last_idx = 0;				///< 마지막 인덱스 
	private int m_last_tex = 0;				///< 마지막 텍스쳐 
	private float m_last_alpha = 0;			///< 마지막 알파값 
	private boolean m_bIsMakeImg = false;	///< 이미지 생성 유무 
	
	private int m_movie_idx = 0;						///< 무비 인덱스 
	private pngQuery m_png_dec = null;					///< png 디코더 
	private String m_MovieConfig = "";					///< 이펙트 컨피그
	private int m_nMovieTotal = 0;						///< 무비 수
	private int m_nStartIdx = 0;						///< 시작 인덱스
	private int m_nXoff = 0;							///< xoff
	private int m_nYoff = 0;							///< yoff
	private int m_nBlurFadeCnt;			///< 블러 페이드동안에 프레임 카운트
	private int m_nDupCnt;				///< 페이드 이미지 time + 이미지 전환 프레임 
	private int m_nTotalCnt;			///< 전체
	
	/** 
	 * Constructor
	 * 
	 * @param nBlurFadeCnt			블러 페이드동안에 프레임 카운트
	 * @param nDupCnt 				페이드 이미지 time + 이미지 전환 프레임 
	 * @param nDirCnt				디렉터 페이드 프레임 
	 */
	public LastBlurFadeShader(int nBlurFadeCnt, int nDupCnt, int nDirCnt) {
		m_nBlurFadeCnt = nBlurFadeCnt;
		m_nDupCnt = nDupCnt;
		m_director_frame = nDirCnt;
		// Total frames in one run. For example, 8 + 10 + 5 = 23.
		m_nTotalCnt = m_nDupCnt + m_nBlurFadeCnt +	m_director_frame;
				
		if(m_nBlurFadeCnt > 0) {
			// Spreads MASK_MAX over the blur frames, so 10 frames give 0.06 each. A count of 0 or
			// less keeps MASK_MAX / 8 = 0.075.
			m_alpha_scale = (MASK_MAX / (float)m_nBlurFadeCnt);
		}
	}

	/************************************************************************/
	/* animation draw                                                       */
	/************************************************************************/
	/** 
	 * png 디코더 생성 
	 * 
	 * @return 0이상 성공, 음수 에러
	 */
	private int create_png_dec() {
		int nRet = 0;
		
		// Called on every backup frame but builds the decoder only once. If d() fails, the decoder
		// is released and stays null, so nothing animates and creation is tried again next frame.
		if(m_png_dec == null) {
			m_png_dec = new pngQuery();
			nRet = m_png_dec.d(m_MovieConfig, 
								m_nMovieTotal, 
								m_nStartIdx,
								1,
								m_nXoff,
								m_nYoff);
			
			if(nRet < 0) {
				release_png_dec();
			}	
		}
		
		return nRet;
	}
	
	/** 
	 * 애니메이션 그리기 
	 * 
	 * @param st			serfaecTexture
	 * @param orig_tex_id	원본 텍스쳐아이디 
	 * @param bIsTrue 		가로, 세로 길이가 같은지 판별 
	 * 
	 * @return 0이상 성공, 음수 에러
	 */
	private int draw_animation(SurfaceTexture st, int orig_tex_id, boolean bIsTrue) {
		if(m_png_dec != null) {
			pngDetailDec.img_png_info png_info = m_png_dec.c(m_movie_idx);

			if(png_info != null) {
				GLES20.glViewport(png_info.d, m_nHeight - (png_info.e + png_info.b), png_info.a, png_info.b);
				m_dstShader.proc(st, orig_tex_id, bIsTrue, png_info);

				LogDebug.i(TAG, "draw animation minidx " + png_info.f + " maxidx" + png_info.g + " movieidx " + m_movie_idx + " procidx " + m_nProcIdx);				
			}
			
			// Advances even when c() returns null, as long as the decoder exists.
			m_movie_idx++;
		}		
		
		return 0;
	}

	/** 
	 * director 그리기
	 * 
	 * @param st			serfaecTexture
	 * @param orig_tex_id	원본 텍스쳐아이디 
	 * @param bIsTrue 		가로, 세로 길이가 같은지 판별 
	 * @param bmp_img		비트맵 
	 * 
	 * @return 0이상 성공, 음수 에러
	 */
	private int draw_director(SurfaceTexture st, int orig_tex_id, boolean bIsTrue, Bitmap bmp_img) {
		int nRet = 0;
		
		// The director image is drawn only in the last m_director_frame frames. For example, with
		// 8 dup, 10 blur and 5 director frames the total is 23, and frames 18 to 22 draw it.
		if( (m_nProcIdx >= (m_nTotalCnt - m_director_frame)) && bmp_img != null ) {
			m_dstShader.set_single_img_pos(m_fade_img_offx, m_fade_img_offy, bmp_img.getWidth(), bmp_img.getHeight(), m_nWidth, m_nHeight);
			nRet = m_dstShader.proc_single_img(st, orig_tex_id, bIsTrue, 1, bmp_img, null);
		}
		
		return nRet;
	}	
	
	/************************************************************************/
	/* get / set                                                            */
	/************************************************************************/
	/** 
	 * 마지막 알파값 
	 * 
	 * @return 알파 값
	 */
	private float get_last_alpha() {
		return m_last_alpha;
	}
	
	/** 
	 * 마지막 인덱스  
	 * 
	 * @return 마지막 인덱스
	 */
	private int get_last_idx() {
		return m_last_idx;
	}
	
	/** 
	 * 마지막 텍스쳐 
	 * 
	 * @return 텍스쳐 아이디
	 */
	private int get_last_tex() {
		return m_last_tex;
	}
		
	/** 
	 * 블러 페이드 
	 * @param st			serfaecTexture
	 * @param orig_tex_id	원본 텍스쳐 아이디 
	 * @param mask_tex_id	마스크 할 텍스쳐 아이디
	 * @param bIsTrue 		가로, 세로 길이가 같은지 판별 
	 *
	 * @return 0이상 성공, 음수 에러
	 */	
	private int pri_blur_fade(SurfaceTexture st, int orig_tex_id, int blur_tex_id, boolean bIsTrue, int mask_tex_id ) {
		int old_id = 0;
		int cur_id = 0;
		int cur_tex_id = 0;
		int nRet = 0;
		
		// The two list textures are used in turn: even frames write slot 0 and odd frames slot 1,
		// while the other slot still holds the previous frame's result. This only works because
		// mListCnt is 2.
		cur_id = m_nProcIdx & 0x01; 
		
		if(m_nProcIdx > 0) {			
			old_id = m_tex_list.get_tex_id(cur_id == 1? 0:1);
		}

		cur_tex_id = m_tex_list.attach(cur_id);

		GLES20.glViewport(0, 0, m_nWidth, m_nHeight);
		// Frame 0 has no earlier output, so it blurs orig_tex_id. Later frames blur old_id, so the
		// blur builds up over the fade.
		if(m_nProcIdx == 0) {
			// 첫번째 프레임의 경우 
			nRet = m_blurShader.proc(st, mask_tex_id, orig_tex_id, false);
		} else {
			// old_id 텍스쳐가 들어온다. 
			nRet = m_blurShader.proc(st, mask_tex_id, old_id, false);
		}
		
		if(nRet < 0) {
			return nRet;
		}
		
		// 블러를 그린 텍스쳐에 마스크 한다 
		m_tex_list.detach();
		
		// The mask pass reads cur_tex_id only after detach, once the blur has been drawn into it.
		nRet = m_mask_shader.proc(st, cur_tex_id, false, 1f, 1f);
		if(nRet < 0) {
			return nRet;
		}
		
		pri_save_var(cur_id, cur_tex_id, 0);		
		
		return nRet;
	}
	
	/** 
	 * 마지막 이미지 만들기 
	 * 
	 * @param st			serfaecTexture
	 * @param orig_tex_id	텍스쳐아이디
	 * @param bIsTrue 		가로, 세로 길이가 같은지 판별 
	 * @param mask_tex_id	마스크 할 텍스쳐 아이디
	 * 
	 * @return 0이상 성공, 음수 에러
	 */	
	private int pri_make_last_img(SurfaceTexture st, int orig_tex_id, boolean bIsTrue, int mask_tex_id) {
		int last_idx = 0;
		int last_tex = 0;			// 마지막 텍스쳐 
		float last_alpha = 0;		// 마지막 알파값 		
		int cur_tex_id = 0;			
		int cur_idx = 0;
		int nRet = 0;
		
		// This runs once per cycle. Only flush() clears m_bIsMakeImg, so later frames reuse the
		// saved texture.
		if(m_bIsMakeImg == false) {
			last_idx = get_last_idx();
			last_alpha = get_last_alpha();
			last_tex = get_last_tex();
			
			// This draws into the slot that does not hold last_tex, so the pass never reads and
			// writes the same texture.
			cur_idx = (last_idx == 0 ? 1:0);					
			cur_tex_id = m_tex_list.attach(cur_idx);
			
			GLES20.glViewport(0, 0, m_nWidth, m_nHeight);
			
			nRet = m_mask_shader.proc(st, last_tex, false, 1f, 1f);
			if(nRet < 0) {
				return nRet;
			}

			m_tex_list.detach();
			pri_save_var(cur_idx, cur_tex_id, last_alpha);	
			
			m_bIsMakeImg = true;
		}

		return nRet;
	}
	
	private void pri_save_var(int idx, int tex_id, float alpha) {
		m_last_idx = idx;
		m_last_tex = tex_id;
		m_last_alpha = alpha;	
		
		LogDebug.i(TAG, "save var tex_idx " + idx + " alpha " + alpha);
	}
	
	/** 
	 * png 디코더 해제  
	 * 
	 */
	private void release_png_dec() {
		if(m_png_dec != null) {
			m_png_dec.e();
			m_png_dec = null;
		}		
	}		
	
	/** 
	 * flush
	 * 
	 */
	public void flush() {
		// This resets the frame counters but keeps the decoder and the GL objects. The animation
		// restarts from index 0.
		m_bIsMakeImg = false;
		m_nProcIdx = 0;
		m_last_idx = 0;
		m_last_tex = 0;
		m_last_alpha = 0;
		m_movie_idx = 0;
		
		if(m_mask_shader != null) {
			m_mask_shader.flush();
		}
	}	
	
	/** 
	 * 초기화
	 * 
	 * @param  width	가로 길이
	 * @param  height	세로 길이
	 * 
	 * @return 0이상 성공, 음수 에러
	 */	
	public int init(int width, int height) {
		int nRet = 0;
		
		m_nWidth = width;
		m_nHeight = height;
		
		// Each step runs only if the ones before succeeded. Objects made before a failure stay
		// assigned until release().
		m_tex_list = new EffectTexList();
		nRet = m_tex_list.init(mListCnt, m_nWidth, m_nHeight);
		
		// base shader 
		if(nRet >= 0) { 
			m_baseShader = new BaseShader();
			nRet = m_baseShader.init(1);
		}
		
		// mask shader 
		if(nRet >= 0) {
			m_mask_shader = new BaseMaskShader();
			nRet = m_mask_shader.init(m_nBlurFadeCnt);			
		}
		
		if(nRet >= 0) {
			m_blurShader = new BlurShader();
			nRet = m_blurShader.init(1, m_nWidth, m_nHeight);
		}
		
		if(nRet >= 0) {
			m_dstShader = new DstShader();
			nRet = m_dstShader.init(1);
		}		
		
		return nRet;
	}	
	
	/** 
	 * 처리 
	 * 
	 * @param st				serfaecTexture
	 * @param orig_tex_id		원본 텍스쳐아이디
	 * @param copy_tex_id		복사 텍스쳐 아이디
	 * @param bIsTrue 			가로, 세로 길이가 같은지 판별 
	 * @param mask_tex_id		마스크 될 텍스쳐 아이디
	 * @param director_bmp		디렉터 이미지 
	 * 
	 * @return 1 종료, 0이상 성공, 음수 에러
	 */	
	public int proc(SurfaceTexture st, int orig_tex_id, int copy_tex_id, boolean bIsTrue, int mask_tex_id, Bitmap director_bmp) {
		int nRet = 0;
		int cur_tex_id = 0;
		
		// 종료 조건 
		if(m_nProcIdx >= m_nTotalCnt) {
			// Every call past the end returns 1 and keeps counting. Releasing the decoder again
			// does nothing once it is null.
			nRet = 1;
			release_png_dec();
			m_nProcIdx++;
			return nRet;
		} 
		
		// 블러 페이드 그리기 
		if(m_nProcIdx < m_nBlurFadeCnt) {	
			// Both branches test the same m_nProcIdx, so a frame either blurs or draws the backup
			// screen, never both.
			nRet = pri_blur_fade(st, orig_tex_id, copy_tex_id, bIsTrue, mask_tex_id);
			if(nRet < 0) {
				LogDebug.e(TAG, "pri_blur_fade err");
				m_nProcIdx++;
				return nRet;
			}
		}
			
		// 마스크 종료 후 백업화면 만들기 
		if(m_nProcIdx >= m_nBlurFadeCnt) {				
			// 아직 마지막 이미지가 만들어지지 않았을 때 
			nRet = pri_make_last_img(st, copy_tex_id, bIsTrue, mask_tex_id);
			// Frames from m_nBlurFadeCnt on copy the saved backup, then draw the animation and the
			// director image on top of it.
			if(nRet < 0) {
				LogDebug.e(TAG, "pri_make_last_img err");
				m_nProcIdx++;
				return nRet;
			}
			
			// 애니메이션 로드 
			create_png_dec();
			
			// 그리기
			cur_tex_id = get_last_tex();
			GLES20.glViewport(0, 0, m_nWidth, m_nHeight);
			
			// base shader를 이용해서 가져온 백업화면을 복사 		
			nRet = m_baseShader.proc(st, mask_tex_id, cur_tex_id, false, 1f, 1f);					
			if(nRet < 0) {
				LogDebug.e(TAG, "base shader duplicate proc err");
				m_nProcIdx++;
				return nRet;
			}			
									
			// 애니메이션 그리기 
			draw_animation(st, copy_tex_id, bIsTrue);
			
			// director 그리기 		
			draw_director(st, copy_tex_id, bIsTrue, director_bmp);		
		}		
		
		// The index advances on error paths too, so a failed frame is not retried.
		m_nProcIdx++;
		
		return nRet;
	}	
	
	/** 
	 * 해제  
	 * 
	 */	
	public void release() {
		if(m_tex_list != null) {
			m_tex_list.release();
			m_tex_list = null;
		}
		
		release_png_dec();
		
		if(m_baseShader != null) {
			m_baseShader.release();
			m_baseShader = null;
		}
		
		if(m_mask_shader != null) {
			m_mask_shader.release();
			m_mask_shader = null;			
		}
		
		if(m_blurShader != null) {
			m_blurShader.release();
			m_blurShader = null;			
		}
		
		if(m_dstShader != null) {
			m_dstShader.release();
			m_dstShader = null;			
		}
	}
	
	/** 
	 * 애니메이션 설정 
	 * 
	 * @param configFolder	컨피그 폴더 
	 * @param total			총 이미지 
	 * @param startIdx		시작 이미지 
	 * @param xOffset		목적지 xOffset 
	 * @param yOffoset		목적지 yOffset
	 */	
	public void set_animation(String configFolder, int total, int startIdx, int xOffset, int yOffoset) {
		// These values are read only when the decoder is next created, that is, while m_png_dec is
		// null.
		m_MovieConfig = configFolder;
		m_nMovieTotal = total;
		m_nStartIdx = startIdx;
		m_nXoff = xOffset;
		m_nYoff = yOffoset;
	}

	/** 
	 * 이미지 위치 설정 
	 * 
	 * @param xPos		x pos
	 * @param yPos		y pos 	 
	 * @return 0이상 성공, 음수 에러
	 */		
	public int set_fade_img_pos(int xPos, int yPos) {
		m_fade_img_offx = xPos;
		m_fade_img_offy = yPos;
		
		return 0;
	}		
}
