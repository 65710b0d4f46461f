package com.ralreno.oncon.activity.chewutong;

/**
 * Turns the vehicle server's car codes into the labels the car screens show. Car type "0" is a
 * car and every other type a truck, as the car list's icons read it; an unknown colour code is
 * shown as it came.
 */
public class CarUtils {

	public static String getCarType(String carType) {
		return "0".equals(carType) ? "小汽车" : "货车";
	}

	public static String getCarColor(String carColor) {
		if ("1".equals(carColor)) {
			return "蓝色";
		} else if ("2".equals(carColor)) {
			return "黄色";
		} else if ("3".equals(carColor)) {
			return "黑色";
		} else if ("4".equals(carColor)) {
			return "白色";
		}
		return carColor;
	}
}
