/*
 * Turns counts, levels, distances and numeric strings into display text, mostly by dividing by
 * 10,000 (万) or 100,000,000 (亿) and keeping one decimal. Most formatters build a BigDecimal from
 * String.valueOf of the double quotient, so rounding acts on the short decimal text rather than
 * the binary expansion; setScale then truncates or applies the requested mode. Thresholds differ
 * between methods, so one count can format differently. The parse…Or helpers feed the
 * string-taking formatters and turn bad input into a default.
 */
package com.bralefen.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NumberUtils {

	/**
	 * DecimalFormat rounds half-even, unlike the truncating BigDecimal formatters below, so 12999
	 * gives "1.3万" here but "1.2万" in formatPlayCount.
	 */
	public static String formatCount(int count){
		if(count >=10000){
			DecimalFormat format = new DecimalFormat("0.0");
			return format.format((float)count /10000) + "万";
		}
		else{
			return String.valueOf(count);
		}
	}
	
	
	
	public static String formatCount(long count){
		return formatCountLong(count);
	}

	public static String formatCountLong(long count){
		if(count >=10000){
			DecimalFormat format = new DecimalFormat("0.0");
			return format.format((float)count /10000) + "万";
		}
		else{
			return String.valueOf(count);
		}
	}
	
	
	
	
	/**
	 * 计算当前年份与给定日期的年份差
	 * @param format
	 * @param endTime
	 * @return
	 */

	public static int yearDiff(String format,String endTime) {
		// Only the year fields are compared, so a date late in the previous year gives 1 even if
		// it was days ago. Empty text or any parse error gives -1.
		if(TextUtils.isEmpty(endTime))
			return -1;
		try {
			Date date = new SimpleDateFormat(format)
					.parse(endTime);
			Calendar start = Calendar.getInstance();
			int syear = start.get(Calendar.YEAR); // 开始年。
			Calendar end = Calendar.getInstance();
			end.setTime(date);
			int eyear = end.get(Calendar.YEAR); //年。
			return syear - eyear;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
	
	public static String formatPlayCount(int playCount){
		// The order of the tests matters. 10000 is not above 10000, so it falls through to
		// "10000". 12999 becomes 1.2999, truncated to "1.2万". Any value above 100000 collapses to
		// "10万+".
		if (playCount > 100000) {
			return "10万+";
		}else if(playCount == 100000){
			return "10万";
		} else if (playCount > 10000) {
			BigDecimal bd = new BigDecimal(String.valueOf(playCount / 10000.0));
			bd = bd.setScale(1, BigDecimal.ROUND_DOWN);
			return bd + "万";
		} else {
			return String.valueOf(playCount);
		}
	}

	
	/**
	 * Each bound is exclusive: 99 gives 4, 100 gives 5, 9999 gives 10, and negative levels take
	 * the first branch.
	 */
	public static Float getLevelWeight(long level){
		if(level < 100){
			return 4f;
		}else if(level < 200){
			return 5f;
		}else if(level < 300){
			return 6f;
		}else if(level < 500){
			return 7f;
		}else if(level < 1000){
			return 8f;
		}else if(level < 5000){
			return 9f;
		}else if(level < 10000){
			return 10f;
		}else{
			return 11f;
		}
	}
	

	
	/**
	 * 计算字符串中各个数字之和
	 * @param content
	 * @return
	 */
	public static int sumDigits(String content) {
		if (content == null || "".equals(content)) {
			return 0;
		}
		int sum = 0;
		// Only '1' to '9' add their value; '0' and every other character add nothing, so "a1b23"
		// sums to 6.
		for (char chr : content.toCharArray()) {
			switch (chr) {
			case '1':
				sum += 1;
				break;
			case '2':
				sum += 2;
				break;
			case '3':
				sum += 3;
				break;
			case '4':
				sum += 4;
				break;
			case '5':
				sum += 5;
				break;
			case '6':
				sum += 6;
				break;
			case '7':
				sum += 7;
				break;
			case '8':
				sum += 8;
				break;
			case '9':
				sum += 9;
				break;
			default:
				break;
			}
		}
		return sum;
	}
	
	

	
	
	
	
	/** The number with grouped thousands: 1234567 gives "1,234,567". */
	public static String format(long count) {
		return new java.text.DecimalFormat("#,###").format(count);
	}

	public static String formatWan(long count, String strWan) {
		final long temp = Long.valueOf(count);
		// The threshold here is 100000, not 10000: 99999 stays "99999", while 123456 truncates to
		// "12.3" plus strWan.
		if(temp >= 100000){
			BigDecimal bd = new BigDecimal(String.valueOf(temp / 10000.0));
			bd = bd.setScale(1, BigDecimal.ROUND_DOWN);
			return bd.toString()+strWan;
		}
		return String.valueOf(count);
	}
	
	public static String formatWanInt(long count) {
		final long temp = Long.valueOf(count);
		// ROUND_UP lifts any remainder: 1000001 gives 100.0001, which becomes "100.1万". Counts
		// below 1000000 are returned as plain digits.
		if(temp >= 1000000){
			BigDecimal bd = new BigDecimal(String.valueOf(temp / 10000.0));
			bd = bd.setScale(1, BigDecimal.ROUND_UP);
			return bd.toString()+"万";
		}
		return String.valueOf(count);
	}
	
	public static String formatYi(long count){
		String strYi ="亿";
		String strWan="万";
        return formatWithUnits(count, strYi, strWan);
    }

    public static String formatWithUnits(long count, String strYi, String strWan) {
        String retCount;
        // Both units truncate: 123456789 gives "1.2" plus strYi, and 19999 gives "1.9" plus
        // strWan.
        if(count >=100000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(100000000.0)));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			retCount = bd+strYi;
		}else if(count >=10000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/10000.0));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			retCount = bd+strWan;
		}
		else{
			retCount = String.valueOf(count);
		}
        return retCount;
    }

    public static String formatStringCount(String countStr){
		String retCount="";
		// -1 marks a failed parse, so the literal input "-1" also shows "- -".
		long count=parseLongOr(countStr,-1L);
		if(count==-1L){
			retCount="- -";
			return retCount;
		}
		String strYi ="亿";
		String strWan="万";
		if(count >=100000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(100000000.0)));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			retCount = bd+strYi;
		}else if(count >=10000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/10000.0));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			retCount = bd+strWan;
		}
		else{
			retCount = String.valueOf(count);
		}
		return retCount;
	}
	
	
	public static String formatWithScale(long count,int scale, int roundType, String Wan,String Yi,String Wan_Yi){
		String retCount;
		// There are four bands: [10^4, 10^8) in Wan, [10^8, 10^12) in Yi, and 10^12 up to just
		// below 9999999999999999 in Wan_Yi; above that the result is fixed at 9999.9. For example,
		// 2500000000000 with scale 1 gives "2.5" plus Wan_Yi. Counts below 10000, negatives
		// included, come back as digits.
		if(count >=10000 && count < 100000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(10000.0)));
			bd=bd.setScale(scale, roundType);
			retCount = bd+Wan;
		}else if(count >=100000000 && count < 1000000000000L){ 
			BigDecimal bd =new BigDecimal(String.valueOf(count/(100000000.0)));
			bd=bd.setScale(scale, roundType);
			retCount = bd+Yi;
		}else if(count >=1000000000000L && count < 9999999999999999L){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(1000000000000.0)));
			bd=bd.setScale(scale, roundType);
			retCount = bd+Wan_Yi;
		}else if(count >=9999999999999999L){
			retCount = 9999.9 +Wan_Yi;
		}else{
			retCount = String.valueOf(count);
		}
		return retCount; 
	}
	
	
	
	public static String formatScaled(long count,int scale){
		String retCount;
		// The 万 band starts only at 10,000,000: 12345678 with scale 1 gives "1234.5万", while
		// 9999999 stays plain.
		if(count >=100000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(100000000.0)));
			bd=bd.setScale(scale, BigDecimal.ROUND_DOWN);
			retCount = bd+"亿";
		}else if(count >= 10000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(10000.0)));
			bd=bd.setScale(scale, BigDecimal.ROUND_DOWN);
			retCount = bd+"万";
		}else{
			retCount = String.valueOf(count);
		}
		return retCount; 
	}
	
	public static String formatStringNumber(String countStr){
		String retCount="";
		// Unparsable or null text counts as 0 and returns "0".
		long count=parseLongOr(countStr,0L);
		if(count >=100000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(100000000.0)));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			retCount = bd+"亿";
		}else if(count >=10000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/10000.0));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			retCount = bd+"万";
		}
		else{
			retCount = String.valueOf(count);
		}
		return retCount;
	}
	
	/**
	 * Splits the number and its unit across two views, and both must be non-null. Below 10000 the
	 * unit view is GONE, so it takes no space.
	 */
	public static void setCountText(long count,TextView tvCount, TextView tvCountUnit) {


		if(count >=100000000){
			BigDecimal bd =new BigDecimal(String.valueOf(count/(100000000.0)));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			tvCount.setText(bd+"");
			tvCountUnit.setVisibility(View.VISIBLE);
			tvCountUnit.setText("亿");
		}else if(count >=10000){
			
			BigDecimal bd =new BigDecimal(String.valueOf(count/(10000.0)));
			bd=bd.setScale(1, BigDecimal.ROUND_DOWN);
			tvCount.setText(String.valueOf(bd));

			tvCountUnit.setVisibility(View.VISIBLE);
			tvCountUnit.setText("万");
		}
		else{
			tvCount.setText(String.valueOf(count));
			tvCountUnit.setVisibility(View.GONE);
		}
	}
	
	
	    /**
	     * Any exception, including the NullPointerException a null string raises, leaves the
	     * default in place.
	     */
	    public static float parseFloatOr(String numberStr,float defaultNumber) {
	        float value = defaultNumber;
	        try {
	            value = Float.parseFloat(numberStr);
	        } catch (Exception e) {
	        }
	        return value;
	    }

	    public static int parseIntOr(String numberStr,int defaultNumber) {
	        int value = defaultNumber;
	        try {
	            value = Integer.parseInt(numberStr);
	        } catch (Exception e) {
	        }
	        return value;
	    }

	    /**
	     * Values outside the long range throw NumberFormatException and also return the default.
	     */
	    public static long parseLongOr(String numberStr,long defaultNumber) {
	        long value = defaultNumber;
	        try {
	            value = Long.parseLong(numberStr);
	        } catch (Exception e) {
	        }
	        return value;
	    }
	    

	/**
	 * A distance in kilometres (as the server writes it) as a list shows it: metres below 1 km
	 * ("800m"), else one decimal ("1.2km"); text that is no number is shown as it is.
	 */
	public static String formatDistance(String distance) {
		double km;
		try {
			km = Double.parseDouble(distance);
		} catch (NumberFormatException | NullPointerException e) {
			return distance == null ? "" : distance;
		}
		if (km < 1) {
			// The metre check runs before rounding, so 0.9996 km gives "1000m"; negative values
			// clamp to "0m".
			return Math.max(0, Math.round(km * 1000)) + "m";
		}
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		return String.format(java.util.Locale.US, "%.1fkm", km);
	}
}
