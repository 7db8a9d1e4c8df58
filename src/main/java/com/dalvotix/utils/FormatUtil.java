/*
 * Turns numbers, byte counts and lists into display strings.
 */
package com.dalvotix.utils;

import java.text.DecimalFormat;
import java.util.List;

public class FormatUtil {
	public static String formatNumber(Double number){
		if(number==null){
			return "0";
		}
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(number);
	}

	/**
	 * Picks the largest unit the size strictly exceeds, dividing as doubles with up to two
	 * decimals: 1536 gives 1.5K, exactly 1024 gives 1024B, and zero or negative gives 0.0M. A null
	 * argument throws on unboxing.
	 */
	public static String formatFileSize(Long fileByte){
		if(fileByte>1024*1024*1024){
			return formatNumber(fileByte/1024d/1024d/1024d)+"G";
		}else if(fileByte>1024*1024){
			return formatNumber(fileByte/1024d/1024d)+"M";
		}else if(fileByte>1024){
			return formatNumber(fileByte/1024d)+"K";
		}else if(fileByte>0){
			return fileByte+"B";
		}else {
			return "0.0M";
		}

	}

	/**
	 * 将列表中的内容以 separator 中分隔符相互拼接
	 * @param list
	 * @return
	 */
	public static String joinWithSeparator(List list, char separator) {

		StringBuilder sb = new StringBuilder();

		// The separator goes only between elements, so an empty list gives an empty string.
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i < list.size() - 1) {
				sb.append(separator);
			}
		}

		return sb.toString();
	}

}
