/*
 * Loads emoji definitions from raw text resources into static tables shared by every caller: a
 * code-to-model map, two paged list sets for two grid shapes, and per-type attribute maps that
 * record each type's global page range. It also sizes the picker grid from the display metrics. It
 * then turns text containing bracketed tokens such as "[smile]" into image spans, or into
 * width-measured segments with bitmaps. initLayout must run first, because it sets the pixel sizes
 * used for scaling and triggers the one-time load. Scaled bitmaps go to EmojiCache under the token
 * plus a size suffix, "w" or "x", so later renders reuse them.
 */
package com.bralefen.imchat.face.facehelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.face.faceview.VerticalImageSpan;
import com.bralefen.imchat.face.model.EmojiAttributeModel;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.face.model.EmojiPageModel;
import com.bralefen.imchat.face.model.EmojiTypeListModel;
import com.bralefen.imchat.gifemoji.GifManager;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper 
{
	/**
	 * Created lazily by getInstance; every table below is static, so all instances share the same
	 * data.
	 */
	public static EmojiHelper instance;
	/**
	 * Keyed by the text before '=' in each raw line; span builders look up the whole bracketed
	 * match, brackets included, so a code must equal its token exactly.
	 */
	public static ConcurrentHashMap<String, EmojiModel> emojiByName = new ConcurrentHashMap<String, EmojiModel>();
	/**
	 * One paged list per loaded file, in load order; giftTypeModels holds the same emojis paged
	 * with the second page size.
	 */
	public static List<EmojiTypeListModel> typeModels = new ArrayList<EmojiTypeListModel>();
	public static List<EmojiTypeListModel> giftTypeModels = new ArrayList<EmojiTypeListModel>();
	/**
	 * Per typeId, the icon plus the first and last global page index that type occupies across all
	 * lists; a later put for the same typeId replaces the earlier one.
	 */
	public static LinkedHashMap<Integer, EmojiAttributeModel> typeAttributes = new LinkedHashMap<Integer, EmojiAttributeModel>();
	public static LinkedHashMap<Integer, EmojiAttributeModel> giftTypeAttributes = new LinkedHashMap<Integer, EmojiAttributeModel>(); 
	/**
	 * Distinct VIP thresholds from type-1 entries, in file order rather than sorted.
	 */
	public static List<Integer> levelThresholds = new ArrayList<Integer>();
	/**
	 * Pixel sizes stay 0 until initLayout sets them, so initLayout must run before any bitmap is
	 * scaled with them.
	 */
	public static int emojiSize = 0;
	public static int cellWidth = 0;
	public static int smallEmojiSize = 0;
	public static int thumbSize = 0;
	public static int cellHeight = 0;
	public static int tinyEmojiSize = 0;
	public static int itemHeight = 0;
	public static int pageItemHeight = 0;

	/**
	 * When false, initLayout only computes sizes and loads no emoji data.
	 */
	public static boolean dataLoadEnabled = true;

	/**
	 * Lazy creation under the class lock, so concurrent first calls still produce a single
	 * instance.
	 */
	public static EmojiHelper getInstance() 
	{
		synchronized (EmojiHelper.class) {
			if (instance == null) {
				instance = new EmojiHelper();
			}
		}
		return instance;
	}

	/**
	 * "x" scales matched emojis to tinyEmojiSize, while "w" uses smallEmojiSize.
	 */
	public SpannableString buildEmojiTextX(String src) {
		return applyEmojiSpans(src, "x");
	}

	public SpannableString buildEmojiTextW(String src) {
		return applyEmojiSpans(src, "w");
	}

	/**
	 * Skips until the static lists exist, so the hot GIF type (id 2) is paged after them: 8 per
	 * page in typeModels and 5 per page in giftTypeModels.
	 */
	public synchronized void initHotGifEmotion() {
		if (typeModels == null || typeModels.size() == 0) {
			return;
		} else {
			LivingLog.log(GifManager.TAG, "--initHotGifEmotion-data---");
			buildGifTypeLists(new GifManager().getHotGifs(), 8, 5);
		}
	}
	
	/**
	 * Null or empty input yields an empty span. An exception during span application is printed,
	 * and the partly spanned text is still returned.
	 */
	private SpannableString applyEmojiSpans(String src, String sizeType) {
		if (TextUtils.isEmpty(src))
			return new SpannableString("");
		SpannableString sp = new SpannableString(src);
		// Matches a '[' followed by one or more non-']' characters and a ']'; flag 2 is
		// Pattern.CASE_INSENSITIVE.
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", 2);
		try {
			applySpans(AppEnvLite.getContext(), sp, pattern, 0, sizeType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sp;
	}

	public EmojiSpan buildEmojiSpan(CharSequence session) {
		return buildEmojiSpanWithSize(session, "x");
	}

	/**
	 * A null session yields an empty text with offsets left at {0, 0}; otherwise offsets receives
	 * applySpans' {emoji count, replaced characters}.
	 */
	private EmojiSpan buildEmojiSpanWithSize(CharSequence session, String sizeType)
	{
		EmojiSpan emojiSp = new EmojiSpan();
		if(session == null)
		{
			emojiSp.text = new SpannableString("");;
			return emojiSp;
		}
		SpannableString sp = new SpannableString(session);
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", 2);
		try {
			emojiSp.offsets = applySpans(AppEnvLite.getContext(), sp, pattern, 0, sizeType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		emojiSp.text = sp;
		return emojiSp;
	}
	
	public SpannableString buildEmojiText(CharSequence session)
	{
		return applyEmojiSpansToText(session, "w");
	}
	
	private SpannableString applyEmojiSpansToText(CharSequence session, String sizeType)
	{
		if (session == null) {
			return new SpannableString("");
		}
		SpannableString sp = new SpannableString(session);
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", 2);
		try {
			applySpans(AppEnvLite.getContext(), sp, pattern, 0, sizeType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sp;
	}
	
	/**
	 * Computes every layout size and then, only on the first run with empty lists, loads all emoji
	 * data. Both steps run under the instance lock, which initHotGifEmotion also takes.
	 */
	public void initLayout()
	{
		synchronized (EmojiHelper.this)
		{
			emojiSize = ImChatUitl.dpToPx(25);
			smallEmojiSize = ImChatUitl.dpToPx(18);
			tinyEmojiSize = ImChatUitl.dpToPx(15);
			thumbSize = ImChatUitl.dpToPx(35);
			DisplayMetrics dms = new DisplayMetrics();
			dms = AppEnvLite.getContext().getResources().getDisplayMetrics();
			final int w = dms.widthPixels;
			final int h = dms.heightPixels;
			

			// Four cells fit in the width left after dpToPx(130). If widthPixels is 1080 and
			// dpToPx(130) is 390, cellWidth = 172, itemHeight = (int)(115.24) = 115, and with
			// dpToPx(10) = 30, cellHeight = 202 and pageItemHeight = (int)(161.6) = 161.
			cellWidth = (dms.widthPixels - ImChatUitl.dpToPx(130)) / 4;
			itemHeight = (int) (cellWidth * 0.67);
			cellHeight = cellWidth + ImChatUitl.dpToPx(10);
			pageItemHeight = (int) (cellHeight * 0.8);

			// In landscape all four grid sizes are halved with integer division, so 172 becomes 86
			// and 115 becomes 57.
			if (DisplayUtils.isLandscape(w, h))
			{
				cellWidth = cellWidth / 2;
				itemHeight = itemHeight / 2;
				cellHeight = cellHeight / 2;
				pageItemHeight = pageItemHeight / 2;
			}
			
			if (typeModels == null || typeModels.size() == 0)
			{
				if (dataLoadEnabled) {
					// Order matters: each file's firstIndex adds up the pages of the lists loaded
					// before it. py is paged by 20 and 23, pa by 8 and 5, and qq only fills
					// emojiByName.
					loadEmojiTypes(readLinesFromRaw(R.raw.py), 20, 23);
					loadEmojiTypes(readLinesFromRaw(R.raw.pa), 8, 5);
					loadEmojis(readLinesFromRaw(R.raw.qq));
					initHotGifEmotion();
				}
			}
		}
	}

	/**
	 * Walks every bracketed match and covers each known, resolvable token with a
	 * VerticalImageSpan. It returns {spans placed, total characters covered}; for example
	 * "hi[a][b]" with both tokens known gives {2, 6}.
	 */
	private int[] applySpans(Context context, SpannableString sp, Pattern pattern, int start, String sizeType) throws Exception {
		int emojiCount = 0;
		int emojiWords = 0;
		Matcher matcher = pattern.matcher(sp);
		while (matcher.find() && matcher.start() >= start) {
			String sign = matcher.group();
			EmojiModel emoji = emojiByName.get(sign);
			// Unknown tokens, and tokens whose model has no title, stay as plain text.
			if (emoji == null || TextUtils.isEmpty(emoji.title))
				continue;

			int resId = context.getResources().getIdentifier(emoji.title, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}

			// The cache key carries the size suffix, so "[a]w" and "[a]x" are cached separately.
			Bitmap bitmap = EmojiCache.get(sign + sizeType);
			if (bitmap != null) {
				VerticalImageSpan span = new VerticalImageSpan(AppEnvLite.getContext(),
						bitmap);
				int endIndex = matcher.start() + sign.length();
				sp.setSpan(span, matcher.start(), endIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (endIndex < sp.length())
					start = endIndex;
				emojiCount++;
				emojiWords += sign.length();
				continue;
			}

			// A failed decode ends the whole scan, so later tokens in the text get no span.
			Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
			if (src == null)
				break;

			// Any size type other than "w" or "x" caches and shows the bitmap unscaled.
			if ("w".equals(sizeType)) {
				src = Bitmap.createScaledBitmap(src, smallEmojiSize, smallEmojiSize, true);
			} else if ("x".equals(sizeType)) {
				src = Bitmap.createScaledBitmap(src, tinyEmojiSize, tinyEmojiSize, true);
			}
			EmojiCache.put(sign + sizeType, src);

			VerticalImageSpan span = new VerticalImageSpan(AppEnvLite.getContext(), src);
			int endIndex = matcher.start() + sign.length();
			sp.setSpan(span, matcher.start(), endIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (endIndex < sp.length())
				start = endIndex;
			emojiCount++;
			emojiWords += sign.length();
		}
		return new int[]{ emojiCount, emojiWords };
	}

	/**
	 * Replaces type 2 in both list sets with pages built from models. It first removes the old
	 * entry, remembering its position, so the new list returns to the same slot.
	 */
	public void buildGifTypeLists(List<EmojiModel> models, int pageNum, int gridCount) {
		typeAttributes.remove(2);
		giftTypeAttributes.remove(2);

		int index = -1;
		for (int i = 0; i < typeModels.size(); i++) {
			if (typeModels.get(i).typeId == 2) {
				index = i;
				break;
			}
		}
		if(index>=0) typeModels.remove(index);

		int index2 = -1;
		for (int i = 0; i < giftTypeModels.size(); i++) {
			if (giftTypeModels.get(i).typeId == 2) {
				index2 = i;
				break;
			}
		}
		if(index2>=0) giftTypeModels.remove(index2);

		ArrayList<EmojiModel> items = new ArrayList<EmojiModel>();
		// Copies the input so later changes to the caller's list do not alter the pages.
		items.addAll(models);
		EmojiAttributeModel typeAttr = new EmojiAttributeModel(2, 2, R.drawable.hot_gif_icon);
		EmojiAttributeModel giftTypeAttr = new EmojiAttributeModel(2, 2, R.drawable.hot_gif_icon);

		/*
		 * Build the page records
		 */
		int page = items.size() / pageNum + ((items.size() % pageNum > 0) ? 1 : 0);
		// page is the ceiling of items/pageNum: 17 gifs with pageNum 8 give 2 + 1 = 3 pages of 8,
		// 8 and 1.
		EmojiTypeListModel listModel = new EmojiTypeListModel();
		for (int i = 0; i < page; i++)
		{
			EmojiPageModel pageModel = new EmojiPageModel();
			// Passing count 2 means no delete entry is appended to GIF pages.
			pageModel.emojis = pageEmojis(i, items, pageNum, 2, 2);
			// On the list model pageCount holds the per-page size, while on the attribute it holds
			// the number of pages.
			listModel.pageCount = pageNum;
			listModel.typeId = 2;
			listModel.currentPage = 2;
			listModel.pages.add(pageModel);
		}

		/*
		 * Get the index of the first entry of this type after add this type into data set
		 */
		for (int i = 0; i < typeModels.size(); i++)
		{
			// Adds the page count of every non-null list still in typeModels to firstIndex.
			if (typeModels.get(i) == null || typeModels.get(i).pages == null)
				continue;
			int pages = typeModels.get(i).pages.size();
			typeAttr.firstIndex = typeAttr.firstIndex + pages;
		}
		typeAttr.typeId = 2;
		typeAttr.pageCount = page;
		// With firstIndex 5 and 3 pages, the type spans global pages 5 to 7.
		typeAttr.lastIndex = typeAttr.firstIndex + page - 1;
		// With no items, neither the attribute nor the list is re-added, so type 2 disappears
		// entirely.
		if(items.size()>0){
			typeAttributes.put(2, typeAttr);
			if(index>=0){
				typeModels.add(index, listModel);
			} else {
				typeModels.add(listModel);
			}
		}

		/*
		 * Build gift page record
		 */
		page = items.size() / gridCount + ((items.size() % gridCount > 0) ? 1 : 0);
		// Same paging by gridCount: 17 gifs with gridCount 5 give 3 + 1 = 4 pages.
		EmojiTypeListModel GiftlistModel = new EmojiTypeListModel();
		for (int i = 0; i < page; i++)
		{
			EmojiPageModel  giftPageModel = new EmojiPageModel();
			giftPageModel.emojis = pageEmojis(i, items, gridCount, 2, 2);
			GiftlistModel.pageCount = gridCount;
			GiftlistModel.typeId = 2;
			GiftlistModel.currentPage = 2;
			GiftlistModel.pages.add( giftPageModel);
		}

		/*
		 * Get the index of the first entry of this type after add this type into data set
		 */
		for (int i = 0; i < giftTypeModels.size(); i++)
		{
			if (giftTypeModels.get(i) == null || giftTypeModels.get(i).pages == null)
				continue;
			int pages = giftTypeModels.get(i).pages.size();
			giftTypeAttr.firstIndex = giftTypeAttr.firstIndex + pages;
		}
		giftTypeAttr.typeId = 2;
		giftTypeAttr.pageCount = page;
		giftTypeAttr.lastIndex = giftTypeAttr.firstIndex + page - 1;
		if(items.size()>0) {
			giftTypeAttributes.put(2, giftTypeAttr);
			if(index2>=0){
				giftTypeModels.add(index2, GiftlistModel);
			} else {
				giftTypeModels.add(GiftlistModel);
			}
		}
	}

	/**
	 * Splits session into EmojiText segments whose summed width fits maxWidth, alternating text
	 * runs and tokens in order. It stops at the first segment that overflows, and the returned
	 * width is the sum actually used.
	 */
	public PaintEmojiList layoutEmojiText(final Paint textPaint, final String session, final float maxWidth, final String sizeType )
	{
		PaintEmojiList list = new PaintEmojiList();
		float widthOfText = 0;
		List<EmojiText> ems = new ArrayList<EmojiText>();
		String regEx = "\\[[^\\]]+\\]";
		Pattern pattern = Pattern.compile(regEx, 2);
		Matcher matcher = pattern.matcher(session);
		int offset = 0;
		// end of the last emoji drawn as an image
		int lastEmojiEnd = 0;
		Resources resources = AppEnvLite.getContext().getResources();
		String packageName = AppEnvLite.getContext().getPackageName();
		while (matcher.find() && matcher.start() >= lastEmojiEnd)
		{
			final String key = matcher.group();
			EmojiModel emojiModel = emojiByName.get(key);
			int e = matcher.start();
			// Text between the previous token and this match becomes its own measured segment.
			if (offset < e)
			{
				String s1 = session.substring(offset, e);
				float width = textPaint.measureText(s1);
				EmojiText em = new EmojiText(s1);
				if ((width + widthOfText) > maxWidth)
				{
					// Overflow keeps a proportional prefix: 10 chars measuring 200px with 50px
					// left gives (int)(10 * 50 / 200) = 2 chars, which are then re-measured.
					int count = (int)((e - offset) * (maxWidth - widthOfText) / width);
					String cutedText = session.substring(offset, offset + count);
					width = textPaint.measureText(cutedText);
					em.setText(cutedText);
					em.width = width;
					widthOfText += width;
					ems.add(em);
					list.texts = ems;
					list.width = widthOfText;
					return list;
				}
				
				em.width = width;
				widthOfText += width;
				ems.add(em);
			}
			
			// The token segment joins the list before its kind is known; each later branch sets
			// its width or removes it.
			offset = e + key.length();
			String s2 = session.substring(e, offset);
			EmojiText em = new EmojiText(s2);
			ems.add(em);
			// Unknown tokens are measured and truncated like ordinary text.
			if (emojiModel == null || TextUtils.isEmpty(emojiModel.title))
			{
				float width = textPaint.measureText(s2);
				if ((width + widthOfText) > maxWidth)
				{
					int count = (int)((offset - e) * (maxWidth - widthOfText) / width);
					String cutedText = session.substring(e, e + count);
					width = textPaint.measureText(cutedText);
					em.setText(cutedText);
					em.width = width;
					widthOfText += width;
					list.texts = ems;
					list.width = widthOfText;
					return list;
				}
				em.width = width;
				widthOfText += width;
				continue;
			}
			int resId = resources.getIdentifier(emojiModel.title, "drawable", packageName);
			// An unresolvable drawable leaves the token segment in the list without adding to
			// widthOfText.
			if (resId == 0)
			{
				continue;
			}
			Bitmap d = EmojiCache.get(key + sizeType);
			if(d!=null){
				if ("w".equals(sizeType))
				{
					em.width = smallEmojiSize;
				}
				else if ("x".equals(sizeType))
				{
					em.width = tinyEmojiSize;
				}

				// An image is never cut: if it does not fit, it is dropped and the layout ends
				// before it.
				if ((em.width + widthOfText) > maxWidth)
				{
					ems.remove(em);
					list.texts = ems;
					list.width = widthOfText;
					return list;
				}

				widthOfText += em.width;
				em.bitmap = d;
				if (offset < session.length())
					lastEmojiEnd = offset;
			}
			else {
				// A failed decode falls back to measuring the token as text.
				d = BitmapFactory.decodeResource(resources, resId);
				if (d == null)
				{
					float width = textPaint.measureText(s2);
					if ((width + widthOfText) > maxWidth)
					{
						int count = (int)((offset - e) * (maxWidth - widthOfText) / width);
						String cutedText = session.substring(e, e + count);
						width = textPaint.measureText(cutedText);
						em.setText(cutedText);
						em.width = width;
						widthOfText += width;
						list.texts = ems;
						list.width = widthOfText;
						return list;
					}
					em.width = width;
					widthOfText += em.width;
					continue;
				}
	
				// The decoded bitmap is scaled and cached only after it is known to fit.
				if ("w".equals(sizeType))
				{
					d = Bitmap.createScaledBitmap(d, smallEmojiSize, smallEmojiSize, true);
					em.width = smallEmojiSize;
				}
				else if ("x".equals(sizeType))
				{
					d = Bitmap.createScaledBitmap(d, tinyEmojiSize, tinyEmojiSize, true);
					em.width = tinyEmojiSize;
				}
				
				if ((em.width + widthOfText) > maxWidth)
				{
					ems.remove(em);
					list.texts = ems;
					list.width = widthOfText;
					return list;
				}
				
				em.bitmap = d;
				EmojiCache.put(key + sizeType, d);
				
				widthOfText += em.width;
				if (offset < session.length())
					lastEmojiEnd = offset;
			}
		}
		
		// offset stays 0 only when no token matched, so the whole session becomes one segment; an
		// empty session yields one zero-width segment.
		if (offset == 0)
		{
			EmojiText em = new EmojiText(session);
			float width = textPaint.measureText(session);
			if ((width + widthOfText) > maxWidth)
			{
				int count = (int)((session.length() - offset) * (maxWidth - widthOfText) / width);
				String cutedText = session.substring(offset, offset + count);
				width = textPaint.measureText(cutedText);
				em.setText(cutedText);
				em.width = width;
				widthOfText += width;
			}
			else 
			{
				em.width = width;
				widthOfText += em.width;
			}
			ems.add(em);
		}
		else if (offset < session.length())
		{
			// Any text after the last token is appended, truncated proportionally if it overflows.
			String s = session.substring(offset);
			float width = textPaint.measureText(s);
			EmojiText em = new EmojiText(s);
			if ((width + widthOfText) > maxWidth)
			{
				int count = (int)((session.length() - offset) * (maxWidth - widthOfText) / width);
				String cutedText = session.substring(offset, offset + count);
				width = textPaint.measureText(cutedText);
				em.setText(cutedText);
				em.width = width;
				widthOfText += width;
			}
			else 
			{
				em.width = width;
				widthOfText += em.width;
			}
			
			ems.add(em);
		}
		
		list.texts = ems;
		list.width = widthOfText;
		return list;
	}
	
	/**
	 * Shows one page-item drawable over the whole signature. It shares the "w" cache key used by
	 * applySpans, so the bitmap is decoded and scaled once. An empty signature returns null.
	 */
	public SpannableString buildEmojiFromResource(String signature, int pageItemResId) {
		if (TextUtils.isEmpty(signature)) {
			return null;
		}
		Bitmap bitmap = EmojiCache.get(signature + "w");
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), pageItemResId);
			bitmap = Bitmap.createScaledBitmap(bitmap, smallEmojiSize, smallEmojiSize, true);
			EmojiCache.put(signature + "w", bitmap);
		}
		    
		VerticalImageSpan span = new VerticalImageSpan(AppEnvLite.getContext(), bitmap);
		SpannableString sp = new SpannableString(signature);
		sp.setSpan(span, 0, signature.length(),
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	
	/**
	 * Reads every line as UTF-8. An IOException returns null, which both loaders treat as nothing
	 * to load, and the stream is closed either way.
	 */
	public List<String> readLinesFromRaw(int resId)
	{
		InputStream is = null;
		try
		{
	        List<String> lines = new ArrayList<String>();
	        is = AppEnvLite.getContext().getResources().openRawResource(resId);
	        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        String line;
	        while(null != (line = br.readLine())) {
	        	lines.add(line);
	        }
	        return lines;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * Parses one file into a single type. All entries go into one list paged by pageSize for
	 * typeModels and by pageSize1 for giftTypeModels, and the last header's typeId and icon apply
	 * to the whole list.
	 */
	public void loadEmojiTypes(List<String> lines, int pageSize, int pageSize1)
	{
		if (lines == null)
		{
			return;
		}
		
		Context context = AppEnvLite.getContext();
		try
		{
			List<EmojiModel> emojiModels = new ArrayList<EmojiModel>();
			EmojiAttributeModel typeAttr = new EmojiAttributeModel();
			EmojiAttributeModel giftTypeAttr = new EmojiAttributeModel();
			int typeId = 0;
			int count = 0;
			for (int i = 0; i < lines.size(); i++)
			{
				String line = lines.get(i);
				if (TextUtils.isEmpty(line))
				{
					continue;
				}

				String[] payload = line.split("=");
				if ("type".equals(payload[0]))
				{
					typeId = Integer.parseInt(payload[1]);
					String resName = payload[2].substring(0, payload[2].lastIndexOf("."));
					int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
					count = 0;
					typeAttr.iconRes = resId;
					giftTypeAttr.iconRes = resId;
					continue;
				}
				else if ("giftype".equals(payload[0]))
				{
					typeId = Integer.parseInt(payload[1]);
					String resName = payload[2].substring(0, payload[2].lastIndexOf("."));
					int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
					// count 1 marks a gift type, whose pages get no delete entry, while "type"
					// sets 0 so each page gets one.
					count = 1;
					typeAttr.iconRes = resId;
					giftTypeAttr.iconRes = resId;
					continue;
				}
				
				// Type-0 lines are "code=file.ext"; lines under any typeId other than 0 or 1 are
				// ignored.
				if (typeId == 0)
				{
					String resName = payload[1].substring(0, payload[1].lastIndexOf("."));
					int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					if (bitmap == null)
					{
						continue;
					}
					
					// Scaled to emojiSize and cached under the bare code, which never collides
					// with the suffixed keys used in text.
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)emojiSize, (int)emojiSize, true);
					EmojiCache.put(payload[0], bitmap);
					if (resId != 0)
					{
						EmojiModel model = new EmojiModel();
						model.resId = resId;
						model.code = payload[0];
						model.title = resName;
						model.index = typeId;
						model.count = count;
						model.width = 0;
						emojiByName.put(payload[0], model);
						emojiModels.add(model);
					}
				}
				else if (typeId == 1)
				{
					// Type-1 lines are "code=cover.ext,image.ext,threshold".
					String[] items = payload[1].split(",");
					String coverResource = items[0].substring(0, items[0].lastIndexOf("."));
					String resName = items[1].substring(0, items[1].lastIndexOf("."));
					String vipThresholdStr = items[2];
					// A non-numeric threshold is logged and kept as -1, which is then recorded
					// like any other value.
					int vipThreshold = -1;
					try {
						vipThreshold = Integer.parseInt(vipThresholdStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!levelThresholds.contains(vipThreshold))
						levelThresholds.add(vipThreshold);
					int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					if (bitmap == null)
					{
						continue;
					}
					int iconId = context.getResources().getIdentifier(coverResource, "drawable", context.getPackageName());;
					// Type-1 bitmaps are cached at their decoded size.
					EmojiCache.put(payload[0], bitmap);
					if (resId != 0)
					{
						EmojiModel model = new EmojiModel();
						// height carries the cover drawable id, and width carries the VIP
						// threshold.
						model.height = iconId;
						model.coverUrl = coverResource;
						model.resId = resId;
						model.title = resName;
						model.width = vipThreshold;
						model.code = payload[0];
						model.index = typeId;
						model.count = count;
						emojiByName.put(payload[0], model);
						emojiModels.add(model);
					}
				}
			}

			/*
			 * Build the page records
			 */
			int page = emojiModels.size() / pageSize + ((emojiModels.size() % pageSize > 0) ? 1 : 0);
			// 45 emojis with pageSize 20 give 3 pages of 20, 20 and 5 emojis; for type lines each
			// page also gets a delete entry.
			EmojiTypeListModel listModel = new EmojiTypeListModel();
			for (int i = 0; i < page; i++)
			{
				EmojiPageModel pageModel = new EmojiPageModel();
				pageModel.emojis = pageEmojis(i, emojiModels, pageSize, typeId, count);
				if(pageModel.emojis!=null&&pageModel.emojis.size()>0){
					int size = pageModel.emojis.size();
					int lastWidth = pageModel.emojis.get(size - 1).width;
					// pageIndex takes the first emoji's width, which is the VIP threshold for type
					// 1 and 0 for type 0.
					pageModel.pageIndex = pageModel.emojis.get(0).width;
				}
				listModel.pageCount = pageSize;
				listModel.typeId = typeId;
				listModel.currentPage = count;
				listModel.pages.add(pageModel);
			}

			/*
			 * Get the index of the first entry of this type after add this type into data set
			 */
			for (int i = 0; i < typeModels.size(); i++)
			{
				if (typeModels.get(i) == null || typeModels.get(i).pages == null)
					continue;
				int pages = typeModels.get(i).pages.size();
				typeAttr.firstIndex = typeAttr.firstIndex + pages;
			}
			typeAttr.typeId = typeId;
			typeAttr.pageCount = page;
			typeAttr.lastIndex = typeAttr.firstIndex + page - 1;
			typeAttributes.put(typeId, typeAttr);
			typeModels.add(listModel);

			/*
			 * Build the page record
			 */
			page = emojiModels.size() / pageSize1 + ((emojiModels.size() % pageSize1 > 0) ? 1 : 0);
			EmojiTypeListModel GiftlistModel = new EmojiTypeListModel();
			for (int i = 0; i < page; i++)
			{
				EmojiPageModel giftPageModel = new EmojiPageModel();
				giftPageModel.emojis = pageEmojis(i, emojiModels, pageSize1, typeId, count);
				if(giftPageModel.emojis!=null&&giftPageModel.emojis.size()>0){
					int size = giftPageModel.emojis.size();
					int lastWidth = giftPageModel.emojis.get(size - 1).width;
					giftPageModel.pageIndex = giftPageModel.emojis.get(0).width;
				}
				GiftlistModel.pageCount = pageSize1;
				GiftlistModel.typeId = typeId;
				GiftlistModel.currentPage = count;
				GiftlistModel.pages.add(giftPageModel);
			}

			/*
			 * Get the index of the first entry of this type after add this type into data set
			 */
			for (int i = 0; i < giftTypeModels.size(); i++)
			{
				if (giftTypeModels.get(i) == null || giftTypeModels.get(i).pages == null)
					continue;
				int pages = giftTypeModels.get(i).pages.size();
				giftTypeAttr.firstIndex = giftTypeAttr.firstIndex + pages;
			}
			giftTypeAttr.typeId = typeId;
			giftTypeAttr.pageCount = page;
			giftTypeAttr.lastIndex = giftTypeAttr.firstIndex + page - 1;
			giftTypeAttributes.put(typeId, giftTypeAttr);
			giftTypeModels.add(GiftlistModel);
		}
		catch (Exception e)
		{
			// A line that throws, such as one missing a part or with a bad header id, aborts the
			// rest of the file. Entries already cached or mapped stay, but no list or attribute is
			// added.
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers "code=file.ext" lines only in emojiByName and EmojiCache, without paging; a
	 * repeated code replaces the earlier model.
	 */
	public void loadEmojis(List<String> lines)
	{
		Context context = AppEnvLite.getContext();
		if (lines == null)
		{
			return;
		}
		
		try
		{
			int typeId = 0;
			int count = 0;
			for (int i = 0; i < lines.size(); i++)
			{
				String line = lines.get(i);
				if (TextUtils.isEmpty(line))
				{
					continue;
				}

				String[] payload = line.split("=");
				String resName = payload[1].substring(0, payload[1].lastIndexOf("."));
				int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				if (bitmap == null)
				{
					continue;
				}
				
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)emojiSize, (int)emojiSize, true);
				EmojiCache.put(payload[0], bitmap);
				if (resId != 0)
				{
					EmojiModel model = new EmojiModel();
					model.resId = resId;
					model.code = payload[0];
					model.title = resName;
					model.index = typeId;
					model.count = count;
					model.width = 0;
					emojiByName.put(payload[0], model);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the slice [pageIndex*pageSize, min(that+pageSize, size)]; callers compute page counts
	 * so the start never passes the end.
	 */
	private List<EmojiModel> pageEmojis(int pageIndex, List<EmojiModel> emojis, int pageSize, int typeId, int count)
	{
		int startIndex = pageIndex * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > emojis.size())
		{
			endIndex = emojis.size();
		}
		
		List<EmojiModel> rs = new ArrayList<EmojiModel>();
		rs.addAll(emojis.subList(startIndex, endIndex));
		// count 0 appends a delete-key model carrying only its drawable and type.
		if (count == 0)
		{
			EmojiModel model = new EmojiModel();
			model.resId = R.drawable.emoji_delete;
			model.index = typeId;
			model.count = count;
			rs.add(model);
		}
		
		return rs;
	}

	/**
	 * Returns the first threshold, in file order, above the user's level, or the level itself if
	 * none is. For thresholds [0, 5, 10], level 3 gives 5 and level 12 gives 12.
	 */
	public int getUserLevelLimit() {
		if (levelThresholds == null)
			return UserUtilsLite.getUserLevel();

		for (int i = 0; i < levelThresholds.size(); i++) {
			if (UserUtilsLite.getUserLevel() < levelThresholds.get(i)) {
				return levelThresholds.get(i);
			}
		}
		return UserUtilsLite.getUserLevel();
	}
}
