/*
 * Static checks for invite codes, phone numbers, ID numbers and passwords, each returning whether
 * the input fits a rule. regx applies the password rules in a fixed order and returns false at the
 * first hit, with a debug toast naming that rule. It reuses checkIdCard and checkMobile, then
 * isWeak for run patterns, and last read500WorstPasswords, which loads a bundled asset once into
 * the shared worstPasswords list.
 */
package com.welsatix.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTValidateUtils {

	private static final String TAG = MTValidateUtils.class.getSimpleName();

	/**
	 * 校验邀请码
	 *
	 * @param invitecode
	 * @return 校验通过返回true，否则返回false
	 */
	public static boolean checkInviteCode(String invitecode) {
		// The whole string must be ## then one or more word characters then ##, so "##ab1##"
		// passes and "x##ab1##" fails.
		Pattern p = Pattern.compile(PEG_INVITE_CODE);
		Matcher matcher = p.matcher(invitecode);
		return matcher.matches();
	}

	/**
	 * 校验手机号
	 *
	 * @param mobile
	 * @return 校验通过返回true，否则返回false
	 */
	public static boolean checkMobile(String mobile) {
		// The whole string must be an optional + with digits, then 1, one of 3, 4, 5 or 8, and
		// nine more digits, e.g. "13812345678" or "+8613812345678".
		return Pattern.matches("(\\+\\d+)?1[3458]\\d{9}$", mobile);
	}

	/**
	 * 校验身份证
	 *
	 * @param idcard
	 * @return 校验通过返回true，否则返回false
	 */
	public static boolean checkIdCard(String idcard) {
		// Accepts 15 digits, or 17 digits followed by a digit or X/x.
		return Pattern.matches("(^\\d{15}$)|(^\\d{17}([0-9]|(X|x))$)", idcard);
	}

	public static   boolean isIRegionL(int value, int start, int end){
		// Start is included and end is not, so value 5 with start 0 and end 5 gives false.
		return value>= start && value < end;
	}
	/**
	 * 密码长度判断，不允许小于6，不允许大于16
	 * @param passwordStr 需要判断的密码
	 * @return 符合返回true
	 */
	public static boolean checkPasswordLength(String passwordStr) {
		// Null or empty fails; otherwise 6 to 16 characters inclusive pass.
		boolean rst   = !TextUtils.isEmpty(passwordStr)  && passwordStr.length()>= 6  && passwordStr.length()<=16 ;
		return rst;
	}

	// invite code
	private static final String PEG_INVITE_CODE="(##)(\\w)+(##)";

	/////////////////////	password check

	private static final String PEG_TWO="0123456789";
	/**
	 * These runs and the ascending digit run above are searched with contains, so a password that
	 * is any slice of one, such as "345678" or "fedcba", is rejected.
	 */
	private static final String PEG_THREE="9876543210";
	private static final String PEG_FOUR="abcdefghijklmnopqrstuvwxyz";
	private static final String PEG_FIVE="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String PEG_SIX="zyxwvutsrqponmlkjihgfedcba";
	private static final String PEG_SEVEN="ZYXWVUTSRQPONMLKJIHGFEDCBA";

	/**
	 * With matches(), the whole string must be one word character repeated 2 to 17 times in total,
	 * e.g. "aaaaaa".
	 */
	private static final String PEG_ONE="(\\w)(\\1){1,16}"; //{1,16} 16 位以下的重复数字


	private static final String   ERROR_PWD_ARRAY[]={"112233","123123","123321","654321","abcabc","abc123","a1b2c3","aaa111" ,"123qwe","qwerty","qweasd","admin","password","p@ssword",
			"passwd","iloveyou","5201314","asdfghjkl"
	};
	private static final List<String> Error_PWD_LIST = Arrays.asList(ERROR_PWD_ARRAY);

	/**
	 * 密码安全检测，是否符合规则
	 */
	public static boolean checkPasswordSafety(String passwordStr) {
		// The screens below run only for lengths that pass checkPasswordLength; other lengths fall
		// through to true.
		if(checkPasswordLength(passwordStr)) {
			Pattern pattern = Pattern.compile(PEG_ONE); //{1,16} 16 位以下的重复数字
			Matcher matcher = pattern.matcher(passwordStr);
			// 密码是否为连续的数字或字母序列的一部分
			if ( ( Error_PWD_LIST.contains(passwordStr)) || matcher.matches() ||
              PEG_TWO.contains(passwordStr)  ||
              PEG_THREE.contains(passwordStr)  ||
              PEG_FOUR.contains(passwordStr)  ||
              PEG_FIVE.contains(passwordStr)  ||
              PEG_SIX.contains(passwordStr)   ||
              PEG_SEVEN.contains(passwordStr)
			) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 校验是否为手机号
	 *
	 * @param mobiles
	 * @return 如果是手机号，返回true，否则返回false
	 */
	public static boolean isMobile(String mobiles) {
		// Only emptiness and length are tested, so any 11-character string, digits or not, counts
		// as a mobile number.
		if (!TextUtils.isEmpty(mobiles) && mobiles.length()==11) {
			return true;
		}
		return false;
	}
	//连续多个字符
	public static Boolean  isWeak(String pwdStr) {
		int nextCount = 0;
		// Reading index 0 first means an empty string throws StringIndexOutOfBoundsException; regx
		// never passes one here because its eight-character rule already rejects the empty string.
		char firstChar = pwdStr.charAt(0);
		char ss = firstChar;
		// fs and ls hold the second and third distinct characters; firstChar, fs and ls are the
		// only characters allowed, ss is the current run's character and appearCount its length,
		// checked against the first run's length in avgAppear.
		char fs = 0;
		char ls = 0;
		int appearCount = 1;
		int avgAppear = 0;
		for (int i = 1; i < pwdStr.length(); i++) {
			char s = pwdStr.charAt(i);
			if (ss == s) {
				appearCount++;
			} else {
				if (avgAppear == 0) {
					avgAppear = appearCount;
				} else {
					if (avgAppear != appearCount) {
						return Boolean.FALSE;
					}
				}
				if (nextCount == 0) {
					nextCount++;
					fs = s;
					ss = fs;
					appearCount = 1;
					continue;
				}
				if (s != firstChar && s != fs && nextCount == 1) {
					nextCount++;
					ls = s;
					ss = ls;
					appearCount = 1;
				} else {
					if (s == firstChar || s == fs || s == ls) {
						ss = s;
						appearCount = 1;
					} else {
						return Boolean.FALSE;
					}
				}
			}
		}
		// Needs two or more distinct characters and a last run as long as the first: "aaabbbccc"
		// sets avgAppear to 3 at 'b', takes 'c' as ls and ends with a run of 3, so true; "aabbb"
		// ends 3 against 2, so false.
		if (nextCount >= 1 && appearCount == avgAppear) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public static  List<String> worstPasswords  = null;
	/** 读取500个最差string **/
	public static  List<String> read500WorstPasswords()
	{
		// A null or empty cache triggers a fresh read into a new list; a filled cache is returned
		// as is.
		if(worstPasswords == null || worstPasswords.isEmpty()){
			worstPasswords = new ArrayList<String>();
		} else {
			return worstPasswords;
		}

		try {
			InputStream is = MTUtils.getContext().getAssets().open("500-worst-passwords.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String tmpPasswd = "";
			while((tmpPasswd = reader.readLine()) != null) {
				worstPasswords.add(tmpPasswd);
			}
			reader.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return  worstPasswords;
	}
	/**
	 * 检验密码的正确性
	 * 返回ture 表示 密码正确
	 */
	public static Boolean regx(String pwdStr){

		if(pwdStr.matches("[a-zA-Z]{1,12}")) {//全英文
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext(),"全字母（1~12位）");
			return false;
		}
		if (pwdStr.matches("[0-9]{1,12}")){//全数字
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext(),"全数字（1~12位）");
			return false;
		}
		//身份证
		if(checkIdCard(pwdStr) ){
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext(),"身份证");
			return false;
		}
		//电话号
		if(checkMobile(pwdStr)){
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext(),"电话号");
			return false;
		}
		// 姓名缩写（2-3位字母，首字母大小写）+ 数字（6-8位）
		if(pwdStr.matches("^[a-zA-Z]{2,3}[0-9]{6,8}$"))  {
			if(MTBuildConfig.DEBUG)
				MTToastUtils.showToast(MTUtils.getContext(),"姓名缩写（2-3位字母，首字母大小写）+ 数字（6-8位）");
			return false;
		}

		// Any string of up to eight letters, digits, hyphens or underscores, including the empty
		// string, is rejected here.
		if(pwdStr.matches("[a-zA-Z0-9-_]{0,8}$"))  {  //" 8位以下字母+数字组合"
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext()," 8位以下字母+数字组合");
			return false;
		}
		if (pwdStr.matches("^([0-9a-zA-Z])(\\1){2,}$")){// 相同字符
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext(),"相同字符");
			return false;
		}
		// e.g. "aaa111bbb" clears every rule above, then fails here as three runs of three.
		if(isWeak(pwdStr)){  //重复字符类是aaabbbccc
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext()," 重复字符类是aaabbbccc");
			return false;
		}
		if(read500WorstPasswords().contains(pwdStr)) {
			if(MTBuildConfig.DEBUG)  MTToastUtils.showToast(MTUtils.getContext()," 是Top500中的password");
			return false;
		}
		return true;
	}
}
