/*
 * Derives an upper-case index letter from the first character of a name. getHeadPY returns "#" for
 * a null or empty name, a leading digit, or a first character that is neither Latin nor CJK. A
 * Latin first character is upper-cased directly, while a CJK ideograph goes to getPinYinHead for
 * the first letter of its first pinyin reading. isChinese and strIsEnglish are the character tests
 * it branches on.
 */
package com.easemob.chatuidemo.utils;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.bratezo.activity.BrateZo01App;
import net.bratezo.assist.Variables;

public class UsernameUtil {
	/**
	 * 获取拼音的首字母，如果是数字则返回# 注意：取中文的首字母要取多音字的情况就需要遍历所有的音调，这里只取第一个。
	 * 如：获取“朱”的首字母就为常用的第一个音调：z。如需完善请修改此方法。
	 */
	public String getHeadPY(String headerName) {
		String head = "";
		// 先判断第一个是否是数字,如果是则返回#
		if (headerName != null && !"".equals(headerName)) {
			// Example: "7up" yields "#" before any other check.
			if (Character.isDigit(headerName.charAt(0))) {
				return "#";
			} else {
				if(headerName != null){
					BrateZo01App.lts.writeFileToSD(Variables.testStamp + ": headerName =" + headerName, "debug");
				}
				// 1.如果首字母是英文，则直接取首字母即可
				if (strIsEnglish(headerName.charAt(0))) {
					// Example: "bob" yields "B".
					head = String.valueOf(headerName.charAt(0)).toUpperCase();
				} else {
					if (!isChinese(headerName.substring(0, 1))) {
						return "#"; // 判断是否是中文汉字
					} else {
						// If pinyin4j has no reading, getPinYinHead returns the character itself,
						// which then fails the a–z check below and yields "#".
						head = getPinYinHead(headerName.substring(0, 1))
								.toUpperCase();
						// 首字母不在a-z范围内则返回#
						char header = head.toLowerCase().charAt(0);
						if (header < 'a' || header > 'z') {
							return "#";
						}
					}
				}
			}
		} else {
			return "#";
		}
		return head;
	}

	// 判断是否在汉字的编码范围内
	private static boolean isChinese(String str) {
		if (str == null) {
			return false;
		}
		// Matches the CJK Unified Ideographs block; the input is trimmed, so a lone space fails
		// the test.
		String regex = "[\\u4E00-\\u9FBF]+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str.trim());
		return m.find();
	}

	/**
	 * @return 判读输入的是否是字母
	 */
	private boolean strIsEnglish(char str) {
		return ((str >= 'A' && str <= 'Z') || (str >= 'a' && str <= 'z')) ? true
				: false;
	}

	/**
	 * @return 获取汉字输入的首字母 这里调用了中文转拼音库pinyin4j。无法转换的字符会得到null
	 */
	private String getPinYinHead(String str) {
		String head = "";
		char word = 0;
		String[] pinyinArray = null;
		try {
			for (int i = 0; i < str.length(); i++) {
				word = str.charAt(i);
				pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
				if (pinyinArray != null) {
					for (int j = 0; j < pinyinArray.length; j++) {
						Log.v("debug", pinyinArray[j]);
					}
					// Only the first reading counts, and the loop keeps the last character's
					// result, so callers pass a single character.
					head = pinyinArray[0].substring(0, 1);
				} else {
					head = str;
				}
			}
		} catch (Exception e) {
			BrateZo01App.lts.writeFileToSD(Variables.testStamp + ": e =" + e.getMessage(), "debug");
			BrateZo01App.lts.writeFileToSD(Variables.testStamp + ": str =" + str, "debug");
			BrateZo01App.lts.writeFileToSD(Variables.testStamp + ": word =" + word + ", pinyinArray=" + pinyinArray, "debug");
		}
		return head;
	}
}
