package com.welvonor.eopen.share;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a pasted address ("浙江省杭州市西湖区文三路1号") into province, city, district and the
 * rest. The province and city of a municipality (北京市朝阳区...) are both the municipality.
 */
public class AddressUtil {

	/** 地址中可用的字符：汉字、字母、数字、空白和常用的标点 */
	private static final Pattern LEGAL = Pattern.compile("[\\u4e00-\\u9fa5\\w\\s\\-#()（）、.·,，/]*");

	private static final Pattern MUNICIPALITY = Pattern.compile("^(北京市?|上海市?|天津市?|重庆市?)");
	private static final Pattern PROVINCE = Pattern.compile(
			"^(.{1,10}?(?:省|自治区|特别行政区)|内蒙古|广西|西藏|宁夏|新疆|香港|澳门)");
	private static final Pattern CITY = Pattern.compile("^(.{1,10}?(?:自治州|地区|盟|市))");
	private static final Pattern DISTRICT = Pattern.compile("^(.{1,10}?(?:自治县|自治旗|县|区|市|旗))");

	private final String source;
	private String province;
	private String city;
	private String district;
	private String address;

	/**
	 * @throws IllegalArgumentException when the address is empty
	 */
	public AddressUtil(String source) {
		if (source == null || source.trim().length() == 0) {
			throw new IllegalArgumentException("地址为空");
		}
		this.source = source.trim();
	}

	/** Whether the address holds only characters an address may have (no illegal symbols). */
	public boolean isContain() {
		return LEGAL.matcher(source).matches();
	}

	/**
	 * Finds the province, city and district at the start of the address; the rest is the street
	 * address.
	 *
	 * @throws IllegalStateException when no province (or municipality) begins the address
	 */
	public void analyzeAddress() {
		String rest = source.replaceAll("\\s", "");
		Matcher m = MUNICIPALITY.matcher(rest);
		if (m.find()) {
			province = m.group(1).endsWith("市") ? m.group(1) : m.group(1) + "市";
			city = province;
			rest = rest.substring(m.end());
			if (rest.startsWith("市辖区") || rest.startsWith(province)) {
				rest = rest.substring(rest.startsWith("市辖区") ? 3 : province.length());
			}
		} else {
			m = PROVINCE.matcher(rest);
			if (!m.find()) {
				throw new IllegalStateException("找不到省份: " + source);
			}
			province = m.group(1);
			rest = rest.substring(m.end());
			m = CITY.matcher(rest);
			if (m.find()) {
				city = m.group(1);
				rest = rest.substring(m.end());
			} else {
				city = "";
			}
		}
		m = DISTRICT.matcher(rest);
		if (m.find()) {
			district = m.group(1);
			rest = rest.substring(m.end());
		} else {
			district = "";
		}
		address = rest;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}
