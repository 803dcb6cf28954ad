/*
 * Formats a nullable Double as text with fixed decimals. `formatFloatNumber` gives six places and
 * `formatFloatNumber2` gives two; both give "0.00" for zero and "" for null.
 */
package com.garmevan.express.util;

import java.text.DecimalFormat;

public class FormateUtil {
	/**
	 * 格式化浮点数字,保留六位小数
	 * @param inputVal 输入的数字
	 * @return 保留六位小数的字符串,为0时返回"0.00",为null时返回空串
	 */
	public static String formatFloatNumber(Double inputVal) {
		String formatted = "";
		if(inputVal!=null){
			 // Zero skips `DecimalFormat`, so it yields "0.00" rather than "0.000000"; 1.5 gives
			 // "1.500000".
			 if(inputVal!=0){
				    //保留六位小数		
			        formatted = new DecimalFormat("0.000000").format(inputVal); 	        
			    }else{
			    	formatted="0.00";
			    }
		}else{
			 formatted = "";
		}

        
		return formatted;
	}
	
	public static String formatFloatNumber2(Double inputVal) {
		String formatted = "0.00";
		if(inputVal!=null){
			 if(inputVal!=0){
				    //保留两位小数		
			        formatted = new DecimalFormat("0.00").format(inputVal); 	        
			    }else{
			    	formatted="0.00";
			    }
		}else{
			 formatted = "";
		}

        
		return formatted;
	}
}
